package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

/**
 * Writes each edit into the search query state that filters the sheet's app list.
 */
class SearchQueryChange(private val searchQuery: MutableState<String>) :
    Function1<String, Unit> {

    override fun invoke(query: String) {
        searchQuery.value = query
    }
}
