/*
 * Feeds a ViewPager of banner images from a JSON array. The constructor creates one full-size
 * ImageView per array entry up front. instantiateItem then loads each entry's "banner" image and
 * wires a click that routes its "open_url" by prefix to a rate page, an in-app web view or a
 * download listener. Positions with a non-empty open_url are recorded in statisticInfos, so the
 * AnalysisDataProvider methods can report them. mListView is sized only once, so an array later
 * passed to setBannerObj must not be longer than the first one.
 */
package com.dt.idobox.body;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvivel.umlibrary.UMPostUtils;
import com.dt.idobox.R;
import com.dt.idobox.analysis.AnalysisDataProvider;
import com.dt.idobox.global.IUtils;
import com.dt.idobox.mgr.ChannelMgr;
import com.dt.idobox.mgr.WebViewMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class BnrAdapter extends PagerAdapter implements AnalysisDataProvider {
	JSONArray mBnrArray;
	/**
	 * One reusable view per banner, indexed by pager position and re-added on each instantiateItem
	 * rather than rebuilt.
	 */
	private ArrayList<View> mListView = new ArrayList<View>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private Context context;
	/**
	 * Zero means unset; the getters then fall back to banner_default.
	 */
	private int defaultImgResId = 0;
	private int errorImgResId = 0;
	private OnBannerClickDownloadListener mOnBannerClickDownloadListener;
	/**
	 * Maps pager position to open_url and is filled only as pages are instantiated, so a page not
	 * yet shown has no entry.
	 */
	private Map<Integer, String> statisticInfos;
	private WebViewMgr mWebViewMgr;

	public BnrAdapter(JSONArray mBnrArray, Context context) {
		this.mBnrArray = mBnrArray;
		this.context = context;
		// Caches decoded banners in memory and on disk, and clears the view before each load so a
		// reused view never shows the previous image.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheInMemory()
				.cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();
		IUtils.initImageLoaderConfig(context);
		mImageLoader = ImageLoader.getInstance();
		for (int i = 0; i < mBnrArray.length(); i++) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			mListView.add(iv);
		}
		statisticInfos = new HashMap<Integer, String>();
		mWebViewMgr = new WebViewMgr();
	}

	public void setBannerObj(JSONArray array) {
		mBnrArray = array;
	}

	@Override
	public int getCount() {
		return mBnrArray != null ? mBnrArray.length() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which is what
		// shows a new array set through setBannerObj.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListView.get(position));
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		View view = mListView.get(position);
		try {
			// The image and click are only set up for a non-empty array, but the view is still
			// added to the container so the pager always gets a page.
			if (mBnrArray != null
					&& mBnrArray.length() > 0) {

				// An image loads only for entries with is_open == 1 that isShowImage accepts;
				// otherwise the ImageView stays blank.
				if (mBnrArray.getJSONObject(position).optInt(
						"is_open") == 1&&isShowImage(mBnrArray.getJSONObject(position))) {
					mImageLoader.displayImage(
							mBnrArray.getJSONObject(position).optString("banner"),
							(ImageView) view, options);
				}
				if(!TextUtils.isEmpty(mBnrArray.getJSONObject(position).optString("open_url"))){
					statisticInfos.put(position, mBnrArray.getJSONObject(position).optString("open_url"));
				}
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try{
							// The URL is read again at click time from the current mBnrArray, so
							// after setBannerObj an existing page's click follows the new data.
							openUrl(mBnrArray.getJSONObject(position).optString("open_url"));
						}catch(Exception e){
							e.printStackTrace();
						}
						
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		container.addView(view);
		return view;
	}

	public void openUrl(String url){
		if(!TextUtils.isEmpty(url)){
			UMPostUtils.INSTANCE.onEvent(
					context,
					context.getPackageName() + "_ibox_scroll_banner_click_"
							+ url);
			if(url.indexOf("market")==0){
				ChannelMgr.appRate(context, url.replaceAll("market://", ""));
			}else if(url.indexOf("http://")==0){
				mWebViewMgr.startWebViewActivity(context, url,"box_banner");
			}else if(url.indexOf("download://")==0){
				String downloadPckName = url.replaceAll("download://", "");
				// Without a registered listener a download URL does nothing beyond the click
				// event; the style argument is always 0 here.
				if(mOnBannerClickDownloadListener != null){
					mOnBannerClickDownloadListener.onBannerClickDownload(downloadPckName, 0);
					UMPostUtils.INSTANCE.onEvent(
							context,
							downloadPckName + "_" +context.getPackageName() + "_ibox_scroll_banner_download_onclick");
				}
			}
		}
	}

	/**
	 * Returns true for a null object; a non-null one passes only if it has an app_packge object
	 * whose name is "All" or this app's package name, so an entry without app_packge is hidden.
	 */
	public boolean isShowImage(JSONObject jsonObj){
		boolean ret = true;
		if(jsonObj != null){
			if(jsonObj != null&&jsonObj.optJSONObject("app_packge") != null){
				if(!jsonObj.optJSONObject("app_packge").optString("name").equals("All")
						&&!jsonObj.optJSONObject("app_packge").optString("name").equals(context.getPackageName())){
					ret = false;
				}
			}else{
				ret = false;
			}
		}
		return ret;
	}

	public int getDefaultImgResId() {
		// Nothing else writes this field, so the result is always banner_default.
		if (defaultImgResId == 0) {
			defaultImgResId = R.drawable.banner_default;
		}
		return defaultImgResId;
	}

	public void setErrorImgResId(int errorImgResId) {
		this.errorImgResId = errorImgResId;
	}

	public int getErrorImgResId() {
		if (errorImgResId == 0) {
			errorImgResId = R.drawable.banner_default;
		}
		return errorImgResId;
	}

	public void setOnBannerClickListener(
			OnBannerClickDownloadListener onBannerClickListener) {
		this.mOnBannerClickDownloadListener = onBannerClickListener;
	}

	public static interface OnBannerClickDownloadListener {
		public void onBannerClickDownload(String packageName, int style);
	}

	@Override
	public int getDataCount() {
		return getCount();
	}

	@Override
	public String getPackageNameByPosition(int position) {
		// Null for positions with no open_url or not yet instantiated.
		return statisticInfos.get(position);
	}
}
