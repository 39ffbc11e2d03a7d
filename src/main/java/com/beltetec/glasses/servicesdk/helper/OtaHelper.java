/*
 * Builds firmware version strings from the mcu, dp and dsp component names. getInternalUIFw reads
 * a JSON config from the app assets chosen by glasses type, strips ".bin" from the three names and
 * hands them to buildUpUIFw. buildUpUIFw pulls version fragments out with regexes and joins them
 * with underscores. buildUpFw instead joins the stripped names with no separator. Read or parse
 * failures are printed, and an empty string is returned.
 */
package com.beltetec.glasses.servicesdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;
import com.beltetec.glassesdisplayplugevent.helper.GlassesType;
import com.beltetec.logcontrol.LogControl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class OtaHelper {

    private static final String TAG = "OtaHelper";

    /**
     * The result stays "" unless the asset is opened, read and parsed and all three keys exist;
     * types outside the switch leave the asset path empty.
     */
    public static String getInternalUIFw(Context context, int glassesType) {
        String fw = "";
        String assert_fw_path = "";
        switch (glassesType) {
            case GlassesType.AIR_GLASSES:
                assert_fw_path = "nr_ota_default/air/glasses.cfg";
                break;
            case GlassesType.P55_E_GLASSES:
            case GlassesType.P55_F_GLASSES:
                assert_fw_path = "nr_ota_default/p55/glasses.cfg";
                break;
            case GlassesType.FLORA_GLASSES:
                assert_fw_path = "nr_ota_default/flora/glasses.cfg";
                break;
            default:
                break;
        }

        try {
            InputStream is = context.getAssets().open(assert_fw_path);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are rejoined with "\n" so the whole file parses as one JSON object.
                sb.append(line).append("\n");
            }
            LogControl.d(TAG, sb.toString());
            br.close();
            is.close();

            JSONObject json = new JSONObject(sb.toString());

            // getString throws JSONException when a key is absent, which jumps to the catch and
            // leaves fw empty.
            String mcu = json.getString("mcu").replace(".bin", "");
            String dp = json.getString("dp").replace(".bin", "");
            String dsp = json.getString("dsp").replace(".bin", "");

            fw = buildUpUIFw(glassesType, mcu, dp , dsp);
            LogControl.d(TAG, "getInternalFw: result= " + fw);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fw;
    }

    /**
     * Null or empty parts are skipped, and the rest are concatenated directly, e.g. "m1.bin",
     * "d2.bin", null gives "m1d2".
     */
    public static String buildUpFw(String mcu, String dp, String dsp) {
        LogControl.d(TAG, "buildUpFw: mcu= " + mcu + ", dp= " + dp + ", dsp= " + dsp);
        String result = "";

        if (!TextUtils.isEmpty(mcu)) {
            result += mcu.replace(".bin", "");
        }

        if (!TextUtils.isEmpty(dp)) {
            result += dp.replace(".bin", "");
        }

        if (!TextUtils.isEmpty(dsp)) {
            result += dsp.replace(".bin", "");
        }

        LogControl.d("buildUpFw: result= " + result);

        return result;
    }

    public static String buildUpUIFw(int glassesType, String mcu, String dp, String dsp) {
        LogControl.d(TAG, "buildUpFw: mcu= " + mcu + ", dp= " + dp + ", dsp= " + dsp);
        // For ELLA the raw mcu string is returned unparsed; an empty mcu falls through to the
        // non-Air branch.
        if (glassesType == GlassesType.ELLA_GLASSES && !TextUtils.isEmpty(mcu)) {
            return mcu;
        }
        String result = "";

        if(glassesType == GlassesType.AIR_GLASSES) {
            if (!TextUtils.isEmpty(mcu)) {
                Pattern mcuPattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)");
                Matcher mcuMatcher = mcuPattern.matcher(mcu);
                if (mcuMatcher.find()) {
                    String update_mcu = mcuMatcher.group(1);
                    result += update_mcu;
                    LogControl.d(TAG, "buildUpFw: mcu= " + result);
                }
            }

            if (!TextUtils.isEmpty(dp)) {
                result += "_" + dp;
                LogControl.d(TAG, "buildUpFw: dp= " + result);
            }

            if (!TextUtils.isEmpty(dsp)) {
                // Group 1 is the first digits_digits_digits run, e.g. "dsp_10_20_30" gives
                // "10_20_30".
                Pattern dspPattern = Pattern.compile("(\\d+_(\\d+_\\d+))");
                Matcher dspMatcher = dspPattern.matcher(dsp);
                if (dspMatcher.find()) {
                    String update_dsp = dspMatcher.group(1);
                    result += "_" + update_dsp;
                    LogControl.d(TAG, "buildUpFw: dsp= " + result);
                }
            }
            return result;
        } else {
            if (!TextUtils.isEmpty(mcu)) {
                Pattern mcuPattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)");
                Matcher mcuMatcher = mcuPattern.matcher(mcu);
                if (mcuMatcher.find()) {
                    String update_mcu = mcuMatcher.group(1);
                    result += update_mcu;
                    LogControl.d(TAG, "buildUpFw: mcu= " + result);
                }
            }

            if(GlassesInitSetting.getInstance().isGSeriesGlasses()) {
                if (!TextUtils.isEmpty(dp)) {
                    result += "_" + dp;
                    LogControl.d(TAG, "buildUpFw: dp= " + result);
                }
            } else{
                if (!TextUtils.isEmpty(dp)) {
                    result += "_" + dp;
                    LogControl.d(TAG, "buildUpFw: dp= " + result);
                }
            }

            if (!TextUtils.isEmpty(dsp)) {
                Pattern dspPattern = Pattern.compile("(\\d{3})");
                Matcher dspMatcher = dspPattern.matcher(dsp);
                if (dspMatcher.find()) {
                    String update_dsp = dspMatcher.group(1);
                    result += "_" + update_dsp;
                    LogControl.d(TAG, "buildUpFw: dsp= " + result);
                }
            }
        }

        LogControl.d("buildUpFw: result= " + result);

        return result;
    }
}
