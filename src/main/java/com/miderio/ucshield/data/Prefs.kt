/*
 * Opens the private "uc_shield_prefs" store through UcApplication.appContext on each call, so all
 * callers share one file.
 */
package com.miderio.ucshield.data

import android.content.Context
import android.content.SharedPreferences

import com.miderio.ucshield.UcApplication

internal fun prefs(): SharedPreferences =
    UcApplication.appContext.getSharedPreferences("uc_shield_prefs", Context.MODE_PRIVATE)
