/*
 * Turns a per-item content-type function into an index-based one by reading items[index]. An
 * out-of-range index throws.
 */
package com.miderio.ucshield.ui.components

class ItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
