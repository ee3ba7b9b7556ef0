/*
 * Passes the progress value and status string straight to onProgress, unchanged, with no range
 * check or formatting applied.
 */
package com.miderio.ucshield.ui.components

fun reportProgress(
                                onProgress: (progress: Int, status: String) -> Unit,
                                progress: Int,
                                statusStr: String
                            ) {
                                onProgress(progress, statusStr)
                            }
