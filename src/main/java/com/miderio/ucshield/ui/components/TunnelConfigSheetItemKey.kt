/*
 * Turns a per-string key function into a per-index one by looking up items[index].
 */
package com.miderio.ucshield.ui.components

class TunnelConfigSheetItemKey(
  private val key: Function1<String, Any>,
  private val items: List<String>
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
