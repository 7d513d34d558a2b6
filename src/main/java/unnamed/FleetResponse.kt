/*
 * Models a fleet configuration response whose @SerializedName keys name the JSON fields. The outer
 * class carries the return code and a nullable response body, and its read-only getters expose the
 * body's fields as non-null values with defaults. Every getter reads through response on each
 * call, so it reflects later changes to that body. The types implement Serializable so they can be
 * written with Java serialization.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import unnamed.FleetInfo3.TripSettings.Passenger

class FleetResponse : Serializable {
    /**
     * Stays null when the JSON has no "response" object, and every getter below then returns its
     * default.
     */
    @SerializedName("response")
    internal var response: AppConfigData? = null

    @SerializedName("returnCode")
    var returnCode: Int = 0


    val brandName: String
        get() = response?.brandName ?: ""
    val country: String
        get() = response?.country ?: ""
    val countryCode: String
        get() = response?.countryCode ?: ""
    val fleetId: String
        get() = response?.fleetId ?: ""
    val globalZoneDisplayName: String
        get() = response?.globalZoneDisplayName ?: ""
    val hydra: Hydra?
        get() = response?.hydra
    val passenger: Passenger?
        get() = response?.passenger
    /**
     * The fallback of 1 matches AppConfigData's own default, so a null body and a body without the
     * field give the same version.
     */
    val socketVersion: Int
        get() = response?.socketVersion ?: 1
    val termAndPolicy: TermsModel?
        get() = response?.termAndPolicy
    /**
     * In AppConfigData isActive is non-null, so this fallback applies only when response is null.
     */
    val isActive: Boolean
        get() = response?.isActive ?: false
    /**
     * The fallback covers both a null response and an explicit null from the nullable field in the
     * body.
     */
    val isUnknownFleet: Boolean
        get() = response?.isUnknownFleet ?: false

    class AppConfigData : Serializable {
        @SerializedName("brandName")
        var brandName: String? = null
        @SerializedName("country")
        var country: String? = null
        @SerializedName("countryCode")
        var countryCode: String? = null
        @SerializedName("fleetId")
        var fleetId: String? = null
        /**
         * No getter on the outer class exposes this; read it through response.
         */
        @SerializedName("fleetToken")
        var fleetToken: String? = null
        @SerializedName("globalZoneDisplayName")
        var globalZoneDisplayName: String? = null
        @SerializedName("hydra")
        var hydra: Hydra? = null
        @SerializedName("isActive")
        var isActive = false
        @SerializedName("passenger")
        var passenger: Passenger? = null
        @SerializedName("termAndPolicy")
        var termAndPolicy: TermsModel? = null
        @SerializedName("isUnknownFleet")
        var isUnknownFleet: Boolean? = false
        var socketVersion: Int = 1
    }

    data class Hydra(val enable: Boolean? = null, val creditConfig: CreditConfig? = null, val fleets: List<Any>? = null, val countries: List<Any>? = null, val stripePublicKey: String? = null, val pwaUrl: String? = null) : Serializable

    /** The servers a fleet's app talks to, as stored (DeviceStore "serverInfo"). */
    class ServerInfo : Serializable

    data class CreditConfig(val enable: Boolean? = null, val multiGateway: Boolean? = null, val configGateway: List<Any>? = null) : Serializable
}
