/*
 * Uploads a list of image files one at a time on the IO dispatcher and adds what each upload
 * returns to a list of strings. Each file is deleted after its upload succeeds. The combined
 * outcome is posted to `results` on the main thread, and the loading indicator shows from the
 * start until that post.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class NoteViewModel @Inject constructor() : AppViewModel() {


    /**
     * The first value is true when at least one upload or deletion threw. The second holds the
     * successful results in file order.
     */
    val results: LiveData2<Pair<Boolean, ArrayList<String>>> = LiveData2()

    /** Where the note's stored images are served from (their paths are relative to it). */
    val baseUrl: String?
        get() = prefs().serverImage

    fun processSaveImages(files: ArrayList<File>) {
        this.showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            val mB = "multipart-formdata".toRequestBody("image/png".toMediaTypeOrNull())
            val hasil = arrayListOf<String>()
            val error = arrayListOf<Boolean>()
            files.forEach {
                // Files that no longer exist are skipped silently and do not count as failures.
                if(it.exists()) {
                    val requestFile: RequestBody =
                        it.asRequestBody("image/png".toMediaTypeOrNull())

                    val body = MultipartBody.Part.createFormData("files", it.name, requestFile)
                    // Only the upload and the cleanup count as a failure
                    kotlin.runCatching {
                        val tags = repository.fetchLanguageTags(body,mB)
                        hasil += tags
                        it.delete()
                    }.onFailure {
                        error += true
                    }
                }

            }
            withContext(Dispatchers.Main) {
                this@NoteViewModel.hideLoading()
                // An empty input list still posts (false, empty list) and hides the loading
                // indicator.
                results.value = Pair(error.any { it },hasil)
            }

        }
    }
}
