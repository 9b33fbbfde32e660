/*
 * Holds everything needed to open an SSH session: a ConnectionParameters for host, port, timeouts,
 * socket options and proxy, a User for name, password and key pair, an optional private key file
 * with its passphrase, and a HostKeyVerifier. Most getters and setters forward to the held
 * ConnectionParameters or User, so calling them changes those objects in place. The string-based
 * constructors all funnel into the primary one, filling in port 22, a timeout of 30000 and a
 * NullHostKeyVerifier. The primary constructor ends by loading the key file into the User, so an
 * unreadable key fails construction with IllegalArgumentException.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.connection.ConnectionParameters;
import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;
import com.elrorio.util.Checks;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

public class SshParameters implements Serializable {
    /**
     * Default port number for connection to SSH server.
     */
    private static final int defaultPort = 22;

    /**
     * Default connection timeout for this client.
     */
    private static final int defaultTimeout = 30000;

    /**
     * Connection parameters.
     */
    private ConnectionParameters connectionParameters;

    /**
     * Client credentials.
     */
    private User user;

    /**
     * Private key file.
     */
    private File privateKey;
    /**
     * Passphrase for privateKey; it may be null, and toString prints it only as a mask.
     */
    private String privateKeyPassword;

    /**
     * Server verification
     */
    private HostKeyVerifier hostKeyVerifier;

    /**
     * Message texts built once in the static block below: index 0 is the message for both timeout
     * range checks, and indexes 1 to 5 are the labels toString joins.
     */
    private static final String[] strings;

    // Decodes the message strings.
    static {
        // Each of the six entries is built the same way: every character is XORed with a mask
        // chosen by its position and the result is interned.
        String[] decoded = new String[6];
        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; ++i) {
            char c = buffer[i];
            int mask;
            // The mask cycles every five characters; for example, position 7 gives 7 % 5 = 2 and
            // so mask 126, and position 10 starts the cycle again with 103.
            switch (i % 5) {
                case 0: {
                    mask = 103;
                    break;
                }
                case 1: {
                    mask = 30;
                    break;
                }
                case 2: {
                    mask = 126;
                    break;
                }
                case 3: {
                    mask = 15;
                    break;
                }
                default: {
                    mask = 86;
                    break;
                }
            }
            buffer[i] = (char)(c ^ mask);
        }
        String text = new String(chars).intern();
        length = length;
        decoded[0] = text;
        chars = "".toCharArray();
        length = chars.length;
        buffer = chars;
        for (int i = 0; (length = length) > i; ++i) {
            char c = buffer[i];
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 103;
                    break;
                }
                case 1: {
                    mask = 30;
                    break;
                }
                case 2: {
                    mask = 126;
                    break;
                }
                case 3: {
                    mask = 15;
                    break;
                }
                default: {
                    mask = 86;
                    break;
                }
            }
            buffer[i] = (char)(c ^ mask);
        }
        String text2 = new String(chars).intern();
        length = length;
        decoded[1] = text2;
        chars = "".toCharArray();
        length = chars.length;
        buffer = chars;
        for (int i = 0; (length = length) > i; ++i) {
            char c = buffer[i];
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 103;
                    break;
                }
                case 1: {
                    mask = 30;
                    break;
                }
                case 2: {
                    mask = 126;
                    break;
                }
                case 3: {
                    mask = 15;
                    break;
                }
                default: {
                    mask = 86;
                    break;
                }
            }
            buffer[i] = (char)(c ^ mask);
        }
        String text3 = new String(chars).intern();
        length = length;
        decoded[2] = text3;
        chars = ""
                .toCharArray();
        length = chars.length;
        buffer = chars;
        for (int i = 0; (length = length) > i; ++i) {
            char c = buffer[i];
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 103;
                    break;
                }
                case 1: {
                    mask = 30;
                    break;
                }
                case 2: {
                    mask = 126;
                    break;
                }
                case 3: {
                    mask = 15;
                    break;
                }
                default: {
                    mask = 86;
                    break;
                }
            }
            buffer[i] = (char)(c ^ mask);
        }
        String text4 = new String(chars).intern();
        length = length;
        decoded[3] = text4;
        chars = "".toCharArray();
        length = chars.length;
        buffer = chars;
        for (int i = 0; (length = length) > i; ++i) {
            char c = buffer[i];
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 103;
                    break;
                }
                case 1: {
                    mask = 30;
                    break;
                }
                case 2: {
                    mask = 126;
                    break;
                }
                case 3: {
                    mask = 15;
                    break;
                }
                default: {
                    mask = 86;
                    break;
                }
            }
            buffer[i] = (char)(c ^ mask);
        }
        String text5 = new String(chars).intern();
        length = length;
        decoded[4] = text5;
        chars = "".toCharArray();
        length = chars.length;
        buffer = chars;
        for (int i = 0; (length = length) > i; ++i) {
            char c = buffer[i];
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 103;
                    break;
                }
                case 1: {
                    mask = 30;
                    break;
                }
                case 2: {
                    mask = 126;
                    break;
                }
                case 3: {
                    mask = 15;
                    break;
                }
                default: {
                    mask = 86;
                    break;
                }
            }
            buffer[i] = (char)(c ^ mask);
        }
        String text6 = new String(chars).intern();
        length = length;
        decoded[5] = text6;
        strings = decoded;
    }

    /**
     * Rejects a null connectionParameters, user or hostKeyVerifier; privateKey and
     * privateKeyPassword may be null, which means no key file.
     */
    public SshParameters(ConnectionParameters connectionParameters, User user, File privateKey, String privateKeyPassword, HostKeyVerifier hostKeyVerifier) {
        Checks.checkNotNull(connectionParameters);
        this.connectionParameters = connectionParameters;

        Checks.checkNotNull(user);
        this.user = user;
        this.privateKey = privateKey;
        this.privateKeyPassword = privateKeyPassword;

        Checks.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;

        // Must run after user, privateKey and privateKeyPassword are assigned, because it reads
        // the file fields and writes the resulting pair into user, replacing any pair the User
        // already had.
        applyKeyPair();
    }

    public SshParameters(String sshHostname, int sshPort, String sshUsername, String sshPassword, File privateKey, String privateKeyPassword) {
        // Builds fresh ConnectionParameters and User objects from the strings, so nothing here is
        // shared with the caller.
        this(new ConnectionParameters(sshHostname, sshPort, defaultTimeout), new User(sshUsername, sshPassword), privateKey, privateKeyPassword, new NullHostKeyVerifier());
    }

    public SshParameters(String sshHostname, int sshPort, String sshUsername, String privateKeyPassword, File privateKey) {
        // Key-file login: the SSH password becomes an empty string, and the passphrase and file
        // swap into the order the six-argument constructor expects.
        this(sshHostname, sshPort, sshUsername, "", privateKey, privateKeyPassword);
    }

    public SshParameters(String sshHostname, String sshUsername, String privateKeyPassword, File privateKey) {
        this(sshHostname, defaultPort, sshUsername, privateKeyPassword, privateKey);
    }

    public SshParameters(String sshHostname, int sshPort, String sshUsername, File privateKey) {
        // Key file without a passphrase, passed as an empty string.
        this(sshHostname, sshPort, sshUsername, "", privateKey);
    }

    public SshParameters(String sshHostname, String sshUsername, File privateKey) {
        this(sshHostname, defaultPort, sshUsername, privateKey);
    }

    public SshParameters(String sshHostname, int sshPort, String sshUsername, String sshPassword) {
        // Password login: privateKey is null, so applyKeyPair loads nothing.
        this(sshHostname, sshPort, sshUsername, sshPassword, null, "");
    }

    public SshParameters(String sshHostname, String sshUsername, String sshPassword) {
        this(sshHostname, defaultPort, sshUsername, sshPassword);
    }

    public SshParameters(SshParameters sshParameters) {
        // The copy gets a new ConnectionParameters built from the original and a new User holding
        // the same name, password and key pair, so setters on the copy do not reach the source's
        // objects; the key file and verifier are shared, and the key file is read again.
        this(new ConnectionParameters(sshParameters.connectionParameters), new User(sshParameters.user), sshParameters.privateKey, sshParameters.privateKeyPassword, sshParameters.hostKeyVerifier);
    }

    public ConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    /**
     * Replaces the whole object, so every forwarding getter and setter below acts on the new one
     * from then on.
     */
    public void setConnectionParameters(ConnectionParameters connectionParameters) {
        Checks.checkNotNull(connectionParameters);
        this.connectionParameters = connectionParameters;
    }

    public int getSocketTrafficClass() {
        return connectionParameters.getTrafficClass();
    }

    public void setSocketTrafficClass(int socketTrafficClass) {
        // Boxes the int for ConnectionParameters.setTrafficClass.
        connectionParameters.setTrafficClass(Integer.valueOf(socketTrafficClass));
    }

    public boolean getTcpNoDelay() {
        return connectionParameters.isTcpNoDelay();
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        connectionParameters.setTcpNoDelay(Boolean.valueOf(tcpNoDelay));
    }

    public String getSshHostname() {
        return connectionParameters.getHostname();
    }

    public void setSshHostname(String sshHostname) {
        connectionParameters.setHostname(sshHostname);
    }

    public int getSshPort() {
        return connectionParameters.getPort();
    }

    public void setSshPort(int sshPort) {
        connectionParameters.setPort(sshPort);
    }

    /**
     * Gets connection timeout.
     *
     * @return Connection timeout.
     */
    public long getConnectionTimeout() {
        return connectionParameters.getConnectionTimeout();
    }

    /**
     * Sets the connection timeout.
     *
     * @param connectionTimeout timeout
     */
    public void setConnectionTimeout(long connectionTimeout) {
        // The parameter is a long but the bounds passed to Checks.checkRange are 0 and
        // Integer.MAX_VALUE, so a value such as 3000000000 falls outside them.
        Checks.checkRange((long)connectionTimeout, 0, Integer.MAX_VALUE, strings[0]);

        connectionParameters.setConnectionTimeout(connectionTimeout);
    }

    /**
     * Gets reading timeout.
     *
     * @return timeout
     */
    public long getReadingTimeout() {
        return connectionParameters.getReadingTimeout();
    }

    /**
     * Sets the reading timeout.
     *
     * @param readingTimeout timeout
     */
    public void setReadingTimeout(long readingTimeout) {
        // Same bounds and the same message, strings[0], as the connection timeout.
        Checks.checkRange((long)readingTimeout, 0, Integer.MAX_VALUE, strings[0]);

        connectionParameters.setReadingTimeout(readingTimeout);
    }

    public String getProxyHost() {
        return connectionParameters.getProxyHost();
    }

    public void setProxyHost(String proxyHost) {
        connectionParameters.setProxyHost(proxyHost);
    }

    public int getProxyPort() {
        return connectionParameters.getProxyPort();
    }

    public void setProxyPort(int proxyPort) {
        connectionParameters.setProxyPort(proxyPort);
    }

    public String getProxyUserId() {
        return connectionParameters.getProxyUserId();
    }

    public void setProxyUserId(String proxyUserId) {
        connectionParameters.setProxyUserId(proxyUserId);
    }

    public String getProxyPassword() {
        return connectionParameters.getProxyPassword();
    }

    public void setProxyPassword(String proxyPassword) {
        connectionParameters.setProxyPassword(proxyPassword);
    }

    public String getProxyType() {
        return connectionParameters.getProxyType();
    }

    public void setProxyType(String proxyType) {
        connectionParameters.setProxyType(proxyType);
    }

    public User getUser() {
        return user;
    }

    /**
     * Later username, password and key calls go to the new User; the privateKey field is not
     * re-applied to it.
     */
    public void setUser(User user) {
        Checks.checkNotNull(user);
        this.user = user;
    }

    public String getSshUsername() {
        return user.getName();
    }

    public void setSshUsername(String sshUsername) {
        // Changes the held User in place, so any other holder of that User sees the new name.
        user.setName(sshUsername);
    }

    public String getSshPassword() {
        return user.getPassword();
    }

    public void setSshPassword(String sshPassword) {
        user.setPassword(sshPassword);
    }

    public File getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(File privateKey) {
        // Uses an empty passphrase.
        setPrivateKey(privateKey, "");
    }

    public void setPrivateKey(File privateKey, String privateKeyPassword) {
        // Both fields are replaced before applyKeyPair runs, so the load uses the new pair of
        // values; a null file leaves the user's current key pair untouched.
        this.privateKey = privateKey;
        this.privateKeyPassword = privateKeyPassword;

        applyKeyPair();
    }

    public void setPrivateKey(String privateKeyText) {
        try {
            // Parses key text with an empty passphrase; the privateKey field is not changed, so
            // getPrivateKey may still return an older file. Any failure is wrapped in
            // IllegalArgumentException.
            user.setKeyPair(privateKeyText, "");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setPrivateKey(String privateKey, String privateKeyPassword) {
        try {
            // Same as the one-argument form but with the caller's passphrase.
            user.setKeyPair(privateKey, privateKeyPassword);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public KeyPair getKeyPair() {
        return user.getKeyPair();
    }

    public void setKeyPair(KeyPair keyPair) {
        // Sets the pair directly without touching privateKey or privateKeyPassword.
        user.setKeyPair(keyPair);
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Checks.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    @Override
    public String toString() {
        boolean flag = ReadUtil.controlFlag;
        // Joins the labels in strings[3], [5], [4], [1] and [2] with each field; the passphrase
        // shows as "****" when set and as null otherwise, and User has no toString of its own, so
        // it prints as class name and hash.
        String string = strings[3] + connectionParameters + strings[5] + user + strings[4] + privateKey + strings[1] + (privateKeyPassword == null ? null : "****") + '\'' + strings[2] + hostKeyVerifier + '}';
        if (flag) {
            Checks.controlFlag = !Checks.controlFlag;
        }
        return string;
    }

    // Loads the key pair from the private key file, if one is set.
    private void applyKeyPair() {
        // With ReadUtil.controlFlag clear, a null privateKey exits the block and leaves the user's
        // pair as is; otherwise User.setKeyPair reads the file, and any exception it throws
        // becomes IllegalArgumentException, which surfaces from the constructor or setPrivateKey.
        check : {
            if (!ReadUtil.controlFlag) {
                if (privateKey == null) break check;
            }
            try {
                user.setKeyPair(privateKey, privateKeyPassword);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
