package com.elrorio.inet.headers;

import com.elrorio.inet.cookie.Cookie;
import com.elrorio.inet.cookie.CookieException;
import com.elrorio.inet.cookie.HeaderParameter;
import com.elrorio.inet.cookie.MimeEntity;
import com.elrorio.util.ByteBuilder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * The reply to an HTTP request: the status code from the status line, then the header fields, which
 * {@link MimeEntity} parses from the bytes that follow the status line, and the entity body after them.
 */
public class Response implements Serializable {
    private final MimeEntity reply;
    private final byte[] entity;
    private int code = -1;
    private String message;

    public Response(byte[] entity) throws CookieException {
        this.reply = new MimeEntity(entity);
        ByteBuilder data = new ByteBuilder(entity);
        int end = data.indexOf(new byte[]{13, 10, 13, 10});
        this.entity = end == -1 ? entity : data.sliceFrom(end + 4).toByteArray();
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** @return the entity body without the header fields */
    public byte[] getEntity() {
        return entity;
    }

    /** @return the entity body as text in the charset the Content-Type names (ISO-8859-1 if none) */
    public String getBody() throws UnsupportedEncodingException {
        Cookie type = reply.getHeader("Content-Type");
        HeaderParameter charset = type == null ? null : type.getAttribute("charset");
        return new String(entity, charset == null ? "ISO-8859-1" : charset.getValue());
    }
}
