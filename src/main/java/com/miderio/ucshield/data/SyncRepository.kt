/*
 * Keeps the client's account session, cached profile and local settings in SharedPreferences, and
 * sends every call to the SHIELD backend through Retrofit. Settings and the profile are each held
 * in a private MutableStateFlow, seeded from prefs when the object starts and written to flow and
 * prefs together by the setters, so the UI reads them without blocking. Network calls go through
 * executeWithFailover, which tries the primary, backup and tertiary gateways in that order. Most
 * suspend methods catch errors and return a Result whose message has passed through
 * sanitizeErrorMessage. A successful syncProfile refreshes the cached profile, auto-renew flag,
 * routing rules and selected server in one pass.
 */
package com.miderio.ucshield.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.google.gson.Gson
import com.miderio.ucshield.UcApplication
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.ServerPingChecker
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Property initializers run top to bottom when the object is first touched, and several StateFlow
 * seeds read prefs at once. That means UcApplication.appContext must be ready before any member of
 * SyncRepository is used. It also means gson and prefs must stay declared above _cachedProfile: if
 * gson came later, loadCachedProfile would see it uninitialised, hit its catch and start with a
 * null profile.
 */
object SyncRepository {
    private const val TAG = "SyncRepository"
    private const val PREFS_NAME = "uc_shield_prefs"
    private const val KEY_TOKEN = "auth_token"
    private const val KEY_USER_ID = "auth_user_id"
    private const val KEY_CACHED_PROFILE_JSON = "cached_profile_json"
    private const val KEY_SPLIT_TUNNEL = "split_tunnel_enabled"
    private const val KEY_DNS_MODE = "dns_mode"
    private const val KEY_ROUTING_MODE = "routing_mode"
    private const val KEY_WATCHDOG_ENABLED = "network_watchdog_enabled"
    private const val KEY_BOOT_AUTO_START = "boot_auto_start_enabled"
    private const val KEY_AUTO_RENEW = "uc_auto_renew"
    private const val KEY_SELECTED_SERVER_ID = "selected_server_id"
    private const val KEY_DEVICE_ID = "uc_device_id"

    // Адреса шлюзов хранятся в виде байтов, поксоренных с 0x5C.
    private fun decodeHost(bytes: ByteArray): String {
        // Each byte maps to exactly one char, so the string is as long as the array and no charset
        // decoding takes place.
        val out = CharArray(bytes.size)
        for (i in bytes.indices) {
            out[i] = (bytes[i].toInt() xor 0x5C).toChar()
        }
        return String(out)
    }

    /**
     * Each array goes through decodeHost only in its matching getter below, and
     * executeWithFailover tries the resulting gateways in the order primary, backup, tertiary.
     */
    private val P_BYTES = byteArrayOf(
        52, 40, 40, 44, 47, 102, 115, 115, 61, 44, 53, 114, 41, 63, 47, 52, 53, 57, 48, 56, 114, 40, 51, 44, 115
    )
    private val B_BYTES = byteArrayOf(
        52, 40, 40, 44, 102, 115, 115, 109, 104, 104, 114, 111, 109, 114, 106, 109, 114, 109, 109, 104, 102, 100, 108, 100, 109, 115
    )
    private val T_BYTES = byteArrayOf(
        52, 40, 40, 44, 102, 115, 115, 109, 104, 109, 114, 108, 114, 109, 100, 104, 114, 105, 101, 102, 100, 108, 100, 109, 115
    )

    /**
     * The system property ucshield.gateway, when set (a URL ending in "/"), stands for all three
     * gateways. These are getters, so the host is rebuilt on every read. The lazy ApiService instances read
     * them only once, when first built.
     */
    val PRIMARY_BASE_URL: String get() = System.getProperty("ucshield.gateway") ?: decodeHost(P_BYTES)
    val BACKUP_BASE_URL: String get() = System.getProperty("ucshield.gateway") ?: decodeHost(B_BYTES)
    val TERTIARY_BASE_URL: String get() = System.getProperty("ucshield.gateway") ?: decodeHost(T_BYTES)

    /**
     * Kept as an alias of the primary gateway; the failover path never reads it.
     */
    val BASE_URL: String get() = PRIMARY_BASE_URL

    // Ищет в тексте ошибки URL или IP-адрес (с необязательным портом).
    private val IP_OR_URL_REGEX = Regex("(?i)(https?://[^\\s]+|\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(:\\d+)?\\b)")

    /** Скрывает от пользователя адреса узлов и сетевые подробности ошибок. */
    fun sanitizeErrorMessage(e: Throwable?): String {
        val message = e?.message
        if (message != null) {
            val lower = message.lowercase(Locale.ROOT)
            if (!IP_OR_URL_REGEX.containsMatchIn(message) &&
                !lower.contains("failed to connect") &&
                !lower.contains("connection refused") &&
                !lower.contains("timeout") &&
                !lower.contains("route to host")
            ) {
                return message
            }
        }
        // executeWithFailover throws this same text once every gateway fails, and that text passes
        // the filter above unchanged.
        return "Ошибка соединения с узлом SHIELD"
    }

    /**
     * Shared by the Retrofit converters, the profile cache and the device-limit parser, so one
     * serialization form is used on both the network and disk.
     */
    val gson: Gson = Gson()
    /**
     * Lazy, so the prefs file opens on first read; in practice that is during this object's own
     * initialisation, through the StateFlow seeds below.
     */
    private val prefs: SharedPreferences by lazy { createPrefsSource() }

    // Общий HTTP-клиент для всех шлюзов SHIELD.
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Built on first use. The three services share the client and gson and differ only in base
     * URL.
     */
    val primaryApi: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(PRIMARY_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }

    val backupApi: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BACKUP_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }

    val tertiaryApi: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(TERTIARY_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Alias of the primary service; calls made through it skip failover.
     */
    val api: ApiService get() = primaryApi

    /**
     * Seeded from the JSON cached by syncProfile or checkLatestVersion, so the last profile is
     * available offline right after start. clearAuth and a new sync replace it.
     */
    private val _cachedProfile = MutableStateFlow<SyncResponse?>(loadCachedProfile())
    val cachedProfile: StateFlow<SyncResponse?> = _cachedProfile.asStateFlow()

    /**
     * Seeded from prefs; null until the user picks a server or syncProfile picks the first one.
     */
    private val _selectedServerId = MutableStateFlow<String?>(prefs.getString(KEY_SELECTED_SERVER_ID, null))
    val selectedServerId: StateFlow<String?> = _selectedServerId.asStateFlow()

    /**
     * Loaded once here; later changes go only through setRoutingMode, which keeps the flow and
     * prefs in step.
     */
    private val _routingMode = MutableStateFlow(loadRoutingMode())
    val routingMode: StateFlow<RoutingMode> = _routingMode.asStateFlow()

    private val _dnsMode = MutableStateFlow(loadDnsMode())
    val dnsMode: StateFlow<DnsMode> = _dnsMode.asStateFlow()

    /**
     * Defaults when no value is stored: watchdog on, boot auto-start off, auto-renew on.
     */
    private val _networkWatchdogEnabled = MutableStateFlow(
        prefs.getBoolean(KEY_WATCHDOG_ENABLED, true)
    )
    val networkWatchdogEnabled: StateFlow<Boolean> = _networkWatchdogEnabled.asStateFlow()

    private val _bootAutoStartEnabled = MutableStateFlow(
        prefs.getBoolean(KEY_BOOT_AUTO_START, false)
    )
    val bootAutoStartEnabled: StateFlow<Boolean> = _bootAutoStartEnabled.asStateFlow()

    private val _autoRenew = MutableStateFlow<Boolean>(prefs.getBoolean(KEY_AUTO_RENEW, true))
    val autoRenew: StateFlow<Boolean> = _autoRenew.asStateFlow()

    /**
     * Held only in memory, so it starts as null. syncProfile sets it on a 403 device-limit reply
     * and clears it on the next successful sync or through clearDeviceLimitError.
     */
    private val _deviceLimitError = MutableStateFlow<DeviceLimitErrorResponse?>(null)
    val deviceLimitState: StateFlow<DeviceLimitErrorResponse?> = _deviceLimitError.asStateFlow()

    private fun createPrefsSource(): SharedPreferences {
        return UcApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * A corrupt or incompatible JSON string falls into the catch and yields null, so a bad cache
     * never blocks start-up.
     */
    private fun loadCachedProfile(): SyncResponse? {
        return try {
            val json = prefs.getString(KEY_CACHED_PROFILE_JSON, null)
            if (json.isNullOrEmpty()) null else gson.fromJson(json, SyncResponse::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A stored name that no longer matches an enum constant falls back to SMART_RU. With no stored
     * name, the legacy boolean decides, and its default of true also gives SMART_RU.
     */
    private fun loadRoutingMode(): RoutingMode {
        val saved = prefs.getString(KEY_ROUTING_MODE, null)
        if (saved != null) {
            return try {
                RoutingMode.valueOf(saved)
            } catch (e: Exception) {
                RoutingMode.SMART_RU
            }
        }
        // Migrate legacy boolean split tunneling toggle into routing mode
        return if (prefs.getBoolean(KEY_SPLIT_TUNNEL, true)) RoutingMode.SMART_RU else RoutingMode.FULL_VPN
    }

    /**
     * Writes the legacy split-tunnel boolean too (true for every mode except FULL_VPN), so the
     * legacy key always agrees with the saved mode.
     */
    fun setRoutingMode(mode: RoutingMode) {
        _routingMode.value = mode
        prefs.edit()
            .putString(KEY_ROUTING_MODE, mode.name)
            .putBoolean(KEY_SPLIT_TUNNEL, mode != RoutingMode.FULL_VPN)
            .apply()
    }

    /**
     * A missing or unrecognised stored name both give CLOUDFLARE.
     */
    private fun loadDnsMode(): DnsMode {
        val saved = prefs.getString(KEY_DNS_MODE, null)
        return try {
            if (saved != null) DnsMode.valueOf(saved) else DnsMode.CLOUDFLARE
        } catch (e: Exception) {
            DnsMode.CLOUDFLARE
        }
    }

    fun setDnsMode(mode: DnsMode) {
        _dnsMode.value = mode
        prefs.edit().putString(KEY_DNS_MODE, mode.name).apply()
    }

    fun setNetworkWatchdogEnabled(enabled: Boolean) {
        _networkWatchdogEnabled.value = enabled
        prefs.edit().putBoolean(KEY_WATCHDOG_ENABLED, enabled).apply()
    }

    fun setBootAutoStartEnabled(enabled: Boolean) {
        _bootAutoStartEnabled.value = enabled
        prefs.edit().putBoolean(KEY_BOOT_AUTO_START, enabled).apply()
    }

    /**
     * Reads the in-memory flow, which setBootAutoStartEnabled keeps equal to the stored value.
     */
    fun isBootAutoStartEnabled(): Boolean = _bootAutoStartEnabled.value

    /** Переключение автопродления: оптимистично сохраняет в StateFlow и
     *  SharedPreferences, шлёт на сервер; по успешному ответу фиксирует
     *  фактическое значение, при ошибке оставляет выбранное локально. */
    suspend fun setAutoRenew(enabled: Boolean): Result<Boolean> {
        // The local change is applied before any network call, so the toggle moves at once. Every
        // branch below returns Result.success; only the value inside can differ from the requested
        // one.
        _autoRenew.value = enabled
        prefs.edit().putBoolean(KEY_AUTO_RENEW, enabled).apply()

        // Without a session nothing is sent, and the choice stays local only.
        val token = getToken() ?: return Result.success(enabled)
        return try {
            val res = executeWithFailover { setAutoRenewRequest(it, token, enabled) }
            if (res.status == "ok") {
                // The server may answer with a different value; a null autoRenew in the reply
                // keeps the requested one.
                val actual = res.autoRenew ?: enabled
                _autoRenew.value = actual
                prefs.edit().putBoolean(KEY_AUTO_RENEW, actual).apply()
                Result.success(actual)
            } else {
                Result.success(enabled)
            }
        } catch (e: Exception) {
            // Офлайн — оставляем выбранное значение локально; синхронизируется
            // при следующем успешном syncProfile().
            Result.success(enabled)
        }
    }

    /**
     * Read from prefs on every call, with no cache, so saveToken and clearAuth take effect at once
     * for the next request.
     */
    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    /**
     * The JvmName stops this getter from clashing on the JVM with the getToken() function; the
     * deviceId and deviceName properties below do the same.
     */
    val token: String?
        @JvmName("currentToken") get() = getToken()

    /**
     * When userId is null, any previously stored user id is left in place.
     */
    fun saveToken(token: String, userId: Long? = null) {
        val editor = prefs.edit().putString(KEY_TOKEN, token)
        if (userId != null) {
            editor.putLong(KEY_USER_ID, userId)
        }
        editor.apply()
    }

    /**
     * Only session data is removed. Routing, DNS, auto-renew, the selected server and the fallback
     * device id stay stored, and the in-memory flows for those keep their values.
     */
    fun clearAuth() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_CACHED_PROFILE_JSON)
            .apply()
        _cachedProfile.value = null
    }


    /**
     * The flow is seeded from the same key, so the prefs read matters only while the flow is null.
     */
    fun getSelectedServerId(): String? {
        return _selectedServerId.value ?: prefs.getString(KEY_SELECTED_SERVER_ID, null)
    }

    fun setSelectedServerId(id: String) {
        _selectedServerId.value = id
        prefs.edit().putString(KEY_SELECTED_SERVER_ID, id).apply()
    }

    /**
     * The lookup order is by id, then by name (a stored value may still be a server name), then
     * the first server. It returns null when no profile is cached or the list is empty.
     */
    fun getSelectedServerOrFirst(): ServerItem? {
        val servers = _cachedProfile.value?.servers ?: emptyList()
        val selectedId = getSelectedServerId()
        return servers.find { it.id == selectedId } ?: servers.find { it.name == selectedId } ?: servers.firstOrNull()
    }

    /**
     * Derived from the routing mode, not from the legacy prefs key; every mode except FULL_VPN
     * counts as split.
     */
    fun isSplitTunnelingEnabled(): Boolean {
        return _routingMode.value != RoutingMode.FULL_VPN
    }

    /**
     * Maps the old on/off switch to the two modes: on becomes SMART_RU and off becomes FULL_VPN.
     */
    fun setSplitTunnelingEnabled(enabled: Boolean) {
        setRoutingMode(if (enabled) RoutingMode.SMART_RU else RoutingMode.FULL_VPN)
    }

    /** State of the last Telegram sign-in this app started; an auth deep link must carry it. */
    var pendingAuthState: String? = null

    /**
     * The state from the reply is stored only after the call succeeds; a failing call throws and
     * leaves the previous pendingAuthState in place.
     */
    suspend fun authInit(refId: Long? = null): AuthInitResponse {
        return executeWithFailover { it.authInit(refId) }.also { pendingAuthState = it.state }
    }

    /**
     * The code is trimmed before sending. The device name here is built from the raw Build fields
     * rather than from getDeviceName, so the capitalisation and prefix rules there do not apply.
     */
    suspend fun verifyCode(code: String): Result<VerifyCodeResponse> {
        return try {
            val request = VerifyCodeRequest(
                code = code.trim(),
                deviceId = getDeviceId(),
                deviceName = "${Build.MANUFACTURER} ${Build.MODEL}",
                platform = "Android"
            )
            // Unlike the lambdas elsewhere, the suspend call is built by verifyCodeCall and passed
            // straight into failover.
            val res = executeWithFailover(verifyCodeCall(request))
            val token = res.token
            if (res.status == "ok" && !token.isNullOrEmpty()) {
                saveToken(token, res.userId)
                // Await first profile load to check device limit
                try {
                    // syncProfile is awaited so that a device-limit reply is already in
                    // deviceLimitState when verifyCode returns. Its Result is ignored, so
                    // verifyCode reports success even if the sync failed, and callers must check
                    // that flow.
                    syncProfile()
                } catch (e: Exception) {
                    // Continue even if profile fetch fails; user might be offline
                }
                Result.success(res)
            } else {
                // The failure text comes from error, then message, then a fixed default.
                Result.failure(Exception(res.error ?: res.message ?: "Неверный или просроченный код"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the raw reply. Failover errors are thrown to the caller, not wrapped in a Result.
     */
    suspend fun authPoll(state: String): AuthPollResponse {
        return executeWithFailover { it.authPoll(state) }
    }

    /**
     * Fetches the latest app version info and merges it into the cached profile.
     */
    suspend fun checkLatestVersion(): Result<VersionResponse> {
        // Only non-null fields from the reply overwrite the cached ones; for example, a reply with
        // apkUrl null keeps the cached apkUrl. With no cached profile, nothing is stored, but the
        // reply is still returned.
        return try {
            val res = executeWithFailover { it.getAppVersion() }
            val current = _cachedProfile.value
            if (current != null) {
                val updated = current.copy(
                    appVersion = res.appVersion ?: current.appVersion,
                    latestAppVersion = res.latestAppVersion ?: current.latestAppVersion,
                    appVersionCode = res.appVersionCode ?: current.appVersionCode,
                    apkUrl = res.apkUrl ?: current.apkUrl
                )
                _cachedProfile.value = updated
                try {
                    // A failed save to disk is ignored, so the in-memory profile can be newer than
                    // the stored one until the next save.
                    prefs.edit().putString(KEY_CACHED_PROFILE_JSON, gson.toJson(updated)).apply()
                } catch (e: Exception) {}
            }
            Result.success(res)
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    fun clearDeviceLimitError() {
        _deviceLimitError.value = null
    }

    /** Разбирает ответ 403 с кодом DEVICE_LIMIT_REACHED (достигнут лимит устройств). */
    private fun extractDeviceLimitError(e: Throwable): DeviceLimitErrorResponse? {
        // Failover rethrows every 4xx HttpException untouched, so a 403 from any gateway arrives
        // here with its response attached.
        if (e is HttpException && e.code() == 403) {
            try {
                // The error body is read once as a string. It is parsed only if it contains the
                // marker; a parse failure returns null and the caller shows the sanitized message
                // instead.
                val errorBody = e.response()?.errorBody()?.string()
                if (!errorBody.isNullOrBlank() && errorBody.contains("DEVICE_LIMIT_REACHED")) {
                    return gson.fromJson(errorBody, DeviceLimitErrorResponse::class.java)
                }
            } catch (e: Exception) {}
        }
        return null
    }

    /**
     * On success the order is: clear the device-limit error, publish the profile, apply auto-renew
     * and custom routing, save the profile to disk, then repair the server selection. Collectors
     * of cachedProfile may briefly see the new profile with the old selection.
     */
    suspend fun syncProfile(): Result<SyncResponse> {
        // Without a token the version info is still refreshed. It merges into a cached profile
        // only if one exists, and the method then returns failure.
        val token = getToken() ?: run {
            // Сессии нет — всё равно обновляем сведения о версии приложения.
            checkLatestVersion()
            return Result.failure(IllegalStateException("Пользователь не авторизован"))
        }
        return try {
            val res = executeWithFailover {
                syncProfileRequest(it, token)
            }
            // A reply with a status other than ok leaves the cache, the flows and the selection
            // untouched and returns the status in the failure text.
            if (res.status == "ok") {
                // Профиль получен — лимит устройств не превышен, сбрасываем ошибку.
                _deviceLimitError.value = null
                _cachedProfile.value = res
                // Автопродление: синхронизируем UI и кэш с ответом сервера.
                res.autoRenew?.let { ar ->
                    _autoRenew.value = ar
                    // A null autoRenew in the reply keeps the local value, which may have been set
                    // offline through setAutoRenew.
                    prefs.edit().putBoolean(KEY_AUTO_RENEW, ar).apply()
                }
                // Apply remotely saved custom routing exceptions
                res.customRouting?.let { cr ->
                    RuAppsSplitTunneling.applyRestoredCustomConfig(
                        cr.baseMode, cr.excludedApps, cr.includedApps, cr.directDomains, cr.appsWhitelist, cr.sitesWhitelist
                    )
                }
                // Persist profile for instant offline page load
                try {
                    // The whole reply is stored as JSON and read back by loadCachedProfile on the
                    // next start.
                    prefs.edit().putString(KEY_CACHED_PROFILE_JSON, gson.toJson(res)).apply()
                } catch (e: Exception) {}
                // Server selection safety
                var selectedId = _selectedServerId.value
                // The flow is seeded from prefs, so this fallback only matters when both are null
                // or the flow was never set.
                if (selectedId == null) {
                    selectedId = getSelectedServerId()
                }
                res.servers?.let { serversList ->
                    if (serversList.isNotEmpty()) {
                        // Example with servers [a(name A), b(name B)]: stored "b" matches by id
                        // and is kept; stored "B" matches by name and is rewritten to "b"; stored
                        // "c" matches nothing and is kept unchanged; nothing stored selects "a".
                        val matchById = serversList.find { it.id == selectedId }
                        if (matchById != null) {
                            if (_selectedServerId.value != matchById.id) {
                                // Writes only when the matched id differs from the flow, avoiding
                                // a needless prefs write on every sync.
                                setSelectedServerId(matchById.id)
                            }
                        } else {
                            val matchByName = serversList.find { it.name == selectedId }
                            if (matchByName != null) {
                                // Migrate legacy name selectors to identification ID transparently
                                setSelectedServerId(matchByName.id)
                            } else if (selectedId == null) {
                                // Reached only when no server was ever selected; a stale non-null
                                // id is left as it is.
                                setSelectedServerId(serversList.first().id)
                            }
                        }
                    }
                }
                Result.success(res)
            } else {
                // The server's status is shown as is, without going through sanitizeErrorMessage.
                Result.failure(Exception("Сервер вернул статус: ${res.status}"))
            }
        } catch (e: Exception) {
            // Лимит устройств — сохраняем в стейт, UI подхватит.
            extractDeviceLimitError(e)?.let {
                // The parsed reply is published for the UI, and the method returns early with its
                // message instead of the sanitized one.
                _deviceLimitError.value = it
                // A null message from the server falls back to fixed text.
                val limit = when (val m = it.message) {
                    null -> "Достигнут лимит устройств (5 из 5)"
                    else -> m
                }
                return Result.failure(Exception(limit))
            }
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * On an ok reply the profile is refreshed; that sync's Result is ignored, so the trial counts
     * as activated even if the refresh fails.
     */
    suspend fun activateTrial(): Result<TrialResponse> {
        val token = getToken() ?: return Result.failure(IllegalStateException("Пользователь не авторизован"))
        return try {
            val res = executeWithFailover { it.activateTrial("Bearer $token") }
            if (res.status == "ok") {
                syncProfile() // Refresh profile
                Result.success(res)
            } else {
                Result.failure(Exception(res.message ?: "Не удалось активировать триал"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * The method and day count go in the request body. Only a balance payment triggers a profile
     * refresh here; other ok replies return without one.
     */
    suspend fun pay(days: Int, method: String): Result<PayResponse> {
        val token = getToken() ?: return Result.failure(IllegalStateException("Пользователь не авторизован"))
        return try {
            val res = executeWithFailover {
                it.pay("Bearer $token", PayRequest(days, method))
            }
            if (res.status == "ok") {
                // Оплата с баланса применяется сразу — обновляем профиль.
                if (res.paidFromBalance) {
                    syncProfile()
                }
                Result.success(res)
            } else {
                Result.failure(Exception(res.message ?: "Ошибка оплаты"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * Returns the server reply without refreshing the profile, so the cached device list stays as
     * it was until the next syncProfile.
     */
    suspend fun removeDevice(deviceId: String): Result<RemoveDeviceResponse> {
        val token = getToken() ?: return Result.failure(IllegalStateException("Пользователь не авторизован"))
        return try {
            val res = executeWithFailover { it.removeDevice(token, deviceId) }
            if (res.status == "ok") {
                Result.success(res)
            } else {
                Result.failure(Exception(res.message ?: "Не удалось отвязать устройство"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * Also works without a session: the bearer header is then null and only the device id
     * identifies the caller.
     */
    suspend fun getSupportHistory(): Result<SupportHistoryResponse> {
        val token = getToken()
        val bearer = if (token.isNullOrEmpty()) null else "Bearer $token"
        val deviceId = getDeviceId()
        return try {
            Result.success(executeWithFailover { it.getSupportHistory(bearer, deviceId) })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * Blank or null text is sent as a null message, which lets an image-only message go through
     * with imageUrl alone.
     */
    suspend fun sendSupportMessage(text: String?, imageUrl: String? = null, ticketId: Long? = null): Result<SupportSendResponse> {
        val token = getToken()
        val bearer = if (token.isNullOrEmpty()) null else "Bearer $token"
        val deviceId = getDeviceId()
        return try {
            val request = SupportSendRequest(
                message = text?.takeIf { it.isNotBlank() },
                imageUrl = imageUrl,
                ticketId = ticketId,
                deviceId = deviceId
            )
            Result.success(executeWithFailover { it.sendSupportMessage(bearer, deviceId, request) })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * Runs on the IO dispatcher because the whole image is read into memory and then uploaded
     * through failover.
     */
    suspend fun uploadSupportImage(context: Context, uri: Uri): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                // A provider that returns no stream throws here. Its message has no address in it,
                // so it reaches the caller unchanged through the sanitizer.
                val inputStream = context.contentResolver.openInputStream(uri) ?: throw IllegalStateException("Не удалось открыть изображение")
                val bytes = inputStream.use { it.readBytes() }

                // Расширение файла берём из пути URI
                var extension = ".jpg"
                val path = uri.path
                if (path != null) {
                    val lastDot = path.lastIndexOf('.')
                    // Takes the text after the last dot only when the suffix, dot included, is at
                    // most 6 chars. For example, "/x/photo.PNG" gives ".png", a content URI ending
                    // in a numeric id has no dot and keeps ".jpg", and "/x/a.backup_old" is too
                    // long and keeps ".jpg".
                    if (lastDot != -1 && path.length - lastDot <= 6) {
                        extension = path.substring(lastDot).lowercase()
                    }
                }

                // MIME-тип по расширению (по умолчанию image/jpeg)
                val mimeType = when (extension) {
                    ".png" -> "image/png"
                    ".gif" -> "image/gif"
                    ".webp" -> "image/webp"
                    ".heic" -> "image/heic"
                    ".heif" -> "image/heif"
                    else -> "image/jpeg"
                }

                // An extension outside the list, such as ".bmp", keeps its own file name below but
                // is sent as image/jpeg.
                val requestFile = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
                // The form field is named "file", and the server sees the name support_image plus
                // the extension chosen above.
                val filePart = MultipartBody.Part.createFormData("file", "support_image$extension", requestFile)

                val token = getToken()
                val bearer = if (token.isNullOrEmpty()) null else "Bearer $token"
                // Success needs both an ok status and a non-blank imageUrl; otherwise the failure
                // text carries the status.
                val response = executeWithFailover { it.uploadSupportImage(bearer, getDeviceId(), filePart) }
                if (response.status == "ok" && !response.imageUrl.isNullOrBlank()) {
                    Result.success(response.imageUrl)
                } else {
                    Result.failure(Exception("Не удалось загрузить изображение: ${response.status}"))
                }
            } catch (e: Exception) {
                Result.failure(Exception(sanitizeErrorMessage(e)))
            }
        }
    }

    /**
     * Возвращает Android ID устройства; если он пуст или равен известному
     * ошибочному значению, использует сохранённый в SharedPreferences UUID.
     */
    fun getHardwareDeviceId(context: Context = UcApplication.appContext): String {
        // The ANDROID_ID value is read from the ContentResolver on every call, with no caching. An
        // empty value, that one specific value, or any exception falls back to the stored UUID.
        return try {
            val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (!id.isNullOrEmpty() && id != "9774d56d682e549c") {
                id
            } else {
                getOrCreateFallbackDeviceId()
            }
        } catch (e: Exception) {
            getOrCreateFallbackDeviceId()
        }
    }

    /**
     * The UUID is created once and saved, so it stays the same across calls and restarts until app
     * data is cleared.
     */
    private fun getOrCreateFallbackDeviceId(): String {
        var fallbackId = prefs.getString(KEY_DEVICE_ID, null)
        if (fallbackId.isNullOrEmpty()) {
            fallbackId = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_DEVICE_ID, fallbackId).apply()
        }
        return fallbackId
    }

    /**
     * Always uses the application context; tryRestoreSession is the only method here that passes a
     * caller's context.
     */
    fun getDeviceId(): String = getHardwareDeviceId()

    val deviceId: String
        @JvmName("currentDeviceId") get() = getDeviceId()

    val deviceName: String
        @JvmName("currentDeviceName") get() = getDeviceName()

    fun getDeviceName(): String {
        return try {
            // Only the first character is title-cased, so "maker" becomes "Maker" and other
            // characters are left as they are.
            val manufacturer = Build.MANUFACTURER.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }
            val model = Build.MODEL
            // Stops the maker name from appearing twice: manufacturer "Maker" with model "maker
            // X1" gives "maker X1", while model "X1" gives "Maker X1". Any exception gives a fixed
            // generic name.
            if (model.startsWith(manufacturer, ignoreCase = true)) {
                model
            } else {
                "$manufacturer $model"
            }
        } catch (e: Exception) {
            "Android Device"
        }
    }

    /** Сообщает серверу о сервисе (сайте или приложении) для правил маршрутизации. */
    suspend fun reportRuService(item: String, type: String = "site", platform: String = "android"): Boolean {
        // Sent without a token. The reply is discarded, so true means only that a gateway accepted
        // the call without throwing.
        return try {
            executeWithFailover {
                it.reportRuService(ReportRuServiceRequest(item = item, type = type, platform = platform))
            }
            true
        } catch (e: Exception) {
            android.util.Log.w("SyncRepo", "reportRuService failed: ${e.message}")
            false
        }
    }

    /**
     * Проверка версии без авторизации; при ошибке возвращает null.
     */
    suspend fun checkVersionNoAuth(): VersionResponse? {
        // Unlike checkLatestVersion, this leaves the cached profile alone; any failure, including
        // a 4xx, becomes null.
        return try {
            executeWithFailover { it.getAppVersion() }
        } catch (e: Exception) {
            null
        }
    }

    /** Сборка и отправка диагностического отчёта в поддержку. */
    suspend fun sendDiagnosticReport(context: Context, comment: String? = null): Boolean {
        // Builds the report from local state: user id from the cached profile, routing title, the
        // selected or first server, and its last ping. Any failure is logged and becomes false
        // rather than an error.
        return try {
            val userId = cachedProfile.value?.userId
            val deviceId = getDeviceId()
            val mode = routingMode.value.title
            val selectedServer = getSelectedServerOrFirst()
            val nodeName = selectedServer?.name ?: "Не выбран"
            // Null when no server is known or no ping result exists yet for its id.
            val pingMs = selectedServer?.let { ServerPingChecker.pingResults.value[it.id]?.pingMs }

            // Собираем исключения и последние обнаруженные SNI
            val directDomainsList = RuAppsSplitTunneling.getCustomDirectDomains().take(10).joinToString(", ")
            // Up to 10 custom direct domains and the last 5 detected SNIs go into one field,
            // separated by " | " when both exist; if both are empty, the fixed Russian placeholder
            // is sent.
            val sniList = RuAppsSplitTunneling.getLastDetectedSni(5).joinToString(", ")
            
            val domainsBuilder = StringBuilder()
            if (directDomainsList.isNotEmpty()) {
                domainsBuilder.append("Исключения: $directDomainsList")
            }
            if (sniList.isNotEmpty()) {
                if (domainsBuilder.isNotEmpty()) domainsBuilder.append(" | ")
                domainsBuilder.append("SNI: $sniList")
            }
            val domainsToSend = domainsBuilder.toString().ifEmpty { "базовые правила" }

            // Получаем имя версии приложения
            val appVersion = try {
                // A null versionName or a lookup failure both give the fixed fallback string.
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.6.2"
            } catch (e: Exception) {
                "1.6.2"
            }

            val body = SupportLogRequest(
                userId = userId,
                deviceId = deviceId,
                platform = "android",
                appVersion = appVersion,
                routingMode = mode,
                nodeName = nodeName,
                nodePingMs = pingMs,
                directDomains = domainsToSend,
                diagReason = comment ?: "Отправка диагностического лога из меню поддержки"
            )

            // Unlike the other calls, success here does not look at any status field in the reply.
            executeWithFailover { sendSupportLogRequest(it, body) }
            true
        } catch (e: Exception) {
            android.util.Log.w("SyncRepo", "sendDiagnosticReport failed: ${e.message}")
            false
        }
    }

    /**
     * Tries the gateways in order primary, backup, tertiary and returns the first result. An
     * HttpException with a code from 400 to 499 is rethrown untouched from whichever gateway gave
     * it, so later gateways are not tried. Any other failure, whether a 5xx or a network error,
     * moves on to the next gateway; after the tertiary fails that way, a plain Exception with the
     * generic text replaces the cause. For example, primary 503 then backup 404 gives the 404;
     * primary 503, backup timeout, tertiary 500 gives the generic error.
     */
    suspend fun <T> executeWithFailover(call: suspend (ApiService) -> T): T {
        return try {
            // 1. Primary gateway attempt
            call(primaryApi)
        } catch (e: retrofit2.HttpException) {
            val code = e.code()
            // Client errors are treated as the server's real answer, not as an outage; syncProfile
            // relies on this to see a 403 device-limit reply.
            if (code in 400..499) {
                throw e // Let 4xx error propagate
            }
            // Other HTTP failure, fallback to backup
            Log.w(TAG, "Primary gateway unavailable, failing over to Euro relay")
            try {
                // 2. Backup relay attempt (Euro)
                call(backupApi)
            } catch (e2: retrofit2.HttpException) {
                val code2 = e2.code()
                if (code2 in 400..499) {
                    throw e2 // Propagate 4xx
                }
                Log.w(TAG, "Euro relay unavailable, failing over to master gateway")
                try {
                    // 3. Tertiary gateway attempt (Master)
                    call(tertiaryApi)
                } catch (e3: retrofit2.HttpException) {
                    val code3 = e3.code()
                    if (code3 in 400..499) {
                        throw e3 // Propagate 4xx
                    }
                    Log.e(TAG, "All SHIELD gateways unavailable")
                    // The original cause is dropped here; only the fixed message and the log line
                    // remain.
                    throw Exception("Ошибка соединения с узлом SHIELD")
                } catch (e3: Exception) {
                    Log.e(TAG, "All SHIELD gateways unavailable")
                    throw Exception("Ошибка соединения с узлом SHIELD")
                }
            } catch (e2: Exception) {
                Log.w(TAG, "Euro relay unavailable, failing over to master gateway")
                try {
                    // 3. Tertiary gateway attempt (Master)
                    call(tertiaryApi)
                } catch (e3: retrofit2.HttpException) {
                    val code3 = e3.code()
                    if (code3 in 400..499) {
                        throw e3 // Propagate 4xx
                    }
                    Log.e(TAG, "All SHIELD gateways unavailable")
                    throw Exception("Ошибка соединения с узлом SHIELD")
                } catch (e3: Exception) {
                    Log.e(TAG, "All SHIELD gateways unavailable")
                    throw Exception("Ошибка соединения с узлом SHIELD")
                }
            }
        } catch (e: Exception) {
            // Network or other failure on primary, fallback to backup
            Log.w(TAG, "Primary gateway unavailable, failing over to Euro relay")
            // This branch covers non-HTTP failures of the primary, such as a connection or parse
            // error, and repeats the same backup-then-tertiary steps as the branch above.
            try {
                call(backupApi)
            } catch (e2: retrofit2.HttpException) {
                val code2 = e2.code()
                if (code2 in 400..499) {
                    throw e2 // Propagate 4xx
                }
                Log.w(TAG, "Euro relay unavailable, failing over to master gateway")
                try {
                    // Tertiary gateway attempt (Master)
                    call(tertiaryApi)
                } catch (e3: retrofit2.HttpException) {
                    val code3 = e3.code()
                    if (code3 in 400..499) {
                        throw e3 // Propagate 4xx
                    }
                    Log.e(TAG, "All SHIELD gateways unavailable")
                    throw Exception("Ошибка соединения с узлом SHIELD")
                } catch (e3: Exception) {
                    Log.e(TAG, "All SHIELD gateways unavailable")
                    throw Exception("Ошибка соединения с узлом SHIELD")
                }
            } catch (e2: Exception) {
                Log.w(TAG, "Euro relay unavailable, failing over to master gateway")
                try {
                    // Tertiary gateway attempt (Master)
                    call(tertiaryApi)
                } catch (e3: retrofit2.HttpException) {
                    val code3 = e3.code()
                    if (code3 in 400..499) {
                        throw e3 // Propagate 4xx
                    }
                    Log.e(TAG, "All SHIELD gateways unavailable")
                    throw Exception("Ошибка соединения с узлом SHIELD")
                } catch (e3: Exception) {
                    Log.e(TAG, "All SHIELD gateways unavailable")
                    throw Exception("Ошибка соединения с узлом SHIELD")
                }
            }
        }
    }

    /**
     * Восстанавливает сессию по идентификатору устройства и при успехе
     * сохраняет токен и обновляет профиль.
     */
    suspend fun tryRestoreSession(context: Context = UcApplication.appContext): Result<AuthRestoreResponse> {
        // Uses the caller's context for the hardware id, then saves the returned token and awaits
        // a profile sync whose Result is ignored.
        return try {
            val deviceId = getHardwareDeviceId(context)
            val response = executeWithFailover {
                it.authRestore(AuthRestoreRequest(deviceId = deviceId))
            }
            // All three conditions must hold: ok status, restored set to true, and a non-empty
            // token. Anything else returns the server's message or a default.
            if (response.status == "ok" && response.restored && !response.token.isNullOrEmpty()) {
                saveToken(response.token, response.userId)
                syncProfile() // Sync profile data
                Result.success(response)
            } else {
                Result.failure(Exception(response.message ?: "Сессия не найдена"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * Сравнение версий вида «1.4.0» vs «1.5.0».
     * Разделены точкой; цифры парсятся в Int. Возвращает true, если remote новее current.
     */
    fun isVersionNewer(remote: String?, current: String): Boolean {
        // Missing parts count as 0 and the first differing part decides. For example, "v1.5" vs
        // "1.4.9" gives [1,5,0] vs [1,4,9], and 5>4 returns true; "1.5.0" vs "1.5" are equal and
        // return false. A null or blank remote never counts as newer.
        val remoteParts = parseVersion(remote)
        val currentParts = parseVersion(current)
        val size = maxOf(remoteParts.size, currentParts.size)
        for (i in 0 until size) {
            val r = remoteParts.getOrElse(i) { 0 }
            val c = currentParts.getOrElse(i) { 0 }
            if (r > c) return true
            if (r < c) return false
        }
        return false
    }

    private fun parseVersion(version: String?): List<Int> {
        if (version.isNullOrBlank()) return emptyList()
        // Only a leading lowercase "v" is removed. Parts that are not whole integers are dropped
        // instead of becoming 0, so later parts shift left; for example, "1.5-beta.2" gives [1,2].
        return version.trim().removePrefix("v").split(".").mapNotNull { it.toIntOrNull() }
    }

    /** Запрашивает временный туннель; успех только при непустой конфигурации. */
    suspend fun requestTempAuthTunnel(): Result<TempVpnResponse> {
        // Sent without a token. A reply with an ok status but an empty wgConfig still counts as
        // failure.
        return try {
            val response = executeWithFailover { requestTempVpn(it) }
            if (response.status == "ok" && !response.wgConfig.isNullOrEmpty()) {
                Result.success(response)
            } else {
                Result.failure(Exception(response.error ?: "Не удалось получить временный туннель"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * Отправляет пользовательские правила маршрутизации на сервер в фоне.
     * Выполняется только при наличии токена.
     */
    fun saveCustomRoutingConfig() {
        // Returns at once; with no session nothing is sent and nothing is reported. The token is
        // captured now, so a later clearAuth does not stop an upload already started.
        val token = getToken() ?: return
        
        // Fire-and-forget on an unowned scope: the caller gets no result, and errors only reach
        // the log.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                pushCustomRoutingConfig(token)
            } catch (e: Exception) {
                android.util.Log.w("SyncRepo", "saveCustomRoutingConfig failed: ${e.message}")
            }
        }
    }

    /**
     * The admin methods below share one pattern: fail without a session, send the token with the
     * Bearer prefix through failover, and return sanitized errors; 4xx texts such as "HTTP 403"
     * pass the filter.
     */
    suspend fun getAdminOverview(): Result<AdminOverviewResponse> {
        val token = getToken() ?: return Result.failure(Exception("Не авторизован"))
        return try {
            Result.success(executeWithFailover { it.getAdminOverview("Bearer $token") })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    suspend fun getAdminUser(query: String): Result<AdminUserResponse> {
        val token = getToken() ?: return Result.failure(Exception("Не авторизован"))
        return try {
            Result.success(executeWithFailover { it.getAdminUser("Bearer $token", query) })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * The value is Any? and goes into the request as it is, so its JSON form depends on how gson
     * serialises the runtime type.
     */
    suspend fun executeAdminUserAction(targetUserId: Long, action: String, value: Any? = null): Result<AdminUserActionResponse> {
        val token = getToken() ?: return Result.failure(Exception("Не авторизован"))
        return try {
            val res = executeWithFailover { it.adminUserAction("Bearer $token", AdminUserActionRequest(targetUserId, action, value)) }
            Result.success(res)
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    suspend fun getAdminServers(): Result<AdminServersListResponse> {
        val token = getToken() ?: return Result.failure(Exception("Не авторизован"))
        return try {
            Result.success(executeWithFailover { it.getAdminServers("Bearer $token") })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    suspend fun addAdminServer(request: AdminServerAddRequest): Result<AdminServerActionResponse> {
        val token = getToken() ?: return Result.failure(Exception("Не авторизован"))
        return try {
            Result.success(executeWithFailover { it.addAdminServer("Bearer $token", request) })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    suspend fun executeAdminServerAction(serverId: String, action: String, description: String? = null): Result<AdminServerActionResponse> {
        val token = getToken() ?: return Result.failure(Exception("Не авторизован"))
        return try {
            Result.success(executeWithFailover { it.adminServerAction("Bearer $token", AdminServerActionRequest(serverId, action, description)) })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    suspend fun getAdminTickets(): Result<AdminTicketsListResponse> {
        val token = getToken() ?: return Result.failure(Exception("Не авторизован"))
        return try {
            Result.success(executeWithFailover { it.getAdminTickets("Bearer $token") })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    suspend fun getAdminTicketMessages(targetUserId: Long): Result<AdminTicketMessagesResponse> {
        val token = getToken() ?: return Result.failure(Exception("Не авторизован"))
        return try {
            Result.success(executeWithFailover { it.getAdminTicketMessages("Bearer $token", targetUserId) })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    suspend fun replyAdminTicket(targetUserId: Long, text: String): Result<AdminTicketReplyResponse> {
        val token = getToken() ?: return Result.failure(Exception("Не авторизован"))
        return try {
            Result.success(executeWithFailover { it.adminTicketReply("Bearer $token", AdminTicketReplyRequest(targetUserId, text, null, null)) })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * A call with only two arguments resolves to the two-parameter overload above, since Kotlin
     * prefers the candidate that needs no defaults; both overloads send the same request when
     * ticketId and imageUrl are null.
     */
    suspend fun replyAdminTicket(targetUserId: Long, text: String, ticketId: Long? = null, imageUrl: String? = null): Result<AdminTicketReplyResponse> {
        val token = getToken() ?: return Result.failure(Exception("Не авторизован"))
        return try {
            Result.success(executeWithFailover { it.adminTicketReply("Bearer $token", AdminTicketReplyRequest(targetUserId, text, ticketId, imageUrl)) })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }

    /**
     * Passes all four arguments, so it always reaches the four-parameter overload.
     */
    suspend fun adminTicketReply(targetUserId: Long, text: String, ticketId: Long? = null, imageUrl: String? = null): Result<AdminTicketReplyResponse> {
        return replyAdminTicket(targetUserId, text, ticketId, imageUrl)
    }

    suspend fun adminCloseTicket(ticketId: Long?, targetUserId: Long?): Result<AdminTicketCloseResponse> {
        if (getToken() == null) return Result.failure(Exception("Не авторизован"))
        return try {
            // The token is read again inside the lambda, and this endpoint takes the request
            // before the header, in the reverse order to the other admin calls.
            Result.success(executeWithFailover { it.adminTicketClose(AdminTicketCloseRequest(ticketId, targetUserId), "Bearer ${getToken()}") })
        } catch (e: Exception) {
            Result.failure(Exception(sanitizeErrorMessage(e)))
        }
    }
}
