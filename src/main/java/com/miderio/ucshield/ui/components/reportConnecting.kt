/*
 * Reports zero progress with a fixed Russian status about connecting to the gateway.
 */
package com.miderio.ucshield.ui.components

fun reportConnecting(onProgress: (progress: Int, status: String) -> Unit) {
                        onProgress(0, "Подключение к шлюзу SHIELD...")
                    }
