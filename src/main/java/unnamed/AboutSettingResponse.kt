package unnamed

/** The server's answer to the about page content (/api/v3/about/get_content): what the About screen shows. */
class AboutSettingResponse {
    var response: FleetInfo3.AboutSetting.AboutContent? = null
}
