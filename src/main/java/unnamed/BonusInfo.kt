package unnamed

import java.io.Serializable

/** The bonus a top-up of the amount earns (/api/v3/check_bonus_top_up): its value, text and banner image. */
class BonusInfo : Serializable {
    var bonus: Double = 0.0
    var description: String = ""
    var banner: String = ""
}
