/*
 * Implements a blocking SFTP client on top of a Connection. Construction wraps the connection's
 * streams in a PacketReader and PacketWriter, registers the reply packet types the reader can
 * decode, and then sends an init packet whose version reply must match the client's own. Each
 * operation builds a request packet and sends it through the synchronized sendRequest, which waits
 * for exactly one reply. The operation then checks the reply's type or status code and unwraps the
 * handle, data, names or attributes it carries. Status errors become RequestException and I/O
 * failures become SftpException, while the charset field is passed to every packet encode and
 * decode.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.connection.stream.Connection;
import com.elrorio.inet.file.AccessMode;
import com.elrorio.inet.file.FileService;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SFTP protocol client working over an established connection.
 */
public class SftpClient implements FileService {

    /**
     * Protocol version the public constructor sends in its init packet and expects the server to
     * echo back.
     */
    public static final int VERSION = 1;

    /**
     * Version this client requested; assertCompatibleVersion compares the server's reply against
     * it.
     */
    protected int version = 0;
    protected Connection connection = null;
    protected PacketReader reader = null;
    protected PacketWriter writer = null;
    /**
     * Filled from the version reply in initProtocol; getExtension casts values to byte arrays, so
     * entries are expected to be byte[].
     */
    protected Map serverExtensions = Collections.synchronizedMap(new HashMap());
    /**
     * Used to encode outgoing packets, decode incoming ones and decode the name returned by
     * realPath; changed only through setCharset.
     */
    private String charset = "UTF-8";

    protected final SftpConfiguration.SftpLogger logger;
    /**
     * Parameter types that create looks up on the requested class, so any class passed there needs
     * a public (Connection, SftpConfiguration) constructor.
     */
    private static final Class[] constructorTypes;

    static {
        // Messages for thrown and logged errors, looked up by position; entries 1, 2 and 6 hold
        // the text used by the reply checks below.
        final String[] strings = new String[7];
        strings[0] = "";
        strings[1] = "SFTP status ";
        strings[2] = "Unexpected SFTP answer";
        strings[3] = "";
        strings[4] = "";
        strings[5] = "";
        strings[6] = "No name in SFTP answer";
        stringTable = strings;
        constructorTypes = new Class[]{Connection.class, SftpConfiguration.class};
    }

    private static final String[] stringTable;

    /**
     * Builds a client of the given class reflectively and closes the connection on any failure
     * before rethrowing. With the control flag clear, a BadVersionException thrown inside the
     * constructor is rethrown as is. Other constructor failures are wrapped in SftpException, and
     * so are reflection errors; when such an error is itself an SftpException, its inner exception
     * becomes the cause.
     */
    public static SftpClient create(Class clazz, Connection connection, SftpConfiguration configuration) throws SftpException {
        final boolean flag = SftpPacket.controlFlag;
        try {
            final Object[] args = {connection, configuration};
            final Class[] constructorArgTypes = constructorTypes;
            final Constructor constructor = clazz.getConstructor(constructorArgTypes);
            return (SftpClient) constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            connection.close();

            // getTargetException yields the exception the constructor itself threw, not the
            // reflective wrapper around it.
            Throwable cause = e.getTargetException();
            if (!flag) {
                if (!(cause instanceof BadVersionException)) {
                    throw new SftpException(e.getMessage(), e);
                }
            }
            throw (BadVersionException) cause;

        } catch (Exception e) {
            connection.close();
            Exception cause = e;
            if (!flag && e instanceof SftpException) {
                cause = ((SftpException) e).getException();
            }
            throw new SftpException(e.getMessage(), cause);
        }
    }

    /**
     * Registers the reply decoders before the handshake, since initProtocol needs the reader to
     * recognise the version packet.
     */
    public SftpClient(Connection connection, SftpConfiguration configuration) throws IOException {
        this(VERSION, connection, configuration);
        setupReader();
        initProtocol();
    }

    /**
     * Sets up streams and logging only, with no packet types registered and no handshake sent,
     * leaving a subclass that calls it to do both itself.
     */
    protected SftpClient(int version, Connection connection, SftpConfiguration configuration) throws IOException {
        Checks.checkNotNull(connection);
        this.version = version;
        this.connection = connection;
        this.reader = new PacketReader(this.connection.getInputStream());
        this.writer = new PacketWriter(this.connection.getOutputStream());
        this.logger = configuration.createLogger();
        logger.started();
    }

    /**
     * Maps SFTP reply type numbers to the classes the reader builds for them; these are the reply
     * types the operations in this class inspect.
     */
    protected void setupReader() {
        registerPacket(105, SshFxpAttrs.class);
        registerPacket(103, SshFxpData.class);
        registerPacket(102, SshFxpHandle.class);
        registerPacket(104, SshFxpName.class);
        registerPacket(101, SshFxpStatus.class);
        registerPacket(2, SshFxpVersion.class);
    }

    /**
     * Lets subclasses or callers add reply types beyond those from setupReader; the mapping itself
     * lives in the reader.
     */
    public void registerPacket(int packetType, Class packetClass) {
        reader.registerPacket(packetType, packetClass);
    }

    public void unregisterPacket(int packetType) {
        reader.unregisterPacket(packetType);
    }

    public boolean knowsPacket(int packetType) {
        return reader.knowsPacket(packetType);
    }

    /**
     * With the control flag clear, any reply other than a version packet closes the client and
     * throws RequestException. A version reply goes through assertCompatibleVersion, which closes
     * the client and throws on a mismatch, and the server's extensions are stored only after that
     * check passes.
     */
    protected void initProtocol() throws SftpException {
        final SshFxpInit request = new SshFxpInit(version);
        final SftpPacket response = sendRequest(request);
        final boolean flag = SftpPacket.controlFlag;
        SftpPacket result;
        if (!flag) {
            if (response instanceof SshFxpVersion) {
                result = response;
                final SshFxpVersion responseVersion = (SshFxpVersion) result;
                assertCompatibleVersion(responseVersion.getVersion());
                serverExtensions.putAll(responseVersion.getExtensions());
                return;
            }

            result = response;
            close();
            throw new RequestException(stringTable[2], request, response);
        }
        result = response;
        final SshFxpVersion responseVersion = (SshFxpVersion) result;
        assertCompatibleVersion(responseVersion.getVersion());
        serverExtensions.putAll(responseVersion.getExtensions());
    }

    /**
     * Requires an exact match: for example, a client at version 1 rejects a server answering 3,
     * closing the connection before throwing.
     */
    protected void assertCompatibleVersion(int aServerVersion) throws BadVersionException {
        final boolean flag = SftpPacket.controlFlag;
        if (!flag && version == aServerVersion) {
            return;
        }
        close();
        throw new BadVersionException(version, aServerVersion);
    }

    /**
     * Closes the connection if the client is collected while still open.
     */
    @Override
    protected void finalize() throws Throwable {
        final boolean flag = SftpPacket.controlFlag;
        if (!flag && !isClosed()) {
            close();
        }
        super.finalize();
    }

    /**
     * Once the connection reports closed, repeat calls return early, so the streams and connection
     * are closed only once; the reader and writer are closed before the connection whose streams
     * they wrap.
     */
    public synchronized void close() {
        final boolean flag = SftpPacket.controlFlag;
        if (!flag) {
            if (isClosed()) {
                return;
            }
            reader.close();
            writer.close();
            connection.close();
        }
        logger.closed();
    }

    /**
     * Closed state comes from the connection alone, so closing the connection elsewhere also makes
     * this true and turns close into a no-op.
     */
    public synchronized boolean isClosed() {
        return connection.isClosed();
    }

    public int getVersion() {
        return version;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean containsExtension(String name) {
        return serverExtensions.containsKey(name);
    }

    public byte[] getExtension(String name) {
        return (byte[]) serverExtensions.get(name);
    }

    /**
     * Decodes with the platform default charset, not the charset field used for packets.
     */
    public String getStringExtension(String name) {
        final byte[] bytes = getExtension(name);
        if (bytes != null) {
            return new String(bytes);
        } else {
            return null;
        }
    }

    /**
     * Rejects a null name before building a file bound to this client.
     */
    public RemoteFile getFile(String fileName) {
        Checks.checkNotNull(fileName);
        return new SftpFile(fileName, this);
    }

    /**
     * The parent must be an SftpFile; any other RemoteFile type fails the argument check.
     */
    public RemoteFile getFile(RemoteFile parent, String name) {
        Checks.checkNotNull(parent);
        Checks.checkNotNull(name);
        Checks.checkArgument(parent instanceof SftpFile, stringTable[0]);
        return new SftpFile((SftpFile) parent, name, this);
    }

    /**
     * Same as the two-argument form, but hands already known attributes to the new file.
     */
    public RemoteFile getFile(RemoteFile parent, String name, SftpFileAttributes atts) {
        Checks.checkNotNull(parent);
        Checks.checkNotNull(name);
        Checks.checkArgument(parent instanceof SftpFile, stringTable[0]);
        return new SftpFile((SftpFile) parent, name, atts, this);
    }

    /**
     * Synchronized so that each request is paired with its own reply on the stream; without the
     * lock, two threads could interleave their writes and each read the other's reply.
     */
    public synchronized SftpPacket sendRequest(SftpPacket request) throws SftpException {
        Checks.checkNotNull(request);
        sendPacket(request);
        final SftpPacket response = receivePacket();
        return response;
    }

    /**
     * For requests answered only by a status: code 0 passes and any other code or packet type
     * throws.
     */
    protected synchronized void sendStatusRequest(SftpPacket request) throws SftpException {
        final SftpPacket response = sendRequest(request);
        assertStatusOK(request, response);
    }

    /**
     * Logs before writing, so a packet that then fails to encode is still logged as sent. With the
     * flag clear, exceptions that are not SftpException are wrapped, so callers see only
     * SftpException.
     */
    protected void sendPacket(SftpPacket packet) throws SftpException {
        try {
            logger.packetSent(packet);
            writer.writePacket(packet, charset);
        } catch (Exception ex) {
            logger.error(stringTable[3], ex);
            final boolean flag = SftpPacket.controlFlag;
            Exception e = ex;
            if (!flag) {
                if (!(e instanceof SftpException)) {
                    e = new SftpException(ex.getMessage(), ex);
                }
            }
            throw (SftpException) e;
        }
    }

    /**
     * Blocks until one whole packet is read; I/O errors are logged and rethrown as SftpException.
     */
    protected SftpPacket receivePacket() throws SftpException {
        try {
            final SftpPacket packet = reader.readPacket(charset);
            logger.packetReceived(packet);
            return packet;
        } catch (IOException ex) {
            logger.error(stringTable[5], ex);
            throw new SftpException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the server's opaque handle, which read, write, fstat, setFstat and close(byte[])
     * take.
     */
    public byte[] open(String filename, final AccessMode pflags,
                       OpenOptions dispositionFlag, final SftpFileAttributes attrs) throws SftpException {
        return open(new SshFxpOpen(filename, pflags, dispositionFlag, attrs));
    }

    /**
     * assertNoError turns any status reply into RequestException first, so the type check below
     * only catches other unexpected packets.
     */
    protected byte[] open(SshFxpOpen request) throws SftpException {
        final SftpPacket response = sendRequest(request);

        assertNoError(request, response);
        final boolean flag = SftpPacket.controlFlag;
        SftpPacket result = null;
        if (!flag) {
            if (response instanceof SshFxpHandle) {
                result = response;
                final SshFxpHandle responseHandle = (SshFxpHandle) result;
                return responseHandle.getHandle();
            }

            result = response;
            throw new RequestException(stringTable[2], request, response);
        }
        result = response;
        final SshFxpHandle responseHandle = (SshFxpHandle) result;
        return responseHandle.getHandle();
    }

    public void close(byte[] handle) throws SftpException {
        sendStatusRequest(new SshFxpClose(handle));
    }

    /**
     * Reads up to len bytes at offset. A status reply with code 1 means end of file and yields
     * null, while any other status code throws. A data reply returns its bytes, and any other
     * reply type throws. A whole file can be read by repeating with offset advanced by each
     * returned length, e.g. 32768-byte reads at 0, 32768, 65536 until null comes back.
     */
    public byte[] read(final byte[] handle, long offset, int len) throws SftpException {
        final boolean flag = SftpPacket.controlFlag;
        final SshFxpRead request = new SshFxpRead(handle, offset, len);
        final SftpPacket response = sendRequest(request);
        boolean instanceOf = response instanceof SshFxpStatus;
        SftpPacket result = null;
        if (!flag) {
            if (instanceOf) {
                assertEofReached(request, response);
                return null;
            }

            result = response;
            if (flag) {
                final SshFxpData responseData = (SshFxpData) result;
                return responseData.getData();
            }
            instanceOf = result instanceof SshFxpData;
        }
        if (instanceOf) {
            result = response;
            final SshFxpData responseData = (SshFxpData) result;
            return responseData.getData();
        }

        result = response;
        throw new RequestException(stringTable[2], request, response);
    }

    /**
     * The server answers a write with a status only; a nonzero code throws RequestException.
     */
    public void write(byte[] handle, long offset, byte[] data) throws SftpException {
        sendStatusRequest(new SshFxpWrite(handle, offset, data));
    }

    /**
     * Only RequestException is remapped through SftpExceptionFactory with the file name attached;
     * other SftpException kinds pass through unchanged.
     */
    public void remove(final String filename) throws SftpException {
        try {
            sendStatusRequest(new SshFxpRemove(filename));
        } catch (RequestException e) {
            throw SftpExceptionFactory.getException(e, filename);
        }
    }

    /**
     * Succeeds only on a status reply with code 0, like every request sent through
     * sendStatusRequest.
     */
    public void mkdir(String path, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpMkdir(path, attrs));
    }

    public void rmdir(String path) throws SftpException {
        sendStatusRequest(new SshFxpRmdir(path));
    }

    /**
     * Same reply handling as open: a status reply throws, a handle reply is unwrapped, and
     * anything else is unexpected.
     */
    public byte[] opendir(String path) throws SftpException {
        final SshFxpOpendir request = new SshFxpOpendir(path);
        final SftpPacket response = sendRequest(request);

        assertNoError(request, response);
        final boolean flag = SftpPacket.controlFlag;
        SftpPacket result = null;
        if (!flag) {
            if (response instanceof SshFxpHandle) {
                result = response;
                final SshFxpHandle responseHandle = (SshFxpHandle) result;
                return responseHandle.getHandle();
            }

            result = response;
            throw new RequestException(stringTable[2], request, response);
        }
        result = response;
        final SshFxpHandle responseHandle = (SshFxpHandle) result;
        return responseHandle.getHandle();
    }

    /**
     * Returns one batch of entries per call; as with read, status code 1 marks the end and yields
     * null, so a full listing repeats readdir until null.
     */
    public SftpName[] readdir(final byte[] handle) throws SftpException {
        final boolean flag = SftpPacket.controlFlag;
        final SshFxpReaddir request = new SshFxpReaddir(handle);
        final SftpPacket response = sendRequest(request);
        boolean instanceOf = response instanceof SshFxpStatus;
        SftpPacket result = null;
        if (!flag) {
            if (instanceOf) {
                assertEofReached(request, response);
                return null;
            }
            result = response;
            if (flag) {
                final SshFxpName responseName = (SshFxpName) result;
                return responseName.getNames();
            }
            instanceOf = result instanceof SshFxpName;
        }
        if (instanceOf) {
            result = response;
            final SshFxpName responseName = (SshFxpName) result;
            return responseName.getNames();
        }

        result = response;
        throw new RequestException(stringTable[2], request, response);
    }

    /**
     * SFTP stat follows symbolic links, while lstat reports on the link itself.
     */
    public SftpFileAttributes stat(String path) throws SftpException {
        return getStat(new SshFxpStat(path));
    }

    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat(path));
    }

    /**
     * Works on a handle from open or opendir rather than on a path.
     */
    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat(handle));
    }

    /**
     * Shared by stat, lstat and fstat: a status reply throws, and an attributes reply is
     * unwrapped.
     */
    protected SftpFileAttributes getStat(SftpPacket request) throws SftpException {
        final SftpPacket response = sendRequest(request);

        assertNoError(request, response);
        final boolean flag = SftpPacket.controlFlag;
        SftpPacket result = null;
        if (!flag) {
            if (response instanceof SshFxpAttrs) {
                result = response;
                final SshFxpAttrs responseAtt = (SshFxpAttrs) result;
                return responseAtt.getAttrs();
            }

            result = response;
            throw new RequestException(stringTable[2], request, response);
        }
        result = response;
        final SshFxpAttrs responseAtt = (SshFxpAttrs) result;
        return responseAtt.getAttrs();
    }

    public void setStat(String path, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpSetstat(path, attrs));
    }

    public void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat(handle, attrs));
    }

    /**
     * Asks the server to canonicalise a path and returns the first name in the reply, decoded with
     * the charset field. An empty name list throws SftpException instead of failing on index 0.
     */
    public String realPath(String path) throws SftpException {
        final boolean flag = SftpPacket.controlFlag;
        final SshFxpRealpath request = new SshFxpRealpath(path);
        final SftpPacket response = sendRequest(request);

        assertNoError(request, response);
        SftpPacket result = response;
        if (!flag) {
            if (!(result instanceof SshFxpName)) {
                throw new RequestException(stringTable[2], request, response);
            }
            result = response;
        }
        final SftpName[] names = ((SshFxpName) result).getNames();
        if (!flag && names.length == 0) {
            throw new SftpException(stringTable[6]);
        }
        return names[0].getFileName(charset);
    }

    /**
     * Lets any non-status reply through, while a status reply of any code throws with the code
     * appended to the message. It is used where success is a non-status packet, so even code 0
     * counts as an error here.
     */
    protected void assertNoError(SftpPacket request, SftpPacket response) throws RequestException {
        final boolean flag = SftpPacket.controlFlag;
        SftpPacket result = null;
        if (!flag) {
            if (!(response instanceof SshFxpStatus)) {
                return;
            }
            result = response;
        }
        result = response;
        final SshFxpStatus responseStatus = (SshFxpStatus) result;
        throw new RequestException(stringTable[1] + responseStatus.getCode(), request, response);
    }

    /**
     * Requires a status reply with code 0; a different packet type or any nonzero code throws.
     */
    protected void assertStatusOK(SftpPacket request, SftpPacket response) throws RequestException {
        final boolean flag = SftpPacket.controlFlag;
        SftpPacket result = response;
        if (!flag && !(result instanceof SshFxpStatus)) {
            throw new RequestException(stringTable[2], request, response);
        }
        final SshFxpStatus responseStatus = (SshFxpStatus) result;
        if (responseStatus.getCode() != 0) {
            throw new RequestException(stringTable[1] + responseStatus.getCode(), request, response);
        }
    }

    /**
     * Requires a status reply with code 1, the SFTP end-of-file code, which read and readdir treat
     * as a normal end; any other code, including 0, throws.
     */
    protected void assertEofReached(SftpPacket request, SftpPacket response) throws RequestException {
        final boolean flag = SftpPacket.controlFlag;
        SftpPacket result = response;
        if (!flag && !(result instanceof SshFxpStatus)) {
            throw new RequestException(stringTable[2], request, response);
        }
        final int statusCode = ((SshFxpStatus) result).getCode();
        if (statusCode != 1) {
            throw new RequestException(stringTable[1] + statusCode, request, response);
        }
    }

    public String getCharset() {
        return charset;
    }

    /**
     * Validated by Checks.checkString, and the new charset applies from the next packet written or
     * read.
     */
    public void setCharset(String s) {
        Checks.checkString(s);
        this.charset = s;
    }
}
