/*
 * Runs the system ping or ping6 command against a host, reads its text output line by line, and
 * fills a PingResult with the resolved address, packet loss and round-trip statistics. Both public
 * overloads delegate to the four-argument ping. It checks the input, builds the command, parses
 * the output and then passes the result to the PingCallback on the calling thread. Early exits for
 * bad input or missing IPv6 support also call the callback, with a result that holds only host and
 * count.
 */
package org.velreren.net.toolbox;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.velreren.net.HttpLog;

public class Ping {
    /**
     * Uses find rather than matches, so a matching run anywhere in the string is enough; for
     * example, "fe80::1" matches through the "::" alternative.
     */
    private boolean isV6Ip(String ip) {
        String str = "([a-f0-9]{1,4}(:[a-f0-9]{1,4}){7}|[a-f0-9]{1,4}(:[a-f0-9]{1,4}){0,7}::[a-f0-9]{0,4}(:[a-f0-9]{1,4}){0,7})";
        if (Pattern.compile(str).matcher(ip).find()) {
            return true;
        }
        return false;
    }

    public void ping(String host, int count, PingCallback callback, boolean isIpV6) {
        PingResult result = new PingResult();
        result.host = host;
        result.count = count;
        if (count <= 0 || TextUtils.isEmpty(host)) {
            callback.onEnd(result);
            return;
        }
        if (isIpV6 && !NetworkUtils.ifSupportIPv6()) {
            callback.onEnd(result);
            return;
        }
        StringBuilder pingBuilder = new StringBuilder();
        // ping6 is used either when the host text looks like IPv6 or when the caller forces IPv6.
        if ((isV6Ip(host)) || isIpV6) {
            pingBuilder.append("ping6 -c ");
        } else {
            pingBuilder.append("ping -c ");
        }

        pingBuilder.append(count).append(" ").append(host);

        Process p = null;
        BufferedReader buf = null;
        try {
            HttpLog.d("start " + pingBuilder.toString());
            p = Runtime.getRuntime().exec(pingBuilder.toString());
            buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = "";
            while ((str = buf.readLine()) != null) {
                HttpLog.v(str);
                // The header line gives the address between the first "(" and the first ")". The
                // ip == null checks make sure only the first header line sets it.
                if (result.ip == null && str.contains("bytes of data") && str.contains(")")) {
                    result.ip = str.substring(str.indexOf("(") + 1, str.indexOf(")"));
                } else if (result.ip == null && str.contains("data bytes")) {
                    // With nested parentheses the address runs from the last "(" up to "))"; for
                    // example, "x (a (b)) 56 data bytes" yields "b".
                    if (str.contains("))")) {
                        int index = str.indexOf("))");
                        result.ip = str.substring(str.lastIndexOf("(") + 1, index);
                    } else if (str.contains(")")) {
                        result.ip = str.substring(str.indexOf("(") + 1, str.indexOf(")"));
                    }
                } else if (str.contains("rtt min/")) {
                    // For "rtt min/avg/max/mdev = 1.0/2.0/3.0/0.5 ms" this takes "1.0/2.0/3.0/0.5"
                    // and splits it into four values. Fewer than four parts leaves the statistics
                    // at zero.
                    String result_str = str.substring(str.indexOf(" = ") + 3, str.indexOf(" ms"));
                    String[] timesTmp = result_str.split("/");
                    if (timesTmp.length >= 4) {
                        result.min = Float.parseFloat(timesTmp[0]);
                        result.avg = Float.parseFloat(timesTmp[1]);
                        result.max = Float.parseFloat(timesTmp[2]);
                        result.mdev = Float.parseFloat(timesTmp[3]);
                    }
                } else if (str.contains("packet loss")) {
                    // For "3 packets transmitted, 3 received, 0% packet loss, time 2003ms" the
                    // trimmed segment "0% packet loss" gives a loss of 0.
                    String[] strings = str.split(",");
                    for (String string : strings) {
                        if (string.contains("packet loss")) {
                            string = string.trim();
                            result.lost = Float.parseFloat(string.substring(0, string.indexOf("%")));
                            break;
                        }
                    }
                }
            }
            // Success needs a parsed address and a max above 0.0001. When every packet is lost
            // there is no rtt line, max stays 0, and the run is a failure.
            if (!(result.ip == null || result.max <= 0.0001)) {
                result.success = true;
            } else {
                result.success = false;
            }
            p.waitFor();
        } catch (IOException e) {
            result.success = false;
        } catch (InterruptedException e) {
            result.success = false;
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException ignored) {
                }
            }
            if (p != null) {
                // destroy runs even after an interrupt or read error, so the child process is
                // always ended.
                p.destroy();
            }
            // the callback is notified even when parsing fails with an unchecked exception
            callback.onEnd(result);
        }
    }

    public void ping(String host, int count, PingCallback callback) {
        ping(host, count, callback, false);
    }

    public void ping6(String host, int count, PingCallback callback) {
        ping(host, count, callback, true);
    }

    public static interface PingCallback {
        void onEnd(PingResult result);
    }

    /**
     * Any field that the output never fills keeps its default of 0, null or false.
     */
    public static class PingResult {
        public String host = null;
        public String ip = null;
        public int count = 0;
        public float lost = 0f;
        public float min = 0f;
        public float avg = 0f;
        public float max = 0f;
        public float mdev = 0f;
        public boolean success = false;

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("host = ").append(host).append(", success = ").append(success)
                    .append(", ip = ").append(ip).append(", count = ").append(count)
                    .append(", lost = ").append(lost).append(", min = ").append(min)
                    .append(", avg = ").append(avg).append(", max = ").append(max)
                    .append(", mdev = ").append(mdev);
            return b.toString();
        }
    }

}
