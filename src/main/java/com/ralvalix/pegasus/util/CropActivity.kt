package com.ralvalix.pegasus.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min
import androidx.appcompat.app.AppCompatActivity

/**
 * Crops a picked or captured image: a square from its centre when asked, else the whole image,
 * saved as a JPEG in the cache. The result holds the image's Uri under "data" and its file path
 * under "file". Also hands out the temp files and Uris the camera and recorder write into.
 */
class CropActivity : AppCompatActivity() {

    companion object {
        private const val AUTHORITY = "com.gojo.customer.fileprovider"

        fun createIntent(activity: Activity, uri: Uri, square: Boolean): Intent =
            Intent(activity, CropActivity::class.java)
                .setData(uri)
                .putExtra("square", square)

        fun cropIntent(activity: Activity, uri: Uri?, square: Boolean): Intent =
            createIntent(activity, uri!!, square)

        fun newIntent(activity: Activity, uri: Uri, square: Boolean): Intent = createIntent(activity, uri, square)

        private fun mediaFile(context: Context, suffix: String): File {
            val dir = File(context.cacheDir, "media")
            dir.mkdirs()
            return File(dir, "${System.currentTimeMillis()}$suffix")
        }

        /** A new file Uri the camera app can write a photo into. */
        fun createImageUri(context: Context): Uri =
            FileProvider.getUriForFile(context, AUTHORITY, mediaFile(context, ".jpg"))

        fun createCaptureUri(context: Context): Uri = createImageUri(context)

        fun getTempPhotoUri(context: Context): Uri = createImageUri(context)

        /** A new file a voice message is recorded into. */
        fun getTempAudioFile(context: Context): File = mediaFile(context, ".m4a")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.data
        val bitmap = source?.let { uri ->
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val cropped = if (intent.getBooleanExtra("square", false)) {
            val side = min(bitmap.width, bitmap.height)
            Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        } else bitmap
        val file = mediaFile(this, ".jpg")
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(RESULT_OK, Intent()
            .putExtra("data", Uri.fromFile(file))
            .putExtra("file", file.absolutePath))
        finish()
    }
}
