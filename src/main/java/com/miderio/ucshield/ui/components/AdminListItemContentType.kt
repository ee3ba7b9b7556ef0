package com.miderio.ucshield.ui.components

// Maps an item index to the content type of the item at that index.
class AdminListItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Same lookup as the key mapper; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
