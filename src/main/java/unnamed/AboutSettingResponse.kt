package unnamed

/** The server's answer to the about page content (/api/v3/about/get_content). */
class AboutSettingResponse
