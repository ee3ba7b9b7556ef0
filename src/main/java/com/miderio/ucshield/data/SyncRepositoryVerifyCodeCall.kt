/*
 * Builds a deferred verify-code call that runs once given an ApiService.
 */
package com.miderio.ucshield.data

internal fun verifyCodeCall(
    request: VerifyCodeRequest
): suspend (ApiService) -> VerifyCodeResponse = { it.verifyCode(request) }
