/*
 * Maps a list index to the content type of the item at that index.
 */
package com.miderio.ucshield.ui.components

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        val item = items[i]
        return contentType(item)
    }
}
