/*
 * Holds the result of SSH algorithm negotiation for one key exchange, worked out once from the
 * client's and the server's key-exchange-init messages. The constructor stores both messages and
 * then settles ten categories: key exchange, host key format, and cipher, compression, MAC and
 * language for each direction. Each category is settled by asking the client's name list for its
 * first name in common with the server's list. Any exception in that step becomes a
 * TransportException, so construction either sets all ten values or fails. After construction the
 * object is read-only, and toString joins the ten choices behind fixed labels.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Checks;

import java.util.NoSuchElementException;

public class AlgorithmSuite {

    /**
     * Both messages stay reachable through getters, and every negotiate method reads these two
     * fields.
     */
    private final SshMsgKexInit clientInitMsg;
    private final SshMsgKexInit serverInitMsg;
    /**
     * Each chosen name is assigned once in the constructor. The client-server fields use the lists
     * for data sent from client to server, and the server-client fields use the lists for the
     * reverse direction.
     */
    private final String keyExchange;
    private final String serverHostKeyFormat;
    private final String clientServerCipher;
    private final String serverClientCipher;
    private final String clientServerCompr;
    private final String serverClientCompr;
    private final String clientServerMac;
    private final String serverClientMac;
    private final String clientServerLang;
    private final String serverClientLang;
    /**
     * Ten prefixes that toString places before each chosen name, filled once when the class loads.
     */
    private static final String labels[];

    static {
        // Slots are decoded independently. The slot index does not follow the field order;
        // toString holds the pairing of label to field.
        String decoded[] = new String[10];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        decoded[8] = decode("");
        decoded[9] = decode("");
        labels = decoded;
    }

    // Reverses the repeating five-value XOR applied to the label strings.
    private static String decode(String encoded) {
        // XOR with the same key restores each char, so the key must follow the char's position.
        // The key cycles every five chars; for example, index 7 gives 7 % 5 = 2 and so key 85.
        char[] chars = encoded.toCharArray();
        for (int k = 0; chars.length > k; k++) {
            int key;
            switch (k % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
        }
        // Interning lets equal decoded labels share one String instance.
        return (new String(chars)).intern();
    }

    public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg)
            throws TransportException {
        super();
        Checks.notNull(clientInitMsg);
        Checks.notNull(serverInitMsg);
        // These assignments must come before the negotiate calls, because each of those calls
        // reads both fields.
        this.clientInitMsg = clientInitMsg;
        this.serverInitMsg = serverInitMsg;
        // The categories are settled in field order. Any exception from one of them, such as a
        // NoSuchElementException that only the two language steps absorb, is wrapped in
        // TransportException. The object is then never produced.
        try {
            keyExchange = negotiateKexAlgorithm();
            serverHostKeyFormat = negotiateServerHostKey();
            clientServerCipher = negotiateClientServerCipher();
            serverClientCipher = negotiateServerClientCipher();
            clientServerCompr = negotiateClientServerCompr();
            serverClientCompr = negotiateServerClientCompr();
            clientServerMac = negotiateClientServerMac();
            serverClientMac = negotiateServerClientMac();
            clientServerLang = negotiateClientServerLang();
            serverClientLang = negotiateServerClientLang();
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public SshMsgKexInit getClientInitMsg() {
        return clientInitMsg;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInitMsg;
    }

    public String getKeyExchange() {
        return keyExchange;
    }

    public String getServerHostKeyFormat() {
        return serverHostKeyFormat;
    }

    public String getClientServerCipher() {
        return clientServerCipher;
    }

    public String getServerClientCipher()
            throws TransportException {
        return serverClientCipher;
    }

    public String getClientServerCompr() {
        return clientServerCompr;
    }

    public String getServerClientCompr() {
        return serverClientCompr;
    }

    public String getClientServerMac() {
        return clientServerMac;
    }

    public String getServerClientMac() {
        return serverClientMac;
    }

    public String getClientServerLang() {
        return clientServerLang;
    }

    public String getServerClientLang() {
        return serverClientLang;
    }

    @Override
    public String toString() {
        // Labels are used in the order 0, 9, 1, 8, 7, 3, 2, 6, 5, 4, each paired with one field.
        // To give a field another label, change the index here, not the array order in the static
        // block.
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(labels[0]).append(keyExchange);
        stringbuffer.append(labels[9]).append(serverHostKeyFormat);
        stringbuffer.append(labels[1]).append(clientServerCipher);
        stringbuffer.append(labels[8]).append(serverClientCipher);
        stringbuffer.append(labels[7]).append(clientServerCompr);
        stringbuffer.append(labels[3]).append(serverClientCompr);
        stringbuffer.append(labels[2]).append(clientServerMac);
        stringbuffer.append(labels[6]).append(serverClientMac);
        stringbuffer.append(labels[5]).append(clientServerLang);
        stringbuffer.append(labels[4]).append(serverClientLang);
        return stringbuffer.toString();
    }

    /**
     * Each negotiate method takes the same category from both messages and passes the choice to
     * firstCommonName. The client message's list always goes first.
     */
    private String negotiateClientServerCipher() {
        SshNameList encryptionAlgorithms = clientInitMsg.getClientServerEncryptionAlgorithms();
        SshNameList encryptionAlgorithms1 = serverInitMsg.getClientServerEncryptionAlgorithms();
        return firstCommonName(encryptionAlgorithms, encryptionAlgorithms1);
    }

    private String negotiateServerClientCipher() {
        SshNameList serverClientEncryptionAlgorithms = clientInitMsg.getServerClientEncryptionAlgorithms();
        SshNameList serverClientEncryptionAlgorithms1 = serverInitMsg.getServerClientEncryptionAlgorithms();
        return firstCommonName(serverClientEncryptionAlgorithms, serverClientEncryptionAlgorithms1);
    }

    private String negotiateClientServerCompr() {
        SshNameList clientServerCompressionAlgorithms = clientInitMsg.getClientServerCompressionAlgorithms();
        SshNameList clientServerCompressionAlgorithms1 = serverInitMsg.getClientServerCompressionAlgorithms();
        return firstCommonName(clientServerCompressionAlgorithms, clientServerCompressionAlgorithms1);
    }

    private String negotiateServerClientCompr() {
        SshNameList clientList = clientInitMsg.getServerClientCompressionAlgorithms();
        SshNameList serverList = serverInitMsg.getServerClientCompressionAlgorithms();
        return firstCommonName(clientList, serverList);
    }

    private String negotiateClientServerMac() {
        SshNameList clientServerMacAlgorithms = clientInitMsg.getClientServerMacAlgorithms();
        SshNameList clientServerMacAlgorithms1 = serverInitMsg.getClientServerMacAlgorithms();
        return firstCommonName(clientServerMacAlgorithms, clientServerMacAlgorithms1);
    }

    private String negotiateServerClientMac() {
        SshNameList clientList = clientInitMsg.getServerClientMacAlgorithms();
        SshNameList serverList = serverInitMsg.getServerClientMacAlgorithms();
        return firstCommonName(clientList, serverList);
    }

    private String negotiateKexAlgorithm() {
        SshNameList kexAlgorithms = clientInitMsg.getKexAlgorithms();
        SshNameList kexAlgorithms1 = serverInitMsg.getKexAlgorithms();
        return firstCommonName(kexAlgorithms, kexAlgorithms1);
    }

    private String negotiateServerHostKey() {
        SshNameList clientList = clientInitMsg.getServerHostKeyAlgorithms();
        SshNameList serverList = serverInitMsg.getServerHostKeyAlgorithms();
        return firstCommonName(clientList, serverList);
    }

    /**
     * Unlike the other categories, a language lookup that throws NoSuchElementException gives the
     * empty string instead of aborting the constructor. Having no common language is therefore
     * allowed.
     */
    private String negotiateClientServerLang() {
        try {
            SshNameList clientServerLnguages = clientInitMsg.getClientServerLnguages();
            SshNameList serverList = serverInitMsg.getClientServerLnguages();
            return firstCommonName(clientServerLnguages, serverList);
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Same handling as the client-server language for the reverse direction: a
     * NoSuchElementException here also leaves the field empty rather than failing construction.
     */
    private String negotiateServerClientLang() {
        try {
            SshNameList clientList = clientInitMsg.getServerClientLanguages();
            SshNameList serverClientLanguages = serverInitMsg.getServerClientLanguages();
            return firstCommonName(clientList, serverClientLanguages);
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Every category goes through this one call, with the client's list as the receiver and the
     * server's list as the argument. Keeping that orientation keeps all ten choices consistent.
     */
    private String firstCommonName(SshNameList clientList, SshNameList serverList) {
        return clientList.getFirstCommonNameFrom(serverList);
    }
}
