/*
 * Turns a per-string content-type function into a per-index one by looking up items[index].
 */
package com.miderio.ucshield.ui.components

class TunnelConfigSheetItemContentType(
  private val contentType: Function1<String, Any?>,
  private val items: List<String>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
