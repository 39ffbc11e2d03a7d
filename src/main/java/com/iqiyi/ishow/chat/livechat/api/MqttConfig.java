/*
 * Carries the MQTT keepalive value and the list of broker addresses. builder() presets keepalive
 * to 60. Each withBrokerAddr call appends, so the list keeps the order of the calls.
 */
package com.iqiyi.ishow.chat.livechat.api;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

final class MqttConfig {

    static final String RELEASE_DISPATCH_HOST = "livechat.example";
    static final String DEBUG_DISPATCH_HOST = "10.153.133.17";
    static final String MQTT_SERVER_BACKUP = "broker.example";

    private int keepAlive;
    private List<String> brokerAddr;

    int getKeepAlive() {
        return keepAlive;
    }

    void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    List<String> getBrokerAddr() {
        return brokerAddr;
    }

    void setBrokerAddr(List<String> brokerAddr) {
        this.brokerAddr = brokerAddr;
    }

    @NonNull
    @Override
    public String toString() {
        return "MqttConfig{" +
                "keepAlive=" + keepAlive +
                ", brokerAddr=" + brokerAddr +
                '}';
    }

    static Builder builder() {
        // A caller who sets only brokers gets keepalive 60, and a later withKeepAlive call
        // replaces it.
        return new MqttConfig.Builder().withKeepAlive(60);
    }

    final static class Builder {
        private int keepAlive;
        private List<String> brokerAddr;

        private Builder() {
        }

        Builder withKeepAlive(int keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        Builder withBrokerAddr(String brokerAddr) {
            // The list is created on the first add. With no broker added, the built config's list
            // is null rather than empty. Duplicate addresses are kept.
            if (this.brokerAddr == null) {
                this.brokerAddr = new LinkedList<>();
            }
            this.brokerAddr.add(brokerAddr);
            return this;
        }

        MqttConfig build() {
            MqttConfig mqttConfig = new MqttConfig();
            mqttConfig.setKeepAlive(keepAlive);
            // The builder's list is handed over by reference, so adding a broker to the builder
            // after build() also changes this config's list.
            mqttConfig.setBrokerAddr(brokerAddr);
            return mqttConfig;
        }
    }
}
