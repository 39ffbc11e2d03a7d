/*
 * Manages one client socket connection to a messaging server. It picks the first reachable host
 * from the configuration, takes the socket's streams into the inherited stream fields, starts the
 * writer and reader, and can upgrade the socket to TLS. connectSocket and openXmppStream both run
 * connectUsingConfiguration and then initConnection; openXmppStream also marks the stream open.
 * The connected, authenticated and socket-closed flags gate the getters and sendPacket. shutdown
 * clears those flags, and notifyConnectionError shuts down and informs listeners only once per
 * failure.
 */
package com.iqiyi.nexus;

import android.text.TextUtils;

import com.iqiyi.hcim.connector.ConnectorExceptionCode;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.nexus.packet.NexusError;
import com.iqiyi.nexus.packet.Packet;
import com.iqiyi.nexus.util.dns.HostAddress;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Collection;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;

public class Nexus extends SuperNexus {

    private Socket socket;
    /**
     * The reader and writer are replaced by each initConnection and set to null only when that
     * fails. shutdown leaves them in place, so notifyConnectionError relies on their done flags to
     * tell whether a shutdown has already happened.
     */
    NexusReader connReader;
    private NexusWriter connWriter;

    // XMPP连接 Status
    private String nexusId = null;
    private String user = null;
    private boolean connected = false;
    private boolean xmppConnected = false;
    /**
     * volatile makes a change written by one thread visible to other threads without locking.
     */
    private volatile boolean socketClosed = false;
    /**
     * Creation listeners are called only while this is true. The first shutdown clears it, so
     * reconnections do not call them again.
     */
    private boolean isFirstInitialization = true;
    private boolean authenticated = false;
    /**
     * Latched by setWasAuthenticated, which only writes while this is false.
     * disconnectWithoutPresence is what resets it.
     */
    private boolean wasAuthenticated = false;
    private boolean anonymous = false;

    // TLS
    private boolean usingTLS = false;

    // COMPRESSION
    private boolean serverAckdCompression = false;
    private Collection<String> compressionMethods;


    public Nexus(NexusConfiguration config) {
        super(config);
    }

    @Override
    public String getConnectionID() {
        if (!isConnected()) {
            return null;
        } else {
            return nexusId;
        }
    }

    @Override
    public String getUser() {
        if (!isAuthenticated()) {
            return null;
        } else {
            return user;
        }
    }

    /**
     * 是否连接用初始化域名
     * */
    public boolean isInitHost() {
        // Checks that the first configured host has a non-empty name. It returns false, rather
        // than throwing, on a null config or an empty host list.
        return config != null
                && config.getHostAddresses() != null
                && !config.getHostAddresses().isEmpty()
                && !TextUtils.isEmpty(config.getHostAddresses().get(0).getFQDN());
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public boolean isXmppConnected() {
        // Only openXmppStream sets xmppConnected, so a connection made with connectSocket reports
        // false here.
        return connected && xmppConnected;
    }

    @Override
    public boolean isSecureConnection() {
        return isUsingTLS();
    }

    public boolean isSocketClosed() {
        return socketClosed;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    @Override
    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * Moves the current authentication into the latch, pauses 150 ms, stops the reader and writer,
     * and then closes the socket. socketClosed is set before the close, so any thread that checks
     * it after the close already sees true. The reader and writer references stay in place.
     */
    protected void shutdown() {
        setWasAuthenticated(authenticated);
        authenticated = false;
        isFirstInitialization = false;

        try {
            Thread.sleep(150);
        } catch (Exception ignored) {
        }

        if (connReader != null) {
            connReader.shutdown();
        }

        if (connWriter != null) {
            connWriter.shutdown();
        }

        socketClosed = true;
        try {
            // With no socket yet, this throws and the throw is caught, so shutdown still finishes
            // and clears the flags.
            socket.close();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        connected = false;
        xmppConnected = false;
        inputStream = null;
        outputStream = null;
    }

    /**
     * Does nothing when the reader or writer is missing or the connection is already down.
     * Otherwise it shuts down and then clears wasAuthenticated, undoing the latch that shutdown
     * just set.
     */
    public void disconnectWithoutPresence() {
        NexusReader reader = connReader;
        NexusWriter writer = connWriter;
        if (reader == null || writer == null) {
            L.d("Nexus disconnect, (connReader == null || connWriter == null)");
            return;
        }

        if (reader != null && writer != null) {
            L.d("Nexus disconnect, disconnectWithoutPresence.");
        }

        if (!isConnected()) {
            return;
        }
        L.d("Nexus disconnect, isConnected.");

        shutdown();
        L.d("Nexus disconnect, shutdown.");

        wasAuthenticated = false;
    }

    @Override
    public ConnectorExceptionCode sendPacket(Packet packet) {
        // The checks run in order and the first one that fails decides the code. For example, a
        // null packet sent while disconnected reports ERR_NOT_CONNECT.
        if (HCSDK.INSTANCE.getSDKContext() == null) {
            return ConnectorExceptionCode.ERR_NOT_INITIALIZE;
        }

        if (!isConnected()) {
            return ConnectorExceptionCode.ERR_NOT_CONNECT;
        }

        if (packet == null){
            return ConnectorExceptionCode.ERR_PACKET_EXCEPTION;
        }

        return connWriter.sendPacket(packet);
    }

    /**
     * 初始化socket, 连接服务器
     */
    private void connectUsingConfiguration(NexusConfiguration config) throws NexusException {
        L.d("Nexus connectUsingConfiguration");
        NexusException failedNewException = null;
        // Tries the hosts in list order. Each failure is stored on its own HostAddress, but only
        // the last host's failure is thrown. For example, if host A refuses the connection and
        // host B cannot be resolved, A keeps network_unreachable and B's remote_server_timeout is
        // thrown. An empty list throws nothing and leaves the socket unchanged.
        for (Iterator<HostAddress> it = config.getHostAddresses().iterator(); it.hasNext();) {
            HostAddress hostAddress = it.next();
            failedNewException = null;
            String host = hostAddress.getFQDN();
            int port = hostAddress.getPort();

            try {
                // 指定服务器，获取socket
                if (config.getSocketFactory() == null) {
                    this.socket = new Socket(host, port);
                }
                else {
                    this.socket = config.getSocketFactory().createSocket(host, port);
                }

                // Requests a 2 MiB receive buffer before any data is read.
                this.socket.setReceiveBufferSize(2 * 1024 * 1024);

                InetAddress inetAddress = socket.getInetAddress();
                L.d(String.format("Nexus connectUsingConfiguration, connect: %s(%s)", inetAddress.getHostName(), inetAddress.getHostAddress()));
            }
            catch (UnknownHostException uhe) {
                String errorMessage = "Could not connect to " + host + ":" + port;
                failedNewException = new NexusException(errorMessage,
                        new NexusError(NexusError.Condition.remote_server_timeout), uhe);
            }
            catch (ConnectException e) {
                String errorMessage = "ConnectException connecting to " + host + ":"
                        + port;
                failedNewException = new NexusException(errorMessage,
                        new NexusError(NexusError.Condition.network_unreachable), e);
            }
            catch (IOException e) {
                String errorMessage = "IOException connecting to " + host + ":"
                        + port;
                failedNewException = new NexusException(errorMessage,
                        new NexusError(NexusError.Condition.remote_server_error), e);
            }
            catch (Throwable e) {
                failedNewException = new NexusException(e);
            }

            if (failedNewException != null) {
                hostAddress.setException(failedNewException);
                if (!it.hasNext()) {
                    throw failedNewException;
                }
            } else {
                config.setUsedHostAddress(hostAddress);
                break;
            }
        }
        // Reached after a successful connection or an empty host list; every other failure has
        // already thrown.
        socketClosed = false;

    }

    /**
     * 初始化读写流，并启动读写线程
     * */
    private void initConnection() throws NexusException {
        L.d("Nexus initConnection");
        // 初始化读写线程，读写流等
        this.connReader = null;
        this.connWriter = null;
        serverAckdCompression = false;
        initReaderAndWriter();

        try {
            // 新建读写线程
            connWriter = NexusWriter.getInstance().newConnection(this);
            connReader = NexusReader.getInstance().newConnection(this);

            // 启动线程
            connWriter.startup();
            connReader.startup();

            // connected becomes true only after both threads have started.
            connected = true;
            xmppConnected = false;
            if (isFirstInitialization) {
                Collection<NexusCreationListener> connectionListeners = getConnectionCreationListeners();
                for (NexusCreationListener listener : connectionListeners) {
                    listener.connectionCreated(this);
                }
            }
        }
        catch (Exception e) {
            // On failure, this closes and clears the writer, reader, streams and socket, moves
            // authentication into the latch, and clears both connection flags. Rethrowing e
            // compiles only because the try block can throw nothing but NexusException or
            // unchecked exceptions.
            L.d("Nexus initConnection, error: " + e);
            // Close down the readers and writers.
            if (connWriter != null) {
                try {
                    connWriter.shutdown();
                } catch (Throwable ignore) {
                }
                connWriter = null;
            }
            if (connReader != null) {
                try {
                    connReader.shutdown();
                } catch (Throwable ignore) {
                }
                connReader = null;
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignore) {
                }
                inputStream = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable ignore) {
                }
                outputStream = null;
            }

            // 关闭socket
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignore) {
                }
                socket = null;
            }

            setWasAuthenticated(authenticated);
            authenticated = false;

            connected = false;
            xmppConnected = false;

            throw e;
        }
    }

    private void initReaderAndWriter() throws NexusException {
        L.d("Nexus initReaderAndWriter");
        try {
            // Both TLS methods call this again after wrapping the socket, because the old streams
            // belong to the plain socket.
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException ioe) {
            throw new NexusException("NexusError establishing connection with server.",
                    new NexusError(NexusError.Condition.remote_server_error, "NexusError establishing connection with server."),
                    ioe);
        }
    }

    public boolean isUsingTLS() {
        return usingTLS;
    }

    /**
     * Reports a connection error if the server requires TLS but the configuration disables it. If
     * TLS is disabled and optional, it does nothing. Otherwise it only flushes pending output; the
     * socket is wrapped later, in proceedTLSReceived.
     */
    void startTLSReceived(boolean required) {
        if (required && config.getSecurityMode() ==
                NexusConfiguration.SecurityMode.disabled) {
            notifyConnectionError(new IllegalStateException(
                    "TLS required by server but not allowed by connection configuration"));
            return;
        }

        if (config.getSecurityMode() ==
                NexusConfiguration.SecurityMode.disabled) {
            return;
        }

        try {
            outputStream.flush();
        } catch (IOException ex) {
            notifyConnectionError(ex);
        }
    }

    /**
     * The server has acknowledged that TLS negotiation can start.
     */
    public void proceedTLSReceived() throws Exception {
        // No store is loaded when there is no callback handler or a custom context is given.
        // Otherwise the configured type decides the store; a load failure inside the catch blocks
        // leaves the store null. The store is only used to initialise trust managers, and a null
        // store makes the factory fall back to the platform's default trust.
        SSLContext context = config.getCustomSSLContext();
        KeyStore ks = null;
        PasswordCallback pcb = null;

        if(config.getCallbackHandler() == null) {
            ks = null;
        } else if (context != null) {
            ks = null;
        } else {
            System.out.println("Keystore type: "+config.getKeystoreType());
            if(config.getTruststoreType().equals("Hotchat")) {
                ks = KeyStore.getInstance("BKS");
                ks.load(config.getTruststoreInputStream(),config.getTruststorePassword().toCharArray());
            }else if(config.getKeystoreType().equals("NONE")) {
                ks = null;
                pcb = null;
            }
            else if(config.getKeystoreType().equals("PKCS11")) {
                try {
                    // Builds a PKCS11 provider by reflection from a generated config and asks the
                    // callback handler for the PIN.
                    Constructor c = Class.forName("sun.security.pkcs11.SunPKCS11").getConstructor(InputStream.class);
                    String pkcs11Config = "name = SmartCard\nlibrary = "+config.getPKCS11Library();
                    ByteArrayInputStream pkcs11Stream = new ByteArrayInputStream(pkcs11Config.getBytes());
                    Provider p = (Provider)c.newInstance(pkcs11Stream);
                    Security.addProvider(p);
                    ks = KeyStore.getInstance("PKCS11",p);
                    pcb = new PasswordCallback("PKCS11 Password: ",false);
                    config.getCallbackHandler().handle(new Callback[] {pcb});
                    ks.load(null,pcb.getPassword());
                }
                catch (Exception e) {
                    ks = null;
                    pcb = null;
                }
            }
            else if(config.getKeystoreType().equals("Apple")) {
                ks = KeyStore.getInstance("KeychainStore","Apple");
                ks.load(null,null);
            }
            else {
                ks = KeyStore.getInstance(config.getKeystoreType());
                try {
                    pcb = new PasswordCallback("Keystore Password: ",false);
                    config.getCallbackHandler().handle(new Callback[] {pcb});
                    ks.load(new FileInputStream(config.getKeystorePath()),pcb.getPassword());

                }
                catch (Exception e) {
                    ks = null;
                    pcb = null;
                }
            }


        }

        // A custom context is used as it is. Otherwise a TLS context is built with trust from ks
        // and no client key managers.
        if (context == null) {
            context = SSLContext.getInstance("TLS");

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(ks);

            context.init(null, tmf.getTrustManagers(), null);
        }

        Socket plain = socket;
        // The host comes from the config and the port from the plain socket. Passing true means
        // closing the TLS socket also closes the plain one.
        socket = context.getSocketFactory().createSocket(plain, config.getHost(), plain.getPort(), true);
        // A timeout of 0 makes reads block with no limit.
        socket.setSoTimeout(0);
        socket.setKeepAlive(true);


        // Initialize the reader and writer with the new secured version
        initReaderAndWriter();



        ((SSLSocket) socket).startHandshake();
        // The hostname check runs after the handshake; on a mismatch it closes the socket and
        // throws, so usingTLS stays false.
        verifyHostname((SSLSocket) socket, config.getHost());

        // Set that TLS was successful
        usingTLS = true;

        // Send a new opening stream to the server
        connWriter.setOutputStream(outputStream);
        // The writer must switch to the encrypted stream before reopening; otherwise the new
        // stream header would go out over the old plain stream.
        connWriter.openStream();
    }

    /**
     * Unlike proceedTLSReceived, this uses default key and trust managers, allows only TLSv1.2,
     * takes the port from the config and opens no new stream afterwards.
     */
    public void startTls() throws Exception {
        L.d("Nexus startTls");
        Socket s = socket;
        String protocol = "TLSv1.2";

        SSLContext context = SSLContext.getInstance(protocol);
        context.init(null, null, null);

        SSLSocket wrapped = (SSLSocket) context.getSocketFactory().createSocket(s,
                config.getHost(), config.getPort(), true);
        socket = wrapped;

        wrapped.setUseClientMode(true);
        wrapped.setEnabledProtocols(new String[]{protocol});

        // Initialize the reader and writer with the new secured version
        initReaderAndWriter();

        wrapped.startHandshake();
        verifyHostname(wrapped, config.getHost());

        usingTLS = true;

        L.d("Nexus startTls, end.");

    }

    private void verifyHostname(SSLSocket sslSocket, String host) throws SSLPeerUnverifiedException {
        // Uses the platform's default HTTPS hostname verifier against the certificate in the
        // session.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            try {
                sslSocket.close();
            } catch (IOException ignored) {
            }
            throw new SSLPeerUnverifiedException("Certificate does not match host " + host);
        }
    }

    /**
     * The stream compression has been denied.
     */
    void streamCompressionDenied() {
        // notify must be called while holding this object's monitor, or it throws
        // IllegalMonitorStateException; it wakes one thread that is waiting on this object.
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * 创建Socket, 启动读写线程
     * */
    public void openXmppStream() throws NexusException {
        connectUsingConfiguration(config);
        initConnection();

        // XMPP状态置位
        xmppConnected = true;
    }

    /**
     * Same steps as openXmppStream, but xmppConnected stays false.
     */
    public void connectSocket() throws NexusException {
        connectUsingConfiguration(config);
        initConnection();
    }

    /**
     * Records the authenticated state unless it has already been recorded.
     */
    private void setWasAuthenticated(boolean wasAuthenticated) {
        if (!this.wasAuthenticated) {
            this.wasAuthenticated = wasAuthenticated;
        }
    }

    /**
     * Marks the reader and writer as done, shuts the connection down and
     * notifies the listeners, unless both were already done.
     */
    synchronized void notifyConnectionError(Throwable e) {
        // Counts the reader and writer that are missing or already done. When both are, it
        // returns, so reports that follow a finished shutdown do not shut down or notify listeners
        // again. Because the method is synchronized, reports from the reader and writer at the
        // same moment run one at a time.
        int i = 0;
        if (connReader == null || ((NexusReader) connReader).done) i++;
        if (connWriter == null || ((NexusWriter) connWriter).done) i++;
        if (i == 2) return;
        // closed
        if (connReader != null) {
            ((NexusReader) connReader).done = true;
        }
        if (connWriter != null) {
            ((NexusWriter) connWriter).done = true;
        }

        shutdown();

        Collection<NexusListener> listeners = getNexusListeners();

        // A listener that throws is logged and skipped, so the remaining listeners are still
        // called.
        for (NexusListener listener : listeners) {
            try {
                listener.connectionClosedOnError(e);
            } catch (Exception e2) {
                // Catch and print any exception so we can recover
                // from a faulty listener and finish the shutdown process
                e2.printStackTrace();
            }
        }
    }

    /**
     * Unlike notifyConnectionError, this checks no state, so every call informs every listener.
     */
    protected void notifyReconnection() {
        // Notify connection listeners of the reconnection.

        Collection<NexusListener> listenersCopy = getNexusListeners();
        for (NexusListener listener : listenersCopy) {
            try {
                listener.reconnectionSuccessful();
            } catch (Exception e) {
                // Catch and print any exception so we can recover
                // from a faulty listener
                e.printStackTrace();
            }
        }
    }

    public boolean isNewPort(){
        // True only when the inherited port is 5333.
        return (getPort() == 5333);
    }

}
