package com.miderio.ucshield.ui.components

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, so all rows share one content type.
 */
object TunnelConfigSheetNoContentType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? = null
}
