/*
 * Defines the desk folder's native-ad service and finds its implementation at run time.
 * getInstance loads the class named by clazz, and callers then ask that object for gift,
 * exit-screen or recommendation ads, each answered through a callback. AppGridAdapter reads the
 * gift ads from getnativeGDTDataRefapplyList once onGDTLoadSuccessed fires.
 */
package api.folderbox;

import android.content.Context;

import api.bean.API_TX_NativeBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The desk folder's native-ad interface; its implementation (clazz) is loaded by reflection.
 */
public abstract class API_TX {
	/**
	 * Held softly, so the garbage collector may clear it under memory pressure; the next
	 * getInstance then builds a fresh instance by reflection.
	 */
	private static SoftReference<API_TX> instanceRef;
	/**
	 * Public and not final: a new value takes effect only when getInstance holds no live instance,
	 * that is, before the first call or after the soft reference is cleared.
	 */
	public static String clazz = "api.folderbox.Gdt_folderbox";

	/** Told how a gift or exit-screen load went. */
	public interface LoadGDTCallBack {
		void onGDTLoadSuccessed();

		void onGDTLoadFailed();

		void onGDTLoadedList(List adList);
	}

	/** Told how a recommendation load went. */
	public interface NativeGDTCallBack {
		void onGDTLoaded(List adList);

		void onGDTError();

		void onNoGDT();

		void onGDTStatusChanged(Object ad);
	}

	public abstract ArrayList<API_TX_NativeBean> getnativeGDTDataRefapplyList();

	public abstract void loadGiftApplyGDT(Context context, int count, LoadGDTCallBack callBack);

	public abstract void loadExitSplashGDT(Context context, int count, LoadGDTCallBack callBack);

	public abstract void loadTuijianGDT(Context context, int count, NativeGDTCallBack callBack);

	/** The implementation, made once; null when it can't be loaded. */
	public static synchronized API_TX getInstance() {
		API_TX api = instanceRef == null ? null : instanceRef.get();
		if (api == null) {
			try {
				// Needs a no-argument constructor. Any reflective failure is caught below: a
				// missing class or constructor, an instantiation or access error, or an exception
				// thrown by the constructor. In that case nothing is cached and null is returned.
				api = (API_TX) Class.forName(clazz).getDeclaredConstructor().newInstance();
				instanceRef = new SoftReference<>(api);
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
		return api;
	}
}
