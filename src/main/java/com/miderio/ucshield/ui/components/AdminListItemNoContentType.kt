package com.miderio.ucshield.ui.components

// Default content type for list items: always null.
object AdminListItemNoContentType : Function1<Any?, Nothing?> {
    /**
     * Every item gets a null content type, so all share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
