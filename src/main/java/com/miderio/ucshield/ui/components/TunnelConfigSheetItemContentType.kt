package com.miderio.ucshield.ui.components

import kotlin.jvm.internal.Lambda

/**
 * Maps a list index to the caller's content type for the domain at that index.
 */
class TunnelConfigSheetItemContentType(
  private val contentType: Function1<String, Any?>,
  private val items: List<String>
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
