package com.elrorio.inet.headers;

import com.elrorio.inet.cookie.CookieException;
import com.elrorio.inet.cookie.MimeEntity;

import java.util.Enumeration;

// TransferClient streams a part made with MimeEntity.setFile from its file.
public class MultiPartRequest extends HttpRequest {

    public MultiPartRequest(String url) throws RequestException2 {
        super(url, "POST");
        try {
            setContentType("multipart/form-data");
        } catch (CookieException e) {
            throw new RequestException2(e.getMessage(), e);
        }
    }

    public boolean hasFile() {
        for (Enumeration e = getParts(); e.hasMoreElements(); ) {
            if (((MimeEntity) e.nextElement()).getFile() != null) {
                return true;
            }
        }
        return false;
    }

    public Enumeration getEntities() {
        return getParts();
    }
}
