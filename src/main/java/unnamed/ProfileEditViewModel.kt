package unnamed

import androidx.lifecycle.viewModelScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.File
import javax.inject.Inject

/**
 * Filling in or editing the profile: the fleet's rules for the form, and saving it (socket
 * "editProfile", then the national IC picture to /api/v3/user/upload_document).
 */
class ProfileEditViewModel @Inject constructor() : AppViewModel() {

    private val updateResult = LiveData2<Int>()

    /**
     * 1 saved; 2 saved but the IC picture could not be uploaded; 3 not saved (no answer);
     * 4 not saved (the server refused it).
     */
    fun getUpdateResult(): LiveData2<Int> = updateResult

    fun getUserInfo(): UserInfo? = repository.getCurrentAccount()

    /** Where the avatar and IC pictures are served from. */
    fun getBaseUrl(): String = prefs().getServerImage() ?: ""

    /** The user already has an IC picture on file. */
    fun hasNationalIc(): Boolean = !getUserInfo()?.nationalIcImg.isNullOrEmpty()

    fun isNationalIcRequired(): Boolean = prefs().isCompulsoryIdNationalIcInPaxApp()

    fun isNationalIcMandatory(): Boolean = prefs().isCompulsoryNationalIcDocumentInPaxApp()

    fun isGenderRequired(): Boolean = prefs().isGenderRequireInPaxApp()

    fun isEmailOptional(): Boolean = prefs().isOptionalEmailPaxApp()

    /** Names are typed in capitals for fleets whose IC names are (Malaysian fleets). */
    fun isUpperCaseName(): Boolean = isNationalIcValidationEnabled()

    /** IC numbers are checked as Malaysian NRICs for fleets in Malaysia. */
    fun isNationalIcValidationEnabled(): Boolean = "MY".equals(getCountryCode(), ignoreCase = true)

    fun getCountryCode(): String? = prefs().getCountryCode()

    fun isCorporate(): Boolean = !repository.getCorporateId().isNullOrEmpty()

    /** The store the VoIP service reads its account from. */
    fun getVoipRequest(): AppDataSource = prefs()

    fun getReferralResponse(): ReferralResponse? = prefs().getReferralResponse()

    fun isReferralEnabled(): Boolean = FleetInfoStore.instance.isReferralEnabled(prefs().writableDatabase)

    /** A referral answer (entered or skipped) is already stored. */
    fun isReferralSkipped(): Boolean = prefs().hasReferralInfoModel()

    fun submitRequest(nationalIcFile: File?, params: JSONObject, verifyNric: Boolean) {
        showLoading()
        params.put("verifyNationalIc", verifyNric)
        launchRequest(viewModelScope, { repository.editProfile(params) }, {
            saveProfile(it.response)
            if (nationalIcFile == null) {
                hideLoading()
                updateResult.value = 1
            } else {
                uploadNationalIc(nationalIcFile)
            }
        }, onError = {
            hideLoading()
            updateResult.value = if (it is ApiException) 4 else 3
        })
    }

    /** The stored user takes the profile as the server now has it (the account screens read it from there). */
    private fun saveProfile(saved: UserInfo?) {
        val user = getUserInfo() ?: return
        saved ?: return
        user.firstName = saved.firstName
        user.lastName = saved.lastName
        user.email = saved.email
        user.avatar = saved.avatar
        user.profile = saved.profile
        user.editedProfile = saved.editedProfile
        repository.updateUserInfo(user)
    }

    private fun uploadNationalIc(file: File) {
        val part = MultipartBody.Part.createFormData(
            "file", file.name, file.asRequestBody("image/*".toMediaType())
        )
        val metadata = JSONObject().put("type", "nationalIc").toString()
            .toRequestBody("application/json".toMediaType())
        launchRequest(viewModelScope, { repository.uploadDocument(part, metadata) }, {
            hideLoading()
            updateResult.value = 1
        }, onError = {
            hideLoading()
            updateResult.value = 2
        })
    }
}
