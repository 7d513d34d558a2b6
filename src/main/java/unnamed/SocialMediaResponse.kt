package unnamed

/** The server's answer to the social media content (/api/setting/socialmedia). */
class SocialMediaResponse
