package com.miderio.ucshield.tunnel

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import com.miderio.ucshield.UcApplication
import com.miderio.ucshield.data.CustomRoutingData
import com.miderio.ucshield.data.SyncRepository
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

object RuAppsSplitTunneling {
    const val APP_PACKAGE = "com.miderio.ucshield"
    const val APP_PACKAGE_V2 = "app.ucshield.vpn"

    private const val TAG = "RuSplitTunneling"
    private const val PREFS_NAME = "uc_split_apps_prefs"
    private const val KEY_CUSTOM_EXCLUDED = "custom_excluded_apps"
    private const val KEY_CUSTOM_INCLUDED = "custom_included_apps"
    private const val KEY_CUSTOM_DIRECT_DOMAINS = "custom_direct_domains"
    private const val KEY_DISABLED_DEFAULT_DOMAINS = "disabled_default_domains"
    private const val KEY_CUSTOM_BASE_MODE = "custom_base_mode"
    private const val KEY_CUSTOM_IS_WHITELIST = "custom_is_whitelist"
    private const val KEY_CUSTOM_SITES_IS_WHITELIST = "custom_sites_is_whitelist"
    private const val KEY_DOMAINS_IP_CACHE = "domains_ip_cache"
    private const val KEY_REPORTED_RU_SERVICES = "reported_ru_services"

    private val prefs: SharedPreferences by lazy {
        UcApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Initial values are read from prefs when the object is first used. Mutators always copy the
     * set before changing it and never modify a set returned by SharedPreferences.
     */
    private val _customExcluded = MutableStateFlow<Set<String>>(prefs.getStringSet(KEY_CUSTOM_EXCLUDED, emptySet()) ?: emptySet())
    val customExcluded: StateFlow<Set<String>> = _customExcluded.asStateFlow()

    private val _customIncluded = MutableStateFlow<Set<String>>(prefs.getStringSet(KEY_CUSTOM_INCLUDED, emptySet()) ?: emptySet())
    val customIncluded: StateFlow<Set<String>> = _customIncluded.asStateFlow()

    /**
     * This set is held only in memory; nothing here saves it.
     */
    val autoDetectedRuDomains = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()
    private val reportedRuServices = ConcurrentHashMap.newKeySet<String>().apply {
        val saved = prefs.getStringSet(KEY_REPORTED_RU_SERVICES, null)
        if (!saved.isNullOrEmpty()) addAll(saved)
    }

    private fun saveReportedServices() {
        try {
            // A snapshot is saved so the stored set does not change while other threads keep
            // adding. Write failures are ignored.
            prefs.edit().putStringSet(KEY_REPORTED_RU_SERVICES, reportedRuServices.toSet()).apply()
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Default Russian domains that bypass the VPN in SMART mode
     * (banks, gov, marketplaces, retail, transport platforms, gaming, etc).
     */
    val DEFAULT_RU_DIRECT_DOMAINS = listOf(
        "yoomoney.ru", "yookassa.ru", "yandex.ru", "ya.ru", "dzen.ru",
        "kinopoisk.ru", "music.yandex.ru", "plus.yandex.ru", "market.yandex.ru",
        "drive.yandex.ru", "eda.yandex.ru", "lavka.yandex.ru", "tips.yandex.ru",
        "chaevye.ru", "gosuslugi.ru", "esia.gosuslugi.ru", "nalog.ru",
        "blinkmap.com", "blink-app.ru", "lknpd.nalog.ru",
        "npd.nalog.ru", "nalog.gov.ru", "mos.ru", "emiass.info", "pochta.ru", "rzd.ru",
        "sberbank.ru", "online.sberbank.ru", "tbank.ru", "tinkoff.ru", "vtb.ru",
        "alfabank.ru", "raiffeisen.ru", "sovcombank.ru", "gazprombank.ru",
        "psbank.ru", "rshb.ru", "domrfbank.ru", "mtsbank.ru", "bcs.ru", "finam.ru",
        "wildberries.ru", "seller.wildberries.ru", "ozon.ru", "avito.ru",
        "megamarket.ru", "lamoda.ru", "detmir.ru", "aliexpress.ru", "cdek.ru",
        "fivepost.ru", "boxberry.ru", "okko.tv", "premier.one", "ivi.ru",
        "wink.ru", "kion.ru", "start.ru", "rutube.ru", "smotrim.ru", "zvuk.com",
        "litres.ru", "rustore.ru", "4pda.to", "mangabuff.ru", "www.mangabuff.ru", "vk.com", "vkvideo.ru", "mail.ru", "ok.ru",
        "rostics.ru", "vkusnoitochka.ru", "burgerkingrus.ru", "dodopizza.ru",
        "samokat.ru", "kuper.ru", "edadeal.ru", "dostavista.ru",
        "urashaurma.ru", "dedho.ru", "buhanka.ru",
        "globus.ru", "dixy.ru", "5ka.ru", "magnit.ru", "perekrestok.ru", "lenta.com",
        "vkusvill.ru", "krasnoeibeloe.ru", "mvideo.ru", "dns-shop.ru", "citilink.ru",
        "vseinstrumenti.ru", "petrovich.ru", "lemanapro.ru", "sportmaster.ru",
        "goldapple.ru", "letu.ru", "4lapy.ru", "gorzdrav.org", "zdravcity.ru",
        "eapteka.ru", "apteka.ru", "rigla.ru", "planetazdorovo.ru", "invitro.ru",
        "gemotest.ru", "autodoc.ru", "avtodor-tr.ru", "autorus.ru", "exist.ru",
        "emex.ru", "drom.ru", "auto.ru", "gpnbonus.ru", "azs.gazprom-neft.ru",
        "rosneft-azs.ru", "tatneft.ru", "lukoil.ru", "autopilot.ru", "70mai.com",
        "delimobil.ru", "citydrive.ru", "belkacar.ru", "urent.ru", "whoosh-bike.ru",
        "2gis.ru", "hh.ru", "cian.ru", "domclick.ru",
        "koshelek.app", "lms.synergy.ru", "synergy.ru", "stepik.org",
        "duolingo.com", "rstgames.com", "standoff2.com", "mobapay.com",
        "mts.ru", "megafon.ru", "beeline.ru", "t2.ru", "tele2.ru", "yota.ru",
        "rt.ru", "bombardir.ru", "winelab.ru", "profi.ru",
        "russianhighways.ru", "4pda.ru", "nomerogram.ru", "e-num.com", "disk.yandex.ru", "cofix.ru", "gibdd.ru", "emias.info", "telemost.yandex.ru", "neftmagistral.ru", "cloudtips.ru", "alice.yandex.ru",
        "iva.ru", "zzap.ru", "kwork.ru", "tankionline.com",
        "autospot.ru", "sushivesla.ru", "freekassa.ru", "sutochno.ru", "честныйзнак.рф", "xn--80ajghhoc2aj1c8b.xn--p1ai", "drivee.com",
        "mybox.ru", "wb.ru", "travel.yandex.ru", "onepricecoffee.com",
        "farfor.ru", "autoteka.ru", "redmond.company", "papajohns.ru", "myspar.ru",
        "kitfort.ru", "1cupis.ru", "gdebenz.ru", "yobidoyobi.ru", "avtobot.net",
        "cardsmobile.ru", "rasp.yandex.ru", "kupiprodai.ru", "mts-link.ru",
        "ostrovok.ru", "dostaevsky.ru", "vprok.ru"
    )

    /**
     * Known RU app packages that bypass the VPN in SMART mode.
     */
    val RU_PACKAGES = setOf(
        APP_PACKAGE, APP_PACKAGE_V2, "com.mobile.legends", "com.mobile.legends.hw", "com.mobile.legends.mi",
        "com.blink.academy", "app.blink.android", "ru.blink.app", "com.blink.app", "ru.gosuslugi.esia",
        "ru.gosuslugi.pos", "ru.gosuslugi.auto", "ru.rostel", "ru.nalog.payfl", "ru.mos.app", "ru.mos.pgu",
        "ru.mes.dnevnik", "ru.mvd.gibdd", "org.pensionfund", "com.gnivts.selfemployed", "ru.sberbankmobile",
        "com.idamob.tinkoff.android", "ru.vtb24.mobilebanking", "ru.alfabank.mobile.android", "ru.raiffeisennews",
        "ru.gazprombank.android.mobilebank.app", "ru.ftc.mplace", "ru.mw", "ru.open.kpk", "ru.rshb.dbo", "ru.bspb",
        "ru.mkb.mobile", "ru.sovcomcard.halva.v1", "ru.unicredit.unicreditrustelebank", "ru.otpbank.mobile",
        "ru.psbank.mobile.android", "ru.mts.bank", "ru.homecredit.mycredit", "com.bcs.crest", "ru.yoomoney.android",
        "ru.qiwi.wallet", "ru.finam.trade", "ru.tinkoff.invest", "ru.sberbank.investments", "ru.vtb.invest",
        "ru.alfadirect", "ru.spb.bspb", "ru.yandex.tips", "ru.ozon.app.android", "com.wildberries.work",
        "com.wildberries.ru", "ru.yandex.market", "com.avito.android", "ru.aliexpress.buyer", "com.cdek.courier",
        "ru.auto.ara", "ru.drom", "ru.cian.main", "ru.domclick.mortgage", "ru.kupikupi.app", "ru.lamoda.android",
        "com.dns.dnsapp", "ru.mvideo", "ru.eldorado.app", "ru.citilink", "com.leroymerlin.companion",
        "ru.auchan.app", "ru.lenta.app", "ru.magnit.app", "ru.perekrestok.app", "ru.vkusvill", "ru.samokat.at",
        "com.deliveryclub", "ru.yandex.eda", "ru.yandex.lavka", "ru.fourpaws", "ru.rostics", "com.kfc.ru.android",
        "ru.vkusnoitochka", "com.mcdonalds.mobile.ru", "ru.burgerking.android", "ru.urashaurma",
        "com.urashaurma.app", "ru.dedho", "com.dedho.app", "ru.buhanka.app", "com.buhanka.loyalty",
        "ru.yandex.yandexnavi", "ru.yandex.yandexmaps", "ru.dublgis.dgismobile", "ru.yandex.taxi", "com.citymobil",
        "ru.yandex.metro", "ru.rzd.pass", "ru.tutu.tutu", "com.s7.android", "ru.aeroflot.mobile", "ru.pobeda.aero",
        "ru.uralairlines", "ru.autopilot", "com.autopilot.app", "com.bmai.car", "com.seventymai.app",
        "ru.synergy.lms", "ru.synergy.app", "org.stepic.droid", "com.duolingo", "com.excelliance.dualaid",
        "com.ludashi.dualspace", "com.polestar.super.clone", "com.parallel.space.lite", "com.lbe.parallel.intl",
        "ru.mts.telecom", "ru.beeline.services", "ru.megafon.mlk", "ru.tele2.mytele2", "ru.rt.mobile",
        "ru.yota.android", "ru.ttk.app", "ru.domru.my", "com.vkontakte.android", "ru.ok.android", "ru.rutube.app",
        "ru.kinopoisk", "ru.ivi.client", "ru.premier", "ru.start.android", "ru.more.tv", "ru.amediateka",
        "ru.yandex.music", "ru.zvuk.mobile", "ru.mail.mailapp", "ru.yandex.mail", "ru.rambler.mail", "ru.dzen",
        "ru.yandex.searchplugin", "chat.sber.sberchat", "com.rstgames.durak", "com.axlebolt.standoff2",
        "com.rockstargames.gtasa", "com.netease.yysls", "com.netease.wherewindsmeet", "ru.winelab",
        "com.yandex.bank", "ru.superapp.plus", "ru.profi.client", "ru.russianhighways.mobile",
        "ru.fourpda.client.monet", "ru.drom.numbers", "ru.mts.mtstv", "ru.mos.helper", "ru.mosparking.appnew",
        "ru.yoo.money", "ru.e_num", "ru.more.play", "ru.vtb24.mobilebanking.android", "ru.beru.android",
        "ru.alfabank.oavdo.amc", "ru.yandex.disk", "ru.alfadirect.app", "ru.mail.auth.totp", "ru.plazius.cofix",
        "ru.vk.store", "ru.gibdd_pay.app", "ru.yandex.androidkeyboard", "com.programmisty.emiasapp",
        "ru.start.androidmobile", "gpm.tnt_premier", "com.yandex.searchapp", "ru.burgerking", "ru.yandex.telemost",
        "centrida.neftmagistral", "ru.cloudtips.receiver", "ru.lewis.dbo", "ru.sbcs.store", "com.yandex.alice",
        "ru.drom.pdd.android.app", "su.ivcs.ucim", "ru.zzap.zzap", "ru.kwork.app", "com.gpn.azs",
        "com.yandex.browser", "com.tankionline.mobile.production", "ru.hh.android", "ru.yandex.weatherplugin",
        "com.yandex.iot", "ru.autospot.app.prod", "ru.zen.android", "com.yandex.aliceapp", "ru.gosuslugi.goskey",
        "ru.app.moba.app", "com.resultrest.id4", "youdrive.today", "ru.freekassa.freekassa", "ru.sutochno_redesign",
        "ru.foodfox.client", "ru.crptech.mark", "ru.yandex.taximeter", "com.punicapp.whoosh",
        "com.drivee.taxi.rides", "ru.mybox.app", "ru.urentbike.app", "com.ru.dixy", "wb.partners",
        "ru.yandex.travel", "ru.megamarket.marketplace", "ru.nevasoft.cabman", "ru.zdravcity.app",
        "ru.premiumbonus.onepricecoffee", "ru.mts.money", "ru.mts.mymts", "com.icemobile.lenta.prod",
        "com.autopilot.dev", "com.rubeacon.urashaurma", "ru.wb.courier", "com.vladdrummer.autorus",
        "today.youdrive.lite", "ru.pyaterochka.app.browser", "ru.farfor", "com.aptekarsk.pz",
        "com.wildberries.portal", "ru.tatneft.gasstations", "com.heroslandm.rustore", "ru.autoteka.app",
        "ru.redmondhomeoem.app", "ru.papajohns.app", "ru.mos.ed", "ru.yoo.kassa", "ru.myspar",
        "ru.kitfort.mobileapp", "ru.tinkoff.investing", "ru.pichesky.rosneft", "ru.cupis.wallet",
        "com.yumasoft.ypos.dedho.customer", "ru.gdebenz.app.gde_benz_app", "ru.ebidoebi.ebi",
        "com.synergy.megacampus", "com.sebbia.delivery", "com.yandex.mobile.drive", "ru.likemobile.avtobot",
        "ru.moscow.shlagbaum", "ru.cardsmobile.mw3", "ru.yandex.rasp", "ru.tencups", "ru.kupiprodai.androidmobile",
        "ru.webinar.mobile", "com.gnivts.ausn", "ru.sportmaster.app", "ru.ostrovok.android",
        "ru.dostaevsky.android", "ru.leroymerlin.mobile", "ru.x5.perekrestok.darkstore"
    )

    /**
     * Apps routed through the VPN in GAMING_ONLY mode.
     */
    val GAMING_AND_AI_PACKAGES = setOf(
        // Gaming
        "com.supercell.brawlstars",
        "com.supercell.clashroyale",
        "com.supercell.clashofclans",
        "com.supercell.Squad",
        "com.supercell.hayday",
        "com.roblox.client",
        "com.activision.callofduty.shooter",
        "com.pubg.imobile",
        "com.dts.freefireth",
        "com.mobile.legends",
        "com.riotgames.league.wildrift",
        "com.valvesoftware.android.steam.community",
        "com.epicgames.portal",
        // AI
        "com.google.android.apps.bard",
        "com.google.android.googlequicksearchbox",
        "com.google.android.gms",
        "com.openai.chatgpt",
        "com.anthropic.claude",
        // Social and Media Apps
        "com.instagram.android",
        "com.google.android.youtube",
        "com.discord",
        "com.spotify.music",
        "com.zhiliaoapp.musically", // TikTok
        "com.twitter.android",      // Twitter / X
        "com.facebook.katana",      // Facebook
        "com.facebook.orca"         // Messenger
    )

    private val _customDirectDomains = MutableStateFlow<Set<String>>(prefs.getStringSet(KEY_CUSTOM_DIRECT_DOMAINS, emptySet()) ?: emptySet())
    val customDirectDomains: StateFlow<Set<String>> = _customDirectDomains.asStateFlow()

    private val _disabledDefaultDomains = MutableStateFlow<Set<String>>(prefs.getStringSet(KEY_DISABLED_DEFAULT_DOMAINS, emptySet()) ?: emptySet())
    val disabledDefaultDomains: StateFlow<Set<String>> = _disabledDefaultDomains.asStateFlow()

    private val _customIsWhitelist = MutableStateFlow(prefs.getBoolean(KEY_CUSTOM_IS_WHITELIST, false))
    val customIsWhitelist: StateFlow<Boolean> = _customIsWhitelist.asStateFlow()
    val isWhitelistMode: Boolean get() = _customIsWhitelist.value

    private val _customSitesIsWhitelist = MutableStateFlow(prefs.getBoolean(KEY_CUSTOM_SITES_IS_WHITELIST, false))
    val customSitesIsWhitelist: StateFlow<Boolean> = _customSitesIsWhitelist.asStateFlow()
    val isSitesWhitelistMode: Boolean get() = _customSitesIsWhitelist.value

    /**
     * Switching modes does not move packages between sets; each mode keeps its own list.
     */
    fun setCustomWhitelistMode(whitelist: Boolean) {
        _customIsWhitelist.value = whitelist
        prefs.edit().putBoolean(KEY_CUSTOM_IS_WHITELIST, whitelist).apply()
        activateCustomMode()
    }

    fun setCustomSitesWhitelistMode(whitelist: Boolean) {
        _customSitesIsWhitelist.value = whitelist
        prefs.edit().putBoolean(KEY_CUSTOM_SITES_IS_WHITELIST, whitelist).apply()
        activateCustomMode()
    }

    fun getCustomIncludedPackages(): Set<String> = _customIncluded.value.toSet()

    /**
     * Only the app set for the current mode is exported. The other set, the base mode and the
     * disabled default domains are not included, so an import cannot restore them.
     */
    fun exportRulesJson(): String {
        val root = JSONObject()
        root.put("version", 1)
        root.put("apps_whitelist", _customIsWhitelist.value)
        root.put("sites_whitelist", _customSitesIsWhitelist.value)

        val appsArray = JSONArray()
        val activeApps = if (_customIsWhitelist.value) _customIncluded.value else _customExcluded.value
        activeApps.forEach { appsArray.put(it) }
        root.put("apps", appsArray)

        val sitesArray = JSONArray()
        _customDirectDomains.value.forEach { sitesArray.put(it) }
        root.put("sites", sitesArray)

        return root.toString(2)
    }

    /**
     * Returns false only when the text is not a JSON object or a later step throws. Missing "apps"
     * or "sites" arrays count as empty. App names are trimmed, and sites are trimmed and
     * lowercased but not passed through cleanDomain.
     */
    fun importRulesJson(jsonStr: String, merge: Boolean): Boolean {
        return try {
            val root = JSONObject(jsonStr)
            val importedApps = mutableListOf<String>()
            val importedSites = mutableListOf<String>()
            
            val appsArray = root.optJSONArray("apps")
            if (appsArray != null) {
                for (i in 0 until appsArray.length()) {
                    val pkg = appsArray.optString(i).trim()
                    if (pkg.isNotEmpty()) importedApps.add(pkg)
                }
            }
            
            val sitesArray = root.optJSONArray("sites")
            if (sitesArray != null) {
                for (i in 0 until sitesArray.length()) {
                    val domain = sitesArray.optString(i).trim().lowercase()
                    if (domain.isNotEmpty()) importedSites.add(domain)
                }
            }

            // When a flag is absent, the current setting is used.
            val importedAppsWhitelist = root.optBoolean("apps_whitelist", _customIsWhitelist.value)
            val importedSitesWhitelist = root.optBoolean("sites_whitelist", _customSitesIsWhitelist.value)
            
            if (merge) {
                // Merge apps
                if (importedAppsWhitelist) {
                    val combined = _customIncluded.value.toMutableSet()
                    combined.addAll(importedApps)
                    _customIncluded.value = combined
                    prefs.edit().putStringSet(KEY_CUSTOM_INCLUDED, combined).apply()
                } else {
                    val combined = _customExcluded.value.toMutableSet()
                    combined.addAll(importedApps)
                    _customExcluded.value = combined
                    prefs.edit().putStringSet(KEY_CUSTOM_EXCLUDED, combined).apply()
                }
                
                // Merge sites
                val mergedSites = _customDirectDomains.value.toMutableSet()
                mergedSites.addAll(importedSites)
                _customDirectDomains.value = mergedSites
                prefs.edit().putStringSet(KEY_CUSTOM_DIRECT_DOMAINS, mergedSites).apply()
                
                // Only the imported sites are resolved; sites that were already stored are not.
                CoroutineScope(Dispatchers.IO).launch {
                    try { resolveImportedSites(importedSites) } catch (_: Exception) {}
                }
            } else {
                // Replace and/or overwrite
                _customIsWhitelist.value = importedAppsWhitelist
                prefs.edit().putBoolean(KEY_CUSTOM_IS_WHITELIST, importedAppsWhitelist).apply()
                
                _customSitesIsWhitelist.value = importedSitesWhitelist
                prefs.edit().putBoolean(KEY_CUSTOM_SITES_IS_WHITELIST, importedSitesWhitelist).apply()
                
                // Only the set that matches the imported flag is replaced, and the other app set
                // keeps its old contents. Sites are always replaced.
                if (importedAppsWhitelist) {
                    val newSet = importedApps.toSet()
                    _customIncluded.value = newSet
                    prefs.edit().putStringSet(KEY_CUSTOM_INCLUDED, newSet).apply()
                } else {
                    val newSet = importedApps.toSet()
                    _customExcluded.value = newSet
                    prefs.edit().putStringSet(KEY_CUSTOM_EXCLUDED, newSet).apply()
                }
                
                val newSet = importedSites.toSet()
                _customDirectDomains.value = newSet
                prefs.edit().putStringSet(KEY_CUSTOM_DIRECT_DOMAINS, newSet).apply()
                
                CoroutineScope(Dispatchers.IO).launch {
                    try { resolveImportedSet(newSet) } catch (_: Exception) {}
                }
            }

            activateCustomMode()
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error importing rules: ${e.message}", e)
            false
        }
    }

    /**
     * The stored base mode, the reported services, the subnet cache and the auto-detected domains
     * are kept. Routing is still switched to CUSTOM.
     */
    fun clearCustomRules() {
        _customExcluded.value = emptySet()
        _customIncluded.value = emptySet()
        _customDirectDomains.value = emptySet()
        _disabledDefaultDomains.value = emptySet()
        _customIsWhitelist.value = false
        _customSitesIsWhitelist.value = false
        prefs.edit()
            .remove(KEY_CUSTOM_EXCLUDED)
            .remove(KEY_CUSTOM_INCLUDED)
            .remove(KEY_CUSTOM_DIRECT_DOMAINS)
            .remove(KEY_DISABLED_DEFAULT_DOMAINS)
            .remove(KEY_CUSTOM_IS_WHITELIST)
            .remove(KEY_CUSTOM_SITES_IS_WHITELIST)
            .apply()
        activateCustomMode()
    }

    /**
     * The context argument is unused; the mode always comes from SyncRepository.
     */
    fun getRoutingMode(context: Context? = null): RoutingMode {
        return SyncRepository.routingMode.value
    }

    private val sessionReportedSni = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()
    /**
     * Iteration order of this concurrent set is unspecified, so this returns up to limit entries
     * in no particular order, not the most recent ones.
     */
    fun getLastDetectedSni(limit: Int = 5): List<String> = sessionReportedSni.take(limit)

    /**
     * Accepts either a whole IPv4 packet or a bare TCP payload. If the first nibble is 4, the IP
     * and TCP headers are skipped; otherwise the bytes at offset are read as a TLS record. Any
     * parse error or short input yields null, and the returned name is trimmed and lowercased.
     */
    fun extractSniFromTls(data: ByteArray, offset: Int = 0, length: Int = data.size - offset): String? {
        if (length < 9) return null
        try {
            var tcpStart = offset
            val firstByte = data[offset].toInt()
            if ((firstByte and 0xF0) == 0x40) {
                // IHL counts 32-bit words, so a first byte of 0x45 gives 5 * 4 = 20 header bytes.
                val ipHeaderLen = (firstByte and 0x0F) * 4
                if (length < ipHeaderLen + 20) return null
                val protocol = data[offset + 9].toInt() and 0xFF
                if (protocol != 6) return null // TCP only
                val destPort = ((data[offset + ipHeaderLen + 2].toInt() and 0xFF) shl 8) or (data[offset + ipHeaderLen + 3].toInt() and 0xFF)
                if (destPort != 443) return null // standard HTTPS port
                // The TCP data offset is the high nibble of byte 12, also in 32-bit words. A byte
                // of 0x50 gives 20 bytes and 0x80 gives 32 bytes with options.
                val tcpDataOffset = (data[offset + ipHeaderLen + 12].toInt() and 0xF0) shr 4
                val tcpHeaderLen = tcpDataOffset * 4
                tcpStart = offset + ipHeaderLen + tcpHeaderLen
            }

            // This counts only the bytes after the TCP header. A TLS record header needs 5 of
            // them: type, two version bytes, and a two-byte length.
            val payloadLen = length - (tcpStart - offset)
            if (payloadLen < 5) return null
            
            // TLS check
            if ((data[tcpStart].toInt() and 0xFF) == 22 && (data[tcpStart + 1].toInt() and 0xFF) == 3) { // 22 = handshake, 3 = TLS major version
                val recordLen = ((data[tcpStart + 3].toInt() and 0xFF) shl 8) or (data[tcpStart + 4].toInt() and 0xFF)
                // The whole record must be inside this buffer, so a ClientHello split across
                // several TCP segments is not parsed. It must also be long enough for the 4-byte
                // handshake header.
                if (payloadLen - 5 < recordLen || recordLen < 4) return null
                var pos = tcpStart + 5
                return if ((data[pos].toInt() and 0xFF) == 1) { // 1 = ClientHello
                    // Skips 4 + 2 + 32 = 38 bytes: handshake type and 3-byte length, legacy
                    // version, and the random.
                    pos += 4; pos += 2; pos += 32 // Handshake header + Version + Random
                    if (pos >= data.size) return null
                    // The session ID length is a single byte, and the ID bytes follow.
                    val sidLen = data[pos].toInt() and 0xFF
                    pos += 1 + sidLen
                    if (pos + 2 > data.size) return null
                    // The cipher suites length is a two-byte big-endian byte count, not a count of
                    // suites.
                    val csLen = ((data[pos].toInt() and 0xFF) shl 8) or (data[pos+1].toInt() and 0xFF)
                    pos += 2 + csLen
                    if (pos + 1 > data.size) return null
                    val cmLen = data[pos].toInt() and 0xFF
                    pos += 1 + cmLen
                    if (pos + 2 > data.size) return null
                    // The extensions block has a two-byte total length, and the loop below must
                    // stay within pos..end.
                    val extLen = ((data[pos].toInt() and 0xFF) shl 8) or (data[pos+1].toInt() and 0xFF)
                    pos += 2
                    if (pos + extLen > data.size) return null
                    val end = pos + extLen
                    // Each extension starts with a two-byte type and a two-byte length, which is
                    // why at least 4 bytes must remain.
                    while (pos + 4 <= end) {
                        val extType = ((data[pos].toInt() and 0xFF) shl 8) or (data[pos+1].toInt() and 0xFF)
                        val extDataLen = ((data[pos+2].toInt() and 0xFF) shl 8) or (data[pos+3].toInt() and 0xFF)
                        pos += 4
                        if (pos + extDataLen > end) { break }
                        // Type 0 is server_name. Its data is a two-byte list length, a one-byte
                        // name type, a two-byte host length, then the host. That is why the fields
                        // are read at pos+2, pos+3 and pos+5, and why at least 5 bytes are
                        // required.
                        if (extType == 0) {
                            if (extDataLen < 5) return null
                            val sniType = data[pos+2].toInt() and 0xFF
                            val hostLen = ((data[pos+3].toInt() and 0xFF) shl 8) or (data[pos+4].toInt() and 0xFF)
                            if (sniType == 0 && pos + 5 + hostLen <= end) {
                                // Only the first host_name entry is returned.
                                return String(data, pos + 5, hostLen, Charsets.US_ASCII).trim().lowercase()
                            }
                        }
                        pos += extDataLen
                    }
                    null
                } else null
            }
        } catch (e: Exception) {
            // Ignore parsing issues
        }
        return null
    }

    /**
     * Records each new SNI in a listed domain zone that is not already a default direct domain,
     * and passes it to auto-detection. Hosts outside those zones are never added to
     * sessionReportedSni, so they are parsed again on every packet.
     */
    fun processOutgoingTlsPacket(packet: ByteArray, offset: Int = 0, length: Int = packet.size - offset) {
        val sni = extractSniFromTls(packet, offset, length) ?: return
        if (sessionReportedSni.contains(sni)) return // Already processed

        // The service's own endpoints are never treated as RU domains
        if (sni.contains("undercover") || sni.contains("vpn-backend.example") || sni == "203.0.113.10" || sni == "203.0.113.20") return

        val cleanSni = cleanDomain(sni)
        // These zone suffixes match the ones in checkAndAutoDetectRuDomain, and the two must stay
        // aligned.
        if (cleanSni.endsWith(".ru") || cleanSni.endsWith(".рф") || cleanSni.endsWith(".su") || cleanSni.endsWith(".xn--p1ai")) {
            if (!DEFAULT_RU_DIRECT_DOMAINS.contains(cleanSni)) {
                sessionReportedSni.add(sni)
                checkAndAutoDetectRuDomain(cleanSni)
            }
        }
    }

    /**
     * Registers domains in Russian zones as auto-detected direct domains and records them as reported services.
     */
    fun checkAndAutoDetectRuDomain(domain: String) {
        val cleanDomain = cleanDomain(domain)
        if (cleanDomain.isBlank() || !cleanDomain.contains(".")) return

        // 1. Ad / video ad domains are skipped
        if (AD_VIDEO_DOMAINS.contains(cleanDomain) || AD_VIDEO_DOMAINS.any { cleanDomain.endsWith(it) }) return

        // 2. Russian domain zones
        if (cleanDomain.endsWith(".ru") || cleanDomain.endsWith(".рф") || cleanDomain.endsWith(".su") || cleanDomain.endsWith(".xn--p1ai")) {
            if (DEFAULT_RU_DIRECT_DOMAINS.contains(cleanDomain)) return

            // add returns true only the first time, so each domain is resolved at most once per
            // process. This set lives only in memory and starts empty after a restart.
            if (autoDetectedRuDomains.add(cleanDomain)) {
                Log.i(TAG, "⚡ Auto-detected RU domain for instant direct bypass: $cleanDomain")
                // Resolve and cache subnets in background
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        resolveCleanRuDomain(cleanDomain)
                    } catch (_: Exception) {}
                }
            }

            // Unlike auto-detected domains, reported services are persisted. The whole set is
            // rewritten on each new entry, and the new entry is reported to the backend.
            if (reportedRuServices.add(cleanDomain)) {
                saveReportedServices()
                CoroutineScope(Dispatchers.IO).launch { reportRuDomain(cleanDomain) }
            }
        }
    }

    fun shouldIgnoreApp(packageName: String): Boolean {
        val lp = packageName.trim().lowercase()
        if (lp == APP_PACKAGE || lp == APP_PACKAGE_V2) return true
        
        val ignoredPrefixes = listOf(
            "com.android.", "com.google.android.", "com.sec.", "com.miui.", 
            "com.xiaomi.", "com.qualcomm.", "com.qti.", "android."
        )
        if (ignoredPrefixes.any { lp.startsWith(it) }) return true
        // Any package whose name contains "vpn" or "proxy" is ignored, whatever its prefix.
        if (lp.contains("vpn") || lp.contains("proxy")) return true 
        
        val excludedApps = listOf(
            "su.happ.", "org.amnezia.", "com.v2ray.", "io.nekohasekai.",
            "ua.", "kz.", "by.", "uz.",
            "com.adobe.", "com.google.", "com.facebook.", "com.instagram.", "com.discord.",
            "org.telegram.", "com.whatsapp."
        )
        if (excludedApps.any { lp.startsWith(it) }) return true
        
        return false
    }

    /**
     * Entries are stored as "label (package)" when a label is given, so the same package with
     * different labels is recorded twice. The package checks here are case-sensitive.
     */
    fun checkAndReportUnknownRuApp(packageName: String, appLabel: String = "") {
        if (packageName == APP_PACKAGE || packageName == APP_PACKAGE_V2) return
        if (RU_PACKAGES.contains(packageName)) return
        if (shouldIgnoreApp(packageName)) return
        
        val nameToReport = if (appLabel.isNotBlank()) "$appLabel ($packageName)" else packageName
        if (reportedRuServices.add(nameToReport)) {
            saveReportedServices()
            CoroutineScope(Dispatchers.IO).launch { reportUnknownRuApp(nameToReport) }
        }
    }

    fun isRussianApp(packageName: String, appLabel: String = ""): Boolean {
        val lp = packageName.trim().lowercase()
        if (lp == APP_PACKAGE || lp == APP_PACKAGE_V2) return false

        // These are prefix tests, so "ru." matches only at the very start of the package name.
        if (lp.startsWith("ru.") || lp.startsWith("su.") || lp.startsWith("xn--p1ai.") || lp.startsWith("by.")) return true

        val keywords = listOf(
            // Holdings and core brands
            "yandex", "yoomoney", "yookassa", "yooteam", "yamoney", "kinopoisk", "autoru", "edadeal", "dzen", "aliceapp", "paragon.ewallet",
            "com.vkontakte", "com.vk.", "mail.ru", "my.games", "ok.android", "rustore", "icq.mobile", "max.app", "sferum",
            // Banks
            "sberbank", "sber", "sbbol", "tinkoff", "tbank", "ti.investments", "vtb", "vtb24", "alfabank", "alfabusiness", "alfadirect", "ainvest",
            "raiffeisen", "rshb", "sovcombank", "halva", "gazprombank", "psbank", "promsvyaz", "openbank", "pochtabank", "rosbank",
            "mkb", "uralsib", "akbars", "mtsbank", "ozon.bank", "wb.bank", "domrf", "tochka", "modulbank", "koronapay", "golden_crown",
            "finuslugi", "bcs", "finam", "mirpay", "sbp", "nspk", "koshelek", "cards.mobile",
            // Gov and compliance
            "gosuslugi", "goskey", "nalog", "lknpd", "selfemployed", "gnivts", "mos.ru", "my.mos", "emiass", "emias", "pfrf", "sfr", "fssp", "gibdd", "pochta", "chestnyznak", "gosuslugi.auto",
            // Marketplaces and retail platforms
            "wildberries", "wb.partners", "wbpartners", "wb.courier", "wbcourier", "wb.point", "wb.drive",
            "ozon", "avito", "youla", "kazanexpress", "magnit.market", "megamarket", "sbermegamarket", "lamoda", "detmir", "aliexpress.ru", "aer.ali", "joom",
            // Logistics
            "cdek", "boxberry", "fivepost", "5post", "dpd.ru", "pecom", "dellin",
            // Entertainment and media
            "fourpaws", "okko", "play.okko", "premier", "tnt_premier", "gpm.tnt", "ivi.client", "ivi.ru", "wink", "rt.video", "kion", "mts.mtstv", "start.android", "more.tv", "amediateka", "rutube", "smotrim", "1tv", "ntv", "ctc",
            "zvuk", "sberzvuk", "vkmusic", "uma.music", "litres", "mybook", "bukmate",
            // Food & Retail & Restaurants
            "rostics", "kfc.russia", "unirest", "vkusnoitochka", "ap.mcdonalds", "burgerking", "burgerkingrus", "dodopizza", "dodo.pizza", "samokat", "kuper", "sbermarket", "deliveryclub", "chibbis", "tanuki", "yakitoriya", "shokoladnica", "teremok", "farfor", "sushiwok", "sushivesla", "tokyo_city", "dostaevsky", "pizzahut.ru", "dominos.ru", "drinkit", "surfcoffee", "onepricecoffee", "urashaurma", "dedho", "buhanka",
            "globus", "dixy", "pyaterochka", "5ka", "magnit", "perekrestok", "lenta", "vkusvill", "krasnoeibeloe", "kbrf", "bristol", "auchan", "metro.cc", "okeydostavka", "spar", "eurospar", "verno", "monetka", "chizhik", "svetofor", "fixprice",
            // Electronics, Beauty & Apteka
            "mvideo", "eldorado", "dns.shop", "citilink", "restore", "alltime", "sunlight", "sokolov", "letu", "goldapple", "rivegauche", "podrygka", "petrovich", "lemanapro", "leroymerlin", "vseinstrumenti", "hoff", "askona", "sportmaster", "kari",
            "gorzdrav", "zdravcity", "eapteka", "apteka", "aprel", "rigla", "planetazdorovo", "vita.apteka", "366.ru", "asna", "stolichki", "ozerki", "farmlend", "invitro", "gemotest", "helix", "kdl", "medsi", "sberhealth", "docdoc", "napopravku",
            // Autos and Navigation
            "autodoc", "avtodor", "autorus", "avtorus", "autobot", "avtobot", "exist.ru", "emex", "drom", "am.ru", "gazpromneft", "gpnbonus", "azs.gpn", "rosneft", "azsrosneft", "tatneft", "azstatneft", "lukoil", "licard", "neftmagistral", "teboil", "irbis", "benzuber", "turbina", "shtrafy", "bip.ru", "starline", "pandora", "sheriff",
            "autopilot", "70mai", "delimobil", "yandex.drive", "citydrive", "youdrive", "belkacar", "urent", "urentbike", "whoosh", "busyfly",
            // Ride sharing and logistics
            "maxim", "taximaxim", "citymobil", "indriver", "drivee", "dostavista", "2gis", "dublgis",
            // Transport and tickets
            "rzd", "tutu", "aviasales", "s7.android", "aeroflot", "pobeda", "utair", "uralairlines",
            "ostrovok", "sutochno", "tvil", "bronevik", "mosgorpass", "troika", "strelkacard", "podorozhnik",
            // Telecom operators
            "mts.mymts", "mts.", "megafon", "beeline", "veon", "tele2", "t2.ru", "yota", "rostelecom", "rt.lk", "domru", "ertelecom", "ttk", "mgts", "sbermobile", "tinkoff.mvno", "gazprommobile",
            // Education and Utilities
            "duolingo", "dualaid", "dualspace", "super.clone", "parallel.space", "synergy", "stepic", "gtasa", "durak", "standoff2", "wherewindsmeet", "yysls"
        )

        // Keywords match as substrings anywhere in the lowercased package name. For example,
        // "com.example.sberclient" matches "sber", and "mts." matches any name containing it.
        if (keywords.any { lp.contains(it) }) return true

        // Label keywords are checked only when a label is given. Entries with a trailing space,
        // like "вб ", need a following space in the label.
        if (appLabel.isNotBlank()) {
            val label = appLabel.lowercase()
            val labelKeywords = listOf(
                // Gov services
                "госуслуги", "госключ", 
                // Holdings and services
                "яндекс", "юmoney", "юмани", "юkassa", "юкасса", "юрент",
                // Banks, fuel and auto
                "сбер", "тинькофф", "т-банк", "т-инвестиции", "а-инвестиции", "альфа", "втб", "райффайзен", "газпром", "роснефть", "татнефть", "лукойл", "азс", "автодок", "автодор", "авторусь", "автобот",
                // Restaurants, retail and mobility
                "вкусно — и точка", "вкусно и точка", "ростикс", "бургер кинг", "додо", "глобус", "дикси", "пятёрочка", "магнит", "перекрёсток", "вкусвилл", "лента", "горздрав", "здравсити", "аптека", "делимобиль", "ситидрайв", "достависта", "емиас", "едадил",
                // Apps and hubs
                "кошелёк", "окко", "okko", "премьер", "рустор", "rustore", "вб ", "wb ", "wildberries", "озон", "авито", "дзен", "алиса", "умный дом", "мтс", "мегафон", "билайн", "теле2", "ростелеком", "2гис", "почта россии", "ржд", "суши", "пицца", "доставка",
                // Tools and games
                "четыре лапы", "шаурма", "мой налог", "дурак", "буханка", "автопилот", "синергия", "степик", "стандофф", "дуолинго", "клонер"
            )
            if (labelKeywords.any { label.contains(it) }) return true
        }

        return false
    }

    /**
     * Returns true when the app goes direct, outside the tunnel.
     */
    fun isAppBypassed(packageName: String, appLabel: String = "", mode: RoutingMode = getRoutingMode()): Boolean {
        if (packageName == APP_PACKAGE || packageName == APP_PACKAGE_V2) return true // excluded/bypassed by default
        return when (mode) {
            RoutingMode.FULL_VPN -> false
            RoutingMode.GAMING_ONLY -> !GAMING_AND_AI_PACKAGES.contains(packageName) // bypassed if NOT in gaming list
            RoutingMode.SMART_RU -> RU_PACKAGES.contains(packageName) || isRussianApp(packageName, appLabel)
            RoutingMode.CUSTOM -> {
                // In whitelist mode only the included set counts, and every app not in it is
                // bypassed.
                if (_customIsWhitelist.value) {
                    !_customIncluded.value.contains(packageName)
                } else {
                    // In blacklist mode an included entry overrides an excluded one. Apps in
                    // neither set follow the stored base mode, and an unknown or missing base mode
                    // is treated as SMART_RU.
                    if (_customIncluded.value.contains(packageName)) {
                        false
                    } else if (_customExcluded.value.contains(packageName)) {
                        true
                    } else {
                        val baseMode = prefs.getString(KEY_CUSTOM_BASE_MODE, RoutingMode.SMART_RU.name)
                        when (baseMode) {
                            RoutingMode.GAMING_ONLY.name -> !GAMING_AND_AI_PACKAGES.contains(packageName)
                            RoutingMode.FULL_VPN.name -> false
                            else -> {
                                RU_PACKAGES.contains(packageName) ||
                                isRussianApp(packageName, appLabel)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * In whitelist mode only the included set changes. In blacklist mode the package moves between
     * the two sets, so it is never in both. Both sets are saved in one edit.
     */
    fun setAppBypassed(packageName: String, bypassed: Boolean) {
        if (packageName == APP_PACKAGE || packageName == APP_PACKAGE_V2) return

        val currentExcluded = _customExcluded.value.toMutableSet()
        val currentIncluded = _customIncluded.value.toMutableSet()
        
        if (isWhitelistMode) {
            if (!bypassed) {
                currentIncluded.add(packageName)
            } else {
                currentIncluded.remove(packageName)
            }
        } else {
            if (bypassed) {
                currentIncluded.remove(packageName)
                currentExcluded.add(packageName)
            } else {
                currentExcluded.remove(packageName)
                currentIncluded.add(packageName)
            }
        }

        _customExcluded.value = currentExcluded
        _customIncluded.value = currentIncluded

        prefs.edit()
            .putStringSet(KEY_CUSTOM_EXCLUDED, currentExcluded)
            .putStringSet(KEY_CUSTOM_INCLUDED, currentIncluded)
            .apply()

        activateCustomMode()
    }

    /**
     * Every change to custom rules goes through here. It forces CUSTOM mode and saves the config
     * through SyncRepository. A null base mode keeps the stored one.
     */
    fun activateCustomMode(baseModeName: String? = null) {
        if (baseModeName != null) {
            prefs.edit().putString(KEY_CUSTOM_BASE_MODE, baseModeName).apply()
        }
        SyncRepository.setRoutingMode(RoutingMode.CUSTOM)
        SyncRepository.saveCustomRoutingConfig()
    }

    fun getCustomRoutingData(): CustomRoutingData {
        return CustomRoutingData(
            baseMode = prefs.getString(KEY_CUSTOM_BASE_MODE, RoutingMode.SMART_RU.name) ?: RoutingMode.SMART_RU.name,
            excludedApps = _customExcluded.value.toList(),
            includedApps = _customIncluded.value.toList(),
            directDomains = _customDirectDomains.value.toList(),
            appsWhitelist = _customIsWhitelist.value,
            sitesWhitelist = _customSitesIsWhitelist.value
        )
    }

    /**
     * A null argument leaves that field untouched, while an empty list clears it. Unlike the other
     * mutators, this does not switch the routing mode to CUSTOM.
     */
    fun applyRestoredCustomConfig(
        baseMode: String?,
        excluded: List<String>?,
        included: List<String>?,
        domains: List<String>?,
        appsWhitelist: Boolean? = null,
        sitesWhitelist: Boolean? = null
    ) {
        if (!baseMode.isNullOrBlank()) {
            prefs.edit().putString(KEY_CUSTOM_BASE_MODE, baseMode).apply()
        }
        if (appsWhitelist != null) {
            _customIsWhitelist.value = appsWhitelist
            prefs.edit().putBoolean(KEY_CUSTOM_IS_WHITELIST, appsWhitelist).apply()
        }
        if (sitesWhitelist != null) {
            _customSitesIsWhitelist.value = sitesWhitelist
            prefs.edit().putBoolean(KEY_CUSTOM_SITES_IS_WHITELIST, sitesWhitelist).apply()
        }
        if (excluded != null) {
            val set = excluded.toSet()
            _customExcluded.value = set
            prefs.edit().putStringSet(KEY_CUSTOM_EXCLUDED, set).apply()
        }
        if (included != null) {
            val set = included.toSet()
            _customIncluded.value = set
            prefs.edit().putStringSet(KEY_CUSTOM_INCLUDED, set).apply()
        }
        if (domains != null) {
            val set = domains.toSet()
            _customDirectDomains.value = set
            prefs.edit().putStringSet(KEY_CUSTOM_DIRECT_DOMAINS, set).apply()
            
            // Resolve the restored domains in background to refresh the subnets cache
            CoroutineScope(Dispatchers.IO).launch {
                try { resolveRestoredDomains(set) } catch (_: Exception) {}
            }
        }
    }

    /**
     * Until the installed-app scan has filled cachedPureRuApps, this avoids touching
     * PackageManager by using only the static list. After the scan it returns exactly what
     * getEffectiveExcludedPackages returns.
     */
    fun getEffectiveExcludedPackagesFast(context: Context? = null, mode: RoutingMode = getRoutingMode(context)): Set<String> {
        if (cachedPureRuApps != null) {
            return getEffectiveExcludedPackages(context, mode)
        }
        return when (mode) {
            RoutingMode.SMART_RU -> RU_PACKAGES + setOf(APP_PACKAGE, APP_PACKAGE_V2)
            RoutingMode.GAMING_ONLY -> emptySet()
            RoutingMode.FULL_VPN -> setOf(APP_PACKAGE, APP_PACKAGE_V2)
            RoutingMode.CUSTOM -> {
                val baseMode = prefs.getString(KEY_CUSTOM_BASE_MODE, RoutingMode.SMART_RU.name)
                when (baseMode) {
                    RoutingMode.GAMING_ONLY.name -> emptySet()
                    RoutingMode.FULL_VPN.name -> setOf(APP_PACKAGE, APP_PACKAGE_V2) + _customExcluded.value
                    else -> {
                        // SMART_RU + Custom overrides
                        (RU_PACKAGES + setOf(APP_PACKAGE, APP_PACKAGE_V2) + _customExcluded.value).minus(_customIncluded.value)
                    }
                }
            }
        }
    }

    /**
     * This is written only in getPureRuExcludedPackages and is never reset, so apps installed
     * later are not picked up while the process lives. Two threads racing may both scan, and the
     * last write wins.
     */
    @Volatile
    private var cachedPureRuApps: Set<String>? = null

    fun getPureRuExcludedPackages(context: Context? = null): Set<String> {
        val cached = cachedPureRuApps
        if (cached != null) return cached

        val result = RU_PACKAGES.toMutableSet()
        
        val ctx = context ?: try {
            UcApplication.appContext
        } catch (_: Exception) {
            null
        }
        
        if (ctx != null) {
            try {
                val pm = ctx.packageManager
                // Results are limited to the packages this app is allowed to see, and loading
                // every label makes this call slow.
                val installedApps = pm.getInstalledApplications(0)
                for (appInfo in installedApps) {
                    val pkg = appInfo.packageName
                    if (pkg == APP_PACKAGE || pkg == APP_PACKAGE_V2) continue
                    val label = try {
                        appInfo.loadLabel(pm).toString()
                    } catch (_: Exception) {
                        ""
                    }
                    if (isRussianApp(pkg, label)) {
                        result.add(pkg)
                        // Each detected app is also recorded as a reported service; entries
                        // already in RU_PACKAGES are filtered out there.
                        checkAndReportUnknownRuApp(pkg, label)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error resolving installed RU apps: ${e.message}")
            }
        }
        
        // Own packages are skipped in the loop and added here, so they are always in the result.
        result.add(APP_PACKAGE)
        result.add(APP_PACKAGE_V2)
        
        cachedPureRuApps = result
        return result
    }

    fun getEffectiveExcludedPackages(context: Context? = null, mode: RoutingMode = getRoutingMode(context)): Set<String> {
        return when (mode) {
            RoutingMode.SMART_RU -> getPureRuExcludedPackages(context)
            RoutingMode.GAMING_ONLY -> emptySet()
            RoutingMode.FULL_VPN -> setOf(APP_PACKAGE, APP_PACKAGE_V2)
            RoutingMode.CUSTOM -> {
                val baseMode = prefs.getString(KEY_CUSTOM_BASE_MODE, RoutingMode.SMART_RU.name)
                when (baseMode) {
                    RoutingMode.GAMING_ONLY.name -> emptySet()
                    RoutingMode.FULL_VPN.name -> mutableSetOf(APP_PACKAGE, APP_PACKAGE_V2).apply { addAll(_customExcluded.value) }
                    else -> {
                        // SMART_RU + Custom overrides
                        getPureRuExcludedPackages(context).toMutableSet().apply {
                            addAll(_customExcluded.value)
                            removeAll(_customIncluded.value)
                            add(APP_PACKAGE)
                            add(APP_PACKAGE_V2)
                        }
                    }
                }
            }
        }
    }

    fun getEffectiveGamingPackages(mode: RoutingMode = getRoutingMode()): Set<String> {
        return when (mode) {
            RoutingMode.GAMING_ONLY -> GAMING_AND_AI_PACKAGES.filter { it != APP_PACKAGE && it != APP_PACKAGE_V2 }.toMutableSet()
            RoutingMode.CUSTOM -> {
                // Custom mode: include base Gaming list, plus user included apps, minus user excluded apps
                GAMING_AND_AI_PACKAGES.toMutableSet().apply {
                    addAll(_customIncluded.value)
                    removeAll(_customExcluded.value)
                    remove(APP_PACKAGE)
                    remove(APP_PACKAGE_V2)
                }
            }
            else -> emptySet()
        }
    }

    fun cleanDomain(input: String): String {
        var clean = input.trim().lowercase()
        if (clean.isEmpty()) return ""
        
        if (!clean.startsWith("http://") && !clean.startsWith("https://")) {
            // A scheme is added so Uri.parse treats the text as an authority; without it
            // "example.com/a" would parse as a path with no host.
            clean = "https://$clean"
        }
        
        try {
            val uri = Uri.parse(clean)
            val host = uri.host?.trim()?.lowercase()
            if (!host.isNullOrBlank()) {
                clean = host
            } else {
                // When Uri finds no host, the scheme is stripped and everything from the first "/"
                // onward is dropped.
                clean = input.trim().lowercase()
                    .removePrefix("https://")
                    .removePrefix("http://")
                    .split("/")[0]
            }
        } catch (e: Exception) {
            // fallback parsing
            clean = input.trim().lowercase()
                .removePrefix("https://")
                .removePrefix("http://")
                .split("/")[0]
        }

        return clean.removePrefix("www.")
    }

    /**
     * Entries are matched both exactly and as suffixes, in addCustomDomain and in auto-detection.
     */
    val AD_VIDEO_DOMAINS = setOf(
        "imasdk.googleapis.com",
        "an.yandex.ru",
        "yabs.yandex.ru",
        "awaps.yandex.net",
        "ads.vk.com",
        "r.mradx.net",
        "googleads.g.doubleclick.net",
        "pagead2.googlesyndication.com",
        "adservice.google.com",
        "adservice.google.ru",
        "s0.2mdn.net",
        "static.doubleclick.net"
    )

    /**
     * Returns false for blank or dotless input and for ad domains; nothing is stored in those
     * cases. Domains in the listed zones are also registered as auto-detected.
     */
    fun addCustomDomain(input: String): Boolean {
        val clean = cleanDomain(input)
        if (clean.isBlank() || !clean.contains(".")) return false
        
        // Block ad video domains from being added as direct
        if (AD_VIDEO_DOMAINS.contains(clean) || AD_VIDEO_DOMAINS.any { clean.endsWith(it) }) {
            return false
        }
        
        val currentSet = _customDirectDomains.value.toMutableSet()
        currentSet.add(clean)
        _customDirectDomains.value = currentSet
        prefs.edit().putStringSet(KEY_CUSTOM_DIRECT_DOMAINS, currentSet).apply()
        
        checkAndAutoDetectRuDomain(clean)

        // Resolve IPs in background
        CoroutineScope(Dispatchers.IO).launch {
            resolveCustomDomain(clean)
        }
        
        activateCustomMode()
        return true
    }

    /**
     * The raw form is removed too, because entries from import or restore are stored without
     * cleanDomain and may not match the cleaned form.
     */
    fun removeCustomDomain(domain: String) {
        val clean = cleanDomain(domain)
        val currentSet = _customDirectDomains.value.toMutableSet()
        currentSet.remove(clean)
        // Also remove raw form if user typed differently
        currentSet.remove(domain)
        _customDirectDomains.value = currentSet
        prefs.edit().putStringSet(KEY_CUSTOM_DIRECT_DOMAINS, currentSet).apply()
        activateCustomMode()
    }

    /**
     * The domain is stored as given, but isDomainBypassed compares the cleaned form. Pass it
     * exactly as it appears in DEFAULT_RU_DIRECT_DOMAINS. The disabled list only affects CUSTOM
     * mode.
     */
    fun toggleDefaultDomain(domain: String, enabled: Boolean) {
        val currentDisabled = _disabledDefaultDomains.value.toMutableSet()
        if (enabled) {
            currentDisabled.remove(domain)
        } else {
            currentDisabled.add(domain)
        }
        _disabledDefaultDomains.value = currentDisabled
        prefs.edit().putStringSet(KEY_DISABLED_DEFAULT_DOMAINS, currentDisabled).apply()
        activateCustomMode()
    }

    fun getDisabledDefaultDomains(): Set<String> = _disabledDefaultDomains.value
    fun getCustomDirectDomains(): Set<String> = _customDirectDomains.value

    fun isDomainBypassed(domain: String, mode: RoutingMode = getRoutingMode()): Boolean {
        val clean = cleanDomain(domain)
        return when (mode) {
            // SMART_RU ignores both the custom domain list and the disabled-defaults list.
            RoutingMode.SMART_RU -> DEFAULT_RU_DIRECT_DOMAINS.contains(clean) || autoDetectedRuDomains.contains(clean)
            RoutingMode.GAMING_ONLY -> false
            RoutingMode.FULL_VPN -> false
            RoutingMode.CUSTOM -> {
                // Matching is exact after cleanDomain. Subdomains of a listed domain are not
                // bypassed unless they are listed themselves.
                if (_customDirectDomains.value.contains(clean)) {
                    true
                } else if (DEFAULT_RU_DIRECT_DOMAINS.contains(clean)) {
                    !_disabledDefaultDomains.value.contains(clean)
                } else {
                    autoDetectedRuDomains.contains(clean)
                }
            }
        }
    }

    // --- DNS resolved subnets cache ---
    private val PRESEEDED_RU_SUBNETS = setOf(
        "95.129.238.0/24",
        "213.59.253.0/24",
        "213.59.254.0/24",
        "84.252.149.0/24",
        "195.208.66.0/24",
        "95.173.136.0/21",
        "213.180.192.0/19",
        "178.248.232.0/21",
        "87.250.224.0/19",
        "93.158.128.0/18",
        "109.120.128.0/17"
    )

    /**
     * The preseeded subnets are always part of the result, even when the stored cache is empty or
     * was removed. A new set is built because the set returned by SharedPreferences must not be
     * modified.
     */
    private fun getCachedSubnets(): Set<String> {
        val cached = prefs.getStringSet(KEY_DOMAINS_IP_CACHE, null)
        val result = mutableSetOf<String>()
        result.addAll(PRESEEDED_RU_SUBNETS)
        if (!cached.isNullOrEmpty()) {
            result.addAll(cached)
        }
        return result
    }

    internal val cachedSubnets: MutableSet<String> get() = getCachedSubnets().toMutableSet()

    internal fun saveCachedSubnets(subnets: Set<String>) {
        prefs.edit().putStringSet(KEY_DOMAINS_IP_CACHE, subnets).apply()
    }

    internal suspend fun resolveAndCacheDomain(domain: String): List<String> = withContext(Dispatchers.IO) {
        val ips = mutableListOf<String>()
        if (domain.split(".").size < 2) return@withContext ips
        try {
            val addresses = java.net.InetAddress.getAllByName(domain)
            for (addr in addresses) {
                if (addr is java.net.Inet4Address) {
                    ips.add(addr.hostAddress)
                }
            }
            
            // Save resolved /24 subnets into the cache
            if (ips.isNotEmpty()) {
                val subnets = mutableSetOf<String>()
                ips.forEach { ip ->
                    if (ip != "203.0.113.10" && ip != "203.0.113.20") {
                        val parts = ip.split(".")
                        if (parts.size == 4) {
                            subnets.add("${parts[0]}.${parts[1]}.${parts[2]}.0/24")
                        }
                    }
                }
                if (subnets.isNotEmpty()) {
                    // getCachedSubnets already includes the preseeded subnets, so they are written
                    // into the stored cache as well.
                    // Lookups run at once on IO threads: one read-modify-write at a time
                    synchronized(this@RuAppsSplitTunneling) {
                        val current = getCachedSubnets().toMutableSet()
                        current.addAll(subnets)
                        saveCachedSubnets(current)
                    }
                }
            }
        } catch (_: Exception) {
        }
        ips
    }

    /**
     * Returns the cached direct-route subnets (preseeded plus previously resolved)
     * and starts a background job.
     */
    fun resolveDirectDomainSubnets(customDns: String? = null): List<String> {
        // Returns a fresh list that always holds the preseeded subnets plus any cached ones.
        val result = getCachedSubnets()

        CoroutineScope(Dispatchers.IO).launch {
        }

        return result.toList()
    }

    fun getExplicitCustomDirectSubnets(): List<String> {
        val domains = getCustomDirectDomains()
        if (domains.isEmpty()) return emptyList()

        val subnets = mutableSetOf<String>()
        // Automatically include mangabuff.ru alongside custom domains
        val checkDomains = domains.toMutableSet().apply {
            add("mangabuff.ru")
        }
        for (domain in checkDomains) {
            if (domain.split(".").size < 2) continue
            try {
                val addresses = java.net.InetAddress.getAllByName(domain)
                for (addr in addresses) {
                    if (addr is java.net.Inet4Address) {
                        val ip = addr.hostAddress
                        val parts = ip?.split(".")
                        if (parts != null && parts.size == 4) {
                            subnets.add("${parts[0]}.${parts[1]}.${parts[2]}.0/24")
                        }
                    }
                }
            } catch (_: Exception) {}
            // At most 12 /24 subnets are returned. The loop stops once 12 are collected, and take
            // trims any extra added by the last domain. Lookups block the calling thread.
            if (subnets.size >= 12) break
        }
        return subnets.take(12)
    }

    /**
     * Rewrites a WireGuard config for the given routing mode, with optional DNS injection.
     */
    fun processConfig(rawConfig: String, mode: RoutingMode, customDns: String? = null): String {
        val lines = rawConfig.lines().toMutableList()
        val interfaceIdx = lines.indexOfFirst { it.trim().equals("[Interface]", true) }
        if (interfaceIdx == -1) return rawConfig

        val allManaged = setOf(
            "ExcludedApplications", "ExcludedApplicaitons", // misspelled variant
            "IncludedApplications"
        )
        // interfaceIdx was taken before this removal. It stays correct only while no managed line
        // comes before [Interface].
        lines.removeAll { line -> allManaged.any { p -> line.trim().startsWith(p, true) } }

        // Inject custom DNS if provided
        if (!customDns.isNullOrBlank()) {
            // This matches the first line anywhere in the config that starts with "DNS", not only
            // lines inside [Interface].
            val dnsIdx = lines.indexOfFirst { it.trim().startsWith("DNS", true) }
            if (dnsIdx != -1) {
                lines[dnsIdx] = "DNS = $customDns"
            } else {
                // The app-routing line is inserted later at the same index, so it ends up above
                // this DNS line.
                lines.add(interfaceIdx + 1, "DNS = $customDns")
            }
        }

        when (mode) {
            RoutingMode.SMART_RU -> {
                val pkgs = getEffectiveExcludedPackages(mode = RoutingMode.SMART_RU).joinToString(", ")
                lines.add(interfaceIdx + 1, "ExcludedApplications = $pkgs")
            }
            RoutingMode.GAMING_ONLY -> {
                val pkgs = getEffectiveGamingPackages(mode = RoutingMode.GAMING_ONLY).joinToString(", ")
                lines.add(interfaceIdx + 1, "IncludedApplications = $pkgs")
            }
            RoutingMode.FULL_VPN -> {
                lines.add(interfaceIdx + 1, "ExcludedApplications = $APP_PACKAGE, $APP_PACKAGE_V2")
            }
            RoutingMode.CUSTOM -> {
                if (_customIsWhitelist.value) {
                    val pkgs = getCustomIncludedPackages()
                    if (pkgs.isNotEmpty()) {
                        lines.add(interfaceIdx + 1, "IncludedApplications = ${pkgs.joinToString(", ")}")
                    } else {
                        // The whitelist line is never written empty; with no included apps, only
                        // this app is named.
                        lines.add(interfaceIdx + 1, "IncludedApplications = $APP_PACKAGE")
                    }
                } else {
                    val baseMode = prefs.getString(KEY_CUSTOM_BASE_MODE, RoutingMode.SMART_RU.name)
                    if (baseMode == RoutingMode.GAMING_ONLY.name) {
                        val pkgs = getEffectiveGamingPackages(mode = RoutingMode.CUSTOM).joinToString(", ")
                        lines.add(interfaceIdx + 1, "IncludedApplications = $pkgs")
                    } else if (baseMode == RoutingMode.FULL_VPN.name) {
                        // With a FULL_VPN base every app that is not excluded uses the tunnel, as
                        // isAppBypassed has it; included apps are among them.
                        if (_customExcluded.value.isNotEmpty()) {
                            val pkgs = _customExcluded.value.toMutableSet().apply {
                                add(APP_PACKAGE)
                                add(APP_PACKAGE_V2)
                            }
                            lines.add(interfaceIdx + 1, "ExcludedApplications = ${pkgs.joinToString(", ")}")
                        } else {
                            // Nothing excluded: only this app stays out of the tunnel
                            lines.add(interfaceIdx + 1, "ExcludedApplications = $APP_PACKAGE, $APP_PACKAGE_V2")
                        }
                    } else {
                        val pkgs = getEffectiveExcludedPackages(mode = RoutingMode.CUSTOM).joinToString(", ")
                        lines.add(interfaceIdx + 1, "ExcludedApplications = $pkgs")
                    }
                }
            }
        }

        // Strip IPv6 default route from AllowedIPs
        for (i in lines.indices) {
            val trimmed = lines[i].trim()
            if (trimmed.startsWith("AllowedIPs", true)) {
                lines[i] = trimmed
                    .replace(", ::/0", "")
                    .replace("::/0,", "")
                    .replace("::/0", "")
                    .trim()
            }
        }

        val directDomains = _customDirectDomains.value
        // AllowedIPs are rewritten only in CUSTOM mode and only when custom domains exist; every
        // other case keeps the server-supplied routes. The DNS lookups below block the calling
        // thread.
        if (mode == RoutingMode.CUSTOM && directDomains.isNotEmpty()) {
            try {
                val peerIdx = lines.indexOfFirst { it.trim().equals("[Peer]", true) }
                if (peerIdx != -1) {
                    if (isSitesWhitelistMode) {
                        // Only the listed sites (and DNS servers) go through the tunnel
                        val ips = mutableSetOf<String>()
                        for (domain in directDomains) {
                            try {
                                val addresses = InetAddress.getAllByName(domain)
                                for (addr in addresses) {
                                    if (addr is Inet4Address) {
                                        val ip = addr.hostAddress
                                        if (ip != null && ip != "203.0.113.10" && ip != "203.0.113.20") {
                                            // Each resolved IPv4 address is routed as a single
                                            // host (/32), not as the /24 used by the subnet cache.
                                            ips.add("$ip/32")
                                        }
                                    }
                                }
                            } catch (_: Exception) {}
                        }
                        val dnsLine = lines.firstOrNull { it.trim().startsWith("DNS", true) }
                        if (dnsLine != null) {
                            for (part in dnsLine.substringAfter("=").split(",")) {
                                val dns = part.trim()
                                // DNS servers are added so name lookups still go through the
                                // tunnel. Entries containing ":" (IPv6) are skipped.
                                if (dns.isNotEmpty() && !dns.contains(":")) {
                                    ips.add("$dns/32")
                                }
                            }
                        }
                        // When nothing resolved, a single loopback host is used so the AllowedIPs
                        // value is never empty.
                        val allowed = if (ips.isNotEmpty()) ips.joinToString(", ") else "127.0.0.2/32"
                        val allowedIdx = lines.indexOfFirst { it.trim().startsWith("AllowedIPs", true) }
                        if (allowedIdx != -1) {
                            lines[allowedIdx] = "AllowedIPs = $allowed"
                        } else {
                            lines.add(peerIdx + 1, "AllowedIPs = $allowed")
                        }
                        Log.d(TAG, "Injected WHITELIST AllowedIPs in CUSTOM mode (${ips.size} IPs)")
                    } else {
                        val explicitCustomDirectSubnets = getExplicitCustomDirectSubnets()
                        // The result replaces the first AllowedIPs line in the file, whatever the
                        // server had put there.
                        val allowed = IpRangeSplitter.excludeIpsFromDefaultRoute(explicitCustomDirectSubnets)
                        val allowedIdx = lines.indexOfFirst { it.trim().startsWith("AllowedIPs", true) }
                        if (allowedIdx != -1) {
                            lines[allowedIdx] = "AllowedIPs = $allowed"
                        } else {
                            lines.add(peerIdx + 1, "AllowedIPs = $allowed")
                        }
                        Log.d(TAG, "Injected calculated AllowedIPs in CUSTOM mode (excluded ${explicitCustomDirectSubnets.size} subnets)")
                    }
                }
            } catch (e: Exception) {
                // On failure the config is still returned, with the app-routing and DNS changes
                // already applied.
                Log.e(TAG, "Error calculating AllowedIPs: ${e.message}", e)
            }
        }

        return lines.joinToString("\n")
    }

    /**
     * Maps the split-tunneling flag to SMART_RU or FULL_VPN.
     */
    fun processConfig(rawConfig: String, splitTunnelingEnabled: Boolean): String {
        // This overload never injects DNS.
        return processConfig(rawConfig, if (splitTunnelingEnabled) RoutingMode.SMART_RU else RoutingMode.FULL_VPN, null)
    }
}
