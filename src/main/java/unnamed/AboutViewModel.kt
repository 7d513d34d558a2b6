package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** The About screen: what the fleet set up to show there (/api/v3/about/get_content). */
class AboutViewModel @Inject constructor() : AppViewModel() {

    private val aboutContent = LiveData2<FleetInfo3.AboutSetting.AboutContent>()
    private var requested = false

    fun getBaseUrl(): String = repository.getServerUrl()

    /** The content, asked for from the server the first time the screen reads it. */
    fun getAboutContent(): LiveData2<FleetInfo3.AboutSetting.AboutContent> {
        if (!requested) {
            requested = true
            loadAboutContent()
        }
        return aboutContent
    }

    fun loadAboutContent() {
        showLoading()
        val params = HashMap<String, Any>()
        params["fleetId"] = repository.getPlatformName()
        viewModelScope.launchTask({ repository.getAboutSetting(params) }, {
            hideLoading()
            aboutContent.value = it.response
        }) {
            hideLoading()
            // Without an answer the screen shows its defaults.
            aboutContent.value = null
        }
    }
}
