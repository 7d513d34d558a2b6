/*
 * Carries the server's sign-in answer as plain fields, each behind a get and set pair with no
 * checks or logic, so whatever fills it decides every value. The top level holds the result code,
 * several URL strings, the update notes and the MQTT block. The nested Info holds the account and
 * its settings, and Social holds a separate user id. MqttConfig takes the MQTT block in the shape
 * that MqttSettings.MqttConfig defines. The outer class, Info and Social implement Serializable,
 * so an answer can be serialized whole as long as each non-null field's own type is serializable
 * too.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer to the login ("register") and to the MQTT passenger registration: returnCode 1 is a
 * signed-in session (info holds the account, the other fields what the app stores with it), 14
 * moves the app to the servers named in info, 3/17/19 sign out, 7 asks for an update (packageId,
 * whatIsNew).
 */
public class ConnectResponse implements Serializable {
    /**
     * A primitive int, so an answer without a code leaves it at 0, which is none of the codes
     * listed above.
     */
    private int returnCode;
    /**
     * Null until set; readers should check returnCode first, since what Info holds depends on that
     * code.
     */
    private Info info;
    private TripState rvsSetting;
    private String imagesUrl;
    private String tokenMapProvider;
    private String trackUrl;
    private String mapUrl;
    private String packageId;
    /**
     * Null when not set; setWhatIsNew stores the list it is given, not a copy, so later changes to
     * that list show through the getter.
     */
    private ArrayList<String> whatIsNew;
    /**
     * Typed as the nested MqttConfig, so only that subclass or null can be set here, not a plain
     * MqttSettings.MqttConfig.
     */
    private MqttConfig mqttCertificate;
    private String msg;
    /** The newest app revision the server knows, which the sign-in offers as an update. */
    private String currentRev;

    public String getCurrentRev() {
        return currentRev;
    }

    public void setCurrentRev(String currentRev) {
        this.currentRev = currentRev;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getReturnCode() {
        return returnCode;
    }

    /**
     * Any int is accepted; nothing here checks it against the known codes, so an unknown code
     * passes through unchanged.
     */
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * Returns the stored object itself, so changes made through it change this answer too.
     */
    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public TripState getRvsSetting() {
        return rvsSetting;
    }

    public void setRvsSetting(TripState rvsSetting) {
        this.rvsSetting = rvsSetting;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public void setImagesUrl(String imagesUrl) {
        this.imagesUrl = imagesUrl;
    }

    public String getTokenMapProvider() {
        return tokenMapProvider;
    }

    public void setTokenMapProvider(String tokenMapProvider) {
        this.tokenMapProvider = tokenMapProvider;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public ArrayList<String> getWhatIsNew() {
        return whatIsNew;
    }

    public void setWhatIsNew(ArrayList<String> whatIsNew) {
        this.whatIsNew = whatIsNew;
    }

    public MqttConfig getMqttCertificate() {
        return mqttCertificate;
    }

    public void setMqttCertificate(MqttConfig mqttCertificate) {
        this.mqttCertificate = mqttCertificate;
    }

    /** Told of the result of a connect that was asked for; the result itself is posted on the bus. */
    public interface ConnectListener {
    }

    /**
     * The account part of the answer. It implements Serializable because a ConnectResponse is
     * serialized together with its fields, and Java serialization fails with
     * NotSerializableException on any non-null field whose class is not serializable.
     */
    public static class Info implements Serializable {
        private String userId;
        private String fleetId;
        private String deviceToken;
        private String imei;
        private String provider;
        private String countryCode;
        private String phoneNumber;
        private PhoneFormat phoneFormat;
        private Social social;
        /**
         * Uses UserInfo's VoipAccount type as it stands, so a change to that class changes the
         * shape of this answer as well.
         */
        private UserInfo.VoipAccount voipAccount;
        /**
         * An Integer, not an int, so an absent mode stays null and can be told apart from mode 0.
         */
        private Integer locationMode;
        private String language;
        private String dispatch;
        private String dispatchv2;
        private String map;
        private String report;
        private String driver_signup;
        private String serverMenu;
        private String backupVerifyCode;
        /** How the sign-in code is sent: "firebase" or by the server. */
        private String otpMode;

        public String getOtpMode() {
            return otpMode;
        }

        public void setOtpMode(String otpMode) {
            this.otpMode = otpMode;
        }

        public String getBackupVerifyCode() {
            return backupVerifyCode;
        }

        public void setBackupVerifyCode(String backupVerifyCode) {
            this.backupVerifyCode = backupVerifyCode;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getFleetId() {
            return fleetId;
        }

        public void setFleetId(String fleetId) {
            this.fleetId = fleetId;
        }

        public String getDeviceToken() {
            return deviceToken;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public PhoneFormat getPhoneFormat() {
            return phoneFormat;
        }

        public void setPhoneFormat(PhoneFormat phoneFormat) {
            this.phoneFormat = phoneFormat;
        }

        public Social getSocial() {
            return social;
        }

        public void setSocial(Social social) {
            this.social = social;
        }

        public UserInfo.VoipAccount getVoipAccount() {
            return voipAccount;
        }

        public void setVoipAccount(UserInfo.VoipAccount voipAccount) {
            this.voipAccount = voipAccount;
        }

        /**
         * Can return null; unboxing the result straight into an int throws NullPointerException.
         */
        public Integer getLocationMode() {
            return locationMode;
        }

        public void setLocationMode(Integer locationMode) {
            this.locationMode = locationMode;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getDispatch() {
            return dispatch;
        }

        public void setDispatch(String dispatch) {
            this.dispatch = dispatch;
        }

        public String getDispatchv2() {
            return dispatchv2;
        }

        public void setDispatchv2(String dispatchv2) {
            this.dispatchv2 = dispatchv2;
        }

        public String getMap() {
            return map;
        }

        public void setMap(String map) {
            this.map = map;
        }

        public String getReport() {
            return report;
        }

        public void setReport(String report) {
            this.report = report;
        }

        public String getDriver_signup() {
            return driver_signup;
        }

        public void setDriver_signup(String driver_signup) {
            this.driver_signup = driver_signup;
        }

        public String getServerMenu() {
            return serverMenu;
        }

        public void setServerMenu(String serverMenu) {
            this.serverMenu = serverMenu;
        }

    }

    /**
     * Holds only its own userId, kept apart from Info's userId; it is Serializable for the same
     * reason as Info.
     */
    public static class Social implements Serializable {
        private String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

    }

    /** The MQTT settings the server gives with the answer (certificate, private key, client id, ...). */
    public static class MqttConfig extends MqttSettings.MqttConfig {
    }
}
