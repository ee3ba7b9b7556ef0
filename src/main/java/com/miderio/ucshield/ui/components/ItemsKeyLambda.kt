/*
 * Turns a per-item key function into an index-based one by looking up items[index]. An invalid
 * index throws.
 */
package com.miderio.ucshield.ui.components

class ItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
