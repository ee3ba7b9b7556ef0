package com.miderio.ucshield

/**
 * The application under Robolectric (robolectric.properties): points the gateway at this machine
 * before any of the app's code runs, unless ucshield.gateway is given.
 */
class TestUcApplication : UcApplication() {
    override fun onCreate() {
        if (System.getProperty("ucshield.gateway") == null) TestGateway.url
        super.onCreate()
    }
}
