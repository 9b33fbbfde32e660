package com.elrorio.inet.ssh.auth;

import com.elrorio.inet.ssh.auth.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.auth.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.auth.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

public class UserAuthentication {

    public static final String SERVICE = "ssh-userauth";
    public static final String CONNECTION_SERVICE = "ssh-connection";
    private static final String PUBLICKEY = "publickey";
    private static final String PASSWORD = "password";
    private static final int MSG_USERAUTH_BANNER = 53;

    private final Transport transport;

    public UserAuthentication(Transport transport) {
        this.transport = transport;
        transport.registerMessage(SshMsgUserauthFailure.TYPE, SshMsgUserauthFailure.class);
        transport.registerMessage(SshMsgUserauthSuccess.TYPE, SshMsgUserauthSuccess.class);
    }

    public void authenticate(User user) throws IOException {
        transport.requestService(SERVICE);
        if (user.getKeyPair() != null && authenticatePublicKey(user.getName(), user.getKeyPair()))
            return;
        if (user.getPassword() != null && authenticatePassword(user.getName(), user.getPassword()))
            return;
        throw new AuthenticationException("Authentication failed for " + user.getName());
    }

    private boolean authenticatePassword(String userName, String password) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshByte.writeIntTo(0, data);
        SshString.writeValue(password, "UTF-8", data);
        return request(new SshMsgUserauthRequest(userName, CONNECTION_SERVICE, PASSWORD, data.toByteArray()));
    }

    // RFC 4252 section 7: the signature covers the session id and the request up to the key blob
    private boolean authenticatePublicKey(String userName, KeyPair keyPair) throws IOException {
        String algorithm = keyPair.getPublic() instanceof RSAPublicKey ? RSAKeyFormat.SHA256 : DSSKeyFormat.ALGORITHM;
        KeyFormat keyFormat = new AlgorithmFactory().createKeyFormat(algorithm);
        byte[] keyBlob = keyFormat.format(keyPair.getPublic());

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshByte.writeIntTo(1, data);
        SshString.writeValue(algorithm, "US-ASCII", data);
        SshString.writeValue(keyBlob, data);
        SshMsgUserauthRequest unsigned = new SshMsgUserauthRequest(userName, CONNECTION_SERVICE, PUBLICKEY, data.toByteArray());

        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        SshString.writeValue(transport.getSessionId(), signed);
        unsigned.writeTo(signed);
        SshString.writeValue(keyFormat.sign(signed.toByteArray(), keyPair.getPrivate()), data);
        return request(new SshMsgUserauthRequest(userName, CONNECTION_SERVICE, PUBLICKEY, data.toByteArray()));
    }

    private boolean request(SshMsgUserauthRequest request) throws IOException {
        transport.sendMessage(request);
        while (true) {
            Message reply = transport.receiveMessage();
            if (reply instanceof SshMsgUserauthSuccess)
                return true;
            if (reply instanceof SshMsgUserauthFailure)
                return false;
            if (reply.getType() != MSG_USERAUTH_BANNER)
                throw new AuthenticationException("Unexpected reply to " + request + ": " + reply);
        }
    }
}
