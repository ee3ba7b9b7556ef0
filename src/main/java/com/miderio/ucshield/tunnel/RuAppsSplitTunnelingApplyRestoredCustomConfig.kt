/*
 * Resolves each restored domain in turn through RuAppsSplitTunneling, all inside one switch to the
 * IO dispatcher.
 */
package com.miderio.ucshield.tunnel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resolveRestoredDomains(set: Set<String>) {
    withContext(Dispatchers.IO) {
        set.forEach { RuAppsSplitTunneling.resolveAndCacheDomain(it) }
    }
}
