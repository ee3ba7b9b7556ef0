/*
 * A content-type function that ignores its item and always returns null.
 */
package com.miderio.ucshield.ui.components

object TunnelConfigSheetNullContentType : (@kotlin.ParameterName(name = "item") Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
