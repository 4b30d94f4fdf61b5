package com.brilevo.deskfolder.folder;

import com.brilevo.deskfolder.bean.FolderItemBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** The stored folder list's type, for Gson. */
final class SyncNewListType extends TypeToken<ArrayList<FolderItemBean>> {
    SyncNewListType(FetchDataService owner) {
    }
}
