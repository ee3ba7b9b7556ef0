/*
 * Key function that returns null for every item, whatever it receives.
 */
package com.miderio.ucshield.ui.components

object VoidItemKey : Function1<Any?, Void?> {
        override fun invoke(it: Any?): Void? = null
}
