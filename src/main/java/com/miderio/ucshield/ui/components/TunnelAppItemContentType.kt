/*
 * Turns a per-item content-type function into an index-based one by looking up items[index].
 */
package com.miderio.ucshield.ui.components

class TunnelAppItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (@kotlin.ParameterName(name = "index") Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
