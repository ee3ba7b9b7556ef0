/*
 * Builds an ApiService aimed at the backup base URL, reusing the shared HTTP client and Gson
 * instance.
 */
package com.miderio.ucshield.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal fun createBackupApi() : ApiService {
    // Each call creates a new Retrofit instance and service proxy.
    return Retrofit.Builder()
        .baseUrl(SyncRepository.BACKUP_BASE_URL)
        .client(SyncRepository.okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(SyncRepository.gson))
        .build()
        .create(ApiService::class.java)
}
