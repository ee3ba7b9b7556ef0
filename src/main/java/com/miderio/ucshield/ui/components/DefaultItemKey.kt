/*
 * Key function that returns null for every item it gets.
 */
package com.miderio.ucshield.ui.components

private object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
