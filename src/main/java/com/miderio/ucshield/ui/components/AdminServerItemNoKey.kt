package com.miderio.ucshield.ui.components

/**
 * Returns null for every argument, including null, ignoring its value.
 */
object AdminServerItemNoKey : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? {
        return null
    }
}
