/*
 * Carries a text message to listeners: fire calls the MessageEvent overload of handleEvent, and
 * toString puts PREFIX in front of the message.
 */
package com.elrorio.inet.ftp;

// referenced classes of package com.elrorio.inet.ftp:
//            ClientEvent, ClientEventListener

public class MessageEvent extends ClientEvent
{

    public MessageEvent(Object source, String message)
    {
        super(source);
        this.message = message;
    }

    public void fire(ClientEventListener listener)
    {
        // With ClientEvent.disabled false, a null listener is skipped instead of being called.
        if(!ClientEvent.disabled && listener == null)
            return;
        listener.handleEvent(this);
    }

    public String getMessage()
    {
        return message;
    }

    public String toString()
    {
        return PREFIX + message;
    }

    // Restores the masked string constant
    private static String decode(String text)
    {
        // XORs each character with one of five keys chosen by its index modulo 5, so the sixth
        // character reuses the first key; running the same XOR twice returns the input, and the
        // result is interned so equal constants share one instance.
        char[] chars = text.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 47;
                break;
            case 1:
                key = 17;
                break;
            case 2:
                key = 26;
                break;
            case 3:
                key = 63;
                break;
            default:
                key = 53;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private String message;
    private static final String PREFIX;

    static
    {
        // Computed once when the class is loaded, before any toString can use it.
        PREFIX = decode("");
    }
}
