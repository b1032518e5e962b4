/*
 * Stores, loads and reshapes images in the app's external files area. A root folder, marked with
 * .nomedia, holds image folders with optional subfolders, and each folder is created on first use
 * through getMediaDir, getSubDir and getRootDir. The bitmap helpers decode with power-of-two
 * sampling, then rotate, scale or correct EXIF orientation. When those helpers return a new bitmap
 * they recycle their input, so the caller must use only the returned one. executeAsync runs work
 * on one background thread and posts results to the main thread.
 */
package com.tellavio.library.play_media_picker.helper

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import com.tellavio.library.play_media_picker.utils.Utility
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ImageHelper {

    /**
     * One core thread, up to three threads, and idle extras end after 60 seconds.
     * getValidImageThreadPool rebuilds the pool with the same settings after a shutdown, since a
     * shut-down executor rejects new tasks.
     */
    private var imageThreadPool = ThreadPoolExecutor(1, 3, 60, TimeUnit.SECONDS, LinkedBlockingDeque())
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One worker thread, so executeAsync tasks run one at a time in submission order.
     */
    private val singleThreadExecutor = Executors.newSingleThreadExecutor()

    private fun getValidImageThreadPool(): ThreadPoolExecutor {
        if (imageThreadPool.isShutdown) {
            imageThreadPool = ThreadPoolExecutor(1, 3, 60, TimeUnit.SECONDS, LinkedBlockingDeque())
        }
        return imageThreadPool
    }



    fun <R> executeAsync(callable: Callable<R>, callback: Callback<R>?) {
        // The result reaches the callback through the main-looper handler, so onComplete runs on
        // the main thread. If the callable throws, the error is printed and the callback is never
        // called. A null callback still runs the work.
        singleThreadExecutor.execute {
            try {
                val result: R = callable.call()
                handler.post {
                    callback?.onComplete(
                        result
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    interface SaveImageListener {
        fun onImageSaved(imageName: String?)
    }



    interface Callback<R> {
        fun onComplete(result: R)
    }


    /**
     * Writes on the calling thread. It returns null for a null bitmap or a failed write, and
     * replaces an empty name with a random one. The listener gets the same result on that thread.
     */
    fun saveImageAsync(
        context: Context,
        bitmap: Bitmap?, rootDir: String, imageDir: String, subDir: String?, imageName: String?
    , quality  : Int, saveImageListener: SaveImageListener? = null): String? {
        if (bitmap == null) {
            saveImageListener?.onImageSaved(null)
            return null
        }
        return saveImageCoroutine(
            context,
            bitmap,
            rootDir,
            imageDir,
            subDir,
            if (TextUtils.isEmpty(imageName)) Utility.getRandomImageName() else imageName,
            quality
        ).also { saveImageListener?.onImageSaved(it) }
    }

    private fun saveImageCoroutine(
        context: Context,
        bitmap: Bitmap,
        rootDir: String,
        imageDir: String,
        subDir: String?,
        imageName: String?,
        quality: Int
    ): String? {
        // With a null or empty subDir the image goes straight into the media folder. Otherwise one
        // level below it is created if needed.
        val mediaDir = getMediaDir(context, rootDir, imageDir) ?: return null
        val dir = if (TextUtils.isEmpty(subDir)) {
            mediaDir
        } else {
            getSubDir(mediaDir, subDir)
        }
        var outputStream: FileOutputStream? = null
        // A file with the same name is overwritten, because createNewFile just returns false and
        // FileOutputStream truncates the file.
        val file = File(dir, imageName)
        try {
            file.createNewFile()
            outputStream = FileOutputStream(file)
            // The returned value is the bare name, not the path, so the full path has to be
            // rebuilt from the same directories, as getFilePath does.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // Flush and close run on both success and failure. An error here is printed but does
            // not change the returned name.
            try {
                outputStream?.flush()
                outputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return imageName
    }

    fun saveImage(
        context: Context?,
        inputStream: InputStream,
        rootDir: String,
        imageDir: String,
        subDir: String?
    ): String? {
        var fileOutputStream: FileOutputStream? = null
        try {
            val imageName = Utility.getRandomImageName()
            // Passing true creates the empty target file. If the path comes back null, the File
            // constructor throws, and the catch then closes the input stream and returns null.
            val outputPath = getFilePath(context, rootDir, imageDir, subDir, imageName, true)
            fileOutputStream = FileOutputStream(File(outputPath))
            val buffer = ByteArray(1024)
            var read: Int = inputStream.read(buffer)
            // Stops on 0 as well as on -1 (end of stream), so an empty stream writes nothing.
            while (read > 0) {
                fileOutputStream.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
            fileOutputStream.close()
            inputStream.close()
            return imageName
        } catch (e: Throwable) {
            e.printStackTrace()
            // Closes both streams, which a failed read or write left open.
            runCatching { fileOutputStream?.close() }
            runCatching { inputStream.close() }
            return null
        }
    }

    fun fetchImage(context: Context?, rootDir: String, imageDir: String, imageName: String): Bitmap? {
        if (TextUtils.isEmpty(imageName)) {
            return null
        }
        // Looks only in rootDir/imageDir, with no subfolder, and decodes at full size. A missing
        // file gives null, and BitmapFactory also returns null for data it cannot decode.
        val mediaDir = getMediaDir(context, rootDir, imageDir) ?: return null
        val file = File(mediaDir, imageName)
        if (file.exists()) {
            val bmOptions = BitmapFactory.Options()
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            return BitmapFactory.decodeFile(file.absolutePath, bmOptions)
        }
        return null
    }

    fun getFilePath(
        context: Context?,
        rootDir: String,
        imageDir: String,
        subDir: String?,
        fileName: String?,
        createIfNotExist: Boolean
    ): String? {
        try {
            if (TextUtils.isEmpty(fileName)) {
                return null
            }
            var mediaDir: File? = getMediaDir(context, rootDir, imageDir)
            mediaDir = if (mediaDir != null) {
                if (!TextUtils.isEmpty(subDir)) {
                    getSubDir(mediaDir, subDir)
                } else {
                    mediaDir
                }
            } else {
                return null
            }
            val file = File(mediaDir, fileName)
            // An existing file's path is returned whatever createIfNotExist says. Otherwise the
            // flag decides between creating an empty file and returning null, and any error also
            // gives null.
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



    fun getMediaDirectory(context: Context?, rootDir: String, imageDir: String, subDir: String?): File? {
        try {
            val mediaDir = getMediaDir(context, rootDir, imageDir)
            mediaDir?.let {
                return if (!TextUtils.isEmpty(subDir)) {
                    getSubDir(it, subDir)
                } else {
                    it
                }
            }
        } catch (ignore: Throwable) {

        }
        return null
    }

    fun getRotatedBitmap(bitmap: Bitmap?, rotateAngle: Int): Bitmap? {
        if (bitmap == null) return null
        // Kotlin's % keeps the sign, so 450 becomes 90 and -90 stays -90. Any multiple of 360
        // returns the input untouched.
        val angle = rotateAngle % 360
        if (angle == 0) return bitmap
        try {
            val matrix = Matrix()
            matrix.postRotate(angle.toFloat())
            val rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.width, bitmap.height, matrix, true
            )
            // The input is recycled only when a distinct bitmap came back. On any error the
            // unrotated input is returned.
            if (rotatedBitmap != null && rotatedBitmap != bitmap) {
                bitmap.recycle()
                return rotatedBitmap
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return bitmap
    }

    fun fileExist(path: String): Boolean {
        if (TextUtils.isEmpty(path)) return false
        try {
            val file = File(path)
            // Files of 50 bytes or fewer count as absent.
            return file.exists() && file.length() > 50
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun deleteFile(filePath: String?) {
        try {
            if (filePath == null || TextUtils.isEmpty(filePath)) return
            val file = File(filePath)
            if (file.exists()) {
                if (!file.isDirectory) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With no context, getRootDir has no external files directory, so rootDir is used as a
     * relative path.
     */
    fun getMediaDir(rootDir: String, imageDir: String): File? {
        val root = getRootDir(null, rootDir)
        return root?.let { getSubDir(it, imageDir) }
    }

    fun getMediaDir(context: Context?, rootDir: String, imageDir: String): File? {
        val root = getRootDir(context, rootDir)
        return root?.let { getSubDir(it, imageDir) }
    }

     fun getTempDir(context: Context?, rootDir: String): File? {
        return getMediaDir(context, rootDir, "Temp")
    }

    private fun getSubDir(
        baseDir: File,
        childDir: String?
    ): File {
        // Create subdirectory
        val subDir = File(
            baseDir,
            childDir
        )
        // mkdir creates only this one level and its result is ignored. The returned File may
        // therefore not exist if the parent is missing or creation fails.
        if (!subDir.isDirectory) {
            subDir.mkdir()
        }
        return subDir
    }

    private fun getRootDir(context: Context?, rootDir: String): File? {
        // getExternalFilesDir(null) is null when the context is null or shared storage is
        // unavailable. File then takes rootDir alone as a relative path, so a File is returned in
        // every case.
        val storageDir = context?.getExternalFilesDir(null)
        // Get root directory inside the app's external files dir
        val dir = File(storageDir, rootDir)
        if (!dir.isDirectory) {
            dir.mkdir()
            // Written only when the folder was not yet a directory. The Android media scanner
            // skips folders holding .nomedia.
            createNoMediaFile(dir)
        }
        return dir
    }

    private fun createNoMediaFile(root: File?) {
        if (root == null) return
        try {
            File(root, ".nomedia").createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun decodeSampledBitmapFromUri(
        activity: Activity,
        uri: Uri,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        var parcelFileDescriptor: ParcelFileDescriptor? = null
        try {
            // Read BitmapFactory object's bounds

            parcelFileDescriptor = activity.contentResolver.openFileDescriptor(uri, "r")
            val fileDescriptor = if(parcelFileDescriptor != null) parcelFileDescriptor.fileDescriptor else null
            val options = BitmapFactory.Options()
            // The first pass with inJustDecodeBounds allocates no pixels and only fills outWidth
            // and outHeight for calculateInSampleSize. The second pass decodes at that sample
            // size.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)

            // Set inSampleSize value for allocating a smaller sampled bitmap into the memory
            options.inSampleSize = calculateInSampleSize(
                options, reqWidth,
                reqHeight
            )
            // Decode a new BitMapFactory object to the memory
            options.inJustDecodeBounds = false

            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // Decode errors are printed and give null. An IOException from this close is what the
            // Throws annotation declares.
            parcelFileDescriptor?.close()
        }

        return null
    }

    fun decodeSampledBitmapFromPath(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)

            // Set inSampleSize value for allocating a smaller sampled bitmap into the memory
            options.inSampleSize = calculateInSampleSize(
                options, reqWidth,
                reqHeight
            )
            options.inJustDecodeBounds = false

            return BitmapFactory.decodeFile(path, options)

        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int, reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Example: for 4000x3000 with 1000x750 requested, the halves are 2000 and 1500. The loop
        // doubles 1 to 2 and then 2 to 4, and stops at 2000/4 = 500, so the decode comes out
        // 1000x750. A failed bounds read leaves both sizes at -1, so 1 is returned.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Largest power of two that keeps both dimensions at least the requested size
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    fun correctOrientation(bitmap: Bitmap?, path: String): Bitmap? {
        if (bitmap == null) return bitmap
        var ret: Bitmap = bitmap
        try {
            val exif = ExifInterface(path)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            val matrix = Matrix()
            // Only the three rotation values are handled. Mirrored and other values leave the
            // matrix at identity, so the copy keeps the original orientation.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90.toFloat())
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180.toFloat())
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270.toFloat())
            }
            // A copy is requested even with an identity matrix. createBitmap may then return the
            // same object, which is why recycling checks identity first. If reading the EXIF data
            // fails, the input comes back unchanged.
            ret = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
            if (ret != bitmap) recycleBitmap(bitmap)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return ret
    }


    private fun recycleBitmap(bitmap: Bitmap?) {
        bitmap?.let {
            try {
                it.recycle()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fits the longer side to maxImageSize, keeping the aspect ratio. For example, 4000x3000
     * with 1000 gives 1000x750. The input is returned as is when both sides are below the limit.
     */
    fun getScaledBitmap(bitmap: Bitmap?, maxImageSize: Int): Bitmap? {
        var rBitmap: Bitmap? = bitmap ?: return null
        val width = bitmap.width
        val height = bitmap.height
        // A side equal to the limit is not below it. For example, 1000x600 with 1000 goes on and
        // takes the landscape branch that keeps its size.
        if (width < maxImageSize && height < maxImageSize) {
            return rBitmap
        }
        var newHeight = 0
        var newWidth = 0
        if (width > height) {
            // landscape
            if (width > maxImageSize) {
                val ratio = height.toFloat() / width
                newWidth = maxImageSize
                newHeight = (newWidth * ratio).toInt()
            } else {
                newWidth = width
                newHeight = height
            }
        } else if (height > width) {
            // portrait
            val ratio = width.toFloat() / height
            // Portrait always sets the height to the limit: 3000x4000 with 1000 gives 750x1000.
            newHeight = maxImageSize
            newWidth = (newHeight * ratio).toInt()
        } else {
            // square
            newWidth = maxImageSize
            newHeight = newWidth
        }
        try {
            rBitmap = Bitmap.createScaledBitmap(
                bitmap,
                newWidth,
                newHeight,
                false
            )
            // createScaledBitmap can return the input itself when the size is unchanged, so the
            // input is recycled only when a new object came back. On failure the original is
            // returned.
            rBitmap?.let {
                if (it != bitmap) bitmap.recycle()

            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return rBitmap
    }

    fun getTempImagePath(
        context: Context?,
        rootDir: String,
        imageName: String
    ): File? {
        val tempDir = getTempDir(context, rootDir)
        return tempDir?.let {
            val file = File(
                it,
                imageName
            )
            // An older file with this name is deleted so the caller gets a fresh path. The file
            // itself is not created; only its File object is returned.
            if (file.exists()) file.delete()
            file
        }
    }
}
