package com.brilevo.deskfolder.folder;

import java.util.List;

import api.bean.API_TX_NativeBean;
import api.folderbox.API_TX;

/** The recommendation ad: keeps the first one and wakes the sync thread, whatever the answer. */
final class TuijianCallback implements API_TX.NativeGDTCallBack {
    private final FetchDataService service;

    TuijianCallback(FetchDataService service) {
        this.service = service;
    }

    @Override
    public void onGDTLoaded(List adList) {
        if (adList != null && !adList.isEmpty()) {
            FetchDataService.nativeBean = (API_TX_NativeBean) adList.get(0);
        }
        wake();
    }

    @Override
    public void onGDTError() {
        wake();
    }

    @Override
    public void onNoGDT() {
        service.removeStableEntry();
        wake();
    }

    @Override
    public void onGDTStatusChanged(Object ad) {
    }

    private void wake() {
        synchronized (service) {
            service.notifyAll();
        }
    }
}
