package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Numbers in these names do not match their targets: lambda_10 holds AboutDialogLambda2. The
 * RowScope values fit only Row-scoped content slots.
 */
internal val lambda_1: @Composable () -> Unit = AboutDialogLambda1

internal val lambda_10: @Composable () -> Unit = AboutDialogLambda2

internal val lambda_2: @Composable RowScope.() -> Unit = AboutDialogLambda3

internal val lambda_3: @Composable RowScope.() -> Unit = AboutDialogLambda4

internal val lambda_4: @Composable RowScope.() -> Unit = AboutDialogLambda5

internal val lambda_5: @Composable () -> Unit = AboutDialogLambda6

internal val lambda_6: @Composable () -> Unit = AboutDialogLambda7

internal val lambda_7: @Composable RowScope.() -> Unit = AboutDialogLambda8

internal val lambda_8: @Composable RowScope.() -> Unit = AboutDialogLambda9

internal val lambda_9: @Composable () -> Unit = AboutDialogLambda10
