/*
 * Holds one server reply to a sync as a flat record: account identity, balance and subscription
 * state, app update details, referral figures, link targets, server and tariff lists, auto-renew
 * settings, devices and unread support counters. Gson reads each JSON key named in @SerializedName
 * into its matching property, so Kotlin names can be renamed freely while the key strings must
 * stay exactly as the server sends them. Only status and userId lack defaults, so every caller
 * building this in code must supply those two.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * As a data class, two replies are equal only when every property matches, with the server, tariff
 * and device lists compared element by element, and copy can change one field while keeping the
 * rest. The auto-renew fields are nullable yet default to true, 30, 1 and 60.0, so constructing
 * this in code yields those values unless null is passed explicitly.
 */
data class SyncResponse(
    @SerializedName("status")               val status: String,
    @SerializedName("user_id")              val userId: Long,
    @SerializedName("username")             val username: String? = null,
    @SerializedName("first_name")           val firstName: String? = null,
    @SerializedName("balance")              val balance: Double = 0.0,
    @SerializedName("test_granted")         val testGranted: Boolean = false,
    @SerializedName("subscription_active")  val subscriptionActive: Boolean = false,
    @SerializedName("is_trial")             val isTrial: Boolean = false,
    @SerializedName("subscription_end")     val subscriptionEnd: Long = 0L,
    @SerializedName("days_left")            val daysLeft: Long = 0L,
    @SerializedName("bot_url")              val botUrl: String? = null,
    @SerializedName("donate_url")           val donateUrl: String? = null,
    @SerializedName("channel_url")          val channelUrl: String? = null,
    @SerializedName("support_url")          val supportUrl: String? = null,
    @SerializedName("latest_app_version")   val latestAppVersion: String? = null,
    @SerializedName("app_version")          val appVersion: String? = null,
    @SerializedName("app_version_code")     val appVersionCode: Int? = null,
    @SerializedName("apk_url")              val apkUrl: String? = null,
    @SerializedName("excluded_apps_count")  val excludedAppsCount: Int = 0,
    @SerializedName("ref_link")             val refLink: String? = null,
    @SerializedName("ref_count")            val refCount: Int = 0,
    @SerializedName("ref_balance")          val refBalance: Double = 0.0,
    @SerializedName("terms_url")            val termsUrl: String? = null,
    @SerializedName("privacy_url")          val privacyUrl: String? = null,
    @SerializedName("servers")              val servers: List<ServerItem> = emptyList(),
    @SerializedName("tariffs")              val tariffs: List<TariffItem> = emptyList(),
    @SerializedName("is_admin")             val isAdmin: Boolean = false,
    @SerializedName("auto_renew")           val autoRenew: Boolean? = true,
    @SerializedName("auto_renew_days")      val autoRenewDays: Int? = 30,
    @SerializedName("auto_renew_months")    val autoRenewMonths: Int? = 1,
    @SerializedName("auto_renew_price")     val autoRenewPrice: Double? = 60.0,
    @SerializedName("auto_renew_label")     val autoRenewLabel: String? = null,
    @SerializedName("custom_routing")       val customRouting: CustomRoutingData? = null,
    @SerializedName("promo_text")           val promoText: String? = null,
    @SerializedName("release_date")         val releaseDate: String? = null,
    @SerializedName("changelog")            val changelog: ChangelogDto? = null,
    @SerializedName("devices")              val devices: List<DeviceItem> = emptyList(),
    @SerializedName("max_devices")          val maxDevices: Int = 5,
    @SerializedName("unread_support_count") val unreadSupportCount: Int = 0,
    @SerializedName("admin_unread_tickets_count") val adminUnreadTicketsCount: Int = 0
)
