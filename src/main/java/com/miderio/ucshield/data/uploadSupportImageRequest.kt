/*
 * Uploads base64 image data as a JSON map, always with the filename upload.jpg.
 */
package com.miderio.ucshield.data

suspend fun SyncRepository.uploadSupportImageRequest(service: ApiService, b64: String): SupportUploadResponse {
    return service.uploadSupportImageJson(mapOf(
        "image" to b64,
        "filename" to "upload.jpg"
    ))
}
