package com.miderio.ucshield

import android.app.Application
import android.content.Context

open class UcApplication : Application() {
    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }
}
