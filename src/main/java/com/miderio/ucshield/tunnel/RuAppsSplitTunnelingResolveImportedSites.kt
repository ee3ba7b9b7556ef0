/*
 * Resolves each imported site in list order on the IO dispatcher, and a site that appears twice in
 * the list is resolved twice.
 */
package com.miderio.ucshield.tunnel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resolveImportedSites(sitesList: List<String>) {
    withContext(Dispatchers.IO) {
        sitesList.forEach { RuAppsSplitTunneling.resolveAndCacheDomain(it) }
    }
}
