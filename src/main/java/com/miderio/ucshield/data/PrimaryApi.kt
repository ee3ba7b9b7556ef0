/*
 * Each call builds a new Retrofit ApiService at SyncRepository.PRIMARY_BASE_URL, reusing
 * SyncRepository's OkHttp client and Gson instance for JSON conversion.
 */
package com.miderio.ucshield.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal fun createPrimaryApi(): ApiService = Retrofit.Builder()
    .baseUrl(SyncRepository.PRIMARY_BASE_URL)
    .client(SyncRepository.okHttpClient)
    .addConverterFactory(GsonConverterFactory.create(SyncRepository.gson))
    .build()
    .create(ApiService::class.java)
