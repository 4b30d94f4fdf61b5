/*
 * Tracks one file download for the xUtils HTTP library and relays its lifecycle to the web layer
 * through KWebvWebInterface. Start, progress and success are forwarded there, and progress is also
 * recorded per package in DownloadManager's shared static map. On success, failure or cancel, the
 * url's handler entry is dropped from DownloadManager's map. Success also checks the file: if it
 * is missing, or its SHA-1 differs from the "sha1" response header and ApkUtils rejects it, a
 * fresh callback restarts the download.
 */
package com.dt.h5toolbox.download;

import android.content.Context;
import android.text.TextUtils;

import com.zenvivel.umlibrary.UMPostUtils;
import com.zenvivel.utils.ApkUtils;
import com.zenvivel.utils.Sha1Utils;
import com.dt.h5toolbox.KWebvWebInterface;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.apache.http.Header;

public class DownloadCallBack extends RequestCallBack<File> {
    private Context mContext;
    /**
     * Key of this download's handler in DownloadManager.mDLManagerMap.
     */
    protected String url;
    /**
     * Key of this download's progress in DownloadManager.mDLProgressMap and the name reported to
     * the web interface.
     */
    private String packageName;

    protected int progress;
    private int id;
    private int type;
    private String downFilePath;

    public DownloadCallBack(String url, String packageName, String filePath, Context context, int id, int type) {
        this.url = url;
        this.packageName = packageName;
        this.mContext = context;
        this.id = id;
        this.type = type;
        this.downFilePath = filePath;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // Removing the handler keeps cancel and cancelAll from acting on a download that has
        // already ended.
        if (DownloadManager.getInstance(mContext).mDLManagerMap.containsKey(url)) {
            DownloadManager.getInstance(mContext).mDLManagerMap.remove(url);
        }
        if (DownloadManager.mDLProgressMap.containsKey(packageName)) {
            DownloadManager.mDLProgressMap.remove(packageName);
        }
        error.printStackTrace();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        // Multiplying before dividing keeps integer precision, e.g. current 512 of total 2048
        // gives 51200 / 2048 = 25.
        progress = (int) (100 * current / total);
        // 在这里使用map记录已经加载的progress
        if (DownloadManager.mDLProgressMap != null) {
            // The null check matters because DownloadManager.destroy sets this map to null.
            DownloadManager.mDLProgressMap.put(packageName, progress);
        }

        KWebvWebInterface.INSTANCE.webInterfaceDownloading(packageName, id, type, progress);
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        // Success is reported before the integrity check, so the web side may see success and then
        // a restart.
        KWebvWebInterface.INSTANCE.webInterfaceDownloadSuccess(packageName);

        if (DownloadManager.getInstance(mContext).mDLManagerMap.containsKey(url)) {
            DownloadManager.getInstance(mContext).mDLManagerMap.remove(url);
        }
        if (DownloadManager.mDLProgressMap.containsKey(packageName)) {
            DownloadManager.mDLProgressMap.remove(packageName);
        }
        // 判断本地文件是否存在
        File downloadedFile = new File(downFilePath);
        if (downloadedFile.exists()) {
            // Any exception from hashing, validation or deletion is only printed, leaving the file
            // in place without a restart.
            try {
                // 判断文件
                if (judageFileSha1(responseInfo.getHeaders("sha1"),downloadedFile)) {
                    UMPostUtils.INSTANCE.onEvent(mContext, "dl_sha1_Equal");
                } else {
                    UMPostUtils.INSTANCE.onEvent(mContext, "dl_sha1_noEqual");
                    // A hash mismatch alone does not restart; the file is deleted and fetched
                    // again only when ApkUtils also reports it invalid.
                    if (!ApkUtils.isApkValid(mContext, downloadedFile.getAbsolutePath())) {
                        downloadedFile.delete();
                        restartDownload();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            restartDownload();
        }
    }

    /***
     * 重新下载
     * */
    private void restartDownload() {
        // A new callback with the same arguments keeps id, type and package for reporting, while
        // progress starts from zero.
        DownloadCallBack loadCallBack = new DownloadCallBack(url, packageName, downFilePath, mContext, id, type);
        DownloadManager.getInstance(mContext).download(url, downFilePath, true, true, loadCallBack);
    }

    /**
     * 判断下载的文件是否能用
     */
    private boolean judageFileSha1(Header[] sha1Header, File predownloadAppFile) {
        // Returns true only when the first "sha1" header exists and equals the file's computed
        // SHA-1; a missing header counts as a mismatch, and later headers are ignored.
        return sha1Header != null && sha1Header.length > 0 && sha1Header[0] != null
                && TextUtils.equals(sha1Header[0].getValue(), Sha1Utils.getFileSha1(predownloadAppFile));
    }

    @Override
    public void onCancelled() {
        // Unlike onFailure and onSuccess, this leaves the package's entry in the progress map.
        super.onCancelled();
        if (DownloadManager.getInstance(mContext).mDLManagerMap.containsKey(url)) {
            DownloadManager.getInstance(mContext).mDLManagerMap.remove(url);
        }
    }

    @Override
    public void onStart() {
        // Sets how often onLoading is invoked, which limits the progress calls to the web
        // interface.
        setRate(50);
        KWebvWebInterface.INSTANCE.webInterfaceDownloadStart(packageName);
    }

}
