package com.brilevo.deskfolder.folder;

import com.brilevo.deskfolder.bean.FolderItemBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** The stored folder list's type, for Gson. */
final class SyncMergeListType extends TypeToken<ArrayList<FolderItemBean>> {
    SyncMergeListType(FetchDataService owner) {
    }
}
