// Stand-in for the forked OkHttp's "complex" modes (see qiyi.extension.QYDns), in which one call
// races several connections or requests and a winner is picked. Only the mode values are used.
package okhttp3.complex;

public class ComplexIndexHelper {
    public static final int COMPLEX_MODE_NONE = 0;
    public static final int COMPLEX_MODE_INVALID = -1;
    public static final int COMPLEX_MODE_CONNECTION = 1;
    public static final int COMPLEX_MODE_REQUEST = 2;
}
