/*
 * A lambda that fetches the private uc_split_apps_prefs SharedPreferences from the application
 * context each time it is called.
 */
package com.miderio.ucshield.tunnel

import android.content.Context
import android.content.SharedPreferences
import com.miderio.ucshield.UcApplication

val splitAppsPrefs: () -> SharedPreferences = {
    UcApplication.appContext.getSharedPreferences("uc_split_apps_prefs", Context.MODE_PRIVATE)
}
