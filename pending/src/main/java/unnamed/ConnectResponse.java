package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer to the socket "register" (and to /api/mqtt/register_passenger): the return code, the
 * account it signed in (info), the image/map/track hosts, the trip settings, the MQTT certificate,
 * and for a forced update the package and what is new.
 */
public class ConnectResponse implements Serializable {
    private int returnCode;
    private String msg;
    private RegisterInfo info;
    private String imagesUrl;
    private String tokenMapProvider;
    private String trackUrl;
    private String mapUrl;
    private TripState rvsSetting;
    private MqttConfig mqttCertificate;
    private String packageId;
    private ArrayList<String> whatIsNew;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getMsg() {
        return msg;
    }

    public RegisterInfo getInfo() {
        return info;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public String getTokenMapProvider() {
        return tokenMapProvider;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public TripState getRvsSetting() {
        return rvsSetting;
    }

    public MqttConfig getMqttCertificate() {
        return mqttCertificate;
    }

    public String getPackageId() {
        return packageId;
    }

    public ArrayList<String> getWhatIsNew() {
        return whatIsNew;
    }

    public static class MqttConfig implements Serializable {
        private String certificateKey;
        private String privateKey;
        private String clientId;

        public String getCertificateKey() {
            return certificateKey;
        }

        public String getPrivateKey() {
            return privateKey;
        }

        public String getClientId() {
            return clientId;
        }
    }

    /** Who waits for a connect: the result itself is posted on the bus. */
    public interface ConnectListener {
    }
}
