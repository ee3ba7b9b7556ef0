/*
 * Function object that puts a user's ID on the clipboard as plain text and then confirms it with a
 * short toast, usable wherever a no-argument callback is expected.
 */
package com.miderio.ucshield.ui.components

/**
 * Copies the user ID to the clipboard and shows a toast.
 */
internal class CopyUserIdAction(private val context: android.content.Context, private val user: com.miderio.ucshield.data.AdminUserCard): () -> Unit {
    override fun invoke() {
        // The cast assumes the clipboard service exists for this context.
        val clip = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        clip.setPrimaryClip(
            android.content.ClipData.newPlainText("ID", "${user.userId}")
        )
        android.widget.Toast.makeText(
            context,
            "ID ${user.userId} скопирован",
            android.widget.Toast.LENGTH_SHORT
        ).show()
    }
}
