/*
 * Holds per-call network timing, size and connection statistics, and picks which record to report
 * when a call ran in a complex mode. A parent entity keeps up to ten child entities in complex,
 * one per competing attempt. Depending on complexType, select() returns the parent, merges the
 * winning child's connection fields into it, or returns the winning child itself. toString()
 * renders a debug summary of a subset of the fields.
 */
package org.velreren.net.httpengine.eventlistener;

import java.io.IOException;

import okhttp3.complex.ComplexIndexHelper;

import org.json.JSONArray;

public class StatisticsEntity {

    /**
     * When set, select() throws instead of falling back if a complex call recorded no child
     * entity.
     */
    public static boolean DEBUG;

    public static final StatisticsEntity EMPTY_STATIC_ENTITY = new StatisticsEntity();
    /**
     * Slots for child attempts; select() reads them by the 1-based complexWinnerIndex, so slot 0
     * corresponds to winner index 1.
     */
    public StatisticsEntity[] complex = new StatisticsEntity[10];
    public String traceId;
    //request raw url
    public String url = null;
    public long complexStartTime = 0;
    public long callStartTime = 0;
    public long dnsStartTime = 0;
    public long dnsEndTime = 0;
    public long connectStartTime = 0;
    public long secureConnectStartTime = 0;
    public long secureConnectEndTime = 0;
    public long connectEndTime = 0;
    public long requestHeaderStartTime = 0;
    public long requestHeaderEndTime = 0;
    public long requestBodyStartTime = 0;
    public long requestBodyEndTime = 0;
    public long responseHeaderStartTime = 0;
    public long responseHeaderEndTime = 0;
    public long responseBodyStartTime = 0;
    public long responseBodyEndTime = 0;
    public long callEndTime = 0;
    //选winner的下标
    public int complexWinnerIndex = 0;
    //连接复用，竞争模式，请求发送模式
    public int complexType = 0;
    public long complexWaitDuration = 0;
    public long callDuration = 0;
    public long dnsDuration = 0;
    public long connectDuration = 0;
    public long secureConnectDuration = 0;
    public long requestHeaderDuration = 0;
    public long requestBodyDuration = 0;
    public long requestBodyLength = 0;
    public long requestHeaderLength = 0;
    public long responseHeaderDuration = 0;
    public long responseBodyDuration = 0;
    public long responseBodyLength = 0;
    public long responseHeaderLength = 0;
    public String host = null;
    public String path = null;
    public String queryParam = null;
    public String method = "";
    public String scheme = "";
    public String protocol = "";
    public String serverIP = "";
    public int respCode = 0;
    public IOException exception = null;
    public long networkLatency = 0;
    public String respComp = "";
    public String connAlive = "";
    public String tlsVersion = "";
    public JSONArray followUpInfo = null;
    public int errno = 0;
    public int dnsType = 0;
    public int streamNum = 0;
    //网络类型
    public int networkType = 0;
    public MoreStatisticsInfoEntity moreStatisticsInfoEntity = null;

    public StatisticsEntity select() {
        // Modes NONE and INVALID mean there were no competing attempts, so the parent already
        // holds the full record.
        if (complexType == ComplexIndexHelper.COMPLEX_MODE_NONE
                || complexType == ComplexIndexHelper.COMPLEX_MODE_INVALID) {
            return this;
        }
        StatisticsEntity entity = null;
        // Example: index 3 reads complex[2]; index 0 scans from complex[0] and stops at the first
        // filled slot. An index above ten throws ArrayIndexOutOfBoundsException.
        if (complexWinnerIndex <= 0) {
            for (StatisticsEntity tEntity : complex) {
                if (tEntity != null) {
                    entity = tEntity;
                    break;
                }
            }
        } else {
            entity = complex[complexWinnerIndex-1];
        }
        // Either all slots are empty or the winner slot is empty: with DEBUG set this fails
        // loudly, otherwise the parent is reported unchanged.
        if (entity == null) {
            if (DEBUG) {
                throw new IllegalStateException("complex mode no StatisticsEntity");
            }
            return this;
        }
        // Only the connection phase was raced here, so the parent keeps its own request and
        // response timings and takes the winner's DNS, connect, TLS and server fields; dnsType and
        // errno are copied only when the parent has none of its own.
        if(complexType == ComplexIndexHelper.COMPLEX_MODE_CONNECTION){
            if (dnsType <= 0) {
                dnsType = entity.dnsType;
            }
            if (errno == 0) {
                errno = entity.errno;
            }
            // complexType is replaced by the child's value, so after this call the parent reports
            // the winner's mode.
            complexType = entity.complexType;
            complexStartTime = entity.complexStartTime;
            complexWaitDuration = entity.complexWaitDuration;
            connectStartTime = entity.connectStartTime;
            connectEndTime = entity.connectEndTime;
            connectDuration = entity.connectDuration;
            secureConnectStartTime = entity.secureConnectStartTime;
            secureConnectEndTime = entity.secureConnectEndTime;
            secureConnectDuration = entity.secureConnectDuration;
            tlsVersion = entity.tlsVersion;
            serverIP = entity.serverIP;
            protocol = entity.protocol;
            return this;
        }else if(complexType == ComplexIndexHelper.COMPLEX_MODE_REQUEST){
            entity.complexWinnerIndex = complexWinnerIndex;
            return entity;
        }

        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\nurl = " + url).append("\n")
                .append("    server ip = ").append(serverIP).append("\n")
                .append("    ip type = ").append(dnsType).append("\n")
                .append("    net type = ").append(networkType).append("\n")
                .append("    resp code = ").append(respCode).append("\n")
                .append("    protocol = ").append(protocol).append("\n")
                .append("    tls = ").append(tlsVersion).append("\n")
                .append("    response body length = ").append(responseBodyLength).append("\n")
                .append("    call duration = " + callDuration).append("\n")
                .append("    dns duration = " + dnsDuration).append("\n")
                .append("    connect duration = " + connectDuration).append("\n")
                .append("    secure connect duration = " + secureConnectDuration).append("\n")
                .append("    request header duration = " + requestHeaderDuration).append("\n")
                .append("    request body duration = " + requestBodyDuration).append("\n")
                .append("    response header duration = " + responseHeaderDuration).append("\n")
                .append("    response body duration = " + responseBodyDuration).append("\n");
        return builder.toString();
    }
}
