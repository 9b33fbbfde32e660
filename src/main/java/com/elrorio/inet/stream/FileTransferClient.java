/*
 * Runs file commands over one protocol connection and moves file contents through a separate
 * transfer session. connect opens the connection, creates the session, and negotiates the
 * protocol, in that order; every other command needs that connection and fails its state check
 * without it. Each command sends a request message and casts the reply to the type it expects. A
 * transfer starts with a begin request whose integer reply value is handed to the session. The
 * caller's stream is wrapped with buffering, optional compression and the negotiated filter, and
 * the transfer is tracked in activeTransfer. Every path that started a transfer then reads one
 * closing reply.
 */
package com.elrorio.inet.stream;

import com.elrorio.inet.stream.protocol.Compressor;
import com.elrorio.inet.stream.protocol.Connector;
import com.elrorio.inet.stream.protocol.Defaults;
import com.elrorio.inet.transfer.protocol.Header;
import com.elrorio.inet.stream.protocol.Negotiator;
import com.elrorio.inet.stream.protocol.Pool;
import com.elrorio.inet.stream.protocol.ProtocolConnection;
import com.elrorio.inet.stream.protocol.ProtocolOptions;
import com.elrorio.inet.stream.protocol.SslConfig;
import com.elrorio.inet.stream.protocol.StreamFilter;
import com.elrorio.inet.transfer.protocol.message.BytesMessage;
import com.elrorio.inet.transfer.protocol.message.EmptyMessage2;
import com.elrorio.inet.transfer.protocol.message.ExtendedMessage;
import com.elrorio.inet.transfer.protocol.message.FlagMessage;
import com.elrorio.inet.transfer.protocol.message.FlagMessage2;
import com.elrorio.inet.transfer.protocol.message.IntMessage;
import com.elrorio.inet.transfer.protocol.message.IntMessage2;
import com.elrorio.inet.transfer.protocol.message.LongMessage;
import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.inet.transfer.protocol.message.NamedMessage;
import com.elrorio.inet.transfer.protocol.message.NoticeMessage;
import com.elrorio.inet.transfer.protocol.message.PrefixMessage;
import com.elrorio.inet.transfer.protocol.message.RecordListMessage;
import com.elrorio.inet.transfer.protocol.message.ReplyMessage;
import com.elrorio.inet.transfer.protocol.message.SequenceMessage;
import com.elrorio.inet.transfer.protocol.message.SuffixTextMessage;
import com.elrorio.inet.transfer.protocol.message.TextMessageWrapper;
import com.elrorio.inet.transfer.protocol.message.TextPairMessage;
import com.elrorio.inet.stream.protocol.transfer.SessionFactory;
import com.elrorio.inet.stream.protocol.transfer.TransferOptionsFactory;
import com.elrorio.inet.stream.protocol.transfer.TransferSession;
import com.elrorio.inet.stream2.StreamHandler;
import com.elrorio.inet.stream.protocol.transfer.channel.TransferOptions;
import com.elrorio.util.Checks;
import com.elrorio.util.Conversions;
import com.elrorio.util.Duration;
import com.elrorio.util.GlobalFlag;
import com.elrorio.util.IoUtils;
import com.elrorio.c.stream.Channel2;
import com.elrorio.net.endpoint.Endpoint;
import com.elrorio.util.net.ProxySettings;
import com.elrorio.c.stream.BlockingPipe;
import com.elrorio.c.stream.Codec;
import com.elrorio.c.stream.ChannelInputStream;
import com.elrorio.c.stream.SinkOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.logging.Logger;

/**
 * Client side of the transfer protocol: runs commands over a control connection and moves file data
 * through separate transfer sessions.
 */
public class FileTransferClient implements TransferService {

    public static boolean traceEnabled;

    /**
     * 8 * 32768 = 262144 bytes, the buffer size used by bufferInput and bufferOutput in download
     * and upload.
     */
    private static final int bufferSize = 8 * 32768;

    /**
     * Message given to Checks.checkState by ensureConnected when no connection is open.
     */
    private static final String notConnectedMessage = "Not connected".intern();

    /**
     * Collaborators are fixed at construction, and each is passed through Checks.checkNotNull
     * first.
     */
    private final Connector connector;
    /**
     * Codec handed to every ProtocolConnection that openConnection creates.
     */
    private final Codec<Message2> transferFactory;
    private final Negotiator negotiator;
    private final ProtocolOptions options;
    private final Pool<Channel2<Message2>> connectionPool;
    private final SslConfig sslConfig;
    private final String host;
    private final int port;
    /**
     * Creates the TransferSession in initSession, once per connect.
     */
    private final SessionFactory serviceFactory;
    /**
     * Builds the TransferOptions for uploads from connectSettings, choosing the passive or active
     * variant.
     */
    private final TransferOptionsFactory throttleFactory;
    private final Compressor compressor;
    private final Logger logger;

    /**
     * transferSettings goes into each download request; connectSettings goes into each upload's
     * session options.
     */
    private Duration transferSettings;
    private Duration connectSettings;
    /**
     * Sent with download requests, and it chooses between passive and active upload options.
     */
    private boolean passive;
    /**
     * Used twice per connect: to open the endpoint and to configure the session.
     */
    private ProxySettings proxy;

    /**
     * A non-null value is the only thing isConnected checks; releaseConnection clears it.
     */
    private ProtocolConnection connection;
    private TransferSession session;
    /**
     * Set by initProtocol after negotiation; every transfer stream passes through it.
     */
    private StreamFilter streamFilter;
    /**
     * Handler of the transfer in progress, or null; both paths of every transfer clear it, and
     * abortTransfer stops it.
     */
    private StreamHandler activeTransfer;

    /**
     * Supplies the codec, SSL config, session factory, options factory and compressor from
     * Defaults, so callers pass only connection-specific values.
     */
    public static FileTransferClient create(Connector connector, Negotiator negotiator, ProtocolOptions options,
                                            Pool<Channel2<Message2>> connectionPool, String host, int port,
                                            Logger logger, Duration transferSettings, Duration connectSettings,
                                            boolean passive, ProxySettings proxy) {
        return new FileTransferClient(connector, Defaults.codec, negotiator, options, connectionPool, Defaults.sslConfig, host, port, Defaults.sessionFactory, Defaults.transferOptionsFactory, Defaults.compressor, logger, transferSettings, connectSettings, passive, proxy);
    }

    /**
     * Stores every argument after its null check; port is boxed before the check, so no int value
     * is rejected.
     */
    public FileTransferClient(Connector connector,
                              Codec<Message2> transferFactory, Negotiator negotiator, ProtocolOptions options,
                              Pool<Channel2<Message2>> connectionPool, SslConfig sslConfig,
                              String host, int port, SessionFactory serviceFactory, TransferOptionsFactory throttleFactory, Compressor compressor,
                              Logger logger, Duration transferSettings, Duration connectSettings,
                              boolean passive, ProxySettings proxy) {
        boolean traceOnEntry = traceEnabled;

        Checks.checkNotNull(connector);
        this.connector = connector;

        Checks.checkNotNull(transferFactory);
        this.transferFactory = transferFactory;

        Checks.checkNotNull(negotiator);
        this.negotiator = negotiator;

        Checks.checkNotNull(options);
        this.options = options;

        Checks.checkNotNull(connectionPool);
        this.connectionPool = connectionPool;

        Checks.checkNotNull(sslConfig);
        this.sslConfig = sslConfig;

        Checks.checkNotNull((Object) host);
        this.host = host;

        Checks.checkNotNull(Integer.valueOf(port));
        this.port = port;

        Checks.checkNotNull(serviceFactory);
        this.serviceFactory = serviceFactory;

        Checks.checkNotNull(throttleFactory);
        this.throttleFactory = throttleFactory;

        Checks.checkNotNull(compressor);
        this.compressor = compressor;

        Checks.checkNotNull(logger);
        this.logger = logger;

        Checks.checkNotNull(transferSettings);
        this.transferSettings = transferSettings;

        Checks.checkNotNull(connectSettings);
        this.connectSettings = connectSettings;

        this.passive = passive;

        Checks.checkNotNull(proxy);
        this.proxy = proxy;

        if (traceOnEntry) {
            GlobalFlag.value = !GlobalFlag.value;
        }
    }

    /**
     * The order is required: initSession reads the local endpoint of the connection that
     * openConnection sets, and initProtocol negotiates over it. Any Throwable, including an Error,
     * first tears down the partial state through disconnect and is then rethrown as an
     * IOException.
     */
    public void connect() throws IOException {
        try {
            openConnection();
            initSession();
            initProtocol();
        } catch (Throwable e) {
            disconnect();
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Returns at once without a connection. Otherwise it sends a no-op, closes the connection,
     * stops any running transfer and closes the session, then clears the field so isConnected
     * reports false.
     */
    public void disconnect() {
        if (!traceEnabled) {
            if (!isConnected()) {
                return;
            }

            sendNoop();
            quit();
            abortTransfer();
            closeSession();
        }
        releaseConnection();
    }

    /**
     * Reads only the field; a connection closed by the peer still counts as connected here.
     */
    public boolean isConnected() {
        return connection != null;
    }

    /**
     * The reply must be a FlagMessage; any other reply type fails with a ClassCastException.
     */
    public Header getFileInfo(String path) throws IOException {
        ensureConnected();
        FlagMessage message = (FlagMessage) connection.request(new SuffixTextMessage(path));
        return message.header;
    }

    public byte[] getFileBytes(String path) throws IOException {
        ensureConnected();
        // The reply is cast to BytesMessage, and its data array is returned as is.
        BytesMessage message = (BytesMessage) connection.request(new PrefixMessage(path));
        return message.data;
    }

    public void deleteFile(String path) throws IOException {
        ensureConnected();
        // The reply is not inspected here; the same holds for setReadOnly, rename and
        // setTimestamp.
        connection.request(new TextMessageWrapper(path));
    }

    public void setReadOnly(String path, boolean readOnly) throws IOException {
        ensureConnected();
        connection.request(new FlagMessage2(path, readOnly));
    }

    public void rename(String from, String to) throws IOException {
        ensureConnected();
        connection.request(new ReplyMessage(from, to));
    }

    public List<Header> listFiles(String path) throws IOException {
        ensureConnected();
        // The returned list is the records field of the reply, not a copy made here.
        RecordListMessage message = (RecordListMessage) connection.request(new SequenceMessage(path));
        return message.records;
    }

    /**
     * Returns the name field of the NamedMessage reply to a command and argument pair.
     */
    public String sendCommand(String command, String arguments) throws IOException {
        ensureConnected();
        NamedMessage message = (NamedMessage) connection.request(new TextPairMessage(command, arguments));
        return message.name;
    }

    /**
     * Runs a whole download on the calling thread. beginDownload sits outside the try, so a failed
     * begin request skips endDownload. Bytes from the session pass through the negotiated filter,
     * then through decompression, then into the 256 KiB buffer in front of dst, because each wrap
     * adds the outer layer. progressListener must not be null, since the adapter checks it;
     * NoOpProgressListener can be passed to ignore progress.
     */
    public void download(String path, long offset, OutputStream dst, boolean compressed, ProgressListener progressListener) throws IOException {
        IntMessage messageFromServer = beginDownload(path, offset, compressed);

        try {
            dst = bufferOutput(dst);
            dst = compressOutput(dst, compressed);
            dst = applyOutputFilter(dst);

            InetSocketAddress address = connection.getRemoteEndpoint().toSocketAddress();
            activeTransfer = session.receive(messageFromServer.value, dst, address);
            activeTransfer.start(new ProgressListenerAdapter(progressListener, null));
        } finally {
            // The closing reply is read and activeTransfer cleared even when the transfer throws.
            endDownload();
            clearActiveTransfer();
            System.gc();
        }
    }

    /**
     * Mirrors download. The session reads from the negotiated filter, which reads compressed data,
     * which comes from the buffered src. Options come from createSessionOptions, so passive and
     * connectSettings apply.
     */
    public void upload(InputStream src, String path, long offset, boolean compressed, ProgressListener progressListener) throws IOException {
        IntMessage2 messageFromServer = beginUpload(path, offset, compressed);

        try {
            src = bufferInput(src);
            src = compressInput(src, compressed);
            src = applyInputFilter(src);

            InetSocketAddress address = connection.getRemoteEndpoint().toSocketAddress();
            TransferOptions options = createSessionOptions();
            activeTransfer = session.send(messageFromServer.value, src, address, options);
            activeTransfer.start(new ProgressListenerAdapter(progressListener, null));
        } finally {
            endUpload();
            clearActiveTransfer();
            System.gc();
        }
    }

    /**
     * Stops the current handler when there is one; with no transfer running it does nothing.
     */
    public void abortTransfer() {
        if (!traceEnabled) {
            if (activeTransfer == null) {
                return;
            }
        }

        activeTransfer.stop();
    }

    public void setTimestamp(String path, long time) throws IOException {
        ensureConnected();
        connection.request(new LongMessage(path, time));
    }

    /**
     * Returns before the data has moved. The session writes through the filter and the
     * decompressor into a BlockingPipe, and the caller reads the other end. No 256 KiB buffer is
     * added here. Closing the returned stream reads the closing reply and clears activeTransfer
     * even if that reply check throws. A setup failure reads the closing reply too, then rethrows
     * as an IOException.
     */
    public InputStream openDownloadStream(String path, long offset, boolean compressed) throws IOException {
        IntMessage messageFromServer = beginDownload(path, offset, compressed);

        try {
            BlockingPipe pipe = new BlockingPipe();
            OutputStream pipeInput = new SinkOutputStream(pipe);
            OutputStream dst = compressOutput(pipeInput, compressed);
            dst = applyOutputFilter(dst);

            InetSocketAddress address = connection.getRemoteEndpoint().toSocketAddress();
            activeTransfer = session.receive(messageFromServer.value, dst, address);

            InputStream pipeOutput = new ChannelInputStream(pipe);
            return new MonitoredInputStream(pipeOutput, activeTransfer, null) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                        endDownload();
                    } finally {
                        clearActiveTransfer();
                    }
                }
            };
        } catch (Throwable e) {
            endDownload();
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Upload counterpart of openDownloadStream. The caller's writes go into the pipe, and the
     * session reads them back through decompression-side wrapping and the filter. Closing the
     * returned stream finishes the transfer with endUpload and clears activeTransfer.
     */
    public OutputStream openUploadStream(String path, long offset, boolean compressed) throws IOException {
        boolean traceOnEntry = traceEnabled;
        IntMessage2 messageFromServer = beginUpload(path, offset, compressed);
        OutputStream stream;

        try {
            BlockingPipe pipe = new BlockingPipe();
            InputStream pipeOutput = new ChannelInputStream(pipe);
            InputStream src = compressInput(pipeOutput, compressed);
            src = applyInputFilter(src);

            InetSocketAddress address = connection.getRemoteEndpoint().toSocketAddress();
            TransferOptions options = createSessionOptions();
            activeTransfer = session.send(messageFromServer.value, src, address, options);

            OutputStream pipeInput = new SinkOutputStream(pipe);
            stream = new MonitoredOutputStream(pipeInput, activeTransfer, null) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                        endUpload();
                    } finally {
                        clearActiveTransfer();
                    }
                }
            };
        } catch (Throwable e) {
            endUpload();
            throw IoUtils.toIOException(e);
        }
        if (GlobalFlag.value) {
            traceEnabled = !traceOnEntry;
        }
        return stream;
    }

    public ProxySettings getProxy() {
        return proxy;
    }

    /**
     * Takes effect at the next connect, because openConnection and initSession both read proxy.
     */
    public void setProxy(ProxySettings proxy) {
        Checks.checkNotNull(proxy);
        this.proxy = proxy;
    }

    public Duration getTransferSettings() {
        return transferSettings;
    }

    /**
     * Read by beginDownload, so it applies from the next download request.
     */
    public void setTransferSettings(Duration transferSettings) {
        Checks.checkNotNull(transferSettings);
        this.transferSettings = transferSettings;
    }

    public Duration getConnectSettings() {
        return connectSettings;
    }

    /**
     * Read by createSessionOptions, so it applies from the next upload.
     */
    public void setConnectSettings(Duration connectSettings) {
        Checks.checkNotNull(connectSettings);
        this.connectSettings = connectSettings;
    }

    public boolean isPassive() {
        return passive;
    }

    /**
     * Read by both beginDownload and createSessionOptions on each later transfer.
     */
    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    private void openConnection() throws IOException {
        // The connector opens the low-level endpoint through the current proxy settings, and
        // ProtocolConnection wraps it with the codec, pool and logger.
        Endpoint lowLevelConnection = connector.connect(proxy);
        connection = new ProtocolConnection(lowLevelConnection, transferFactory, 2, connectionPool, logger);
    }

    private void initSession() throws IOException {
        session = serviceFactory.createSession();
        // The proxy parameters are converted before the session sees them, and the session binds
        // to the control connection's local address.
        session.configure(Conversions.convert(proxy.getParameters()));
        session.setLocalAddress(connection.getLocalEndpoint().toSocketAddress());
    }

    private void initProtocol() throws IOException {
        negotiator.negotiate(connection, options);
        // Negotiation runs first; the filter is then built from the connection, the SSL config,
        // and the host and port given at construction.
        streamFilter = negotiator.createStreamFilter(connection, sslConfig, host, port);
    }

    private BufferedInputStream bufferInput(InputStream src) {
        return new BufferedInputStream(src, bufferSize);
    }

    private OutputStream bufferOutput(OutputStream dst) {
        return new BufferedOutputStream(dst, bufferSize);
    }

    /**
     * Needs streamFilter from a successful connect; before that the field is null.
     */
    private InputStream applyInputFilter(InputStream src) throws IOException {
        return streamFilter.filterInput(src);
    }

    private OutputStream applyOutputFilter(OutputStream dst) throws IOException {
        return streamFilter.filterOutput(dst);
    }

    /**
     * When compressed is false, the stream comes back unchanged; compressOutput follows the same
     * rule.
     */
    private InputStream compressInput(InputStream src, boolean compressed) throws IOException {
        return compressed ? compressor.wrapInput(src) : src;
    }

    private OutputStream compressOutput(OutputStream dst, boolean compressed) throws IOException {
        return compressed ? compressor.wrapOutput(dst) : dst;
    }

    private IntMessage beginDownload(String path, long offset, boolean compressed) throws IOException {
        ensureConnected();
        // The request carries the path, offset, transferSettings, passive flag and compression
        // flag; the IntMessage value is what session.receive gets.
        return (IntMessage) connection.request(new ExtendedMessage(path, offset, transferSettings, passive, compressed));
    }

    /**
     * download and openDownloadStream each call this once per started download, on success or
     * failure, so the closing reply is consumed before the next request.
     */
    private void endDownload() throws IOException {
        Message2 message = connection.receive();
        connection.checkReply(message);
    }

    private IntMessage2 beginUpload(String path, long offset, boolean compressed) throws IOException {
        ensureConnected();
        // Unlike downloads, the request omits transferSettings and passive, which reach the upload
        // through createSessionOptions instead.
        return (IntMessage2) connection.request(new NoticeMessage(path, offset, compressed));
    }

    private void endUpload() throws IOException {
        Message2 message = connection.receive();
        connection.checkReply(message);
    }

    private void sendNoop() {
        // Uses send rather than request, so no reply is read here.
        connection.send(new EmptyMessage2());
    }

    private void quit() {
        connection.close();
    }

    private void releaseConnection() {
        connection = null;
    }

    private void clearActiveTransfer() {
        activeTransfer = null;
    }

    /**
     * passive true gives createPassive(connectSettings); false gives
     * createActive(connectSettings).
     */
    private TransferOptions createSessionOptions() {
        if (!traceEnabled) {
            return passive ? throttleFactory.createPassive(connectSettings)
                    : throttleFactory.createActive(connectSettings);
        }
        return throttleFactory.createActive(connectSettings);
    }

    /**
     * Closes the session when one exists; the field keeps its reference afterwards.
     */
    private void closeSession() {
        if (!traceEnabled) {
            if (session == null) {
                return;
            }
        }

        session.close();
    }

    private void ensureConnected() {
        // Every command and both begin methods call this first, so commands fail here before
        // touching a null connection.
        Checks.checkState(isConnected(), notConnectedMessage);
    }

}
