/*
 * Maps an index to its item's key, and an out-of-range index throws.
 */
package com.miderio.ucshield.ui.components

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        val item = items[i]
        return key(item)
    }
}
