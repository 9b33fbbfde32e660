package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// A registered packet class needs a static readFrom(InputStream, String).
public class PacketReader {

    private final InputStream in;
    private final Map packetClasses = Collections.synchronizedMap(new HashMap());

    public PacketReader(InputStream in) {
        this.in = in;
    }

    public void registerPacket(int type, Class packetClass) {
        packetClasses.put(Integer.valueOf(type), packetClass);
    }

    public void unregisterPacket(int type) {
        packetClasses.remove(Integer.valueOf(type));
    }

    public boolean knowsPacket(int type) {
        return packetClasses.containsKey(Integer.valueOf(type));
    }

    public SftpPacket readPacket(String charset) throws IOException {
        final byte[] body = SshString.readValue(in);
        if (body.length < 1) {
            throw new SftpException("Bad SFTP packet length " + body.length);
        }
        final int type = body[0] & 0xff;
        final Class packetClass = (Class) packetClasses.get(Integer.valueOf(type));
        if (packetClass == null) {
            throw new SftpException("Unknown SFTP packet type " + type);
        }
        try {
            final Method readFrom = packetClass.getMethod("readFrom", new Class[]{InputStream.class, String.class});
            return (SftpPacket) readFrom.invoke(null, new Object[]{new ByteArrayInputStream(body, 1, body.length - 1), charset});
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getTargetException();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw new SftpException("Cannot read SFTP packet type " + type, e);
        } catch (Exception e) {
            throw new SftpException("Cannot read SFTP packet type " + type, e);
        }
    }

    public void close() {
        IoUtils.closeQuietly(in);
    }
}
