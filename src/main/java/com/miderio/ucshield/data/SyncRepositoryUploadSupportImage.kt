/*
 * Reads an image from a content URI, Base64-encodes it and uploads it through
 * SyncRepository.executeWithFailover, returning the image URL or a failure; exceptions never
 * escape to the caller.
 */
package com.miderio.ucshield.data

import android.content.Context
import android.net.Uri
import android.util.Base64

internal suspend fun uploadSupportImageBase64(
    context: Context,
    uri: Uri
): Result<String> {
    val bytes = try {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: return Result.failure(Exception("Не удалось прочитать файл изображения"))
    } catch (e: Exception) {
        return Result.failure(Exception(SyncRepository.sanitizeErrorMessage(e)))
    }
    return try {
        val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        val resp = SyncRepository.executeWithFailover(uploadSupportImageCall(base64))
        // Success needs status "ok" and a non-blank URL; otherwise the server's error text, or a
        // default message, becomes the failure.
        resp.imageUrl?.takeIf { resp.status == "ok" && !it.isNullOrBlank() }?.let { Result.success(it) }
            ?: Result.failure(Exception(resp.error ?: "Ошибка загрузки изображения"))
    } catch (e: Exception) {
        Result.failure(Exception(SyncRepository.sanitizeErrorMessage(e)))
    }
}

/**
 * Builds the lambda that executeWithFailover runs with an ApiService.
 */
internal fun uploadSupportImageCall(
    b64: String
): suspend (ApiService) -> SupportUploadResponse = { SyncRepository.uploadSupportImageRequest(it, b64) }
