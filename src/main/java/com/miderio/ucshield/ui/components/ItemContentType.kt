/*
 * Maps an index to its item's content type; out-of-range indices throw.
 */
package com.miderio.ucshield.ui.components

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
