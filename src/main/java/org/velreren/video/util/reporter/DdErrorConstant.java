/*
 * String codes for the error reporter, each passed both as the message of a new exception and as
 * the category key to DdErrorReporter.reportError. NetworkProcessor uses them to mark the OAID
 * value before and after the iqid request, failed or malformed iqid responses, and retries.
 * Changing a value changes how reports are grouped.
 */
package org.velreren.video.util.reporter;

/**
 * @Package: org.velreren.video.util.reporter
 * @Description: 异常统计错误码配置
 */
public final class DdErrorConstant {

    //oaid证书状态
    public static final String BIZ_OAID_CERT_STATUS = "OAID-CERT-STATUS";

    //读取配置文件错误
    public static final String BIZ_READ_PROPERTIES_ERROR = "BIZ-READ-PROPERTIES-ERROR";

    //oaid回调为空
    public static final String BIZ_OAID_CALLBACK_EMPTY = "OAID-CALLBACK_EMPTY";

    //oaid回调前
    public static final String BIZ_OAID_CALLBACK_START = "OAID-CALLBACK-START";

    //oaid回调成功
    public static final String BIZ_OAID_CALLBACK_END_SUCCESS = "OAID-CALLBACK-END-SUCCESS";

    //oaid回调失败
    public static final String BIZ_OAID_CALLBACK_END_FAIL = "OAID-CALLBACK-END-FAIL";

    //echo-qos前oaid
    public static final String BIZ_OAID_VALUE_BEFORE_QOS = "OAID-VALUE-BEFORE-QOS";

    //echo-qos后oaid
    public static final String BIZ_OAID_VALUE_AFTER_QOS = "OAID-VALUE-AFTER-QOS";

    //无效的qyid操作
    public static final String BIZ_INVALID_QYID_OPT = "INVALID_QYID_OPT";

    //华为获取OAID SDK
    public static final String BIZ_HW_OAID_FROM_SDK = "HW-OAID-FROM-SDK";

    //华为获取OAID Service
    public static final String BIZ_HW_OAID_FROM_SERVICE = "HW-OAID-FROM-SERVICE";

    //获取iqid log
    public static final String BIZ_GET_IQID = "IQID-getIQID";

    //fetchIqid error2 response的data异常
    public static final String BIZ_FETCH_IQID2 = "IQID-fetchIqid-error2";

    //fetchIqid error1 response失败
    public static final String BIZ_FETCH_IQID1 = "IQID-fetchIqid-error1";

    //fetchIqid retry
    public static final String BIZ_RETRY_IQID = "IQID-RETRY";

    /**
     * The private constructor stops instantiation, and the final class cannot be subclassed, so
     * only the constants are used.
     */
    private DdErrorConstant() {
    }
}
