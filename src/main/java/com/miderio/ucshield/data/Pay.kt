/*
 * Sends the day count and payment method in a request body, with "Bearer <token>".
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.pay(token: String, days: Int, method: String): PayResponse =
    pay("Bearer $token", PayRequest(days, method))
