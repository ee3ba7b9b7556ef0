/*
 * Turns a per-item key function into an index-based key function over the given list.
 */
package com.miderio.ucshield.ui.components

class TunnelAppItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (@kotlin.ParameterName(name = "index") Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
