/*
 * Keeps the app's images and small files in a folder tree under the external files directory: a
 * ".TikJokeFree" root, one subfolder per ImageType named by its type string, and an optional
 * subDir below that. The companion holds the shared state: an application context cached by
 * getRootDir whenever a context is passed, a single-thread executor with a main-looper handler for
 * executeAsync, and a thread pool for folder deletion and thumbnail rewrites. Paths are resolved
 * through getRootDir, then getMediaDir, then getSubDir, and each step creates its folder if it is
 * missing. The bitmap helpers decode with power-of-two sampling, then rotate, scale or fix EXIF
 * orientation, and recycle the source bitmap whenever they return a new one. Calls without a
 * context rely on an earlier call having passed one.
 */
package com.tellavio.socialfake.tikjoke.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tellavio.socialfake.tikjoke.model.MediaData.ImageType
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.Scanner
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so no instance can be made outside the class, and the members are
 * reached through the companion.
 */
class ImageHelper private constructor() {

    /**
     * This is a separate type from SaveImageAsync.SaveImageListener, and the companion's save
     * methods take that nested one instead.
     */
    interface SaveImageListener {
        fun onImageSaved(name: String?)
    }

    /**
     * Writes the bitmap as a JPEG to mediaDir/subDir/imgName in doInBackground, then reports the
     * name, or null, to the listener on the main thread in onPostExecute.
     */
    class SaveImageAsync(
        private val context: Context?,
        private val bitmap: Bitmap,
        private val imgName: String?,
        private val subDir: String?,
        private val type: ImageType,
        private val quality: Int,
        saveImageListener: SaveImageListener?
    ) : AsyncTask<Void, Void, Boolean>() {
        /**
         * The task holds the listener only weakly, so it does not keep the listener alive. If the
         * listener has been collected before the task finishes, no callback is made.
         */
        private val saveImageListener: WeakReference<SaveImageListener>

        interface SaveImageListener {
            fun onImageSaved(name: String?)
        }

        init {
            this.saveImageListener = WeakReference<SaveImageListener>(saveImageListener)
        }

        /**
         * Returns false when the media folder cannot be resolved or when any step of the write
         * throws. Otherwise it returns true once compress has returned without throwing.
         */
        override fun doInBackground(vararg params: Void?): Boolean? {
            // The root comes from the given context, as for the other saves.
            val mediaDir = getMediaDir(context, type)
            if (mediaDir == null) {
                return false
            }
            val destination = if (TextUtils.isEmpty(subDir)) {
                mediaDir
            } else {
                getSubDir(mediaDir, subDir)
            }
            val imageFile = File(destination, imgName)
            var out: FileOutputStream? = null
            try {
                // If the file already exists, createNewFile leaves it in place, and the
                // FileOutputStream then truncates and overwrites it.
                imageFile.createNewFile()
                out = FileOutputStream(imageFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, this.quality, out)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            } finally {
                try {
                    // The finally block flushes and closes the stream on both the success path and
                    // the failure path. A close error is only logged and does not change the
                    // result already chosen.
                    out?.flush()
                    out?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Only a result of exactly true sends imgName to the listener. Both false and null send
         * null.
         */
        override fun onPostExecute(saved: Boolean?) {
            super.onPostExecute(saved)
            val listener = saveImageListener.get()
            listener?.onImageSaved(if (saved == true) imgName else null)
        }
    }

    companion object {
        /**
         * Runs executeAsync jobs one at a time, in the order they were submitted.
         */
        private val singleThreadExecutor: Executor = Executors.newSingleThreadExecutor()
        /**
         * Tied to the main looper, so posted callbacks run on the UI thread.
         */
        private val handler: Handler = Handler(Looper.getMainLooper())
        /**
         * The queue is unbounded, and ThreadPoolExecutor only adds threads beyond its core count
         * when the queue is full. So this pool stays at one worker, and the tasks queued on it run
         * one after another.
         */
        private var imageThreadPool: ThreadPoolExecutor =
            ThreadPoolExecutor(1, 3, 60, TimeUnit.SECONDS, LinkedBlockingDeque())

        /**
         * A threshold in bytes on file length. fileExist needs a file longer than this value,
         * while setBitmapSize accepts a file of exactly this length.
         */
        private const val MAX_FILE_SIZE = 50
        /**
         * Set by getRootDir each time it is given a context. It lets later calls with a null
         * context resolve the same root folder.
         */
        private var appContext: Context? = null

        /**
         * executeAsync delivers this callback on the main thread.
         */
        interface Callback<R> {
            fun onComplete(result: R)
        }

        /**
         * If the pool has been shut down, it is replaced with a new pool of the same shape, so
         * that execute calls are not rejected.
         */
        private fun getValidImageThreadPool(): ThreadPoolExecutor {
            if (imageThreadPool.isShutdown) {
                imageThreadPool =
                    ThreadPoolExecutor(1, 3, 60, TimeUnit.SECONDS, LinkedBlockingDeque())
            }
            return imageThreadPool
        }

        @Synchronized
        fun removeImagesInFolderSync(context: Context?, subDir: String, imageType: ImageType) {
            try {
                var rootDir = getMediaDir(context, imageType)
                if (rootDir != null && !TextUtils.isEmpty(subDir)) {
                    rootDir = getSubDir(rootDir, subDir)
                }
                rootDir?.let {
                    removeImagesRecursive(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @Synchronized
        private fun removeAllImages(context: Context?, all: Boolean) {
            if (all) {
                removeImagesRecursive(getRootDir(context))
                return
            }
            var rootDir = getMediaDir(context, ImageType.MEDIA)
            if (rootDir != null) {
                removeImagesRecursive(rootDir)
            }
            rootDir = getMediaDir(context, ImageType.PROFILE)
            if (rootDir != null) {
                removeImagesRecursive(rootDir)
            }
            rootDir = getMediaDir(context, ImageType.STATUS)
            if (rootDir != null) {
                removeImagesRecursive(rootDir)
            }
        }

        /**
         * Deletes depth-first: files directly, subfolders through recursion, then the folder
         * itself once it is empty. If listFiles yields null, for a non-directory or an unreadable
         * one, the loop throws and the catch logs it, so nothing is deleted.
         */
        private fun removeImagesRecursive(parentDir: File?) {
            if (parentDir == null) {
                return
            }
            try {
                val files = parentDir.listFiles()
                for (child in files) {
                    if (child.isDirectory) {
                        removeImagesRecursive(child)
                    } else {
                        child.delete()
                    }
                }
                parentDir.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Reads the first integer in root/file. It returns -1 when the file is missing, is empty,
         * does not start with an integer, or cannot be read.
         */
        private fun getRemainingMessageCountFromFile(root: File?, file: String): Int {
            return try {
                val pointsFile = File(root, file)
                if (!pointsFile.exists()) {
                    -1
                } else {
                    FileInputStream(pointsFile).use { fileIn ->
                        Scanner(fileIn).nextInt()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            }
        }

        /**
         * Creates the file if it is missing, then writes the count as decimal text in place of the
         * old content, because FileWriter is opened without append. An IOException from
         * createNewFile reaches the caller, while write errors are only logged.
         */
        @Throws(IOException::class)
        private fun saveRemainingMessageCountToFile(
            count: Int,
            root: File?,
            file: String?
        ) {
            val pointsFile = File(root, file)
            if (!pointsFile.exists()) {
                pointsFile.createNewFile()
            }
            try {
                FileWriter(pointsFile).use { writer ->
                    writer.write(count.toString())
                    writer.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The callable runs on the single background thread and the result is posted to the main
         * thread. If the callable throws, the error is logged and the callback is never called. A
         * null callback discards the result.
         */
        fun <R> executeAsync(callable: Callable<R>, callback: Callback<R>?) {
            singleThreadExecutor.execute {
                try {
                    val result = callable.call()
                    handler.post {
                        callback?.onComplete(result)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Saves under a random name at quality 50.
         */
        fun saveImageAsync(
            context: Context?,
            bitmap: Bitmap?,
            subDir: String?,
            type: ImageType,
            saveImageListener: SaveImageAsync.SaveImageListener?
        ): String? {
            return saveImageAsync(context, bitmap, subDir, null, type, saveImageListener)
        }

        /**
         * Saves at quality 50. A null bitmap is reported to the listener as null right away, on
         * the calling thread, and nothing is written.
         */
        fun saveImageAsync(
            context: Context?,
            bitmap: Bitmap?,
            subDir: String?,
            imageName: String?,
            type: ImageType,
            saveImageListener: SaveImageAsync.SaveImageListener?
        ): String? {
            if (bitmap == null) {
                saveImageListener?.onImageSaved(null)
                return null
            }
            return saveImageAsync(context, bitmap, subDir, imageName, type, 50, saveImageListener)
        }

        /**
         * Saves with the given quality under a random name.
         */
        fun saveImageAsync(
            context: Context?,
            bitmap: Bitmap,
            subDir: String,
            type: ImageType,
            quality: Int,
            saveImageListener: SaveImageAsync.SaveImageListener?
        ): String? {
            return saveImageAsync(context, bitmap, subDir, null, type, quality, saveImageListener)
        }

        /**
         * The write runs on the calling thread through saveImageCoroutine. The returned value is
         * the file name, or null on failure; the listener, if any, gets the same value on that
         * thread.
         */
        private fun saveImageAsync(
            context: Context?,
            bitmap: Bitmap,
            subDir: String?,
            imgName: String?,
            type: ImageType,
            quality: Int,
            saveImageListener: SaveImageAsync.SaveImageListener?
        ): String? {
            // A null or empty name becomes a random UUID followed by ".jpg". A non-empty name is
            // used as given, with no extension added.
            val name = if (TextUtils.isEmpty(imgName)) {
                UUID.randomUUID().toString() + ".jpg"
            } else {
                imgName
            }
            // also hands the same result to the listener and then returns it unchanged.
            return saveImageCoroutine(context, bitmap, name, subDir, type, quality)
                .also { saveImageListener?.onImageSaved(it) }
        }

        /**
         * Resolves the destination in the same way as SaveImageAsync.doInBackground and writes the
         * bitmap as a JPEG. It returns imgName on success and null on failure.
         */
        private fun saveImageCoroutine(
            context: Context?,
            bitmap: Bitmap,
            imgName: String?,
            subDir: String?,
            type: ImageType,
            quality: Int
        ): String? {
            val mediaDir = getMediaDir(context, type)
            if (mediaDir == null) {
                return null
            }
            val destination = if (TextUtils.isEmpty(subDir)) {
                mediaDir
            } else {
                getSubDir(mediaDir, subDir)
            }
            val imgFile = File(destination, imgName)
            var out: FileOutputStream? = null
            try {
                imgFile.createNewFile()
                out = FileOutputStream(imgFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                return imgName
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                try {
                    out?.flush()
                    out?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A return inside finally replaces the value returned by the try, so a failed
                    // flush or close turns a successful write into null.
                    return null
                }
            }
        }

        /**
         * Copies the stream into a new file with a random ".jpg" name and returns that name, or
         * null if anything throws. getFilePath creates the empty file first, so a failed copy can
         * leave that file behind.
         */
        fun saveImage(
            context: Context?,
            inputStream: InputStream,
            subDir: String,
            type: ImageType
        ): String? {
            return try {
                val imageName = UUID.randomUUID().toString() + ".jpg"
                val filePath = getFilePath(context, imageName, subDir, type, true)
                // If getFilePath returns null, File(null) throws and the catch turns that into a
                // null result.
                // Both streams are closed by use, also when the copy throws.
                inputStream.use { FileOutputStream(File(filePath)).use { fos ->
                    val buffer = ByteArray(1024)
                    var r = inputStream.read(buffer)
                    // Stops on 0 as well as on -1 (end of stream), so an empty stream writes nothing.
                    while (r > 0) {
                        fos.write(buffer, 0, r)
                        r = inputStream.read(buffer)
                    }
                } }
                imageName
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Looks only in the type folder, never in a subDir. It returns null for an empty name or a
         * missing file, and otherwise whatever decodeFile gives, which is null when the file
         * cannot be decoded.
         */
        fun fetchImage(context: Context?, imageName: String, type: ImageType): Bitmap? {
            if (TextUtils.isEmpty(imageName)) {
                return null
            }
            val root = getMediaDir(context, type)
            if (root == null) {
                return null
            }
            val file = File(root, imageName)
            if (!file.exists()) {
                return null
            }
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            return BitmapFactory.decodeFile(file.absolutePath, options)
        }

        /**
         * A null name does nothing; any other name is removed from the type folder without a
         * subDir.
         */
        fun removeFile(context: Context?, imageName: String?, type: ImageType) {
            if (imageName == null) {
                return
            }
            removeFile(context, imageName, null, type)
        }

        /**
         * A non-null subDir is appended even when it is empty. The file is deleted only if it
         * exists, and errors are logged.
         */
        fun removeFile(context: Context?, imageName: String?, subDir: String?, type: ImageType) {
            try {
                if (TextUtils.isEmpty(imageName)) {
                    return
                }
                var destination = getMediaDir(context, type)
                if (subDir != null) {
                    destination = File(destination, subDir)
                }
                val file = File(destination, imageName)
                if (file.exists()) {
                    file.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns the absolute path of typeFolder/subDir/fileName when that file exists. When it
         * does not, the method either creates an empty file and returns its path
         * (createIfNotExist) or returns null. An empty name, or any throwable such as an
         * IOException from createNewFile, gives null.
         */
        fun getFilePath(
            context: Context?,
            fileName: String?,
            subDir: String?,
            type: ImageType,
            createIfNotExist: Boolean
        ): String? {
            try {
                if (TextUtils.isEmpty(fileName)) {
                    return null
                }
                var destination = getMediaDir(context, type) ?: return null
                if (!TextUtils.isEmpty(subDir)) {
                    destination = getSubDir(destination, subDir) ?: return null
                }
                val file = File(destination, fileName)
                if (file.exists()) {
                    return file.absolutePath
                }
                if (createIfNotExist) {
                    file.createNewFile()
                    return file.absolutePath
                }
                return null
            } catch (e: Throwable) {
                return null
            }
        }

        /**
         * A null folderName resolves to the type or subDir folder itself. mkdirs creates every
         * missing level, and its result is not checked, so the path is returned even if the folder
         * could not be made.
         */
        fun getFolderPath(
            context: Context?,
            folderName: String?,
            subDir: String?,
            type: ImageType,
            createIfNotExist: Boolean
        ): String? {
            try {
                var destination = getMediaDir(context, type) ?: return null
                if (!TextUtils.isEmpty(subDir)) {
                    destination = getSubDir(destination, subDir) ?: return null
                }
                if (folderName != null) {
                    destination = File(destination, folderName)
                }
                if (destination.exists()) {
                    return destination.absolutePath
                }
                if (createIfNotExist) {
                    destination.mkdirs()
                    return destination.absolutePath
                }
                return null
            } catch (e: Throwable) {
                return null
            }
        }

        /**
         * Like getMediaDir, with an optional subDir added. Any throwable is swallowed and gives
         * null.
         */
        fun getMediaDirectory(context: Context?, subDir: String?, type: ImageType): File? {
            try {
                var mediaDir = getMediaDir(context, type)
                if (mediaDir != null) {
                    if (!TextUtils.isEmpty(subDir)) {
                        mediaDir = getSubDir(mediaDir, subDir)
                    }
                    return mediaDir
                }
            } catch (t: Throwable) {
            }
            return null
        }

        fun getRotatedBitmap(bitmap: Bitmap?, rotation: Int): Bitmap? {
            if (bitmap == null) {
                return null
            }
            // Kotlin's % keeps the sign, so 450 becomes 90, -450 becomes -90 (a counter-clockwise
            // turn), and 360 becomes 0, which returns the input unchanged.
            val rotate = rotation % 360
            if (rotate == 0) {
                return bitmap
            }
            try {
                val matrix = Matrix()
                matrix.postRotate(rotate.toFloat())
                val rotated = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
                // When a new bitmap is made, the input is recycled, so callers must use only the
                // returned bitmap. If an exception is thrown, the input comes back unrecycled.
                return if (rotated == null) {
                    bitmap
                } else if (rotated != bitmap) {
                    bitmap.recycle()
                    rotated
                } else {
                    bitmap
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            return bitmap
        }

        /**
         * Loads typeFolder/subDir/name into the view through Glide, and optionally rewrites the
         * stored file as a thumbnail of at most 150 pixels on its longer side. Nothing happens for
         * an empty name, a null view or a missing file.
         */
        fun setImageToImageViewScaled(
            context: Context?,
            name: String?,
            subDir: String?,
            type: ImageType,
            def: Int,
            imageView: ImageView?,
            isThumb: Boolean = false,
            isOverWriteIfScaled: Boolean = false,
            isMutable: Boolean = false,
            recycle: Boolean = true
        ) {
            try {
                if (!TextUtils.isEmpty(name) && imageView != null) {
                    val path = getFilePath(context, name, subDir, type, false)
                    if (!TextUtils.isEmpty(path)) {
                        // A file larger than a thumbnail is replaced by its scaled copy, so later
                        // loads read the small file.
                        if (isOverWriteIfScaled) getValidImageThreadPool().execute {
                            // path is not null here, because it was checked to be non-empty. A
                            // decode that returns null ends the rewrite.
                            val b = decodeSampledBitmapFromPath(path!!, 150, 150) ?: return@execute
                            // getScaledBitmap recycles b when it returns a new bitmap.
                            val scaled = getScaledBitmap(b, 150)
                            // For a 4000x3000 file, inSampleSize 16 decodes to about 250x187, and
                            // scaling brings that to 150x112, which is written back at quality 90.
                            // An image under 150 on both sides comes back unscaled, and the file
                            // is left as it is.
                            if (scaled != null && scaled != b) FileOutputStream(path).use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                            // recycle = false leaves the written bitmap to the garbage collector.
                            if (recycle) scaled?.recycle()
                        }
                        var options = RequestOptions().skipMemoryCache(false)
                        // A mutable bitmap cannot be a hardware one.
                        if (isMutable) {
                            options = options.disallowHardwareConfig()
                        }
                        if (def != 0) {
                            options = options.placeholder(def)
                        }
                        // Thumbnails are resized to 150x150 and center-cropped by Glide when
                        // displayed.
                        if (isThumb) {
                            options = options.override(150, 150).centerCrop()
                        }
                        // Using the application context ties the request to the application's
                        // lifecycle rather than to an activity's.
                        Glide.with(imageView.context.applicationContext)
                            .load(File(path))
                            .apply(options)
                            .into(imageView)
                    }
                    return
                }
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }

        /**
         * Loads the stored file without resizing it, apart from an optional center crop. Nothing
         * happens for an empty name, a null view or a missing file.
         */
        fun setImageToImageViewAsIs(
            context: Context?, name: String?, subDir: String?,
            type: ImageType, def: Int, imageView: ImageView?,
            centerCrop: Boolean = false,
            cacheToMemory: Boolean = true
        ) {
            try {
                if (!TextUtils.isEmpty(name) && imageView != null) {
                    val path = getFilePath(context, name, subDir, type, false)
                    if (!TextUtils.isEmpty(path)) {
                        // With cacheToMemory false the memory cache is skipped, so each load
                        // decodes again instead of reusing an in-memory copy.
                        var options = RequestOptions().skipMemoryCache(!cacheToMemory)
                        if (centerCrop) {
                            options = options.centerCrop()
                        }
                        if (def != 0) {
                            options = options.placeholder(def)
                        }
                        Glide.with(imageView.context.applicationContext)
                            .load(File(path))
                            .apply(options)
                            .into(imageView)
                    }
                    return
                }
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }

        /**
         * Queues the folder removal on the pool and returns at once. A rejected task is caught and
         * logged.
         */
        fun removeImagesInFolder(context: Context?, subDir: String, imageType: ImageType) {
            try {
                getValidImageThreadPool().execute {
                    removeImagesInFolderSync(
                        context,
                        subDir,
                        imageType
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Queues removeAllImages on the pool and returns at once.
         */
        fun clearAllImages(context: Context?, all: Boolean) {
            try {
                getValidImageThreadPool().execute {
                    removeAllImages(context, all)
                }
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }

        /**
         * Only a file longer than MAX_FILE_SIZE counts: a 50-byte file gives false here but true
         * in setBitmapSize. An empty path gives false.
         */
        fun fileExist(path: String): Boolean {
            if (TextUtils.isEmpty(path)) {
                return false
            }
            return try {
                val file = File(path)
                file.exists() && file.length() > MAX_FILE_SIZE
            } catch (t: Exception) {
                t.printStackTrace()
                false
            }
        }

        /**
         * Deletes only an existing regular file; directories and missing paths are left alone.
         */
        fun deleteFile(path: String?) {
            if (path == null) {
                return
            }
            try {
                if (!TextUtils.isEmpty(path)) {
                    val file = File(path)
                    if (file.exists() && !file.isDirectory) {
                        file.delete()
                    }
                }
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }

        /**
         * With no context, the root comes from the cached appContext. Both overloads create the
         * type folder, one level only, if it is missing.
         */
        fun getMediaDir(type: ImageType): File? {
            val root = getRootDir(null) ?: return null
            return getSubDir(root, type.type)
        }

        /**
         * Passing a context here also refreshes the cached appContext through getRootDir.
         */
        fun getMediaDir(context: Context?, type: ImageType): File? {
            val rootDir = getRootDir(context) ?: return null
            return getSubDir(rootDir, type.type)
        }

        fun getTempDir(context: Context?): File? {
            return getMediaDir(context, ImageType.TMP)
        }

        /**
         * mkdir creates a single level, so the parent must already exist. The File is returned
         * whether or not mkdir succeeded.
         */
        private fun getSubDir(base: File, type: String?): File? {
            val file = File(base, type)
            if (!file.isDirectory) {
                file.mkdir()
            }
            return file
        }

        /**
         * .nomedia is only added when the root is created on this call, so an existing root that
         * lacks it does not get one.
         */
        private fun getRootDir(context: Context?): File? {
            context?.let { appContext = it.applicationContext }
            // Without a context the app context from an earlier call gives the same root.
            var rootDir = (context ?: appContext)?.getExternalFilesDir(null)
            // Before any context was seen the parent is null, and File then treats ".TikJokeFree"
            // alone as a relative path. This method never returns null.
            rootDir = File(rootDir, ".TikJokeFree")
            if (!rootDir.isDirectory) {
                rootDir.mkdir()
                createNoMediaFile(rootDir)
            }
            return rootDir
        }

        /**
         * A .nomedia file tells Android's media scanner to skip this folder. createNewFile leaves
         * an existing .nomedia file untouched.
         */
        private fun createNoMediaFile(root: File?) {
            if (root == null) {
                return
            }
            try {
                val file = File(root, ".nomedia")
                file.createNewFile()
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }

        private fun isExternalStorageAvailable(): Boolean {
            val state = Environment.getExternalStorageState()
            var readable = false
            var writable = false
            // Returns true only for MEDIA_MOUNTED. Read-only media sets just readable and so gives
            // false.
            if (Environment.MEDIA_MOUNTED == state) {
                readable = true
                writable = true
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY == state) {
                readable = true
            }
            return readable && writable
        }

        /**
         * Opens the uri read-only and decodes in two passes: first bounds only, to pick a sample
         * size, then the sampled pixels. Any throwable gives null. The descriptor is closed in
         * finally, and an IOException from that close reaches the caller.
         */
        @Throws(IOException::class)
        fun decodeSampledBitmapFromUri(
            activity: Activity,
            uri: Uri,
            reqWidth: Int,
            reqHeight: Int
        ): Bitmap? {
            var parcelFileDescriptor: ParcelFileDescriptor? = null
            try {
                parcelFileDescriptor = activity.contentResolver.openFileDescriptor(uri, "r")
                val fileDescriptor = parcelFileDescriptor?.fileDescriptor
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
                options.inJustDecodeBounds = false
                return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
            } catch (t: Throwable) {
                t.printStackTrace()
            } finally {
                parcelFileDescriptor?.close()
            }
            return null
        }

        /**
         * The same two-pass decode, for a file path. If the file is unreadable, the bounds pass
         * leaves the sizes at -1, the sample size stays 1, and the final decode returns null.
         */
        fun decodeSampledBitmapFromPath(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
            try {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
                options.inJustDecodeBounds = false
                return BitmapFactory.decodeFile(path, options)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            return null
        }

        private fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int,
            reqHeight: Int
        ): Int {
            // Raw height and width of image
            val height: Int = options.outHeight
            val width: Int = options.outWidth
            // Example: 4000x3000 with a 150x150 request has halves of 2000x1500, which divided by
            // 1, 2, 4 and 8 stay at or above 150, so the size doubles to 16. At 16, 2000/16 is
            // 125, which ends the loop, and the decode comes out at about 250x187. An image of
            // 100x80 keeps 1.
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {
                val halfHeight: Int = height / 2
                val halfWidth: Int = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }

        /**
         * Reads the EXIF orientation from path, which should be the file the bitmap was decoded
         * from, and undoes a 90, 180 or 270 degree rotation. Other orientation values, including
         * flips, leave the matrix as identity.
         */
        fun correctOrientation(bitmap: Bitmap?, path: String): Bitmap? {
            if (bitmap == null) {
                return null
            }
            var transform = bitmap
            try {
                val ei = ExifInterface(path)
                val orientation = ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                val matrix = Matrix()
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                }
                transform = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height, matrix, true
                )
                // The original is recycled only when createBitmap produced a different bitmap. If
                // anything throws first, the original is returned.
                if (transform != bitmap) {
                    recycleBitmap(bitmap)
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            return transform
        }

        /**
         * Recycles a non-null bitmap and logs any error.
         */
        private fun recycleBitmap(b: Bitmap?) {
            if (b != null) {
                try {
                    b.recycle()
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }

        /**
         * Fits the bitmap within max by max while keeping its aspect ratio. A bitmap under max on
         * both sides is returned unchanged.
         */
        fun getScaledBitmap(bitmap: Bitmap?, max: Int): Bitmap? {
            if (bitmap == null) {
                return null
            }
            val width = bitmap.width
            val height = bitmap.height
            if (width < max && height < max) {
                return bitmap
            }
            var newWidth = max
            var newHeight = max
            // For example, with max 150, 300x200 becomes 150x100, 200x400 becomes 75x150, and
            // 400x400 becomes 150x150. When the width is wider but equal to max, the original size
            // is kept.
            if (width > height) {
                if (width > max) {
                    newHeight = (max * (height.toFloat() / width)).toInt()
                } else {
                    newWidth = width
                    newHeight = height
                }
            } else if (width < height) {
                newWidth = (max * (width.toFloat() / height)).toInt()
            }
            var scaled: Bitmap? = bitmap
            try {
                scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            // The input is recycled only when a new bitmap was created. If scaling throws, the
            // input is returned as it was.
            if (scaled != null && scaled != bitmap) {
                bitmap.recycle()
            }
            return scaled
        }

        /**
         * True when the file exists and is at least MAX_FILE_SIZE bytes long.
         */
        fun setBitmapSize(imagePath: String?): Boolean {
            val imgFile = File(imagePath)
            return imgFile.exists() && imgFile.length() >= MAX_FILE_SIZE
        }

        /**
         * Removes any existing file with this name in the TMP folder and returns a File for that
         * path, without creating it, so the caller starts from an empty slot.
         */
        fun getTempImagePath(context: Context?, imageName: String): File? {
            val mediaStorageDir = getTempDir(context)
            if (mediaStorageDir == null) {
                return null
            }
            val imageFile = File(mediaStorageDir, imageName)
            if (imageFile.exists()) {
                imageFile.delete()
            }
            return imageFile
        }
    }
}
