package com.miderio.ucshield

import java.net.URI

/**
 * The application under Robolectric (robolectric.properties): points the gateway at this machine
 * before any of the app's code runs, unless ucshield.gateway is given, and the TCP probes
 * (ucshield.probe, unless given) at the gateway's host and port, where the backend stand-in listens.
 */
class TestUcApplication : UcApplication() {
    override fun onCreate() {
        val gateway = URI(System.getProperty("ucshield.gateway") ?: TestGateway.url)
        if (System.getProperty("ucshield.probe") == null) System.setProperty("ucshield.probe", "${gateway.host}:${gateway.port}")
        super.onCreate()
    }
}
