package com.zenvivel.switchmodel

import com.zenvivel.switchmodel.bean.SMResponseData

/** The remote switches (ad and feature flags) the app has loaded. */
class SwitchModel {
    class Config {
        var responseData: SMResponseData? = null
    }

    val config = Config()

    companion object {
        @JvmStatic
        var instance: SwitchModel? = null
    }
}
