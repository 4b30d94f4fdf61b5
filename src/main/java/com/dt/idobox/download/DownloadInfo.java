package com.dt.idobox.download;

/** A box download: the download manager's record plus where in the box it was started. */
public class DownloadInfo extends com.vallelia.dlmgr.bean.DownloadInfo {
    private DownloadManager.DLFromOrigin dlFromOrigin;

    public DownloadManager.DLFromOrigin getDlFromOrigin() {
        return dlFromOrigin;
    }

    public void setDlFromOrigin(DownloadManager.DLFromOrigin dlFromOrigin) {
        this.dlFromOrigin = dlFromOrigin;
    }
}
