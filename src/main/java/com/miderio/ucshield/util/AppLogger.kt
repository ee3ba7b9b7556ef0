package com.miderio.ucshield.util

import android.content.Context
import com.miderio.ucshield.data.SyncRepository

/** Отправка диагностического лога в поддержку. */
object AppLogger {
    /** Sends the diagnostic report with the user's comment; true when the server took it. */
    suspend fun sendLogFile(context: Context, comment: String? = null): Boolean =
        SyncRepository.sendDiagnosticReport(context, comment)
}
