/*
 * Keeps a single shared downloader that starts xUtils downloads and keeps their handlers so they
 * can be cancelled by url. It owns static synchronized maps: url to handler, and package to
 * progress, which DownloadCallBack fills and clears. getInstance must run before download, cancel
 * or cancelAll, because it creates these maps. destroy cancels everything and clears all state,
 * and the next getInstance rebuilds it.
 */
package com.dt.h5toolbox.download;

import android.content.Context;
import android.widget.Toast;

import com.zenvivel.utils.NetUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DownloadManager {

    HttpUtils mHttpUtils;
    public static Map<String, HttpHandler> mDLManagerMap;
    public static Map<String, Integer> mDLProgressMap;
    /**
     * Only the first non-null context passed to getInstance is kept; later ones are ignored until
     * destroy.
     */
    private static Context mContext;
    /**
     * Set by cancelAll and cleared by the next download call.
     */
    public static boolean isAllCancel;
    private static DownloadManager mInstance = null;

    /**
     * Rebuilds each missing piece separately, so a call after destroy restores both maps and the
     * instance.
     */
    public static DownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        if (mDLManagerMap == null) {
            mDLManagerMap = Collections.synchronizedMap(new HashMap<String, HttpHandler>());
        }
        if (mDLProgressMap == null) {
            mDLProgressMap = Collections.synchronizedMap(new HashMap<String, Integer>());
        }

        if (mContext == null) {
            mContext = context;
        }

        return mInstance;
    }


    public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
        if (NetUtils.isNetworkAvailable(mContext)) {
            if (mHttpUtils == null) {
                mHttpUtils = new HttpUtils(0);
                // At most three downloads run at once; further requests wait in the pool.
                mHttpUtils.configRequestThreadPoolSize(3);
            }
            HttpHandler<File> downloadHandler = mHttpUtils.download(url, target, autoResume, autoRename, callback);
            // A second download of the same url replaces the handler stored for it.
            mDLManagerMap.put(url, downloadHandler);
        }else{
            // When offline, no request or map entry is created and the callback is never invoked.
            Toast.makeText(mContext,"未联接网络",Toast.LENGTH_SHORT).show();
        }
        // 如果是下载的状态， 说明 全部取消状态重置为false
        if (isAllCancel) {
            isAllCancel = false;
        }


    }


    /**
     * Unknown urls are ignored; a known one is cancelled and then removed.
     */
    public void cancel(String url) {
        if (mDLManagerMap.containsKey(url)) {
            mDLManagerMap.get(url).cancel();
            mDLManagerMap.remove(url);
        }
    }

    /**
     * Cancels every stored handler but leaves the entries in the map. This throws if mDLManagerMap
     * is still null, i.e. before getInstance.
     */
    public static void cancelAll() {
        Set<Map.Entry<String, HttpHandler>> entrySet = mDLManagerMap.entrySet();
        Iterator<Map.Entry<String, HttpHandler>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            String url = iterator.next().getKey();
            if (mDLManagerMap.containsKey(url)) {
                mDLManagerMap.get(url).cancel();
            }
        }
        isAllCancel = true;
    }

    /**
     * Cancels running downloads before dropping the maps, instance and context.
     */
    public static void destroy() {
        if (mDLManagerMap != null) {
            cancelAll();
        }
        mDLManagerMap = null;
        mDLProgressMap = null;
        mInstance = null;
        mContext = null;
    }
}
