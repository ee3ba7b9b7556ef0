/*
 * Adapts a per-item key function to index-based lookup; an out-of-range index throws.
 */
package com.miderio.ucshield.ui.components

import com.miderio.ucshield.data.AdminServerDetail

class AdminServerItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<AdminServerDetail>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
