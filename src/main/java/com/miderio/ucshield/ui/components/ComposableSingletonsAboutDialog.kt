package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Unused aliases of the about dialog's fixed composables (back icon, update and latest-version
 * buttons, logout dialog). The RowScope values fit only Row-scoped content slots.
 */
internal val lambda_1: @Composable () -> Unit = AboutDialogBackIcon

internal val lambda_10: @Composable () -> Unit = AboutDialogLogoutBody

internal val lambda_2: @Composable RowScope.() -> Unit = AboutDialogInstallUpdateButton

internal val lambda_3: @Composable RowScope.() -> Unit = AboutDialogDownloadUpdateButton

internal val lambda_4: @Composable RowScope.() -> Unit = AboutDialogOkButton

internal val lambda_5: @Composable () -> Unit = AboutDialogSuccessIcon

internal val lambda_6: @Composable () -> Unit = AboutDialogLatestVersionText

internal val lambda_7: @Composable RowScope.() -> Unit = AboutDialogExitButton

internal val lambda_8: @Composable RowScope.() -> Unit = AboutDialogCancelButton

internal val lambda_9: @Composable () -> Unit = AboutDialogLogoutTitle
