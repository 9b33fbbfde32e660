/*
 * Runs one SSH Diffie-Hellman key exchange, as client or server, over a fixed prime with generator
 * 2, and hands the resulting shared secret and exchange hash to a KeyCreator. Each run first makes
 * an ephemeral key pair, then trades public values with the peer as messages 30 and 31. It
 * computes K from the peer's value and its own private exponent, and hashes both version strings,
 * both KEXINIT payloads, the host key blob, e, f and K into H. The client checks the host key
 * through the transport's verifier and can check the server's signature over H; the server signs H
 * with its host key. Ephemeral values, K and H live in instance fields that each run overwrites.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DHKeyExchange extends KeyExchange {

    /**
     * Name of this exchange method, passed to the superclass constructor; it is assigned in the
     * static initializer below.
     */
    public static final String ALGORITHM;

    /**
     * JCA algorithm name for the KeyPairGenerator that creates the ephemeral key pair.
     */
    private static final String keyPairAlgorithm;
    /**
     * Digest used for the exchange hash; the same MessageDigest instance is also handed to
     * KeyCreator.
     */
    private static final String digestAlgorithm;

    private static final BigInteger generatorValue;
    private static final BigInteger primeModulus;
    private static final DHParameterSpec dhParameterSpec;

    /**
     * Ephemeral key pair from generateKeyPair; its private exponent x is used in
     * computeSharedSecret. In runServer it is distinct from the host key pair passed as a
     * parameter.
     */
    private KeyPair keyPair = null;
    /**
     * Client public value e; the client sets it from its own key, the server reads it from the
     * init message.
     */
    private BigInteger ephemeralE = null;
    /**
     * Server public value f; the server sets it from its own key, the client reads it from the
     * reply.
     */
    private BigInteger ephemeralF = null;
    /**
     * Server host key blob; it must be set before computeExchangeHash because it is part of the
     * hashed data.
     */
    private byte[] serverHostKey = null;
    private final MessageDigest hashDigest;
    /**
     * K in SshMpint encoding, written by computeSharedSecret and appended as-is to the hash input.
     */
    protected byte[] sharedSecret = null;
    /**
     * H, the digest over the exchange data; the server signs it, the client may verify it, and
     * both pass it to KeyCreator.
     */
    protected byte[] exchangeHash = null;

    public DHKeyExchange(Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);
        try {
            // Any failure to obtain the digest is wrapped in a KeyExchangeException, so
            // construction fails rather than leaving hashDigest unset.
            hashDigest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
        // Runs only after hashDigest is set, so the transport is never told about these messages
        // by an object that failed to construct.
        registerMessages();
    }

    private void registerMessages() {
        // Maps message numbers 30 and 31 to the init and reply classes, so receiveMessage can
        // return the typed objects that checkInitMessage and checkReplyMessage test for.
        transport.registerMessage(30, SshMsgKexDhInit.class);
        transport.registerMessage(31, SshMsgKexDhReply.class);
    }

    @Override
    public synchronized KeyCreator runClient(boolean verifyServerHostKey, final KeyFormat keyFormat) throws IOException {
        boolean flag = KeyExchange.guardFlag;
        generateKeyPair();
        // e is the public value y of the fresh ephemeral key, sent before anything is read from
        // the server.
        ephemeralE = ((DHPublicKey)keyPair.getPublic()).getY();

        final SshMsgKexDhInit kexDhInit = new SshMsgKexDhInit(ephemeralE);
        transport.sendMessage(kexDhInit);

        Message msg = transport.receiveMessage();
        // Rejects any message other than a reply before the cast below.
        checkReplyMessage(msg);

        final SshMsgKexDhReply kexDhReply = (SshMsgKexDhReply)msg;
        ephemeralF = kexDhReply.getF();
        // Also checks f, so a value of 1 or p-1 from the server stops the run before K is
        // computed.
        computeSharedSecret(ephemeralF);
        serverHostKey = kexDhReply.getServerHostKey();

        // Runs before the hash is built; if the verifier throws for any reason, the run ends with
        // InvalidHostKeyException and never reaches the signature check.
        verifyHostKey();

        // Needs serverHostKey, e, f and sharedSecret, all set above.
        computeExchangeHash();

        if(verifyServerHostKey) {
            // When verifyServerHostKey is false the server's signature over H is never checked;
            // the host key verifier above still runs.
            byte[] signature = keyFormat.getSignatureFrom(kexDhReply.getSignature());
            // Checks the signature against H using the public key parsed from the same host key
            // blob that was hashed.
            keyFormat.verifySignature(signature, exchangeHash, keyFormat.getKeyFrom(serverHostKey));
        }

        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, hashDigest);
        if (Checks.controlFlag) {
            KeyExchange.guardFlag = !flag;
        }
        return keyCreator;
    }

    /**
     * Looks up the verifier and peer address from the transport and turns any verifier exception
     * into InvalidHostKeyException with the message held in encodedStrings[3].
     */
    private void verifyHostKey() throws TransportException {
        HostKeyVerifier verifier = transport.getHostKeyVerifier();
        InetAddress host = transport.getSocket().getInetAddress();
        try {
            verifier.verify(host, serverHostKey);
        } catch (Exception e) {
            throw new InvalidHostKeyException(encodedStrings[3]);
        }
    }

    @Override
    public synchronized KeyCreator runServer(KeyPair keyPair, final KeyFormat keyFormat) throws IOException {
        boolean flag = KeyExchange.guardFlag;
        generateKeyPair();
        // Uses this.keyPair, the ephemeral pair just made, for f; the keyPair parameter is the
        // long-term host key.
        ephemeralF = ((DHPublicKey)this.keyPair.getPublic()).getY();

        Message msg = transport.receiveMessage();
        checkInitMessage(msg);
        final SshMsgKexDhInit kexDhInit = (SshMsgKexDhInit)msg;
        ephemeralE = kexDhInit.getE();
        // Checks the client's e before using it, then computes K with the server's ephemeral
        // private exponent.
        computeSharedSecret(ephemeralE);
        // The host key blob comes from formatting the host public key, so the hashed blob matches
        // what the client receives in the reply.
        serverHostKey = keyFormat.format(keyPair.getPublic());

        computeExchangeHash();

        // Signs H with the host private key; the client verifies it with the public key from
        // serverHostKey.
        byte[] signature = keyFormat.sign(exchangeHash, keyPair.getPrivate());

        final SshMsgKexDhReply kexDhReply = new SshMsgKexDhReply(serverHostKey, ephemeralF, signature);
        // The reply is sent only after H and its signature exist, as the reply carries both the
        // host key and the signature.
        transport.sendMessage(kexDhReply);

        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, hashDigest);
        if (flag) {
            Checks.controlFlag = !Checks.controlFlag;
        }
        return keyCreator;
    }

    /**
     * Builds a KeyPairGenerator for keyPairAlgorithm over dhParameterSpec and stores a new pair in
     * keyPair. When guardFlag is false, a blank or missing system property named by
     * encodedStrings[2] selects the default provider, and any other value is passed as the
     * provider name. Any exception, including an unknown provider, is wrapped in
     * KeyExchangeException.
     */
    private void generateKeyPair() throws KeyExchangeException {
        boolean flag = KeyExchange.guardFlag;
        try {
            KeyPairGenerator keyPairGen = null;
            String provider = System.getProperties().getProperty(encodedStrings[2]);
            if(!flag) {
                if(provider != null) {
                    String trimmedProvider = provider.trim();
                    if(!flag) {
                        if(trimmedProvider.length() == 0) {
                            keyPairGen = KeyPairGenerator.getInstance(keyPairAlgorithm);
                        } else {
                            keyPairGen = KeyPairGenerator.getInstance(keyPairAlgorithm, provider);
                        }
                    } else {
                        keyPairGen = KeyPairGenerator.getInstance(trimmedProvider, provider);
                    }
                } else {
                    keyPairGen = KeyPairGenerator.getInstance(keyPairAlgorithm);
                }
            }
            else {
                keyPairGen = KeyPairGenerator.getInstance(provider);
            }
            keyPairGen.initialize(dhParameterSpec);
            BigInteger y;
            // regenerate until the public value lies strictly between 1 and the prime
            do {
                keyPair = keyPairGen.genKeyPair();
                y = ((DHPublicKey)keyPair.getPublic()).getY();
            } while((y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(primeModulus) >= 0) && !flag);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
    }

    private void checkReplyMessage(Message msg) throws KeyExchangeException {
        if (!(msg instanceof SshMsgKexDhReply)) {
            // The message carries the received type number after the prefix in encodedStrings[0].
            throw new KeyExchangeException(encodedStrings[0] + msg.getType());
        }
    }

    private void checkInitMessage(Message msg) throws KeyExchangeException {
        if (!(msg instanceof SshMsgKexDhInit)) {
            throw new KeyExchangeException(encodedStrings[0] + msg.getType());
        }
    }

    private void computeSharedSecret(BigInteger ephemeralF) throws KeyExchangeException {
        checkPeerPublicValue(ephemeralF);
        // K = peer^x mod p, the shared secret both sides reach; for example with p = 23, peer
        // value 8 and x = 6, K = 8^6 mod 23 = 13.
        BigInteger k = ephemeralF.modPow(((DHPrivateKey) keyPair.getPrivate()).getX(), primeModulus);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Stored in SshMpint form so computeExchangeHash can append it directly, with no
            // re-encoding.
            SshMpint.writeBigIntegerTo(k, out);
            sharedSecret = out.toByteArray();
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Accepts only 1 < value < p-1: null, 1 and p-1 are rejected, 2 and p-2 pass. This differs
     * from the local check in generateKeyPair, which allows p-1.
     */
    private void checkPeerPublicValue(BigInteger value) throws KeyExchangeException {
        if (value == null
                || value.compareTo(BigInteger.ONE) <= 0
                || value.compareTo(primeModulus.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value");
        }
    }

    private void computeExchangeHash() throws KeyExchangeException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final AlgorithmSuite suite = transport.getCurrentSuite();
        try {
            // Both version strings are encoded with the charset name in encodedStrings[1] and
            // framed as SSH strings.
            SshString.writeValue(transport.getClientVersion().toString().getBytes(encodedStrings[1]), out);
            SshString.writeValue(transport.getServerVersion().toString().getBytes(encodedStrings[1]), out);
            // Both KEXINIT payloads are re-serialized from the message objects, so these bytes
            // must match what each side sent or H will differ between peers.
            SshString.writeValue(serializeInit(suite.getClientInitMsg()), out);
            SshString.writeValue(serializeInit(suite.getServerInitMsg()), out);
            SshString.writeValue(serverHostKey, out);
            // Field order is client version, server version, client init, server init, host key,
            // e, f, K; both sides must use the same order to reach the same H.
            SshMpint.writeBigIntegerTo(ephemeralE, out);
            SshMpint.writeBigIntegerTo(ephemeralF, out);
            // sharedSecret already holds the mpint encoding, so it is written raw rather than
            // passed through SshMpint again.
            out.write(sharedSecret);
            // The digest is shared with KeyCreator, so it is reset first to drop any bytes left
            // from earlier use.
            hashDigest.reset();
            exchangeHash = hashDigest.digest(out.toByteArray());
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    private byte[] serializeInit(SshMsgKexInit msg) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.writeTo(out);
        return out.toByteArray();
    }

    /**
     * Message and parameter strings set in the static initializer: index 0 is the
     * unexpected-message prefix, 1 the charset name, 2 the provider property name, 3 the host key
     * rejection message, 4 the modulus in hex.
     */
    private static final String[] encodedStrings;

    static {
        String[] obfuStrings = new String[5];
        char[] ca;
        int c;
        int cc;
        String decodedString;
        char[] ca1;
        int c1;
        int cc1;
        String decodedString1;
        char[] ca2;
        int c2;
        int cc2;
        String decodedString2;
        char[] ca3;
        int c3;
        int cc3;
        String decodedString3;
        char[] ca4;
        int c4;
        int cc4;
        String decodedString4;
        char[] ca5;
        int c5;
        int cc5;
        String decodedString5;
        char[] ca6;
        int c6;
        int cc6;
        String decodedString6;
        char[] ca7;
        int c7;
        int cc7;
        String decodedString7;
        for (ca = "".toCharArray(), c = ca.length, cc = 0; c > cc; cc++) {
            int i = cc;
            switch (cc % 5) {
                case 0:
                    i = '/';
                    break;
                case 1:
                    i = '\u007f';
                    break;
                case 2:
                    i = '#';
                    break;
                case 3:
                    i = '{';
                    break;
                default:
                    i = '4';
                    break;
            }
            ca[cc] = (char)(ca[cc] ^ i);
        }
        decodedString = new String(ca).intern();
        keyPairAlgorithm = "DH";

        for (ca1 = "".toCharArray(), c1 = ca1.length, cc1 = 0; c1 > cc1; cc1++) {
            int i = cc1;
            switch (cc1 % 5) {
                case 0:
                    i = '/';
                    break;
                case 1:
                    i = '\u007f';
                    break;
                case 2:
                    i = '#';
                    break;
                case 3:
                    i = '{';
                    break;
                default:
                    i = '4';
                    break;
            }
            ca1[cc1] = (char)(ca1[cc1] ^ i);
        }
        decodedString1 = new String(ca1).intern();
        digestAlgorithm = "SHA-256";

        for (ca2 = "".toCharArray(), c2 = ca2.length, cc2 = 0; c2 > cc2; cc2++) {
            int i = cc2;
            switch (cc2 % 5) {
                case 0:
                    i = '/';
                    break;
                case 1:
                    i = '\u007f';
                    break;
                case 2:
                    i = '#';
                    break;
                case 3:
                    i = '{';
                    break;
                default:
                    i = '4';
                    break;
            }
            ca2[cc2] = (char)(ca2[cc2] ^ i);
        }
        decodedString2 = new String(ca2).intern();
        ALGORITHM = "diffie-hellman-group14-sha256";

        for (ca3 = "".toCharArray(), c3 = ca3.length, cc3 = 0; c3 > cc3; cc3++) {
            int i = cc3;
            switch (cc3 % 5) {
                case 0:
                    i = '/';
                    break;
                case 1:
                    i = '\u007f';
                    break;
                case 2:
                    i = '#';
                    break;
                case 3:
                    i = '{';
                    break;
                default:
                    i = '4';
                    break;
            }
            ca3[cc3] = (char)(ca3[cc3] ^ i);
        }
        decodedString3 = new String(ca3).intern();
        obfuStrings[0] = "Unexpected key exchange message: ";

        for (ca4 = "".toCharArray(), c4 = ca4.length, cc4 = 0; c4 > cc4; cc4++) {
            int i = cc4;
            switch (cc4 % 5) {
                case 0:
                    i = '/';
                    break;
                case 1:
                    i = '\u007f';
                    break;
                case 2:
                    i = '#';
                    break;
                case 3:
                    i = '{';
                    break;
                default:
                    i = '4';
                    break;
            }
            ca4[cc4] = (char)(ca4[cc4] ^ i);
        }
        decodedString4 = new String(ca4).intern();
        obfuStrings[1] = "UTF-8";

        for (ca5 = "".toCharArray(), c5 = ca5.length, cc5 = 0; c5 > cc5; cc5++) {
            int i = cc5;
            switch (cc5 % 5) {
                case 0:
                    i = '/';
                    break;
                case 1:
                    i = '\u007f';
                    break;
                case 2:
                    i = '#';
                    break;
                case 3:
                    i = '{';
                    break;
                default:
                    i = '4';
                    break;
            }
            ca5[cc5] = (char)(ca5[cc5] ^ i);
        }
        decodedString5 = new String(ca5).intern();
        obfuStrings[2] = decodedString5;

        for (ca6 = "".toCharArray(), c6 = ca6.length, cc6 = 0; c6 > cc6; cc6++) {
            int i = cc6;
            switch (cc6 % 5) {
                case 0:
                    i = '/';
                    break;
                case 1:
                    i = '\u007f';
                    break;
                case 2:
                    i = '#';
                    break;
                case 3:
                    i = '{';
                    break;
                default:
                    i = '4';
                    break;
            }
            ca6[cc6] = (char)(ca6[cc6] ^ i);
        }
        decodedString6 = new String(ca6).intern();
        obfuStrings[3] = "Host key rejected";

        for (ca7 = "".toCharArray(), c7 = ca7.length, cc7 = 0; c7 > cc7; cc7++) {
            int i = cc7;
            switch (cc7 % 5) {
                case 0:
                    i = '/';
                    break;
                case 1:
                    i = '\u007f';
                    break;
                case 2:
                    i = '#';
                    break;
                case 3:
                    i = '{';
                    break;
                default:
                    i = '4';
                    break;
            }
            ca7[cc7] = (char)(ca7[cc7] ^ i);
        }
        decodedString7 = new String(ca7).intern();
        // Hex digits of the DH prime; they are parsed in base 16 below.
        obfuStrings[4] = "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF";

        encodedStrings = obfuStrings;

        generatorValue = BigInteger.valueOf(2L);
        // Parsed after encodedStrings is assigned, since the hex digits are read from index 4.
        primeModulus = new BigInteger(encodedStrings[4], 16);
        // p and g = 2 together form the group that generateKeyPair initializes the generator with.
        dhParameterSpec = new DHParameterSpec(primeModulus, generatorValue);
    }
}
