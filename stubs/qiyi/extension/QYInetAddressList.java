// Stand-in for the address list of the forked OkHttp (see QYDns): the addresses of one lookup and
// the kind of lookup that found them.
package qiyi.extension;

import java.net.InetAddress;
import java.util.List;

public class QYInetAddressList {
    /** Found by the system resolver. */
    public static final int TYPE_SYSTEM = 0;
    /** Given by the app's DNS policy. */
    public static final int TYPE_POLICY = 3;

    private final List<InetAddress> addressList;
    /** One of the TYPE_ values: how the addresses were found. */
    private final int type;

    public QYInetAddressList(List<InetAddress> addressList, int type) {
        this.addressList = addressList;
        this.type = type;
    }

    public List<InetAddress> getOriginalAddressList() {
        return addressList;
    }
}
