package com.miderio.ucshield.ui.components

// Maps an item index to the key of the item at that index.
class AdminListItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must be within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
