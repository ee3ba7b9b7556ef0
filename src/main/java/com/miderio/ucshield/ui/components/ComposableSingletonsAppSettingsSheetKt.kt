/*
 * Holds the settings sheet's fixed composable pieces as singleton lambdas, so each is created once
 * and the same instance is passed on every recomposition rather than a new lambda per call. Four
 * fields take the content of sibling singleton objects (drag handle, close icon, the tile help
 * dialog's title and text). The others are plain composable lambdas:
 * button labels, a delete icon and a spacer that closes a lazy list. Their colors are read from
 * AppTheme.colors when they compose, so they follow the active theme; addQsTileLabel picks accentGold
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
object ComposableSingletonsAppSettingsSheetKt {

    // Lambdas defined in the sibling singleton objects.
    internal var dragHandle: @Composable () -> Unit = SettingsSheetDragHandle.content

    /** Icon of the header's close button. */
    internal var closeIcon: @Composable () -> Unit = SettingsSheetCloseIcon.content

    /** Label of the reset text button. */
    internal var resetFontScaleLabel: @Composable RowScope.() -> Unit = {
        Text(
            "\u0421\u0431\u0440\u043e\u0441",
            color = AppTheme.colors.accentGold,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /** Delete icon used to unbind an entry. */
    internal var unlinkDeviceIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            "\u041e\u0442\u0432\u044f\u0437\u0430\u0442\u044c",
            Modifier.size(18.dp),
            tint = errorRed
        )
    }

    /** Label of the button that adds the quick settings tile. */
    internal var addQsTileLabel: @Composable RowScope.() -> Unit = {
        Text(
            "\u26a1 \u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0442\u0435\u043b\u044c \u0432 \u0448\u0442\u043e\u0440\u043a\u0443",
            color = if (AppTheme.colors.isDark) AppTheme.colors.accentGold else moonRoyalPurple,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /** Bottom spacing of the list. */
    internal var listBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(Dimens.HeaderTopPadding))
    }

    /** Label of the button that opens the notification shade. */
    internal var openShadeLabel: @Composable RowScope.() -> Unit = {
        Text(
            "\ud83d\udcc2 \u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0442\u043e\u0440\u043a\u0443 \u0441\u0435\u0439\u0447\u0430\u0441",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /** Label of the dismiss text button. */
    internal var qsTileHelpDismissLabel: @Composable RowScope.() -> Unit = {
        Text(
            "\u041f\u043e\u043d\u044f\u0442\u043d\u043e",
            color = AppTheme.colors.textSecondary
        )
    }

    /** Title of the tile help dialog. */
    internal var qsTileHelpTitle: @Composable () -> Unit = QsTileHelpTitle.content

    /** Text of the tile help dialog. */
    internal var qsTileHelpText: @Composable () -> Unit = QsTileHelpText.content
}
