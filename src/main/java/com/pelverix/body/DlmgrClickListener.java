/*
 * Download-manager row listener that opens the download list through API_DownloadMgr.
 */
package com.pelverix.body;

import android.view.View;

import api.download.API_DownloadMgr;

/** The download-manager row: opens the download list. */
final class DlmgrClickListener implements View.OnClickListener {
    private final IAboutView view;

    DlmgrClickListener(IAboutView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // When getInstance returns null, the tap does nothing.
        if (API_DownloadMgr.getInstance() != null) {
            API_DownloadMgr.getInstance().startDLActivity(view.context);
        }
    }
}
