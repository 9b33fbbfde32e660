package com.elrorio.inet.ssh.auth.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUserauthRequest extends Message {

    public static final int TYPE = 50;

    private final String userName;
    private final String serviceName;
    private final String methodName;
    private final byte[] methodData;

    public SshMsgUserauthRequest(String userName, String serviceName, String methodName, byte[] methodData) {
        super(TYPE);
        Checks.notNull(userName);
        Checks.notNull(methodData);
        this.userName = userName;
        this.serviceName = serviceName;
        this.methodName = methodName;
        this.methodData = methodData;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(userName, "UTF-8", out);
        SshString.writeValue(serviceName, "US-ASCII", out);
        SshString.writeValue(methodName, "US-ASCII", out);
        out.write(methodData);
    }

    @Override
    public String toString() {
        return "SSH_MSG_USERAUTH_REQUEST " + userName + " " + serviceName + " " + methodName;
    }
}
