/*
 * Provides a capture, pick, crop and compress flow for images, keeping its files in the app's
 * external cache directory. takePhoto and cropPhoto pick a target path, start an external activity
 * with a request code and return that path, so the caller can read the file once the result
 * arrives. choosePhoto only starts a picker, and photoUriToFile turns the Uri it returns into a
 * local file. compress then shrinks a file with Luban and suspends until that finishes, while
 * getUriForFile wraps every path handed to another app.
 */
package com.torverel.sgutil

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okio.appendingSink
import okio.buffer
import okio.source
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

object AppPhotoUtil {
    /**
     * Request codes passed to startActivityForResult, so each result can be told apart by which of
     * these three it carries.
     */
    const val REQUEST_TAKE_PHOTO = 1001
    const val REQUEST_CROP_PHOTO = 1002
    const val REQUEST_IMAGE_PICK = 1003
    fun takePhoto(activity: Activity): String {
        // The name is the uptime in milliseconds, for example 123456.jpg; two calls in the same
        // millisecond share a path, so any existing file is deleted before an empty one is created
        // for the camera to fill.
        val imagePath =
            File(activity.externalCacheDir, "${SystemClock.uptimeMillis()}.jpg").absolutePath
        val imageFile = File(imagePath)
        if (imageFile.exists()) imageFile.delete()
        imageFile.createNewFile()
        // The camera writes through this Uri, and the returned imagePath names the same file.
        val takePhotoUri = getUriForFile(activity, imageFile)
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri)
        }
        activity.startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO)
        return imagePath
    }

    fun choosePhoto(activity: Activity) {
        val intent =
            Intent(Intent.ACTION_PICK).apply { type = "image/*" }
        activity.startActivityForResult(intent, REQUEST_IMAGE_PICK)
    }

    fun cropPhoto(activity: Activity, inputPath: String): String {

        val outImagePath =
            File(activity.externalCacheDir, "${SystemClock.uptimeMillis()}.jpg").absolutePath
        val outputImageFile = File(outImagePath)
        // The output file is only cleared here, not created; the crop activity writes it at
        // outImagePath.
        if (outputImageFile.exists()) outputImageFile.delete()

        val inputImageFile = File(inputPath)
        val inputImageUri = getUriForFile(activity, inputImageFile)
        val outputImageUri = getUriForFile(activity, outputImageFile)
        val cropImageIntent = Intent("com.android.camera.action.CROP").apply {
            setDataAndType(inputImageUri, "image/*")
            putExtra("crop", "true")
            putExtra("scale", true)
            putExtra("return-data", false)
            putExtra(MediaStore.EXTRA_OUTPUT, outputImageUri)
            putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            putExtra("noFaceDetection", true)
        }

        // The intent's grant flags cover its data Uri, so the output Uri, passed only as an extra,
        // is granted explicitly to every package that resolves the crop action.
        val resInfoList = activity.packageManager
            .queryIntentActivities(cropImageIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resInfo in resInfoList) {
            val packageName = resInfo.activityInfo.packageName
            activity.grantUriPermission(
                packageName,
                outputImageUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        cropImageIntent.apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        activity.startActivityForResult(cropImageIntent, REQUEST_CROP_PHOTO)

        return outImagePath
    }

    /**
     * Always resumes with a path: the compressed file on success, or the unchanged filePath on
     * error, so the caller can use the result either way. ignoreBy(100) leaves files under 100 KB
     * uncompressed, and the filter skips .gif paths in any letter case. It requires
     * externalCacheDir to be available, otherwise the !! throws.
     */
    suspend fun compress(context: Context, filePath: String) = suspendCoroutine<String> {
        Luban.with(context)
            .load(filePath)
            .ignoreBy(100)
            .filter { path -> !path.lowercase(Locale.ROOT).endsWith(".gif") }
            .setTargetDir(context.externalCacheDir!!.absolutePath)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File) {
                    it.resume(file.absolutePath)
                }

                override fun onError(e: Throwable) {
                    it.resume(filePath)
                }
            }).launch()
    }

    fun photoUriToFile(context: Context, uri: Uri?): File? {
        uri ?: return null
        // file Uris are used in place, content Uris are copied into the cache, and any other
        // scheme gives null.
        if (ContentResolver.SCHEME_FILE == uri.scheme) return File(uri.path!!)
        else if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            try {
                // Falls back to .jpg when the resolver reports no mime type or the mime type has
                // no known extension.
                val extension = getImageExtension(context, uri) ?: ".jpg"
                val targetFile =
                    File(
                        context.externalCacheDir,
                        "${SystemClock.uptimeMillis()}${extension}"
                    )
                // appendingSink appends, so a leftover file with the same uptime name is deleted;
                // otherwise the new bytes would be added to its end.
                if (targetFile.exists()) targetFile.delete()
                if (targetFile.parentFile?.exists() != true) File(targetFile.parent!!).mkdirs()
                // A null stream returns null before the sink is opened, so no file is left behind.
                val inputStream =
                    context.applicationContext.contentResolver.openInputStream(uri)
                        ?: return null
                // use closes both the source and the buffered sink even if writeAll throws; an
                // IOException is printed and the method returns null.
                inputStream.source().use { source ->
                    targetFile.appendingSink().buffer().use { it.writeAll(source) }
                }

                return targetFile
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    private fun getUriForFile(context: Context, path: File): Uri {
        val uri: Uri
        // From API 24 the file is exposed through FileProvider with the authority packageName +
        // ".provider", which has to match a provider declared for the app; older versions use a
        // plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                path
            )
        } else {
            uri = Uri.fromFile(path)
        }
        return uri
    }

    private fun getImageExtension(context: Context, uriImage: Uri): String? {
        var extension: String?
        try {
            // For content Uris the extension comes from the resolver's mime type, for example
            // image/png gives png; otherwise it comes from the path's file Uri string, and any
            // exception gives null.
            extension = if (uriImage.scheme == ContentResolver.SCHEME_CONTENT) {
                val mime = MimeTypeMap.getSingleton()
                mime.getExtensionFromMimeType(context.contentResolver.getType(uriImage))
            } else {
                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(uriImage.path?.let { File(it) })
                    .toString());
            }

        } catch (e: Exception) {
            return null
        }

        // Adds the leading dot, for example .png, so callers can append it to a name directly; a
        // null or empty extension gives null.
        return if (extension != null && extension.isNotEmpty()) ".$extension" else null;
    }

    /**
     * Reads DISPLAY_NAME from the first row and gives null when the query returns no cursor, the
     * cursor is empty or it has no columns; use closes the cursor.
     */
    private fun getImageName(context: Context, uriImage: Uri): String? {
        return queryImageName(context, uriImage)?.use { cursor ->
            if (!cursor.moveToFirst() || cursor.columnCount < 1) {
                null
            } else cursor.getString(0)
        }
    }

    /**
     * Query the image cursor.
     */
    private fun queryImageName(context: Context, uriImage: Uri): Cursor? {
        val projection =
            arrayOf(MediaStore.Images.Media.DISPLAY_NAME)
        val contentResolver = context.contentResolver
        return contentResolver.query(uriImage, projection, null, null, null);
    }
}
