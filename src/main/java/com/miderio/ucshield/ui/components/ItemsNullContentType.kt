/*
 * Content-type function that returns null for any item, whatever value it is given.
 */
package com.miderio.ucshield.ui.components

object ItemsNullContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(it: Any?): Nothing? = null
}
