package com.miderio.ucshield.ui.components

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.awaitThat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The tariffs sheet against the backend stand-in (billing answers unpaid; the balance is the backend's). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TariffsBottomSheetTest {
    // Effects on the main thread, as in the app (the test's own dispatcher resumes them on OkHttp's)
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createComposeRule(Dispatchers.Main)

    @After
    fun signOut() = SyncRepository.clearAuth()

    @Test
    fun cardPaymentGivesThePaymentUrlAndStaysUnpaid() {
        TestGateway.signIn()
        var url: String? = null
        rule.setContent { TariffsBottomSheet(onDismiss = {}, onOpenPaymentUrl = { url = it }) }
        rule.onNodeWithText("3 месяца (90 дней)").performClick()
        rule.onNodeWithText("💳 КАРТОЙ ИЛИ ЮMONEY (150 ₽)").performScrollTo().performClick()
        awaitThat(10_000) { url != null }
        assertTrue(url!!, url!!.startsWith(TestGateway.url + "pay/"))
        assertFalse(runBlocking { SyncRepository.syncProfile() }.getOrThrow().subscriptionActive)
    }

    @Test
    fun balancePaymentIsRefusedAtZeroAndAcceptedAfterAnAdminRaisedIt() {
        val uid = TestGateway.signIn()
        var dismissed = false
        rule.setContent { TariffsBottomSheet(onDismiss = { dismissed = true }, onOpenPaymentUrl = {}) }
        rule.onNodeWithText("💰 ОПЛАТИТЬ С БАЛАНСА (0 ₽)").performScrollTo().performClick()
        assertEquals("Недостаточно средств. Пополните баланс в боте.", ShadowToast.getTextOfLatestToast())
        assertFalse(dismissed)

        TestGateway.adminAction(uid, "add_balance", 100)
        runBlocking { SyncRepository.syncProfile() }
        rule.onNodeWithText("💰 ОПЛАТИТЬ С БАЛАНСА (100 ₽)").performScrollTo().performClick()
        awaitThat(10_000) { dismissed }
        val profile = SyncRepository.cachedProfile.value!!
        assertTrue(profile.subscriptionActive)
        assertEquals(40.0, profile.balance, 0.001)
    }

    @Test
    fun autoRenewIsStored() {
        val uid = TestGateway.signIn()
        fun stored() = TestGateway.call("GET", "api/uc/admin/user?query=$uid", token = TestGateway.adminToken)
            .getAsJsonObject("user")["auto_renew"].asBoolean
        assertTrue(stored())
        rule.setContent { TariffsBottomSheet(onDismiss = {}, onOpenPaymentUrl = {}) }
        rule.onNode(isToggleable()).performScrollTo().performClick()
        awaitThat(10_000) { !stored() }
        assertFalse(SyncRepository.autoRenew.value)
    }
}
