/*
 * Writes each new search-field value straight into the shared domain search query state.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class DomainSearchQueryChange(
    private val domainSearchQuery: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        domainSearchQuery.value = it
    }
}
