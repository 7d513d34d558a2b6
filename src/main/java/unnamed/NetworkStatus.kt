package unnamed

/**
 * What the app last saw of the device's connection (network type and signal), of its location fix
 * (accuracy, providers) and its own version; the VoIP user agent and the connectivity event read it.
 */
object NetworkStatus {

    enum class NetworkType { WIFI, MOBILE, BLOCKED, NOT_CONNECTED }

    enum class SignalStrength { NO, POOR, WEAK, STRONG }

    enum class Accuracy { POOR, WEAK, STRONG }

    enum class Provider { NO, GPS_ONLY, NETWORK_ONLY, GPS_NETWORK }

    @JvmStatic
    var networkType = NetworkType.NOT_CONNECTED

    @JvmStatic
    var signalStrength = SignalStrength.NO

    private var accuracy = Accuracy.POOR
    private var provider = Provider.NO

    @JvmStatic
    fun setAccuracy(accuracy: Accuracy) {
        this.accuracy = accuracy
    }

    @JvmStatic
    fun getAccuracy(): Accuracy = accuracy

    @JvmStatic
    fun setProvider(provider: Provider) {
        this.provider = provider
    }

    @JvmStatic
    fun getProvider(): Provider = provider

    /** The connection level: no signal while not connected, else the signal strength. */
    @JvmStatic
    fun getConnectivityLevel(): SignalStrength =
        if (networkType == NetworkType.NOT_CONNECTED || networkType == NetworkType.BLOCKED) SignalStrength.NO
        else signalStrength

    /** The app's revision, as it is sent to the server ("rv"). */
    @JvmStatic
    fun appVersion(): String = "4.6.5802"
}
