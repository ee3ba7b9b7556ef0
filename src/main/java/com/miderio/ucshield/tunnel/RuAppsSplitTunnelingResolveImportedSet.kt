/*
 * Resolves every imported site in the set one after another through RuAppsSplitTunneling on the IO
 * dispatcher.
 */
package com.miderio.ucshield.tunnel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resolveImportedSet(setSites: Set<String>) {
    withContext(Dispatchers.IO) {
        setSites.forEach { RuAppsSplitTunneling.resolveAndCacheDomain(it) }
    }
}
