package com.miderio.ucshield.ui.components

// Default per-item lambda that yields no value for any item.
object NullItemKey : (Any?) -> Any? {
    /**
     * This is a singleton, so ItemKey(NullItemKey, items) gives null for every index.
     */
    override fun invoke(item: Any?): Any? = null
}
