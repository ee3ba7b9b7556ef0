package com.miderio.ucshield.tunnel

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** An AmneziaWG-style config of documentation addresses; the keys are 32 zero bytes. */
val TEST_CONFIG = """
    [Interface]
    PrivateKey = ${"A".repeat(43)}=
    Address = 10.8.0.2/32
    DNS = 192.0.2.53
    Jc = 4
    Jmin = 40
    Jmax = 70
    S1 = 0
    S2 = 0
    H1 = 1
    H2 = 2
    H3 = 3
    H4 = 4
    ExcludedApplications = org.example.old

    [Peer]
    PublicKey = ${"A".repeat(43)}=
    AllowedIPs = 0.0.0.0/0, ::/0
    Endpoint = 192.0.2.1:51820
    PersistentKeepalive = 25
""".trimIndent()

/** Idles the main looper until [condition] holds (the tunnel works on background threads). */
fun awaitThat(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
