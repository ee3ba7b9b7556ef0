/*
 * Holds the settings sheet's fixed composable pieces as singleton lambdas, so each is created once
 * and the same instance is passed on every recomposition rather than a new lambda per call. Four
 * fields take the content of sibling singleton objects (drag handle, close icon, the tile help
 * dialog's title and text). The others are plain composable lambdas:
 * button labels, a delete icon and a spacer that closes a lazy list. Their colors are read from
 * AppTheme.colors when they compose, so they follow the active theme; lambda_5 picks accentGold
 * when dark and moonRoyalPurple otherwise.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.errorRed
import com.miderio.ucshield.ui.theme.moonRoyalPurple

/** Composable lambdas shared by the app settings sheet. */
object `ComposableSingletons$AppSettingsSheetKt` {

    // Lambdas defined in the sibling singleton objects.
    internal var lambda_1: @Composable () -> Unit = `ComposableSingletons$AppSettingsSheetKt$1`.content

    /**
     * This wraps the $3 class while lambda_1 wraps $1, lambda_9 wraps $10 and lambda_10 wraps $2,
     * so the field numbers don't match the wrapped class suffixes; pair them by class name, never
     * by position.
     */
    internal var lambda_2: @Composable () -> Unit = `ComposableSingletons$AppSettingsSheetKt$3`.content

    /** Label of the reset text button. */
    internal var lambda_3: @Composable RowScope.() -> Unit = {
        Text(
            "\u0421\u0431\u0440\u043e\u0441",
            color = AppTheme.colors.accentGold,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /** Delete icon used to unbind an entry. */
    internal var lambda_4: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            "\u041e\u0442\u0432\u044f\u0437\u0430\u0442\u044c",
            Modifier.size(18.dp),
            tint = errorRed
        )
    }

    /** Label of the button that adds the quick settings tile. */
    internal var lambda_5: @Composable RowScope.() -> Unit = {
        Text(
            "\u26a1 \u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0442\u0435\u043b\u044c \u0432 \u0448\u0442\u043e\u0440\u043a\u0443",
            color = if (AppTheme.colors.isDark) AppTheme.colors.accentGold else moonRoyalPurple,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /** Bottom spacing of the list. */
    internal var lambda_6: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(28.dp))
    }

    /** Label of the button that opens the notification shade. */
    internal var lambda_7: @Composable RowScope.() -> Unit = {
        Text(
            "\ud83d\udcc2 \u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0442\u043e\u0440\u043a\u0443 \u0441\u0435\u0439\u0447\u0430\u0441",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /** Label of the dismiss text button. */
    internal var lambda_8: @Composable RowScope.() -> Unit = {
        Text(
            "\u041f\u043e\u043d\u044f\u0442\u043d\u043e",
            color = AppTheme.colors.textSecondary
        )
    }

    /** Title of the tile help dialog. */
    internal var lambda_9: @Composable () -> Unit = `ComposableSingletons$AppSettingsSheetKt$10`.content

    /** Text of the tile help dialog. */
    internal var lambda_10: @Composable () -> Unit = `ComposableSingletons$AppSettingsSheetKt$2`.content
}
