/*
 * Reports an app key to SyncRepository with type app and platform android, after switching to the
 * IO dispatcher.
 */
package com.miderio.ucshield.tunnel

import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reportUnknownRuApp(key: String) = withContext<Unit>(Dispatchers.IO) {
    SyncRepository.reportRuService(key, "app", "android")
}
