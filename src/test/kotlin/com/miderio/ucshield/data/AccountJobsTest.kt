/*
 * Drives the account flows of the shared SyncRepository object against the TestGateway backend:
 * bot sign-in by polling and by one-time code, session restore by device identity, profile sync,
 * the device limit, the trial, payments and rules saved to the account. The token, cached profile
 * and selected server live in that one object and carry over between tests, so each test starts
 * from its own sign-in or a cleared auth. Results are checked both in the returned Result values
 * and in the repo's state flows, such as cachedProfile and deviceLimitState.
 */
package com.miderio.ucshield.data

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Sign-in, profile, devices, trial, billing and saved rules through SyncRepository against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
class AccountJobsTest {
    /**
     * An object reference, not a new instance: every test in the class reads and writes the same
     * repository state.
     */
    private val repo = SyncRepository

    /** The user confirms in the bot what the app started with authInit; the app's poll then gets the token. */
    private fun signInByBot(userId: Long): AuthPollResponse = runBlocking {
        val init = repo.authInit()
        // Before the bot confirms, a poll for the same state must still be pending, so it is the
        // bot step that completes the sign-in.
        assertEquals("pending", repo.authPoll(init.state!!).status)
        TestGateway.botStart(init.state!!, userId)
        // The token is saved here so that later repo calls in a test run as this user without a
        // separate sign-in.
        repo.authPoll(init.state!!).also { repo.saveToken(it.token!!, it.userId) }
    }

    @Test
    fun signInThroughTheBot() = runBlocking {
        val uid = TestGateway.newUserId()
        val poll = signInByBot(uid)
        assertEquals("confirmed", poll.status)
        assertEquals(uid, poll.userId)
        // A sync with the saved token returns the same user, which shows that the polled token
        // works for authenticated calls.
        assertEquals(uid, repo.syncProfile().getOrThrow().userId)
    }

    @Test
    fun signInWithTheBotsCode() = runBlocking {
        repo.clearAuth()
        // A code that was never issued fails with the backend's own message, and no token is
        // stored.
        val wrong = repo.verifyCode("000000x")
        assertEquals("Код не найден или уже использован", wrong.exceptionOrNull()?.message)
        assertNull(repo.getToken())

        val uid = TestGateway.newUserId()
        val code = TestGateway.botCode(uid)
        // The spaces around the code are deliberate: the call must still succeed with them.
        val res = repo.verifyCode(" $code ").getOrThrow()
        assertEquals(res.token, repo.getToken())
        // verifyCode fills cachedProfile itself, with no separate syncProfile call.
        assertEquals(uid, repo.cachedProfile.value?.userId)
        assertTrue("a code is valid once", repo.verifyCode(code).isFailure)
    }

    @Test
    fun sessionIsRestoredOnADeviceSignedInBefore() = runBlocking {
        val uid = TestGateway.signIn()
        repo.clearAuth()
        // With auth cleared, the session comes back from the device's identity alone, for the same
        // user.
        repo.tryRestoreSession().getOrThrow()
        assertEquals(uid, repo.cachedProfile.value?.userId)

        val resolver = ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver
        // A changed ANDROID_ID makes the device look new, so the restore must fail and store no
        // token.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "never-signed-in-${uid}")
        try {
            repo.clearAuth()
            assertTrue(repo.tryRestoreSession().isFailure)
            assertNull(repo.getToken())
        } finally {
            // Runs even when an assertion fails, putting ANDROID_ID back to null.
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, null)
        }
    }

    @Test
    fun syncFillsTheProfileAndKeepsTheSelectedServerValid() = runBlocking {
        val uid = TestGateway.signIn()
        val profile = repo.cachedProfile.value!!
        assertEquals(uid, profile.userId)
        // A fresh sign-in registers just this device, and it is marked current.
        assertTrue(profile.devices.single().isCurrent)
        assertTrue(profile.tariffs.isNotEmpty())
        // A selection saved by name (older versions) becomes that server's id
        val server = profile.servers.last()
        repo.setSelectedServerId(server.name)
        repo.syncProfile().getOrThrow()
        // The stored selection and getSelectedServerOrFirst must both resolve to the same id after
        // the sync.
        assertEquals(server.id, repo.selectedServerId.value)
        assertEquals(server.id, repo.getSelectedServerOrFirst()?.id)
    }

    @Test
    fun aDevicePastTheLimitIsLetThroughOnceAnotherIsRemoved() = runBlocking {
        repo.clearDeviceLimitError()
        signInByBot(TestGateway.newUserId())
        val token = repo.getToken()!!
        // Five syncs under other device ids fill the account up to its limit of five, so this
        // device becomes the sixth.
        repeat(5) { TestGateway.call("GET", "api/uc/sync", token = token, deviceId = "phone-$it") }

        // The over-limit sync fails and publishes the limit in deviceLimitState, with the five
        // devices in the order they were added.
        assertTrue(repo.syncProfile().isFailure)
        val limit = repo.deviceLimitState.value!!
        assertEquals(5, limit.maxDevices)
        assertEquals((0..4).map { "phone-$it" }, limit.devices.map { it.deviceId })

        // Removing one device frees a slot: the next sync passes, the limit state is cleared and
        // this device is listed as current.
        repo.removeDevice("phone-0").getOrThrow()
        val profile = repo.syncProfile().getOrThrow()
        assertNull(repo.deviceLimitState.value)
        assertEquals(repo.getDeviceId(), profile.devices.single { it.isCurrent }.deviceId)
    }

    @Test
    fun trialIsGrantedOnce() = runBlocking {
        TestGateway.signIn()
        assertFalse(repo.cachedProfile.value!!.subscriptionActive)
        repo.activateTrial().getOrThrow()
        val profile = repo.cachedProfile.value!!
        assertTrue(profile.subscriptionActive && profile.isTrial && profile.testGranted)
        // The trial granted by the backend lasts 7 days.
        assertEquals(7L, profile.daysLeft)
        // A second activation is refused, and the backend's text comes through unchanged.
        assertEquals("Пробный период уже был использован", repo.activateTrial().exceptionOrNull()?.message)
    }

    @Test
    fun cardPaymentStaysUnpaidAndBalancePaymentNeedsAnAdminTopUp() = runBlocking {
        val uid = TestGateway.signIn()
        // A card payment only returns a payment URL on the gateway; nothing marks it paid, so the
        // subscription stays off.
        assertTrue(repo.pay(30, "yoomoney").getOrThrow().paymentUrl!!.startsWith(TestGateway.url))
        assertFalse(repo.syncProfile().getOrThrow().subscriptionActive)

        // Paying from an empty balance fails until the admin adds 100.
        assertTrue(repo.pay(30, "balance").isFailure)
        TestGateway.adminAction(uid, "add_balance", 100)
        assertTrue(repo.pay(30, "balance").getOrThrow().paidFromBalance)
        val profile = repo.cachedProfile.value!!
        assertTrue(profile.subscriptionActive)
        assertEquals(30L, profile.daysLeft)
        // 100 added and 40 left means the 30-day plan cost 60 from the balance.
        assertEquals(40.0, profile.balance, 0.0)
    }

    @Test
    fun customRulesAreSavedToTheAccountAndRestored() = runBlocking {
        val uid = TestGateway.signIn()
        RuAppsSplitTunneling.setAppBypassed("org.example.reader", true)
        try {
            // The rules are pushed in the background; the next syncs return them
            var saved: CustomRoutingData? = null
            // Polls up to 50 times at 100 ms, about five seconds, because the rules reach the
            // account asynchronously.
            for (i in 0 until 50) {
                saved = repo.syncProfile().getOrThrow().customRouting
                if (saved?.excludedApps.orEmpty().contains("org.example.reader")) break
                Thread.sleep(100)
            }
            assertTrue(saved!!.excludedApps.contains("org.example.reader"))

            repo.clearAuth()
            // Local rules are wiped before the new sign-in, so the app can only return to
            // customExcluded by being restored from the account.
            RuAppsSplitTunneling.clearCustomRules()
            TestGateway.signIn(uid)
            assertTrue(RuAppsSplitTunneling.customExcluded.value.contains("org.example.reader"))
        } finally {
            // Cleanup leaves no auth, no custom rules and SMART_RU as the mode for the tests that
            // follow.
            repo.clearAuth()
            RuAppsSplitTunneling.clearCustomRules()
            repo.setRoutingMode(RoutingMode.SMART_RU)
        }
    }
}
