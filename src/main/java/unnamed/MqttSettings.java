/*
 * A Serializable holder for the server-issued MQTT configuration with plain getters and setters.
 * Its nested MqttConfig carries the fields, and the outer class adds none.
 */
package unnamed;

import java.io.Serializable;

/**
 * The MQTT connection settings: whether the vehicle's MQTT connection is on, its broker host,
 * client id and topic, and the client certificate and private key (PEM) the server issued.
 */
public class MqttSettings implements Serializable {

    /**
     * Static nested, so it can be built and serialised without an outer instance.
     */
    public static class MqttConfig implements Serializable {
        /**
         * Boxed, so it stays null until set, which is distinct from false.
         */
        private Boolean active;
        private String host;
        private String clientId;
        private String topic;
        /**
         * Both key fields are plain strings inside a Serializable object, so serialising a config
         * copies the private key with it.
         */
        private String certificateKey;
        private String privateKey;

        public Boolean getActive() {
            return active;
        }

        public void setActive(Boolean active) {
            this.active = active;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getCertificateKey() {
            return certificateKey;
        }

        public void setCertificateKey(String certificateKey) {
            this.certificateKey = certificateKey;
        }

        public String getPrivateKey() {
            return privateKey;
        }

        public void setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
        }
    }
}
