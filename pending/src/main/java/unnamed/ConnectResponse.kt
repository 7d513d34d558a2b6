package unnamed

import java.io.Serializable

/**
 * The answer to the socket "register" (and to `/api/mqtt/register_passenger`): the return code, the
 * account it signed in (info), the image/map/track hosts, the trip settings, the MQTT certificate,
 * and for a forced update the package and what is new.
 */
class ConnectResponse : Serializable {
    var returnCode: Int = 0
    var msg: String? = null
    var info: RegisterInfo? = null
    var imagesUrl: String? = null
    var tokenMapProvider: String? = null
    var trackUrl: String? = null
    var mapUrl: String? = null
    var rvsSetting: TripState? = null
    var mqttCertificate: MqttConfig? = null
    var packageId: String? = null
    var whatIsNew: ArrayList<String>? = null

    class MqttConfig : Serializable {
        var certificateKey: String? = null
        var privateKey: String? = null
        var clientId: String? = null
    }

    /** Who waits for a connect: the result itself is posted on the bus. */
    interface ConnectListener
}
