/*
 * Keeps one ordered list that mixes picked File objects and uploaded URL strings, seeded from the
 * field's current value. addImage and updateImages change the list and redraw it, and each redraw
 * copies the list back into value. Until getView has set imagesView, showImages returns at once,
 * so neither the thumbnails nor value follow the list. toMap sends a copy of the mixed list as
 * fieldValue.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.gojo.customer.R
import java.io.File

/**
 * Form row holding the package's photos: picked files (not yet uploaded) and the uploaded URLs.
 * Tapping add reports CLICK, so the screen can pick a photo and hand it to addImage.
 */
class ImageItem(
    private val context: Context,
    val rules: FieldRules?,
    item: FieldItem
) : BaseFieldItem(item) {

    private val images = ArrayList<Any>()
    private var imagesView: LinearLayout? = null

    /**
     * A value that is not a collection leaves the list empty, and null entries are skipped.
     */
    init {
        (value as? Collection<*>)?.forEach { if (it != null) images.add(it) }
    }

    fun addImage(file: File) {
        images.add(file)
        showImages()
    }

    /** The picked files are uploaded: they are replaced by the URLs the upload gave. */
    fun updateImages(urls: ArrayList<String>) {
        // Only File entries go, so earlier URLs keep their place and the new ones are appended,
        // e.g. [url1, fileA] with ["u2"] becomes [url1, u2].
        images.removeAll { it is File }
        images.addAll(urls)
        showImages()
    }

    override fun hasValue(): Boolean = images.isNotEmpty()

    override fun toMap(): HashMap<String, Any?> {
        val params = super.toMap()
        params["fieldValue"] = ArrayList(images)
        return params
    }

    @SuppressLint("InflateParams")
    override fun getView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.upload_images_row, null, false)
        view.findViewById<TextView>(R.id.tv_label).text = rules?.titleLabel
        imagesView = view.findViewById(R.id.ll_images)
        view.findViewById<View>(R.id.tv_add_image).setOnClickListener {
            // The list itself is handed over, not a copy.
            callback?.invoke(Pair(CounterAction.CLICK, images))
        }
        showImages()
        return view
    }

    private fun showImages() {
        val container = imagesView ?: return
        container.removeAllViews()
        val size = context.resources.getDimensionPixelSize(R.dimen.image_item_size)
        for (image in images) {
            val imageView = ImageView(context)
            imageView.layoutParams = LinearLayout.LayoutParams(size, size)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // A File is shown straight from its local URI; any other entry is loaded by Glide from
            // its string form.
            if (image is File) {
                imageView.setImageURI(Uri.fromFile(image))
            } else {
                Glide.with(context).load(image.toString()).into(imageView)
            }
            container.addView(imageView)
        }
        value = ArrayList(images)
    }
}
