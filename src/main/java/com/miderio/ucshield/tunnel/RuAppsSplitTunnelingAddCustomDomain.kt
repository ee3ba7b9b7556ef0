/*
 * Runs RuAppsSplitTunneling.resolveAndCacheDomain for one custom domain on the IO dispatcher,
 * returning Unit.
 */
package com.miderio.ucshield.tunnel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resolveCustomDomain(domain: String) = withContext<Unit>(Dispatchers.IO) {
    RuAppsSplitTunneling.resolveAndCacheDomain(domain)
}
