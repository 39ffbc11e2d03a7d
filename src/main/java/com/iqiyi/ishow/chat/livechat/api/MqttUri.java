package com.iqiyi.ishow.chat.livechat.api;

import androidx.annotation.NonNull;

final class MqttUri {

    private String scheme;
    private String host;
    private Integer port;

    public static MqttUri.Builder builder() {
        return new MqttUri.Builder()
                .scheme("tcp")
                .port(7532);
    }

    String toUri() {
        return scheme + "://" + host + ":" + port;
    }

    @NonNull
    @Override
    public String toString() {
        return "MqttServer{" +
                "scheme='" + scheme + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                '}';
    }

    public final static class Builder {
        private String scheme;
        private String host;
        private Integer port;

        private Builder() {
        }

        MqttUri.Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        MqttUri.Builder host(String host) {
            this.host = host;
            return this;
        }

        /**
         * port is an Integer, so null can be passed and ends up as ":null" in toUri.
         */
        MqttUri.Builder port(Integer port) {
            this.port = port;
            return this;
        }

        public MqttUri build() {
            MqttUri mqttUri = new MqttUri();
            mqttUri.scheme = this.scheme;
            mqttUri.host = this.host;
            mqttUri.port = this.port;
            return mqttUri;
        }
    }
}
