/*
 * Content-type function that returns null for every item it is given.
 */
package com.miderio.ucshield.ui.components

object TunnelConfigSheetNoContentType : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? = null
}
