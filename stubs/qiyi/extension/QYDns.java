// Stand-in for the DNS interface of the forked OkHttp that the app's HTTP engine is built on (no
// registry serves that fork): an okhttp3.Dns that can also tell where its addresses came from.
package qiyi.extension;

import java.net.UnknownHostException;

import okhttp3.Dns;

public interface QYDns extends Dns {
    QYInetAddressList qyLookup(String host) throws UnknownHostException;
}
