package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Shared, capture-free composable lambdas of the support menu sheet. */
object ComposableSingletonsSupportMenuSheetKt {
    /**
     * None of these lambdas captures state, so each instance is shared by every call site.
     */
    internal val `lambda-1`: @Composable () -> Unit = { supportMenuSheetLambda1() }

    internal val `lambda-2`: @Composable () -> Unit = { supportMenuSheetLambda2() }

    internal val `lambda-3`: @Composable () -> Unit = { supportMenuSheetLambda3() }

    /**
     * Only this lambda has a RowScope receiver, so it fits only slots that expect Row content.
     */
    internal val `lambda-4`: @Composable RowScope.() -> Unit = { supportMenuSheetLambda4() }

    internal val `lambda-5`: @Composable () -> Unit = { supportMenuSheetLambda5() }

    internal val `lambda-6`: @Composable () -> Unit = { supportMenuSheetLambda6() }
}
