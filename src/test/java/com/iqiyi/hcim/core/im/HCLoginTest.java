/*
 * Tests the IM login and commands against the shared server from ImTestEnv. It covers a refused
 * and an accepted login, a new login after the server drops the connection, and logout. It also
 * covers the revoke, online-list and kick-off commands, and a config stored and read back. Login
 * and command callbacks put their outcomes into one blocking queue, so each test reads results in
 * arrival order. The server, its one accepted account and token, and its lists of logins and
 * revokes stay the same object across tests.
 */
package com.iqiyi.hcim.core.im;

import static com.iqiyi.hcim.ImTestEnv.await;
import static com.iqiyi.hcim.ImTestEnv.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iqiyi.hcim.ImTestEnv;
import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.entity.OnlineDevice;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.listener.BaseCallback;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.nexus.packet.Packet;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HCLoginTest {

    /**
     * One queue for every callback: "ok" and "complete" markers, result codes, command values and
     * Throwables, added from whatever thread delivers them.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    private final HCLogin.Callback loginCallback = new HCLogin.Callback() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onFailure(HCLogin.ResultCode code) {
            results.add(code);
        }
    };

    /**
     * A command that succeeds queues its value and then "complete"; an error queues its Throwable
     * instead, which the helpers below take as an ordinary result.
     */
    private <T> BaseCallback<T> commandCallback() {
        return new BaseCallback<T>() {
            @Override
            public void onNext(T result) {
                results.add(result);
            }

            @Override
            public void onError(Throwable e) {
                results.add(e);
            }

            @Override
            public void onComplete() {
                results.add("complete");
            }
        };
    }

    /**
     * poll gives null after twenty seconds, and the assertion turns a missing callback into a
     * failure instead of a hang.
     */
    private Object next() throws InterruptedException {
        Object result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    /**
     * Takes the value and then requires the next entry to be "complete", e.g. a kickoff of tv-2
     * yields true then "complete".
     */
    private Object nextCommandResult() throws InterruptedException {
        Object result = next();
        assertEquals("complete", next());
        return result;
    }

    /**
     * Every login is for account u1 and only the token varies; the server accepts good-token for
     * u1 alone.
     */
    private void login(String token) {
        HCLogin.INSTANCE.login(new ImLoginInfo("u1", token, ImLoginInfo.LoginType.manual), new ImDevice(), loginCallback);
    }

    /**
     * The server records each login as account and result, e.g. "u1 OK"; the last entry belongs to
     * the latest attempt.
     */
    private static String lastLogin() {
        return server.logins.get(server.logins.size() - 1);
    }

    @Test
    public void aRefusedLoginIsRecordedAsPingbackAndTheAcceptedOneDeliversIt() throws Exception {
        Application app = ImTestEnv.start(ImTestEnv.config());
        login("bad-token");
        assertEquals(HCLogin.ResultCode.AUTH_FAILED, next());
        assertEquals("u1 AUTH_FAILED", lastLogin());
        // The refusal is stored as a bad pingback holding ec 4001 and a 108; the test waits
        // because the entry appears only some time after the callback.
        await(() -> HCPrefUtils.getBadPingback(app).contains("\"ec\":\"4001\""));
        assertTrue(HCPrefUtils.getBadPingback(app).contains("\"a\":\"108\""));

        login("good-token");
        assertEquals("ok", next());
        assertEquals("u1 OK", lastLogin());
        assertEquals(ConnState.STATE_LOGIN, ConnState.INSTANCE.getState());
        assertEquals("u1", HCPrefUtils.getUid(app));
        // After the accepted login the stored bad pingback is emptied, again only after a wait.
        await(() -> HCPrefUtils.getBadPingback(app).isEmpty());
    }

    @Test
    public void aDroppedConnectionLogsInAgainAndLogoutEndsTheLogin() throws Exception {
        Application app = ImTestEnv.start(ImTestEnv.config());
        login("good-token");
        assertEquals("ok", next());
        // The count is taken before the drop, so the wait below sees a login made by the reconnect
        // rather than the first one.
        int logins = server.logins.size();

        server.dropAll();
        await(() -> server.logins.size() > logins);
        assertEquals("u1 OK", lastLogin());
        await(() -> ConnState.INSTANCE.getState() == ConnState.STATE_LOGIN);

        HCLogin.INSTANCE.logout(loginCallback);
        assertEquals("ok", next());
        // Logout clears the stored token and puts the connection back in its initial state, and
        // from there relogin reports STATE_ERROR.
        assertEquals("", HCPrefUtils.getAuthToken(app));
        assertTrue(ConnState.INSTANCE.isInitState());
        HCLogin.INSTANCE.relogin(loginCallback);
        assertEquals(HCLogin.ResultCode.STATE_ERROR, next());
    }

    @Test
    public void commandsRevokeListAndKickOffTheDevicesOfTheUser() throws Exception {
        ImTestEnv.start(ImTestEnv.config());
        // A second device of u1 logs in over a raw socket: stream packet, features reply, then
        // PLAIN auth with device id tv-2, so the SDK's login is not the user's only session.
        Socket tv = new Socket("im-connector.example", server.port());
        DataInputStream tvIn = new DataInputStream(tv.getInputStream());
        new Packet(Packet.STREAM, "im").write(tv.getOutputStream());
        assertEquals(Packet.FEATURES, Packet.read(tvIn).getType());
        new Packet(Packet.AUTH, new JSONObject().put("mechanism", "PLAIN").put("account", "u1")
                .put("token", "good-token").put("device", new JSONObject().put("id", "tv-2")).toString())
                .write(tv.getOutputStream());
        assertEquals(Packet.AUTH_RESULT, Packet.read(tvIn).getType());

        login("good-token");
        assertEquals("ok", next());
        // With tv-2 online, the server answers the SDK's login with NOT_LAST_DEVICE, and the
        // callback still reports success.
        assertEquals("u1 NOT_LAST_DEVICE", lastLogin());

        HCCommander.INSTANCE.revokeMessage(new RevokeCommand("m-9", "42", false, null), commandCallback());
        // The revoke answers "0", and the server's stored request carries the message id and the
        // string "42" as the numeric userId.
        assertEquals("0", nextCommandResult());
        JSONObject revoke = new JSONObject(server.revokes.get(server.revokes.size() - 1)).getJSONObject("revoke");
        assertEquals("m-9", revoke.getString("messageId"));
        assertEquals(42, revoke.getLong("userId"));

        HCCommander.INSTANCE.onlineList(commandCallback());
        @SuppressWarnings("unchecked")
        List<OnlineDevice> devices = (List<OnlineDevice>) nextCommandResult();
        // Two devices are online: tv-2 and the SDK's own connection.
        assertEquals(2, devices.size());

        // Kicking an unknown device gives false; kicking tv-2 gives true and closes its socket, so
        // read returns -1 at end of stream.
        HCCommander.INSTANCE.kickoff("no-such-device", commandCallback());
        assertEquals(false, nextCommandResult());
        HCCommander.INSTANCE.kickoff("tv-2", commandCallback());
        assertEquals(true, nextCommandResult());
        assertEquals(-1, tvIn.read());
    }

    @Test
    public void theStoredConfigIsReadBackWhole() throws Exception {
        HCConfig config = ImTestEnv.config().setQypid("q1").setAlwaysKeepAlive(false)
                .setAuthType(Connector.SaslType.PASSPORT).setCategory(new byte[]{1, 2}).setHeartbeatPeriod(30);
        Application app = ImTestEnv.start(config);
        // fillStoreConfig reports true, and the config it loads matches each value set above, the
        // host map included.
        assertTrue(HCSDK.INSTANCE.fillStoreConfig(app));
        HCConfig stored = HCSDK.INSTANCE.getConfig();
        assertEquals("vr", stored.getBusiness());
        assertEquals("q1", stored.getQypid());
        assertFalse(stored.isAlwaysKeepAlive());
        assertEquals(Connector.SaslType.PASSPORT, stored.getAuthType());
        assertArrayEquals(new byte[]{1, 2}, stored.getCategory());
        assertEquals(30, stored.getHeartbeatPeriod());
        assertEquals(config.getHostMap(), stored.getHostMap());
    }
}
