/*
 * Adapts a per-item content-type function to the index-based form, applying it to the item at that
 * index.
 */
package com.miderio.ucshield.ui.components

import com.miderio.ucshield.data.AdminServerDetail

class AdminServerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<AdminServerDetail>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
