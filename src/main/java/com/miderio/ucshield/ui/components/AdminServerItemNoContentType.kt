/*
 * Content-type function that ignores its argument and returns null for any item.
 */
package com.miderio.ucshield.ui.components

object AdminServerItemNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
