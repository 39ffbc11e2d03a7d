/*
 * Turns the JSON answer to a scanned login QR code into a ScannedTerminal. The code and message
 * come from the top level, and the device id and name come from the nested data object.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.external.http.IParser;
import com.iqiyi.passportsdk.utils.PsdkJsonUtils;

import org.json.JSONObject;

/**
 * Reads the answer to a scanned login QR code: the code, message and the terminal that shows it.
 */
public class ScannerParser implements IParser<ScannerParser.ScannedTerminal> {

    @Override
    public ScannedTerminal parse(JSONObject json) {
        // A null answer yields null rather than an empty terminal, so callers must check for null.
        if (json == null) {
            return null;
        }
        ScannedTerminal terminal = new ScannedTerminal();
        terminal.code = PsdkJsonUtils.readString(json, "code");
        terminal.msg = PsdkJsonUtils.readString(json, "msg");
        JSONObject data = PsdkJsonUtils.readObj(json, "data");
        terminal.deviceId = PsdkJsonUtils.readString(data, "deviceId");
        terminal.deviceName = PsdkJsonUtils.readString(data, "deviceName");
        return terminal;
    }

    public static class ScannedTerminal {
        public String code;
        public String msg;
        public String deviceId;
        public String deviceName;
    }
}
