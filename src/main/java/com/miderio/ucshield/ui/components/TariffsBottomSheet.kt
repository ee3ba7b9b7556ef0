/*
 * Shows a full-height modal sheet where the user picks a subscription tariff, sees the promo,
 * balance and auto-renewal terms, and pays either through the first button or from the account
 * balance. Profile data and the auto-renew flag come from SyncRepository as observed state, so the
 * sheet redraws whenever either emits. The tariff list is the profile's own list, or five built-in
 * items when the profile has none. One selection holder and two in-progress flags are created here
 * and handed to the row click handlers and to both payment actions, so all of them work on the
 * same state. onDismiss closes the sheet and is also passed to both payment actions, while
 * onOpenPaymentUrl reaches only the first one.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.data.TariffItem
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.cyberGold
import com.miderio.ucshield.ui.theme.deepVioletGlow
import com.miderio.ucshield.ui.theme.moonInactiveChipBg
import com.miderio.ucshield.ui.theme.moonRoyalPurple
import com.miderio.ucshield.ui.theme.lightGold
import com.miderio.ucshield.ui.theme.brightLilac
import com.miderio.ucshield.ui.theme.obsidianBlack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TariffsBottomSheet(
    onDismiss: () -> Unit,
    onOpenPaymentUrl: (String) -> Unit
) {
    // Read once per composition and passed to both payment actions, which are the only users of it
    // here.
    val context = LocalContext.current
    // Coroutines launched in this scope are cancelled when the sheet leaves composition, so work
    // started by the switch or the pay actions does not outlive the sheet through this scope.
    val scope = rememberCoroutineScope()
    // collectAsState without an initial value works on a StateFlow, so the current profile, which
    // may be null, is available on the first frame. Every later emission recomposes the whole
    // sheet.
    val profile by SyncRepository.cachedProfile.collectAsState()
    // Drives the switch directly. There is no local copy, so the switch only changes position when
    // this flow emits a new value.
    val autoRenewEnabled by SyncRepository.autoRenew.collectAsState()
    // Skipping the partially expanded state makes the sheet open straight to full height instead
    // of stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // ── Local state ──────────────────────────────────────────────
    // Fallback used when the profile has no tariffs
    val DEFAULT_TARIFFS = listOf(
        TariffItem(30,  "1 месяц (30 дней)",   60.0,  120.0, "-50%"),
        TariffItem(60,  "2 месяца (60 дней)",  110.0, 220.0, "-8%"),
        TariffItem(90,  "3 месяца (90 дней)",  150.0, 300.0, "-17%"),
        TariffItem(180, "6 месяцев (180 дней)", 280.0, 560.0, "-22%"),
        TariffItem(360, "12 месяцев (360 дней)", 500.0, 1000.0, "-30% • ХИТ")
    )
    // takeIf turns an empty list into null, so both a missing profile and a profile with zero
    // tariffs fall back to the five defaults.
    val tariffs = profile?.tariffs?.takeIf { it.isNotEmpty() } ?: DEFAULT_TARIFFS
    // remember has no key, so this holds the first tariff of the list as it was at first
    // composition. If the profile loads later with different tariffs, the holder is not reset.
    // Because rows are matched by days, a loaded tariff with 30 days would still show as selected
    // against the default 30-day item.
    val selectedTariff = remember { mutableStateOf(tariffs.first()) }
    // Both flags go to both payment actions, so each action can see whether the other payment is
    // already running. The flag is also passed to TariffButtonContent and BalanceButtonLabel.
    val isPayingYooMoney = remember { mutableStateOf(false) }
    val isPayingBalance = remember { mutableStateOf(false) }

    // ── Sheet ─────────────────────────────────────────────────────
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = AppTheme.colors.surface,
        scrimColor = AppTheme.colors.background.copy(alpha = 0.75f),
        dragHandle = ComposableSingletonsTariffsBottomSheetKt.sheetDragHandle
    ) {
        // Modifier order matters here. The scroll comes before the paddings, so the side and
        // bottom padding scroll along with the content. navigationBarsPadding keeps the last
        // button above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 20.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Title row ──────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In dark theme the title uses the light gold colour, otherwise the theme's
                // primary colour; the same isDark split repeats through the sheet.
                Text(
                    text = "ТАРИФЫ SHIELD",
                    color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
                // Balance chip
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(
                            if (AppTheme.colors.isDark) AppTheme.colors.primaryContainer else AppTheme.colors.buttonBackground
                        )
                        .border(
                            1.dp, 
                            if (AppTheme.colors.isDark) AppTheme.colors.accentGold.copy(alpha = 0.5f) else AppTheme.colors.buttonBorder, 
                            RoundedCornerShape(10.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    // toInt truncates rather than rounds, so a balance of 99.9 shows as "99 ₽". A
                    // null profile or a null balance shows 0.
                    Text(
                        text = "Баланс: ${profile?.balance?.toInt() ?: 0} ₽",
                        color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.buttonText,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // ── Promo alert ────────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        if (AppTheme.colors.isDark) deepVioletGlow.copy(alpha = 0.7f) else moonInactiveChipBg
                    )
                    .border(
                        1.dp, 
                        if (AppTheme.colors.isDark) cyberGold.copy(alpha = 0.7f) else moonRoyalPurple.copy(alpha = 0.5f), 
                        RoundedCornerShape(12.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            ) {
                // Only a null promoText falls back to the built-in slogan.
                Text(
                    text = profile?.promoText
                        ?: "🔥 Успей купить! Временная акция — скидки не вечные!",
                    color = if (AppTheme.colors.isDark) lightGold else moonRoyalPurple,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Gap between the promo box and the tariff list.
            Spacer(modifier = Modifier.height(12.dp))

            // ── Tariff list ────────────────────────────────────────
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // One clickable row per tariff, spaced 8 dp apart by the parent column.
                tariffs.forEach { tariff ->
                    val isSelected = tariff.days == selectedTariff.value.days
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(
                                if (isSelected) {
                                    // The selected row gets a tinted background, and the other
                                    // rows use the plain surface colour below.
                                    if (AppTheme.colors.isDark) deepVioletGlow.copy(alpha = 0.6f) else moonInactiveChipBg
                                } else {
                                    if (AppTheme.colors.isDark) obsidianBlack else AppTheme.colors.surface
                                }
                            )
                            .border(
                                width = if (isSelected) 1.5.dp else 1.dp,
                                color = if (isSelected) {
                                    // Selected rows also get a thicker 1.5 dp border in the accent
                                    // colour, while the others keep a 1 dp neutral border.
                                    if (AppTheme.colors.isDark) cyberGold else moonRoyalPurple
                                } else {
                                    AppTheme.colors.surfaceBorder
                                },
                                shape = RoundedCornerShape(12.dp)
                            )
                            .clickable(onClick = SelectTariffAction(tariff, selectedTariff))
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Left side
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The label and the optional discount badge sit on one line, with the
                            // crossed-out old price below them.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    text = tariff.label,
                                    color = if (isSelected) {
                                        if (AppTheme.colors.isDark) lightGold else moonRoyalPurple
                                    } else AppTheme.colors.textPrimary,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                // Trims spaces and removes a pair of outer parentheses only when
                                // both are present. For example, " (-50%) " becomes "-50%", while
                                // "(-50%" stays as it is. A null discount produces no badge.
                                val clean = tariff.discount?.trim()?.removeSurrounding("(", ")") ?: ""
                                if (clean.isNotEmpty()) {
                                    Spacer(modifier = Modifier.width(6.dp))
                                    Box(
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(6.dp))
                                            .background(AppTheme.colors.primary.copy(alpha = 0.2f))
                                            .border(1.dp, AppTheme.colors.primary, RoundedCornerShape(6.dp))
                                            .padding(horizontal = 6.dp, vertical = 2.dp)
                                    ) {
                                        // The badge text uses the primary-tinted frame drawn on
                                        // the box around it.
                                        Text(
                                            text = clean,
                                            color = if (AppTheme.colors.isDark) brightLilac else moonRoyalPurple,
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.ExtraBold
                                        )
                                    }
                                }
                            }
                            // Copied into a local val so the null check smart-casts it for the
                            // comparison and the text below.
                            val old = tariff.oldPrice
                            // The old price is only shown when it is strictly higher than the
                            // current one. For the default 30-day item, 120.0 > 60.0, so "120 ₽"
                            // appears crossed out. An equal or lower old price is hidden.
                            if (old != null && old > tariff.price) {
                                Text(
                                    text = "${old.toInt()} ₽",
                                    color = AppTheme.colors.textMuted,
                                    fontSize = 11.sp,
                                    textDecoration = TextDecoration.LineThrough,
                                    modifier = Modifier.padding(top = 2.dp)
                                )
                            }
                        }

                        // Right side: price + check
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Truncated like the balance, so a price of 59.99 would show as "59
                            // ₽".
                            Text(
                                text = "${tariff.price.toInt()} ₽",
                                color = if (isSelected) {
                                    if (AppTheme.colors.isDark) lightGold else moonRoyalPurple
                                } else AppTheme.colors.accentGold,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // The check icon appears only on the selected row, so unselected rows
                            // end at the spacer.
                            if (isSelected) {
                                Icon(
                                    imageVector = Icons.Default.CheckCircle,
                                    contentDescription = "Selected",
                                    modifier = Modifier.size(24.dp),
                                    tint = if (AppTheme.colors.isDark) cyberGold else moonRoyalPurple
                                )
                            }
                        }
                    }
                }
            }

            // ── Autorenew block ────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(AppTheme.colors.background.copy(alpha = 0.5f))
                    .border(1.dp, AppTheme.colors.surfaceBorder, RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp)
            ) {
                // An explicit month count wins. Otherwise days are divided by 30 with integer
                // division and never drop below 1. For example, 90 days gives 3, 45 gives 1, 15
                // gives 0 and is raised to 1, and no days at all uses 30 and gives 1.
                val autoRenewMonths = profile?.autoRenewMonths ?: maxOf(1, (profile?.autoRenewDays ?: 30) / 30)
                // The price is truncated to whole roubles and falls back to 60 when the profile or
                // its auto-renew price is missing.
                val autoRenewPriceRub = profile?.autoRenewPrice?.toInt() ?: 60
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // weight(1f) lets the description take all width left after the switch, so
                    // long text wraps instead of pushing the switch off the row.
                    Column(
                        modifier = Modifier.weight(1f).padding(end = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "🔄 Автопродление с баланса ($autoRenewMonths мес. • $autoRenewPriceRub ₽)",
                            color = AppTheme.colors.textPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = "Продлевает на $autoRenewMonths мес. за 1 день до конца по закреплённой за вами цене ($autoRenewPriceRub ₽)",
                            color = AppTheme.colors.textSecondary,
                            fontSize = 10.sp
                        )
                    }
                    // The toggle handler gets only the coroutine scope, so turning the switch on
                    // or off is visible only after the repository's auto-renew flow emits the new
                    // value.
                    Switch(
                        checked = autoRenewEnabled,
                        onCheckedChange = SetAutoRenewAction(scope),
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = AppTheme.colors.surface,
                            checkedTrackColor = AppTheme.colors.accentGold
                        )
                    )
                }
            }

            // Separates the auto-renew block from the primary pay button.
            Spacer(modifier = Modifier.height(14.dp))

            // ── Primary pay button ─────────────────────────────────
            Button(
                onClick = YooMoneyPaymentAction(
                    scope, isPayingYooMoney, isPayingBalance, onDismiss, onOpenPaymentUrl, context, selectedTariff
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 50.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AppTheme.colors.buttonBackground,
                    contentColor   = AppTheme.colors.buttonText
                ),
                border = androidx.compose.foundation.BorderStroke(1.dp, AppTheme.colors.buttonBorder)
            ) {
                // Content comes from the first pay flag and the current selection.
                TariffButtonContent(isPayingYooMoney, selectedTariff)
            }

            // Gap between the two pay buttons.
            Spacer(modifier = Modifier.height(10.dp))

            // ── Secondary pay (from balance) ───────────────────────
            val balance     = profile?.balance ?: 0.0
            // With no profile the balance is 0.0, so any tariff priced above zero is unaffordable.
            // The button stays enabled and clickable: a tap then only shows a toast, and the
            // colours switch to the muted set.
            val canAfford   = balance >= selectedTariff.value.price
            // canAfford is computed in composition from balance and selectedTariff.value, so it
            // updates whenever either changes. For example, a balance of 100 affords the 60-rouble
            // tariff but not the 110 one, and an equal balance and price count as affordable.
            OutlinedButton(
                onClick = BalancePaymentAction(
                    canAfford, context, scope, isPayingYooMoney, isPayingBalance, onDismiss, selectedTariff
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
                shape = RoundedCornerShape(14.dp),
                border = ButtonDefaults.outlinedButtonBorder.copy(
                    brush = SolidColor(
                        if (canAfford) AppTheme.colors.primary else AppTheme.colors.surfaceBorder
                    )
                ),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = if (canAfford) {
                        if (AppTheme.colors.isDark) deepVioletGlow.copy(alpha = 0.3f) else moonInactiveChipBg
                    } else {
                        if (AppTheme.colors.isDark) obsidianBlack else AppTheme.colors.surface
                    },
                    contentColor   = if (canAfford) {
                        if (AppTheme.colors.isDark) brightLilac else moonRoyalPurple
                    } else AppTheme.colors.textMuted
                )
            ) {
                // BalanceButtonLabel returns something callable, and it is invoked right away
                // inside the button's content scope with the balance and the balance-payment flag.
                BalanceButtonLabel(balance, isPayingBalance).run { invoke() }
            }

            // Added on top of the column's 32 dp bottom padding, leaving extra room below the last
            // button when the sheet scrolls to its end.
            Spacer(modifier = Modifier.height(28.dp))
        }
    }
}
