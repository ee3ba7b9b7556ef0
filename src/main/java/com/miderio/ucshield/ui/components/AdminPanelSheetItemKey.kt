/*
 * Key function that returns null for every index, so lazy items get no explicit key.
 */
package com.miderio.ucshield.ui.components

internal object AdminPanelSheetItemKey : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
