/*
 * Reports the finished file through onComplete first, then passes it to launchApkInstaller.
 */
package com.miderio.ucshield.ui.components

import java.io.File

fun finishDownload(
                onComplete: (file: File) -> Unit,
                targetFile: File,
                context: android.content.Context
            ) {
                onComplete(targetFile)
                launchApkInstaller(context, targetFile)
            }
