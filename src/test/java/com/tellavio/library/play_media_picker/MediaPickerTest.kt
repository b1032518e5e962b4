/*
 * Drives the gallery picker, the camera screen and the camera-or-gallery dialog under Robolectric
 * with native graphics, so real bitmaps are decoded, transformed and written. Images enter as a
 * 400x200 four-colour picture through faked activity results or an existing file path. The tests
 * then press on-screen controls and wait for the picker to finish by itself. Afterwards they read
 * back both the result intent and the saved file under the external files directory. Permission
 * flows are exercised by granting or denying on the application shadow and replaying the
 * platform's answers.
 */
package com.tellavio.library.play_media_picker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.tellavio.library.play_media_picker.activity.CameraActivity
import com.tellavio.library.play_media_picker.activity.GalleryPickerActivity
import com.tellavio.library.play_media_picker.dialog.CameraGalleryPickerDialog
import com.tellavio.library.play_media_picker.helper.MediaResultHelper
import com.tellavio.socialfake.tikjoke.managers.PermissionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Native graphics gives Bitmap real pixel data, which the colour checks on decoded and saved
 * images depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class MediaPickerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is passed as ROOT_DIR, and saved files are looked up beneath it inside
     * getExternalFilesDir.
     */
    private val root = ".TikJokeFree"

    /**
     * READ_MEDIA_IMAGES is granted by default so the picker proceeds without asking. The
     * permission tests deny it themselves.
     */
    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)

    /** 400x200: top-left red, top-right blue, bottom-left green, bottom-right yellow. */
    private fun quadrants(): Bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply {
        // The boundaries at x=200 and y=100 split the picture into four equal 200x100 blocks, so
        // each quadrant can be found after rotating or flipping.
        for (y in 0 until 200) for (x in 0 until 400)
            setPixel(x, y, if (y < 100) (if (x < 200) Color.RED else Color.BLUE) else (if (x < 200) Color.GREEN else Color.YELLOW))
    }

    /**
     * Written as PNG at quality 100 into the cache directory, so the colours reach the picker
     * without compression loss.
     */
    private fun imageFile(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { quadrants().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * These extras are shared by the picker tests: request code 7, a square 1024x1024 target, and
     * output as Profile/bots/pic.jpg under the root.
     */
    private fun pickerIntent(intentType: Int) = Intent(app, GalleryPickerActivity::class.java)
        .putExtra("REQUEST_CODE", 7).putExtra("ROOT_DIR", root).putExtra("IMAGE_TYPE", "Profile")
        .putExtra("SUB_DIR", "bots").putExtra("IMAGE_NAME", "pic.jpg").putExtra("IS_SQUARE_IMAGE", true)
        .putExtra("IMAGE_WIDTH", 1024).putExtra("IMAGE_HEIGHT", 1024).putExtra(GalleryPickerActivity.INTENT_TYPE, intentType)

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, and drains the main looper on
     * each pass so that work posted back to the main thread gets to run. If the condition never
     * holds, it throws.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Decodes the file at ROOT_DIR/IMAGE_TYPE/SUB_DIR/IMAGE_NAME, which is where the picker is
     * expected to write.
     */
    private fun saved() = BitmapFactory.decodeFile(File(app.getExternalFilesDir(null), "$root/Profile/bots/pic.jpg").path)

    /**
     * Compares the red, green and blue bytes (shifts 16, 8 and 0) within 40 each and ignores
     * alpha, so JPEG noise still matches.
     */
    private fun assertColor(expected: Int, actual: Int) = assertTrue(
        "expected ${Integer.toHexString(expected)}, got ${Integer.toHexString(actual)}",
        listOf(16, 8, 0).all { Math.abs((expected shr it and 255) - (actual shr it and 255)) < 40 })

    /**
     * The result must echo the request code, the sub-directory and the image name from the
     * starting intent.
     */
    private fun assertSaved(activity: Activity): Intent {
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val data = shadowOf(activity).resultIntent
        assertEquals(7, data.getIntExtra("REQUEST_CODE", 0))
        assertEquals("bots", data.getStringExtra("SUB_DIR"))
        assertEquals("pic.jpg", MediaResultHelper(data).imageName)
        return data
    }

    @Test
    fun galleryPickRotatedFlippedSquareCropIsSaved() {
        // After setup() the picker has already started an ACTION_GET_CONTENT request, which the
        // next line fetches.
        val picker = Robolectric.buildActivity(GalleryPickerActivity::class.java, pickerIntent(GalleryPickerActivity.MEDIA_INTENT)).setup().get()
        val launched = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, launched.intent.action)
        // Answers that request with a file URI to the quadrant PNG, as a gallery app would.
        shadowOf(picker).receiveResult(launched.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(imageFile("pick.png"))))
        click(picker, R.id.ibRotateRight)
        click(picker, R.id.ibFlip)
        click(picker, R.id.tvSave)
        // After the clockwise turn the image is 200x400, and the centred square then makes the
        // reported width 200.
        assertEquals(200, assertSaved(picker).getIntExtra("IMAGE_WIDTH", 0))
        // turned clockwise, mirrored, then the centred square: red, green over blue, yellow
        val image = saved()
        // Turning clockwise gives green|red over yellow|blue, and mirroring gives red|green over
        // blue|yellow. The square covers rows 100 to 300, so each of its quarters holds a single
        // colour.
        assertEquals(200, image.height)
        assertColor(Color.RED, image.getPixel(50, 50))
        assertColor(Color.GREEN, image.getPixel(150, 50))
        assertColor(Color.BLUE, image.getPixel(50, 150))
        assertColor(Color.YELLOW, image.getPixel(150, 150))
    }

    @Test
    fun cropOnlySavesTheFullImageWithItsFlip() {
        // In CROP_ONLY mode the picker loads the given IMAGE_PATH directly instead of launching a
        // gallery request.
        val picker = Robolectric.buildActivity(GalleryPickerActivity::class.java,
            pickerIntent(GalleryPickerActivity.CROP_ONLY).putExtra("IMAGE_PATH", imageFile("existing.png").path)).setup().get()
        click(picker, R.id.ibFlip)
        click(picker, R.id.tvSaveFullImage)
        // Saving the full image keeps the whole 400-pixel width instead of cropping it to a
        // square.
        assertEquals(400, assertSaved(picker).getIntExtra("IMAGE_WIDTH", 0))
        val image = saved()
        // Mirroring swaps left and right, so blue now sits at the top left and red at the top
        // right.
        assertColor(Color.BLUE, image.getPixel(50, 50))
        assertColor(Color.RED, image.getPixel(350, 50))
    }

    @Test
    fun cancelledPickAndSaveBeforeAnImageLoadedReturnCanceled() {
        val cancelled = Robolectric.buildActivity(GalleryPickerActivity::class.java, pickerIntent(GalleryPickerActivity.GALLERY)).setup().get()
        // A cancelled gallery result finishes the picker at once with RESULT_CANCELED, so no
        // polling is needed.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(cancelled.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)

        val early = Robolectric.buildActivity(GalleryPickerActivity::class.java, pickerIntent(GalleryPickerActivity.MEDIA_INTENT)).setup().get()
        // Saving before any image has loaded still ends cancelled. Here the test polls for the
        // finish.
        click(early, R.id.tvSave)
        waitUntil { early.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(early).resultCode)
    }

    @Test
    fun cameraAsksForPermissionsAndHandsThePictureToTheCropper() {
        val intent = Intent(app, CameraActivity::class.java).putExtra("REQUEST_CODE", 7).putExtra("ROOT_DIR", root)
            .putExtra("IMAGE_TYPE", "Profile").putExtra("SUB_DIR", "bots").putExtra("IMAGE_NAME", "pic.jpg")
        val camera = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        // On start the camera screen requests CAMERA and RECORD_AUDIO together, in that order.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            shadowOf(camera).lastRequestedPermission.requestedPermissions.toList())

        // the camera device is missing here: hand in the picture it would have taken
        val stub = PictureResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // JPEG bytes of the quadrant picture are put into a PictureResult built through its
        // non-public constructors.
        stub.data = ByteArrayOutputStream().also { quadrants().compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val picture = PictureResult::class.java.getDeclaredConstructor(PictureResult.Stub::class.java).apply { isAccessible = true }.newInstance(stub)
        // The picture is delivered through the activity's cameraListener field, as the camera
        // library's callback would be.
        val listener = CameraActivity::class.java.getDeclaredField("cameraListener").apply { isAccessible = true }.get(camera) as CameraListener
        listener.onPictureTaken(picture)
        // The test waits for ivFlash to become visible before pressing capture.
        waitUntil { camera.findViewById<ImageView>(R.id.ivFlash).visibility == View.VISIBLE }

        click(camera, R.id.ivCapture)
        // Capture starts the picker in CROP_ONLY mode on the image saved at
        // ROOT_DIR/Temp/captured.jpg.
        val crop = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(GalleryPickerActivity.CROP_ONLY, crop.getIntExtra(GalleryPickerActivity.INTENT_TYPE, 0))
        assertEquals(File(app.getExternalFilesDir(null), "$root/Temp/captured.jpg").path, crop.getStringExtra("IMAGE_PATH"))
        // The crop intent runs in a real picker activity, and its result is handed back to the
        // camera screen. The camera screen must then finish with RESULT_OK and the same image
        // name.
        val picker = Robolectric.buildActivity(GalleryPickerActivity::class.java, crop).setup().get()
        click(picker, R.id.tvSave)
        val data = assertSaved(picker)
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, data)
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertEquals("pic.jpg", MediaResultHelper(shadowOf(camera).resultIntent).imageName)
    }

    @Test
    fun dialogReportsThePickedOptionAndCloses() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picked = mutableListOf<Pair<Int, CameraGalleryPickerDialog.PickerOption>>()
        // The alert id 5 must come back with the chosen option.
        val dialog = CameraGalleryPickerDialog.newInstance(5, object : CameraGalleryPickerDialog.OnPickListener {
            override fun onOptionPicked(alertId: Int, pickerOption: CameraGalleryPickerDialog.PickerOption) {
                picked += alertId to pickerOption
            }
        })
        dialog.show(host.supportFragmentManager, "picker")
        shadowOf(Looper.getMainLooper()).idle()
        // Clicking the camera container must report OPTION_CAMERA and remove the dialog from the
        // fragment manager.
        dialog.requireView().findViewById<View>(R.id.clCameraContainer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(5 to CameraGalleryPickerDialog.PickerOption.OPTION_CAMERA), picked)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun readPermissionIsAskedForAndARefusalCancelsThePicker() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // PermissionManager follows the current grant: it reports false after the denial here and
        // true after the grant at the end.
        assertFalse(PermissionManager.getInstance().isReadExternalStorageAllowed(app))
        val picker = Robolectric.buildActivity(GalleryPickerActivity::class.java, pickerIntent(GalleryPickerActivity.MEDIA_INTENT)).setup().get()
        val request = shadowOf(picker).lastRequestedPermission
        // The read request uses request code 100, and the simulated denial is delivered under that
        // same code.
        assertEquals(100, request.requestCode)
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        // The refusal is delivered straight to the activity's callback, and it finishes the picker
        // with RESULT_CANCELED.
        picker.onRequestPermissionsResult(100, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        assertTrue(PermissionManager.getInstance().isReadExternalStorageAllowed(app))
    }

    /** Answers the pending permission request as the system does, so that a next request can follow. */
    private fun answer(activity: Activity, permission: String) {
        shadowOf(app).grantPermissions(permission)
        // The reply carries the permission names and results in the extras used by the platform's
        // permission request, which lets the activity move on to its next request.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_GRANTED)))
    }

    @Test
    fun cameraIsAskedForAfterStorageAndACancelledCaptureClosesThePicker() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        // Registers a handler for ACTION_IMAGE_CAPTURE so the picker finds a camera app to launch.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Capture" } })
        val picker = Robolectric.buildActivity(GalleryPickerActivity::class.java, pickerIntent(GalleryPickerActivity.CAMERA)).setup().get()
        answer(picker, Manifest.permission.READ_MEDIA_IMAGES)
        // Storage is requested first, and CAMERA is requested only after storage has been granted.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(picker).lastRequestedPermission.requestedPermissions.toList())
        answer(picker, Manifest.permission.CAMERA)

        val capture = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // After both grants the capture intent is started, and the picker stays open waiting for
        // the photo.
        assertFalse(picker.isFinishing)
        // Cancelling the capture closes the picker with RESULT_CANCELED.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_CANCELED, null)
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
    }
}
