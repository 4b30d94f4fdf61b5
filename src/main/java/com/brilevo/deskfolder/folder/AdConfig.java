/*
 * Keeps the folder's server switches and its first-setup flag as FolderDataStore flags, behind one
 * shared instance.
 */
package com.brilevo.deskfolder.folder;

import com.brilevo.deskfolder.manager.FolderDataStore;

/**
 * What the server allows: the recommendation entry (on unless this version is switched off) and
 * whether it comes from the GDT ad source (off unless the server opens it).
 */
final class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    static AdConfig getInstance() {
        return INSTANCE;
    }

    boolean isFolderDataInitialized() {
        return FolderDataStore.getFlag("folder_data_initialized");
    }

    void setFolderDataInitialized() {
        FolderDataStore.setFlag("folder_data_initialized", true);
    }

    void setAdSourceOpen(boolean open) {
        FolderDataStore.setFlag("ad_source_open", open);
    }

    void setVersionEnabled(boolean enabled) {
        // Stored inverted: setVersionEnabled(true) writes version_disabled as false, and
        // isRecommendEnabled negates that back to true.
        FolderDataStore.setFlag("version_disabled", !enabled);
    }

    boolean isRecommendEnabled() {
        return !FolderDataStore.getFlag("version_disabled");
    }

    boolean isGdtEnabled() {
        return FolderDataStore.getFlag("ad_source_open");
    }
}
