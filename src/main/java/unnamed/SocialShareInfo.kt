package unnamed

import java.io.Serializable

/** The referral share texts (referralSocial): the message and subject that carry the link. */
class SocialShareInfo : Serializable {
    var edited: Boolean = false
    var socialMedia: SocialMedia? = null

    class SocialMedia : Serializable {
        var sendReferralsCode: String? = null
        var sendReferralsCodeSubject: String? = null
        /** The text and subject for inviting friends. */
        var sendReferFriends: String? = null
        var sendReferFriendsSubject: String? = null
    }
}
