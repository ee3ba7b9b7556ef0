/*
 * Builds an ApiService client for the tertiary base URL, reusing the repository's shared OkHttp
 * client and Gson instance for JSON conversion.
 */
package com.miderio.ucshield.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun SyncRepository.createTertiaryApi(): ApiService {
    return Retrofit.Builder()
        .baseUrl(TERTIARY_BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(ApiService::class.java)
}
