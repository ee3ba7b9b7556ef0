/*
 * Draws a lazy-list row that previews the attached image, with a label and a button that removes
 * it. The row reads selectedImageUri while composing, so changes elsewhere update the thumbnail,
 * and the button clears it through ClearImageAction.
 */
package com.miderio.ucshield.ui.components

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miderio.ucshield.ui.theme.AppTheme

@Composable
internal fun LazyItemScope.ImageAttachmentRow(
    selectedImageUri: MutableState<Uri?>,
) {
    // The first padding sits outside the clip and background, leaving a 6 dp gap above the box;
    // the second adds 6 dp inside the surface colour.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .clip(shape = RoundedCornerShape(size = 10.dp))
            .background(color = AppTheme.colors.surface)
            .padding(all = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shows a 40 dp square thumbnail of the selected Uri, cropped to fill and rounded at 6 dp.
        AsyncImage(
            model = selectedImageUri.value,
            contentDescription = "Фото ответа",
            modifier = Modifier.size(size = 40.dp).clip(shape = RoundedCornerShape(size = 6.dp)),
            contentScale = ContentScale.Crop,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Изображение прикреплено",
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.textPrimary,
            fontSize = 11.sp,
        )
        // remember has no keys, so the action is built once and keeps the state object passed at
        // first composition.
        TextButton(onClick = remember { ClearImageAction(selectedImageUri = selectedImageUri) }, content = ComposableSingletonsAdminPanelSheetKt.removeImageLabel)
    }
}
