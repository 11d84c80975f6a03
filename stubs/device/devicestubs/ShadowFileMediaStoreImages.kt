// Stands in for the device's MediaStore.Images.Media.getBitmap: decodes the image behind the Uri
// (replaces Robolectric's ShadowMediaStore.ShadowImages.ShadowMedia, which answers a blank 100x100
// bitmap whatever the Uri holds).
package devicestubs

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileNotFoundException

@Implements(MediaStore.Images.Media::class)
class ShadowFileMediaStoreImages {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(cr: ContentResolver, url: Uri): Bitmap? =
            (cr.openInputStream(url) ?: throw FileNotFoundException("$url")).use { BitmapFactory.decodeStream(it) }
    }
}
