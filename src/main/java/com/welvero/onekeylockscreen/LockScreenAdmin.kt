package com.welvero.onekeylockscreen

import android.app.admin.DeviceAdminReceiver

/** The device administrator (policy force-lock, res/xml/device_admin) that lets one tap lock the screen. */
class LockScreenAdmin : DeviceAdminReceiver()
