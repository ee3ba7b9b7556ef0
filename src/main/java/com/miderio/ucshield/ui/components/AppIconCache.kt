/*
 * Loads installed apps' icons as 96×96 Compose bitmaps on the IO dispatcher, keeping recent
 * results in a process-wide LRU cache keyed by package name.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.collection.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppIconCache {
    /**
     * Holds at most 120 icons, since the size limit counts entries rather than bytes.
     */
    private val memoryCache = LruCache<String, ImageBitmap>(120)

    suspend fun loadIcon(context: Context, packageName: String): ImageBitmap? {
        memoryCache.get(packageName)?.let { return it }

        return withContext(Dispatchers.IO) {
            try {
                val drawable = context.packageManager.getApplicationIcon(packageName)
                val bmp = drawable.toBitmap(96, 96).asImageBitmap()
                memoryCache.put(packageName, bmp)
                bmp
            } catch (e: Exception) {
                null
            }
        }
    }
}
