/*
 * Tests the photo flow on the own profile. Native graphics and the DeviceGallery shadow make
 * picked images decode with their real size and colours. galleryPhoto puts PNG bytes behind a
 * content Uri, and pickPhoto answers the app's GET_CONTENT request with that Uri. The tests then
 * wait for the upload, read the server's records, and drive the full-screen pager and the editor's
 * photo strip. UserInfoHolder.INSTANCE.mainPhotoGuid is the shared state the tests watch to know
 * when an upload or a delete has reached the app.
 */
package com.renvodor.userProfile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.media.ViewIds
import com.renvodor.AppTest
import com.renvodor.allViews
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.bitmapOf
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity
import com.renvodor.userProfile.activities.FullScreenPhotosHolderActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.net.URL

/** True once the data binding of this list item has run (its clicks are wired then). */
fun View.bound(): Boolean = DataBindingUtil.getBinding<ViewDataBinding>(this)?.hasPendingBindings() == false

/** A photo of [width] x [height] in the device's gallery, as the picker hands it back. */
fun AppTest.galleryPhoto(name: String, width: Int, height: Int, color: Int = Color.RED): Uri {
    // A solid fill gives every pixel the same colour, so two photos can be told apart by colour.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    // PNG is lossless and ignores the quality value, so decoding gives back exactly this size and
    // colour.
    val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    val uri = Uri.parse("content://media/external/images/media/$name")
    // Each open of the Uri gets a fresh stream over the same bytes, so the app can read it more
    // than once.
    shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
    return uri
}

/** Taps "add photo" on the own profile and picks [photo] in the gallery. */
fun pickPhoto(main: MainFragmentHolderActivity, photo: Uri) {
    main.profileButton(1).performClick()
    // Takes the intent that the click started for a result and checks that it asks for content of
    // any image type.
    val pick = shadowOf(main).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
    assertEquals("image/*", pick.intent.type)
    // Delivers RESULT_OK with the photo's Uri as data back to the main activity, as a gallery app
    // would.
    shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
}

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceGallery::class])
class PhotosTest : AppTest() {

    /**
     * The avatar is the first ImageView in the own profile's view tree.
     */
    private fun avatar(main: MainFragmentHolderActivity): Bitmap? =
        bitmapOf(main.ownProfile().requireView().allViews().filterIsInstance<ImageView>().first())

    @Test
    fun aPickedPhotoBecomesMainAndCanBeDeleted() {
        val main = signIn("Ida")
        val me = UserInfoHolder.INSTANCE.guid
        pickPhoto(main, galleryPhoto("j12", 200, 120))

        waitFor("the uploaded photo shown") { avatar(main)?.width == 120 }
        val (_, photos) = api("GET", "users/$me/photos")
        // The first Guid in the photo list is taken; after a single pick there is only one photo.
        val photoGuid = photos.substringAfter("\"Guid\":\"").substringBefore('"')
        assertTrue(api("GET", "users/$me").second.contains(""""MainPhotoGuid":"$photoGuid""""))
        assertEquals(photoGuid, UserInfoHolder.INSTANCE.mainPhotoGuid)
        // The top-left pixel is transparent although the picked photo is solid red, so the avatar
        // is not shown as the raw bitmap.
        assertEquals(Color.TRANSPARENT, avatar(main)!!.getPixel(0, 0))

        main.ownProfile().requireView().allViews().filterIsInstance<ImageView>().first().performClick()
        val pager = opened(FullScreenPhotosHolderActivity::class.java)
        val pages = pager.findViewById<RecyclerView>(ViewIds.recyclerViewFullScreenPhotos)
        // bound() waits for the page's binding, so its buttons have their click listeners.
        waitFor("the page") { pages.childCount == 1 && pages.getChildAt(0).bound() }
        // The only photo is already main, so its page offers no Make main.
        assertNull(pages.getChildAt(0).textView("Make main"))
        pages.getChildAt(0).textView("Delete")!!.performClick()
        // Confirms the delete in the alert dialog the tap opened.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Deleting the main photo also clears mainPhotoGuid in UserInfoHolder.
        waitFor("the photo deleted") { pages.adapter!!.itemCount == 0 && UserInfoHolder.INSTANCE.mainPhotoGuid == null }
        assertEquals(404, api("GET", "photos/$photoGuid").first)
    }

    @Test
    fun aLargePhotoIsScaledDownBeforeUpload() {
        val main = signIn("Jon")
        pickPhoto(main, galleryPhoto("j12-large", 3000, 2000))
        waitFor("the upload") { UserInfoHolder.INSTANCE.mainPhotoGuid != null }
        // Downloads the stored file from the server's files endpoint to see what the app actually
        // sent.
        val sent = URL("$serverUrl/files/${UserInfoHolder.INSTANCE.mainPhotoGuid}").readBytes()
        val bitmap = BitmapFactory.decodeByteArray(sent, 0, sent.size)
        // 3000 x 2000 halves to 1500 x 1000, keeping the 3:2 ratio.
        assertEquals(1500 to 1000, bitmap.width to bitmap.height)
    }

    @Test
    fun aPhotoFromTheEditorsStripCanBeMadeMain() {
        val main = signIn("Kai")
        pickPhoto(main, galleryPhoto("j12-first", 100, 100, Color.BLUE))
        // Each upload is awaited before the next pick; a change of mainPhotoGuid shows that the
        // second photo has become main.
        waitFor("the first upload") { UserInfoHolder.INSTANCE.mainPhotoGuid != null }
        val first = UserInfoHolder.INSTANCE.mainPhotoGuid!!
        pickPhoto(main, galleryPhoto("j12-second", 100, 100, Color.GREEN))
        waitFor("the second upload") { UserInfoHolder.INSTANCE.mainPhotoGuid != first }

        val strip = openEditor(main).findViewById<RecyclerView>(ViewIds.recyclerViewUserPhotos)
        // The item at index 1 must be bound before a click on it does anything.
        waitFor("the photo strip") { strip.childCount == 2 && strip.getChildAt(1).bound() }
        strip.getChildAt(1).performClick()
        // This started activity is built and set up here, and its first page being position 1
        // shows that the tapped strip index is passed on.
        val second = Robolectric.buildActivity(FullScreenPhotosHolderActivity::class.java,
            startedActivity(FullScreenPhotosHolderActivity::class.java)).setup()
        val secondPages = second.get().findViewById<RecyclerView>(ViewIds.recyclerViewFullScreenPhotos)
        waitFor("the second page") { secondPages.childCount > 0 }
        assertEquals(1, secondPages.getChildAdapterPosition(secondPages.getChildAt(0)))
        second.pause().stop().destroy()
        // After destroy the activity must no longer be registered on the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(second.get()))

        strip.getChildAt(0).performClick()
        val pages = opened(FullScreenPhotosHolderActivity::class.java).findViewById<RecyclerView>(ViewIds.recyclerViewFullScreenPhotos)
        waitFor("the first page") { pages.childCount > 0 && pages.getChildAt(0).bound() }
        // Opened from index 0, the pager still holds both photos.
        assertEquals(2, pages.adapter!!.itemCount)
        pages.getChildAt(0).textView("Make main")!!.performClick()

        val me = UserInfoHolder.INSTANCE.guid
        // Make main on the first photo must set it back as MainPhotoGuid on the server.
        waitFor("the first photo main again") { api("GET", "users/$me").second.contains(""""MainPhotoGuid":"$first"""") }
    }
}
