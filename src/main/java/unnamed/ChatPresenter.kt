package unnamed

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import java.io.File
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The chat with a booking's driver (MessagesActivity, BookChatFragment, MessagesAdapter): the
 * history ("/api/v3/logchat"), sending (socket "chat"), voice notes and photos
 * ("/api/v3/chat/upload") and translation of received messages.
 */
class ChatPresenter @Inject constructor() : AppViewModel() {
    private val newMessage = LiveData2<ChatMessage>()
    private val messagesData = LiveData2<List<ChatMessage>>()
    private val quickReplies = LiveData2<List<String>>()
    private val photoUrls = LiveData2<List<String>>()

    /** A sent message as the server took it. */
    fun getNewMessage(): LiveData2<ChatMessage> = newMessage

    /** The history, once loaded and stored (read with getCachedMessages). */
    fun getMessagesData(): LiveData2<List<ChatMessage>> = messagesData

    /** The links of an uploaded voice note. */
    fun getQuickReplies(): LiveData2<List<String>> = quickReplies

    /** The links of an uploaded photo. */
    fun getPhotoUrls(): LiveData2<List<String>> = photoUrls

    fun getCachedMessages(bookId: String): ArrayList<ChatMessage>? = repository.getMessagesForBook(bookId)

    fun getBooking(bookId: String?): Booking? = repository.getMessageById(bookId)

    fun isTooltipEnabled(): Boolean = repository.localDataSource.shouldShowToolTip()

    fun markTooltipShown() {
        repository.hideToolTip()
    }

    /** Times are shown in 24-hour form when the fleet says so. */
    fun timeFormat(): Boolean = repository.getCurrentAccount()?.fleetInfo?.format24Hour == true

    fun isTranslationEnabled(): Boolean = repository.localDataSource.isAutoTranslation()

    fun loadMessages(bookId: String) {
        launchRequest(viewModelScope, { repository.loadMessage(bookId) }, {
            repository.saveMessages(it)
            messagesData.value = it
        }, onError = {
            messagesData.call()
        })
    }

    fun sendChatMessage(message: ChatMessage, book: Booking) {
        val body = JSONObject(Gson().toJson(message))
        body.put("fleetId", book.fleetId)
        body.put("driverId", book.driverUserId)
        repository.saveMessageForBook(message, message.bookId ?: book.bookId ?: "")
        launchRequest(viewModelScope, { repository.sendChatMessage(body) }, {
            newMessage.value = it
        }, onError = {
            // The row stays as not sent, so it can be sent again.
            message.status = 0
            newMessage.value = message
        })
    }

    fun uploadAudio(file: File?, bookId: String, type: String?) {
        if (file == null) return
        upload(file, "audio/$type", quickReplies)
    }

    fun uploadPhoto(file: File, bookId: String) {
        upload(file, "image/png", photoUrls)
    }

    private fun upload(file: File, mediaType: String, result: LiveData2<List<String>>) {
        showLoading()
        val description = "multipart-formdata".toRequestBody(mediaType.toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("files", file.name, file.asRequestBody(mediaType.toMediaTypeOrNull()))
        launchRequest(viewModelScope, { repository.uploadImageChat(part, description) }, {
            hideLoading()
            result.value = it
        }, onError = {
            hideLoading()
            result.call()
        })
    }

    /** The translation of a received message into the language `to`; it is also stored with the message. */
    fun requestTranslation(to: String, input: String, messageId: String?): LiveData2<TranslateResponse> {
        val result = LiveData2<TranslateResponse>()
        val headers = repository.getHeaders()
        launchRequest(viewModelScope, {
            repository.translate(to, input, repository.getCurrentAccount()?.translation?.url ?: "", headers["fleetId"] ?: "", headers["userId"] ?: "")
        }, {
            val response = Gson().fromJson(Gson().toJsonTree(it), TranslateResponse::class.java)
            val translated = response?.response
            if (messageId != null && translated != null) {
                repository.setTranslatedMessage(messageId, translated)
            }
            result.value = response
        }, onError = {
            result.call()
        })
        return result
    }

    /** The translation service's answer. */
    class TranslateResponse {
        var returnCode: Int = 0
        var response: TranslatedMessage? = null
    }
}
