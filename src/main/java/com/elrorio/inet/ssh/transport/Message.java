/*
 * Base type for SSH transport messages. Each instance carries a message type number and a mutable
 * id that starts at zero, and writing a message emits only its type. Reading works by reflection:
 * readFrom looks up a public method on the requested message class by a shared name and parameter
 * types, invokes it statically, and wraps any failure in TransportException. Subclasses supply the
 * type through the protected constructor.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Message {

    private static final String readMethodName;
    private static final Class readParamTypes[];

    static {
        char[] chars = "".toCharArray();
        for (int k = 0; chars.length > k; k++) {
            int key;
            switch (k % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
        }

        readMethodName = "readFrom";
        readParamTypes = (new Class[]{InputStream.class});
    }

    /**
     * The class must declare a public method matching readMethodName and readParamTypes. It is
     * invoked with a null target, so an instance method fails with NullPointerException. The last
     * catch wraps that, a missing method, and a result that is not a Message.
     */
    public static Message readFrom(InputStream stream, Class messageClass)
            throws TransportException {
        try {
            Method method = messageClass.getMethod(readMethodName, readParamTypes);
            return (Message) method.invoke(null, stream);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the read method is unwrapped so callers see it directly.
            // An Error is not an Exception, so in that case the InvocationTargetException itself
            // is wrapped.
            Throwable targetException = e.getTargetException();
            throw new TransportException(targetException instanceof Exception ? ((Exception) targetException) : e);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * Same lookup and error handling as the stream version, with the reader passed as the
     * argument.
     */
    public static Message readFrom(SshReader reader, Class messageClass)
            throws TransportException {
        try {
            Method method = messageClass.getMethod(readMethodName, readParamTypes);
            return (Message) method.invoke(null, reader);
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            throw new TransportException(targetException instanceof Exception ? ((Exception) targetException) : e);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    protected final int type;
    protected long id;
    public static boolean enabled;

    /**
     * The id stays zero until setId assigns one, and the type is fixed for the message's lifetime.
     */
    protected Message(int type) {
        id = 0L;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Emits only the type code; nothing after the type is written here.
     */
    public void writeTo(OutputStream stream)
            throws IOException {
        Checks.notNull(stream);
        SshByte.writeIntTo(type, stream);
    }

    /**
     * Counterpart for an SshWriter, which writes the type through writeByte.
     */
    public void writeTo(SshWriter writer)
            throws IOException {
        Checks.notNull(writer);
        writer.writeByte(type);
    }


}
