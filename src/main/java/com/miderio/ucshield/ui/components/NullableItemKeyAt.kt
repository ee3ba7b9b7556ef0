package com.miderio.ucshield.ui.components

// Maps a list index to the key of the item at that index
class NullableItemKeyAt(
        private val key: (Any?) -> Any?,
        private val items: List<Any?>,
    ) : Function1<Int, Any?> {
        /**
         * items is indexed directly, so an out-of-range index throws.
         */
        override fun invoke(index: Int): Any? = key(items[index])
}
