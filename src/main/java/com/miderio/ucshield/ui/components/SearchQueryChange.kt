package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Writes each edit into the shared query state read by the search action.
 */
class SearchQueryChange(private val searchQuery: MutableState<String>) :
    Lambda<Unit>(1),
    Function1<String, Unit> {

    override fun invoke(query: String) {
        searchQuery.value = query
    }
}
