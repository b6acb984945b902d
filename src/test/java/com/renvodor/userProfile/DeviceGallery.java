/*
 * Replaces MediaStore.Images.Media.getBitmap so that a gallery image is decoded from the bytes
 * behind its content Uri, with its real size and pixels; PhotosTest installs it through
 * @Config(shadows).
 */
package com.renvodor.userProfile;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device decodes a gallery image as Android does; Robolectric's own shadow gives a blank 100 x 100. */
@Implements(MediaStore.Images.Media.class)
public class DeviceGallery {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // try-with-resources closes the stream even if decoding throws.
        try (InputStream input = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
