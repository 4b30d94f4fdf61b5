package com.brilevo.deskfolder.folder;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** The sync: ad switches, folder list, recommendation; then the open folder reloads and the service stops. */
final class FetchRunnable implements Runnable {
    private final FetchDataService service;

    FetchRunnable(FetchDataService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            FetchDataService.fetchAdConfig(service);
            service.syncFolderData();
            service.fetchRecommendation();
        } finally {
            LocalBroadcastManager.getInstance(service).sendBroadcast(
                    new Intent("com.brilevo.deskfolder.action_new_incoming_folder_virtual_data"));
            service.running.set(false);
            service.stopSelf();
        }
    }
}
