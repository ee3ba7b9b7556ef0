package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

/**
 * Writes each edit into the shared query state read by the search action.
 */
class SearchQueryChange(private val searchQuery: MutableState<String>) :
    Function1<String, Unit> {

    override fun invoke(query: String) {
        searchQuery.value = query
    }
}
