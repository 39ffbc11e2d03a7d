/*
 * Holds the device and id facts sent to the id service as public text fields. It turns them into
 * JSON by reflection, so any new public field joins the JSON without further code.
 */
package org.velreren.video.v2.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * The device model sent to the id service; toString gives it as JSON, one key per field (a null
 * field is left out).
 */
public class IqidModel {
    public String iqid;
    public String localIqid;
    public String imei;
    public String androidId;
    public String imsi;
    public String macAddress;
    public String bluetoothAddress;
    public String product;
    public String displayRom;
    public String totalMemory;
    public String sensors;
    public String board;
    public String cpuInfo;
    public String brand;
    public String resolution;
    public String manufacturer;
    public String hardware;
    public String totalSdCard;
    public String cpuAbi;
    public String timeZone;
    public String channel;
    public String buildSerial;
    public String openUdid;
    public String model;
    public String pkgName;
    public String gaid;
    public String oaid;
    public String qyid;
    public String qyidv2;
    public String fakeQyid;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // getFields returns only public fields, in no order that reflection promises, so key
            // order in the JSON may vary. JSONObject.put with a null value removes the key, which
            // is why a null field is absent.
            for (Field field : IqidModel.class.getFields()) {
                json.put(field.getName(), field.get(this));
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
