/*
 * Drives post creation end to end under Robolectric. CreateContentActivity opens
 * CreateReelsActivity, and its chooser and picker dialogs, gallery results and user selection fill
 * in a post that DBHelper stores. A started activity's result is faked by writing the file the
 * screen expects and sending back the intent extra it reads. Database writes finish off the main
 * thread, so checks poll with idleUntil. Further tests cover the recorder screen, ImageHelper
 * saves, and editing and deleting a post.
 */
package com.tellavio.socialfake.tikjoke.reels

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.VideoResult
import com.tellavio.library.play_media_picker.activity.GalleryPickerActivity
import com.tellavio.socialfake.tikjoke.CreateContentActivity
import com.tellavio.socialfake.tikjoke.CreateReelsActivity
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.UserListActivity
import com.tellavio.socialfake.tikjoke.VideoEditorActivity
import com.tellavio.socialfake.tikjoke.model.MediaData.ImageType
import com.tellavio.socialfake.tikjoke.resetDatabase
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Date

/** Create content → post, editing and deleting a post, and the recorder. */
@RunWith(RobolectricTestRunner::class)
class CreatePostTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Each test begins and ends with an empty database, so counts such as stored().size == 1
        // hold only this test's rows.
        resetDatabase()
        // With the image permission already granted, choosing the gallery or camera in the picker
        // dialog launches the picker at once instead of asking first.
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The album cover spins for ever: frames run only as the clock moves (see idle).
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() = resetDatabase()

    private fun addUser(user: UserEntity): UserEntity {
        // The insert sets userId on the passed entity off the main thread, so the helper polls
        // until it is no longer 0 and returns the same object.
        DBHelper.User.addUser(ctx, user, null)
        assertTrue(idleUntil { user.userId != 0L })
        return user
    }

    /**
     * The content is a single "x"; only the file's existence in the media folder for that type
     * matters to the code under test.
     */
    private fun file(type: ImageType, name: String) = File(ImageHelper.getMediaDir(ctx, type), name).apply { writeText("x") }

    /**
     * Moves the paused main-looper clock on by 20 ms, running every task and frame that falls due
     * in that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Up to 500 rounds of 20 ms looper time plus 10 ms real sleep, about 5 s of wall time. The
     * sleep lets background database threads finish, and done() is checked once more after the
     * last round.
     */
    private fun idleUntil(done: () -> Boolean): Boolean {
        repeat(500) { if (done()) return true; idle(); Thread.sleep(10) }
        return done()
    }

    /**
     * The cast fails the test if no fragment carries that tag.
     */
    private fun FragmentActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment

    /**
     * The first idle lets a just-shown dialog create its view so requireView succeeds; the second
     * runs whatever the click posted.
     */
    private fun FragmentActivity.press(tag: String, option: Int) {
        idle()
        dialog(tag).requireView().findViewById<View>(option).performClick()
        idle()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The picker returns the name of the image it stored in the folder it was given. */
    private fun pickImage(screen: FragmentActivity, source: Int, type: ImageType, name: String) {
        screen.press("CameraGalleryPickerDialog", source)
        // nextStartedActivity removes the intent from the queue, so each call sees only activities
        // started since the previous one.
        val picker = shadowOf(screen).nextStartedActivity
        assertEquals(GalleryPickerActivity::class.java.name, picker.component?.className)
        // The screen passes the media type's type string as IMAGE_TYPE, which is how the picker
        // knows which folder to store into.
        assertEquals(type.type, picker.getStringExtra("IMAGE_TYPE"))
        // The file is created before the result arrives, so the screen finds the named image in
        // the folder for that type.
        file(type, name)
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("IMAGE_NAME", name))
        idle()
    }

    /**
     * Observing makes the LiveData active so its query runs; the helper then waits for the first
     * value and returns the joined rows.
     */
    private fun stored() = DBHelper.Reels.getReelsLive(ctx).run { observeForever { }; idleUntil { value != null }; value!! }

    /**
     * Keeps only rows that carry a reel entity, dropping any whose reelsEntity is null.
     */
    private fun reels() = stored().mapNotNull { it.reelsEntity }

    private fun createScreen(): CreateReelsActivity {
        val content = Robolectric.buildActivity(CreateContentActivity::class.java).setup().get()
        val list = content.findViewById<RecyclerView>(R.id.rvCreate)
        // A RecyclerView that has never been laid out has no child views, so it is measured and
        // laid out before the first tile is clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performClick()
        val intent = shadowOf(content).nextStartedActivity
        // The intent the tile started is used to build the real CreateReelsActivity, as the app
        // would launch it.
        return Robolectric.buildActivity(CreateReelsActivity::class.java, intent).setup().get()
    }

    /** UserListActivity in select mode hands the tapped user back. */
    private fun pickOwner(create: CreateReelsActivity, owner: UserEntity) {
        create.findViewById<View>(R.id.tvSelectUser).performClick()
        val request = shadowOf(create).nextStartedActivity
        val list = Robolectric.buildActivity(UserListActivity::class.java, request).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rvUsers)
        // The user rows load asynchronously, so layout is redone inside the poll until more than
        // one child exists.
        assertTrue(idleUntil { rows.measure(0, 0); rows.layout(0, 0, 1000, 2000); rows.childCount > 1 })
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it.tag as? UserEntity)?.userId == owner.userId }.performClick()
        // The list activity's own result code and intent are handed back to the create screen as
        // the answer to its request.
        shadowOf(create).receiveResult(request, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        idle()
    }

    @Test
    fun imagePostIsCreatedWithPickedImageCoverOwnerAndCountsAndMissingPartsAreRefused() {
        val ann = addUser(UserEntity(userName = "ann", firstName = "Ann"))
        val create = createScreen()
        // Posting with nothing chosen is refused with the select_a_video toast.
        create.findViewById<View>(R.id.tvPost).performClick()
        assertEquals(create.getString(R.string.select_a_video), ShadowToast.getTextOfLatestToast())

        create.findViewById<View>(R.id.ivCover).performClick()
        create.press("ReelTypeChooserDialogFragment", R.id.clImagePostContainer)
        // The post image goes to the REEL_VIDEO folder even for an image post; only the album
        // cover below uses ALBUM.
        pickImage(create, R.id.clGalleryContainer, ImageType.REEL_VIDEO, "pic.jpg")
        create.findViewById<View>(R.id.clAlbumPhoto).performClick()
        pickImage(create, R.id.clCameraContainer, ImageType.ALBUM, "cover.jpg")
        create.type(R.id.etDescription, "my day")
        create.type(R.id.etAlbumTitle, "tune")
        // Typed as text, the counts are stored as longs: "2500" becomes 2500L, and "0" shares is
        // kept as 0L rather than dropped.
        create.type(R.id.etLikes, "2500")
        create.type(R.id.etComments, "7")
        create.type(R.id.etShare, "0")
        create.findViewById<View>(R.id.tvPost).performClick()
        // With media present but no owner, posting is refused with the select_user toast and the
        // screen stays open.
        assertEquals(create.getString(R.string.select_user), ShadowToast.getTextOfLatestToast())
        assertFalse(create.isFinishing)

        pickOwner(create, ann)
        // The owner button shows the chosen user's first name, while the stored row below shows
        // the user name "ann" as userDisplayName.
        assertEquals("Ann", create.findViewById<TextView>(R.id.tvSelectUser).text.toString())
        create.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(create.isFinishing)
        assertTrue(idleUntil { stored().size == 1 })
        val reel = stored().single()
        assertEquals("ann", reel.userDisplayName)
        with(reel.reelsEntity!!) {
            // The list pairs each expected value with the entity field in the same position.
            assertEquals(listOf<Any?>(ReelsEntity.ReelType.IMAGE, "pic.jpg", "cover.jpg", "my day", "tune", 2500L, 7L, 0L),
                listOf(reelType, reelUrl, musicCoverImageLink, reelDescription, musicCoverTitle, likesCount, commentsCount, shareCount))
        }
    }

    @Test
    fun videoPostIsRecordedOrPickedAfterTheCameraPermissionAndGetsAThumbnail() {
        val create = createScreen()
        create.findViewById<View>(R.id.ivCover).performClick()
        create.press("ReelTypeChooserDialogFragment", R.id.clVideoPostContainer)
        create.press("CameraGalleryPickerDialog", R.id.clCameraContainer)
        // Without the camera permission the screen asks only for CAMERA and does not start the
        // recorder.
        assertEquals("no recorder without the camera", Manifest.permission.CAMERA, shadowOf(create).lastRequestedPermission.requestedPermissions.single())
        assertNotEquals(VideoEditorActivity::class.java.name, shadowOf(create).nextStartedActivity?.component?.className)

        // After the grant, the same three taps now reach the recorder.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
        create.findViewById<View>(R.id.ivCover).performClick()
        create.press("ReelTypeChooserDialogFragment", R.id.clVideoPostContainer)
        create.press("CameraGalleryPickerDialog", R.id.clCameraContainer)
        val request = shadowOf(create).nextStartedActivity
        assertEquals(VideoEditorActivity::class.java.name, request.component?.className)
        val path = File(ImageHelper.getMediaDir(ctx, ImageType.REEL_VIDEO), "clip.mp4").apply { writeText("x") }.path
        // A 100x100 clip of 1 s: its frames, as the media framework would read them.
        mapOf(METADATA_KEY_VIDEO_WIDTH to "100", METADATA_KEY_VIDEO_HEIGHT to "100", METADATA_KEY_DURATION to "1000")
            .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(path, key, value) }
        // Frames at -1 (the time the no-argument getFrameAtTime uses), 0, and 500 000 µs, halfway
        // through the 1 000 ms clip, so a thumbnail taken at any of these times finds a bitmap.
        listOf(-1L, 0L, 500_000L).forEach { ShadowMediaMetadataRetriever.addFrame(path, it, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) }
        shadowOf(create).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("VIDEO_PATH", path))
        val thumbs = ImageHelper.getMediaDir(ctx, ImageType.VIDEO_THUMB)!!
        // The thumbnail is written in the background, so the test polls until the thumbnail folder
        // holds a file.
        assertTrue("thumbnail made", idleUntil { thumbs.list()!!.isNotEmpty() })
        pickOwner(create, addUser(UserEntity(userName = "bob")))
        create.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(idleUntil { stored().size == 1 })
        with(stored().single().reelsEntity!!) {
            assertEquals(ReelsEntity.ReelType.VIDEO, reelType)
            assertEquals(path, reelUrl)
            // reelThumbUrl holds the thumbnail's bare file name, since list() returns names, not
            // paths, while reelUrl keeps the full video path.
            assertEquals(thumbs.list()!!.single(), reelThumbUrl)
        }
    }

    @Test
    fun recorderRecordsUpTo30sIntoTheVideoFolderReturnsThePathOnCheckAndDeletesItOnDiscard() {
        val videos = ImageHelper.getMediaDir(ctx, ImageType.REEL_VIDEO)!!
        // A snapshot of the folder before the screen opens, used below to find the one file the
        // recorder creates.
        val before = videos.listFiles()!!.toSet()
        val recorder = Robolectric.buildActivity(VideoEditorActivity::class.java).setup().get()
        val camera = recorder.findViewById<CameraView>(R.id.cameraView)
        // The recording limit is 30 000 ms.
        assertEquals(30_000, camera.videoMaxDuration)
        // Opening the recorder already creates exactly one new file in the video folder, the
        // target of the clip.
        val clip = (videos.listFiles()!!.toSet() - before).single()
        // The first tap on the record button starts recording.
        recorder.findViewById<View>(R.id.ivRecord).performClick()

        // The camera reports a finished clip (this machine has no camera to record one).
        fun recorded() {
            // Builds a VideoResult.Stub through its non-public constructor and passes it to
            // CameraView's internal callbacks, as the camera would when a clip ends.
            val stub = VideoResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            val callbacks = CameraView::class.java.getDeclaredField("mCameraCallbacks").apply { isAccessible = true }.get(camera)
            callbacks.javaClass.getMethod("dispatchOnVideoTaken", VideoResult.Stub::class.java).apply { isAccessible = true }.invoke(callbacks, stub)
            idle()
        }
        recorded()
        // Once a clip is taken, the flash button is shown and acts as discard.
        assertEquals(View.VISIBLE, recorder.findViewById<View>(R.id.ivFlash).visibility)
        recorder.findViewById<View>(R.id.ivFlash).performClick()
        // Discarding deletes the target file.
        assertFalse("discard deletes the clip", clip.exists())

        // The file is written again because the discard deleted it, and the path returned on
        // confirm is this same file.
        clip.writeText("video")
        recorded()
        // After a take, the record button confirms: the screen finishes with RESULT_OK and the
        // clip path as VIDEO_PATH.
        recorder.findViewById<View>(R.id.ivRecord).performClick()
        assertTrue(recorder.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).resultCode)
        assertEquals(clip.path, shadowOf(recorder).resultIntent.getStringExtra("VIDEO_PATH"))
    }

    @Test
    fun imageSavesLandInTheAppFolderAndTellTheirListenerTheName() {
        // As at the app's start: no earlier call has handed ImageHelper a context.
        ImageHelper::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(null, null)
        val heard = mutableListOf<String?>()
        val listener = object : ImageHelper.SaveImageAsync.SaveImageListener {
            override fun onImageSaved(name: String?) { heard += name }
        }
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // The task is run and waited on with get(), so its file is written before the checks
        // below.
        ImageHelper.SaveImageAsync(ctx, bitmap, "task.jpg", null, ImageType.VIDEO_THUMB, 50, listener).execute().get()
        // The direct call returns the name it was given.
        assertEquals("call.jpg", ImageHelper.saveImageAsync(ctx, bitmap, null, "call.jpg", ImageType.VIDEO_THUMB, listener))
        idle()
        // Both names reach the listener only once the main looper idles, the direct call's first
        // and then the task's.
        assertEquals(listOf("call.jpg", "task.jpg"), heard)
        assertTrue(File(ImageHelper.getMediaDir(ctx, ImageType.VIDEO_THUMB), "task.jpg").exists())
    }

    @Test
    fun editedPostKeepsItsOwnCoverUpdatesAndDeletingRemovesItAndItsFiles() {
        // The owner's default album picture must outlive every edit and delete below, as the last
        // check confirms.
        val ann = addUser(UserEntity(userName = "ann", firstName = "Ann", defaultAlbumPic = "default.jpg"))
        file(ImageType.ALBUM, "default.jpg")
        val cover = file(ImageType.ALBUM, "own.jpg")
        val thumb = file(ImageType.VIDEO_THUMB, "thumb.jpg")
        val video = file(ImageType.REEL_VIDEO, "clip.mp4")
        val image = file(ImageType.REEL_VIDEO, "pic.jpg")
        // The video reel has its own cover and a thumbnail stored by bare name, while its video is
        // stored by full path.
        DBHelper.Reels.addReel(ctx, ReelsEntity(refUserId = ann.userId, reelUrl = video.path, reelThumbUrl = "thumb.jpg",
            musicCoverImageLink = "own.jpg", reelDescription = "old", likesCount = 5, date = Date(1)))
        // Dated later than the video reel, the image reel comes first in reels(), which is what
        // the destructuring at the next step relies on.
        DBHelper.Reels.addReel(ctx, ReelsEntity(refUserId = ann.userId, reelType = ReelsEntity.ReelType.IMAGE, reelUrl = "pic.jpg", date = Date(2)))
        assertTrue(idleUntil { stored().size == 2 })
        // Opens the edit screen the way the app does and waits until the owner's name has loaded
        // into it.
        fun edit(reel: ReelsEntity): CreateReelsActivity {
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            ActivityUtils.launchCreateReelsActivity(host, reel)
            return Robolectric.buildActivity(CreateReelsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
                .also { screen -> assertTrue(idleUntil { screen.findViewById<TextView>(R.id.tvSelectUser).text.toString() == "Ann" }) }
        }
        val (imageReel, videoReel) = reels()

        val screen = edit(videoReel)
        assertTrue(idleUntil { screen.findViewById<EditText>(R.id.etDescription).text.toString() == "old" })
        assertEquals("5", screen.findViewById<EditText>(R.id.etLikes).text.toString())
        // In edit mode the post button reads update.
        assertEquals(screen.getString(R.string.update), screen.findViewById<TextView>(R.id.tvPost).text.toString())
        screen.type(R.id.etDescription, "new")
        screen.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(idleUntil { reels().any { it.reelDescription == "new" } })
        // Editing only the description keeps the reel's own cover and does not fall back to the
        // owner's default.
        assertEquals("own.jpg", reels().single { it.reelId == videoReel.reelId }.musicCoverImageLink)

        val again = edit(videoReel)
        assertTrue(idleUntil { again.findViewById<EditText>(R.id.etDescription).text.toString() == "new" })
        again.findViewById<View>(R.id.clAlbumPhoto).performClick()
        pickImage(again, R.id.clGalleryContainer, ImageType.ALBUM, "new.jpg")
        again.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(idleUntil { reels().any { it.musicCoverImageLink == "new.jpg" } })
        // Picking a new cover stores its name and deletes the cover it replaced.
        assertFalse("the replaced cover is removed", cover.exists())

        // Each reel is deleted from its own edit screen: the video reel must take its thumbnail
        // and video with it, the image reel its image.
        for ((reel, files) in listOf(videoReel to listOf(thumb, video), imageReel to listOf(image))) {
            val deleting = edit(reel)
            // The delete icon appears once the reel has loaded.
            assertTrue(idleUntil { deleting.findViewById<View>(R.id.ivToolbarIcon1).visibility == View.VISIBLE })
            deleting.findViewById<View>(R.id.ivToolbarIcon1).performClick()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertTrue(deleting.isFinishing)
            assertTrue(idleUntil { reels().none { it.reelId == reel.reelId } })
            files.forEach { assertFalse(it.name, it.exists()) }
        }
        assertTrue(File(ImageHelper.getMediaDir(ctx, ImageType.ALBUM), "default.jpg").exists())
    }
}
