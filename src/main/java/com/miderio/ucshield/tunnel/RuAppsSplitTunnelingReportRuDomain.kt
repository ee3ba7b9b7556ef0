/*
 * Reports a cleaned domain to SyncRepository with type site and platform android, after switching
 * to the IO dispatcher.
 */
package com.miderio.ucshield.tunnel

import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reportRuDomain(clean: String) = withContext<Unit>(Dispatchers.IO) {
    SyncRepository.reportRuService(clean, "site", "android")
}
