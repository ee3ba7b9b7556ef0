/*
 * Adapts a MutableState<String> into a (String) -> Unit callback, storing each new value
 * unchanged.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class SearchQuerySetter(
    private val searchQueryState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        searchQueryState.value = newValue
    }
}
