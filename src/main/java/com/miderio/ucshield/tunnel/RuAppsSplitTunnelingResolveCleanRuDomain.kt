/*
 * Resolves and caches a single cleaned domain through RuAppsSplitTunneling on the IO dispatcher.
 */
package com.miderio.ucshield.tunnel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resolveCleanRuDomain(clean: String) = withContext<Unit>(Dispatchers.IO) {
    RuAppsSplitTunneling.resolveAndCacheDomain(clean)
}
