package com.welvero.onekeylockscreen

import android.app.Application
import com.brilevo.deskfolder.manager.LauncherChecker
import com.igexin.sdk.PushManager
import com.my.getuilibrary.GeTuiIntentService

/** The application object: registers the push service and opens the desk folder's store; the old version's consent flow starts its SDKs on it. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        PushManager.getInstance().initialize(this)
        PushManager.getInstance().registerPushIntentService(this, GeTuiIntentService::class.java)
        LauncherChecker.verify(this)
    }
}
