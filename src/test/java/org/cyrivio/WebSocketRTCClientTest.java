/*
 * Drives WebSocketRTCClient against a local MediaServer under Robolectric, covering publishing,
 * playing, error reporting, cloud config caching and stop reports. Each test builds a client
 * through client() or connect(), which register it in clients so tearDown can disconnect it before
 * the servers stop. An Events recorder turns each signaling callback into a string in calls and
 * keeps the last remote SessionDescription. The client answers on other threads, so await() polls
 * these fields. The media server records each JSON request in requests, keeps published SDP in
 * streams, and tracks play sessions with their answer and keep-alive count.
 */
package org.cyrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.Loopback;
import example.media.MediaServer;
import example.rtcconfig.RtcConfig;
import example.rtcstats.RtcStats;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketRTCClientTest {
    /**
     * SDP offer with three sections in this order: audio (mid 0, Opus 111), video (mid 1, H264 96)
     * and an SCTP data channel (mid 2). Lines end in CRLF, and the substring checks below rely on
     * that.
     */
    private static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=setup:actpass\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=sendrecv\r\na=rtpmap:96 H264/90000\r\n"
            + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\na=mid:2\r\n";
    /**
     * The offer cut just before the m=application line, so it keeps the header and the audio and
     * video sections but drops the data channel.
     */
    private static final String AUDIO_VIDEO = OFFER.substring(0, OFFER.indexOf("m=application"));
    /**
     * Host candidate for mid 0, index 0; the tests expect its sdp text to appear inside the SDP,
     * prefixed by a=.
     */
    private static final IceCandidate CANDIDATE = new IceCandidate("0", 0, "candidate:7 1 udp 2122260223 127.0.0.1 50000 typ host");

    private MediaServer media;
    /**
     * Every client a test builds, so tearDown can disconnect each one.
     */
    private final List<WebSocketRTCClient> clients = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        media = MediaServer.start();
        media.holdMillis = 100;
    }

    @After
    public void tearDown() {
        // Clients are disconnected first, then the media server and Loopback are stopped.
        for (WebSocketRTCClient client : clients) {
            client.disconnectFromRoom();
        }
        media.stop();
        Loopback.stop();
    }

    @Test
    public void publishSendsTheOfferWithItsCandidateAndGetsTheAnswer() throws Exception {
        Events events = new Events();
        // Push mode; the query's auth_code and roomid must arrive as auth_code and a numeric
        // room_id in the publish request.
        WebSocketRTCClient client = connect(events, "/liveshow/p1?auth_code=secret&roomid=9", true, RTCMode.PUSH_AUDIO_VIDEO);
        client.sendOfferSdp(new SessionDescription(SessionDescription.Type.OFFER, OFFER));
        // Sent after the offer, yet the publish request checked below carries it inside the SDP,
        // right after the video rtpmap line.
        client.sendLocalIceCandidate(CANDIDATE);

        // The answer arrives through onRemoteDescription on another thread, hence the polling.
        await("answer", () -> events.remote != null);
        assertEquals(SessionDescription.Type.ANSWER, events.remote.type);
        // The answer's video section is recvonly in reply to the offer's sendrecv.
        assertTrue(events.remote.description.contains("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=recvonly\r\n"));
        JSONObject publish = media.requests.get(0);
        assertEquals("publish", publish.getString("action"));
        assertEquals("secret", publish.getString("auth_code"));
        assertEquals(9, publish.getLong("room_id"));
        assertTrue(publish.getBoolean("video") && publish.getBoolean("audio"));
        assertTrue(publish.getString("sdp").contains("a=mid:1\r\na=sendrecv\r\na=rtpmap:96 H264/90000\r\na=" + CANDIDATE.sdp));
        // The server stores the published SDP under the path without its query, the same key the
        // play tests use to make a stream available.
        assertEquals(media.streams.get("/liveshow/p1"), publish.getString("sdp"));
    }

    @Test
    public void playTakesTheOfferAnswersKeepsAliveAndStops() throws Exception {
        // Makes s1 available as an audio-and-video stream before the client asks for it.
        media.streams.put("/liveshow/s1", AUDIO_VIDEO);
        Events events = new Events();
        // Play mode: the client asks for the stream and receives an offer instead of sending one.
        WebSocketRTCClient client = connect(events, "/liveshow/s1?auth_code=a&roomid=7", false, RTCMode.PLAY_GAME);

        await("offer", () -> events.remote != null);
        assertEquals(SessionDescription.Type.OFFER, events.remote.type);
        assertTrue(events.calls.contains("connected s1"));
        assertTrue(events.remote.description.contains("a=sendonly\r\na=candidate:1 1 udp 2130706431 127.0.0.2 " + media.getPort()));
        // The only session, opened by this client's play request.
        MediaServer.Session session = media.sessions.values().iterator().next();
        // The answer is the audio-video SDP with each sendrecv turned into recvonly.
        client.sendAnswerSdp(new SessionDescription(SessionDescription.Type.ANSWER, AUDIO_VIDEO.replace("a=sendrecv", "a=recvonly")));
        client.sendLocalIceCandidate(CANDIDATE);
        await("answer", () -> session.answer != null);
        // The candidate and end-of-candidates land after the audio rtpmap line, and the video
        // section stays last and unchanged.
        assertTrue(session.answer.contains("a=rtpmap:111 opus/48000/2\r\na=" + CANDIDATE.sdp + "\r\na=end-of-candidates\r\n"));
        assertTrue(session.answer.endsWith("a=recvonly\r\na=rtpmap:96 H264/90000\r\n"));
        // Keep-alives repeat while the stream plays; three show they keep coming.
        await("keep-alives", () -> session.keepAlives.get() >= 3);

        client.sendStopToJanus();
        client.disconnectFromRoom();
        // The session list empties once the server has handled the stop.
        await("stop", media.sessions::isEmpty);
        // Gives any late callback time to show up in the list checked next.
        Thread.sleep(300);
        // Full callback order: decode type, connected, then the remote offer, with no error even
        // after stop and disconnect.
        assertEquals("[decode false, connected s1, remote OFFER s1]", events.calls.toString());
    }

    @Test
    public void unknownStreamIsAskedTwiceThenReachesOnChannelError() throws Exception {
        Events events = new Events();
        // No stream is stored under this path, and the query has no auth_code.
        connect(events, "/liveshow/nope?roomid=1", false, RTCMode.PLAY_GAME);

        await("error", () -> events.calls.toString().contains("error"));
        // Error type 1 with code 458; the stream name is the path's last segment.
        assertTrue(events.calls.contains("error 1 458 nope"));
        // Two requests reach the server, so the request is made once more before the error is
        // reported.
        assertEquals(2, media.requests.size());
    }

    @Test
    public void streamEndingWhilePlayingReachesOnChannelErrorByTheKeepAlive() throws Exception {
        // Uses the full offer, data channel included.
        media.streams.put("/liveshow/s2", OFFER);
        Events events = new Events();
        connect(events, "/liveshow/s2?roomid=7", false, RTCMode.PLAY_GAME);
        await("offer", () -> events.remote != null);

        // Removing the stream while the session lives makes a keep-alive fail, reported as the
        // same 458 error for s2.
        media.streams.remove("/liveshow/s2");
        await("error", () -> events.calls.toString().contains("error"));
        assertTrue(events.calls.contains("error 1 458 s2"));
    }

    @Test
    public void cloudConfigIsFetchedCachedAndReadBackWhenTheHostFails() throws Exception {
        // Fresh temp directory, passed in the params as the place where the config cache is
        // written.
        File dir = Files.createTempDirectory("rtc").toFile();
        WebSocketRTCClient.setPlayerParam(new WebSocketRTCClient.PingbackParams("dev", "1.0", 0, 0, 0,
                dir.getPath(), "user", 0, 0, 2));
        RtcConfig.start();
        // Config the host serves: retryCount 3 and allHw 1, expected as onSetConfigRetryCount(3)
        // and onSetDecodeType(true).
        RtcConfig.config = new JSONObject().put("player_control", new JSONObject().put("retryCount", 3).put("allHw", 1)).toString();
        Events events = new Events();
        // Built without connecting, since only the config fetch is exercised.
        WebSocketRTCClient client = client(events, "/liveshow/s1?roomid=1", false, RTCMode.PLAY_GAME);

        // Starts the config fetch; the results come back through the callbacks.
        client.setCodecType();
        await("config", () -> events.calls.contains("decode true") && events.calls.contains("retry 3"));
        // the client writes the cache after it has applied the config
        String path = dir.getPath() + "/rtcconfig.json";
        await("cache", () -> new File(path).length() > 0);
        // The cache holds the served JSON encrypted with RtcConfig.KEY, and decrypting it gives
        // back the exact text.
        assertEquals(RtcConfig.config, AesUtil.decrypt2(IniFile.readConfigFile(path), RtcConfig.KEY));

        // With no config served, the second setCodecType must fall back to the cache.
        RtcConfig.config = null;
        // Marks where the second round's callbacks start, so only a new retry 3 counts.
        int before = events.calls.size();
        client.setCodecType();
        await("cached config", () -> events.calls.lastIndexOf("retry 3") >= before);
        // Two fetches reached the host, one for each setCodecType.
        assertEquals(2, RtcConfig.requests.get());
    }

    @Test
    public void stopReportNamesStreamAndPortOfRoomUrlsWithoutQueryOrPort() throws Exception {
        RtcStats.start();
        // This URL has a port but no query; the report must still name stream s3 and the media
        // server's port.
        client(new Events(), "/liveshow/s3", false, RTCMode.PLAY_GAME).sendStopPingback(5, 2, 10);
        // This URL has a query but no port; its report names s4 with port 8088.
        new WebSocketRTCClient(new Events(), "http://media.example/liveshow/s4?roomid=3", true, false, RTCMode.PLAY_GAME)
                .sendStopPingback(5, 2, 10);

        await("reports", () -> RtcStats.reports.size() == 2);
        for (String report : RtcStats.reports) {
            // The arguments show up as errorcode 5, lv_sta 2 and lv_tlen 10; the report text is
            // the failure message.
            assertTrue(report, report.contains("&ct=rtcplaystp&lv_sta=2&errorcode=5&lv_tlen=10"));
            assertTrue(report, report.contains("lv_sn=s3&") ? report.contains("lv_port=" + media.getPort() + "&")
                    : report.contains("lv_sn=s4&") && report.contains("lv_port=8088&"));
        }
    }

    /**
     * Builds a client whose room URL points at the media server's port and registers it for
     * tearDown.
     */
    private WebSocketRTCClient client(Events events, String path, boolean publish, RTCMode mode) {
        WebSocketRTCClient client = new WebSocketRTCClient(events,
                "http://media.example:" + media.getPort() + path, true, publish, mode);
        clients.add(client);
        return client;
    }

    /**
     * Like client(), then connects with room parameters that are the same for every test.
     */
    private WebSocketRTCClient connect(Events events, String path, boolean publish, RTCMode mode) {
        WebSocketRTCClient client = client(events, path, publish, mode);
        client.connectToRoom(new AppRTCClient.RoomConnectionParameters("", "", false, "", "NT_5G", "3", "game", 0));
        return client;
    }

    /**
     * Polls every 20 ms, up to 500 times (about 10 s), then asserts once more so a timeout fails
     * under the given label.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static class Events implements AppRTCClient.SignalingEvents {
        /**
         * Thread-safe list, because callbacks add to it off the test thread while the test reads
         * it.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * volatile so the polling test thread sees the value set on the callback thread.
         */
        volatile SessionDescription remote;

        public void onSetDecodeType(boolean hardDecode) { calls.add("decode " + hardDecode); }
        public void onConnectedToRoom(AppRTCClient.SignalingParameters params, String stream) { calls.add("connected " + stream); }
        public void onRemoteDescription(SessionDescription sdp, String stream) { remote = sdp; calls.add("remote " + sdp.type + " " + stream); }
        public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates, String stream) { calls.add("removed " + stream); }
        public void onChannelError(String description, int errorType, int code, String stream) { calls.add("error " + errorType + " " + code + " " + stream); }
        public void onSetConfigValue(String json, RTCMode mode) { calls.add("config " + json); }
        public void onSetConfigRetryCount(int count) { calls.add("retry " + count); }
    }

    @Test
    public void aStatsHostThatIsDownDoesNotEndThePlayback() throws Exception {
        media.streams.put("/liveshow/s5", AUDIO_VIDEO);
        Events events = new Events();
        WebSocketRTCClient client = connect(events, "/liveshow/s5?roomid=7", false, RTCMode.PLAY_GAME);
        await("offer", () -> events.remote != null);
        MediaServer.Session session = media.sessions.values().iterator().next();

        // Starts the stats report although this test never started a stats host.
        client.sendStartPingback(false, 0, 0, 1, 0, 0, 0, 1);
        int before = session.keepAlives.get();
        // Two more keep-alives after the report show that the session outlived it.
        await("keep-alives", () -> session.keepAlives.get() >= before + 2);
        // No error callback may appear; the call list is the failure message.
        assertTrue(events.calls.toString(), events.calls.stream().noneMatch(call -> call.startsWith("error")));
    }
}
