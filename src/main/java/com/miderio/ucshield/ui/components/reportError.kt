/*
 * Forwards lastError to onError, or a fixed Russian connection-error message when null.
 */
package com.miderio.ucshield.ui.components

fun reportError(onError: (error: String) -> Unit, lastError: String?) {
            onError(lastError ?: "Ошибка соединения с узлом SHIELD")
        }
