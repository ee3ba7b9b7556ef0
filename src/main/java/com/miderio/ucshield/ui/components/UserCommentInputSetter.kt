/*
 * Wraps a Compose MutableState of comment text in a callable setter, so invoking it with a string
 * replaces the held text.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

/** Replaces the user-comment input text. */
internal fun interface UserCommentInputSetter : (String) -> Unit {

    private class UserCommentInputSetterImpl(
        private val userCommentInput: MutableState<String>,
    ) : UserCommentInputSetter {

        override fun invoke(value: String) {
            userCommentInput.value = value
        }
    }

    companion object {

        /**
         * Each call builds a new wrapper, but all wrappers over one state write to that same
         * state.
         */
        operator fun invoke(userCommentInput: MutableState<String>): UserCommentInputSetter = UserCommentInputSetterImpl(userCommentInput)
    }
}
