package com.elrorio.inet.headers;

import com.elrorio.inet.cookie.Cookie;
import com.elrorio.inet.cookie.CookieException;
import com.elrorio.inet.cookie.HeaderParameter;
import com.elrorio.inet.cookie.MimeEntity;
import com.elrorio.util.ByteBuilder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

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

    public byte[] getEntity() {
        return entity;
    }

    public String getBody() throws UnsupportedEncodingException {
        Cookie type = reply.getHeader("Content-Type");
        HeaderParameter charset = type == null ? null : type.getAttribute("charset");
        return new String(entity, charset == null ? "ISO-8859-1" : charset.getValue());
    }
}
