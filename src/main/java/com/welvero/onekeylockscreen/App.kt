package com.welvero.onekeylockscreen

import android.app.Application

/** The application object; the old version's consent flow starts its SDKs on it. */
class App : Application()
