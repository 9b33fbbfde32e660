package com.elrorio.inet.headers;

import com.elrorio.inet.cookie.Cookie;
import com.elrorio.inet.cookie.CookieException;
import com.elrorio.inet.cookie.MimeEntity;
import com.elrorio.inet.j.Base64Encoder;
import com.elrorio.inet.j.HostAddress;
import com.elrorio.util.ByteBuilder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpRequest extends MimeEntity implements Serializable {
    private static final byte carriageReturn = 13;
    private static final byte lineFeed = 10;

    private String user;
    private String password;
    private String url;
    private Hashtable cookies = new Hashtable();
    private Vector parameters = new Vector();
    private int timeout;
    private String method = constants[0];
    private String host;
    private String suffix = constants[11];
    private boolean encodeParams = true;

    static final String[] escapeTable;
    private static final String[] constants;
    static {
        String[] strings = new String[26];
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
        strings[17] = decodeString(decodeChars(""));
        strings[18] = decodeString(decodeChars(""));
        strings[19] = decodeString(decodeChars(""));
        strings[20] = decodeString(decodeChars(""));
        strings[21] = decodeString(decodeChars(""));
        strings[22] = decodeString(decodeChars(""));
        strings[23] = decodeString(decodeChars(""));
        strings[24] = decodeString(decodeChars(""));
        strings[25] = decodeString(decodeChars(""));
        constants = strings;
        String[] strings1 = new String[256];
        strings1[0] = decodeString(decodeChars(""));
        strings1[1] = decodeString(decodeChars(""));
        strings1[2] = decodeString(decodeChars(""));
        strings1[3] = decodeString(decodeChars(""));
        strings1[4] = decodeString(decodeChars(""));
        strings1[5] = decodeString(decodeChars(""));
        strings1[6] = decodeString(decodeChars(""));
        strings1[7] = decodeString(decodeChars(""));
        strings1[8] = decodeString(decodeChars(""));
        strings1[9] = decodeString(decodeChars(""));
        strings1[10] = decodeString(decodeChars(""));
        strings1[11] = decodeString(decodeChars(""));
        strings1[12] = decodeString(decodeChars(""));
        strings1[13] = decodeString(decodeChars(""));
        strings1[14] = decodeString(decodeChars(""));
        strings1[15] = decodeString(decodeChars(""));
        strings1[16] = decodeString(decodeChars(""));
        strings1[17] = decodeString(decodeChars(""));
        strings1[18] = decodeString(decodeChars(""));
        strings1[19] = decodeString(decodeChars(""));
        strings1[20] = decodeString(decodeChars(""));
        strings1[21] = decodeString(decodeChars(""));
        strings1[22] = decodeString(decodeChars(""));
        strings1[23] = decodeString(decodeChars(""));
        strings1[24] = decodeString(decodeChars(""));
        strings1[25] = decodeString(decodeChars(""));
        strings1[26] = decodeString(decodeChars(""));
        strings1[27] = decodeString(decodeChars(""));
        strings1[28] = decodeString(decodeChars(""));
        strings1[29] = decodeString(decodeChars(""));
        strings1[30] = decodeString(decodeChars(""));
        strings1[31] = decodeString(decodeChars(""));
        strings1[32] = decodeString(decodeChars(""));
        strings1[33] = decodeString(decodeChars(""));
        strings1[34] = decodeString(decodeChars(""));
        strings1[35] = decodeString(decodeChars(""));
        strings1[36] = decodeString(decodeChars(""));
        strings1[37] = decodeString(decodeChars(""));
        strings1[38] = decodeString(decodeChars(""));
        strings1[39] = decodeString(decodeChars(""));
        strings1[40] = decodeString(decodeChars(""));
        strings1[41] = decodeString(decodeChars(""));
        strings1[42] = decodeString(decodeChars(""));
        strings1[43] = decodeString(decodeChars(""));
        strings1[44] = decodeString(decodeChars(""));
        strings1[45] = decodeString(decodeChars(""));
        strings1[46] = decodeString(decodeChars(""));
        strings1[47] = decodeString(decodeChars(""));
        strings1[48] = decodeString(decodeChars(""));
        strings1[49] = decodeString(decodeChars(""));
        strings1[50] = decodeString(decodeChars(""));
        strings1[51] = decodeString(decodeChars(""));
        strings1[52] = decodeString(decodeChars(""));
        strings1[53] = decodeString(decodeChars(""));
        strings1[54] = decodeString(decodeChars(""));
        strings1[55] = decodeString(decodeChars(""));
        strings1[56] = decodeString(decodeChars(""));
        strings1[57] = decodeString(decodeChars(""));
        strings1[58] = decodeString(decodeChars(""));
        strings1[59] = decodeString(decodeChars(""));
        strings1[60] = decodeString(decodeChars(""));
        strings1[61] = decodeString(decodeChars(""));
        strings1[62] = decodeString(decodeChars(""));
        strings1[63] = decodeString(decodeChars(""));
        strings1[64] = decodeString(decodeChars(""));
        strings1[65] = decodeString(decodeChars(""));
        strings1[66] = decodeString(decodeChars(""));
        strings1[67] = decodeString(decodeChars(""));
        strings1[68] = decodeString(decodeChars(""));
        strings1[69] = decodeString(decodeChars(""));
        strings1[70] = decodeString(decodeChars(""));
        strings1[71] = decodeString(decodeChars(""));
        strings1[72] = decodeString(decodeChars(""));
        strings1[73] = decodeString(decodeChars(""));
        strings1[74] = decodeString(decodeChars(""));
        strings1[75] = decodeString(decodeChars(""));
        strings1[76] = decodeString(decodeChars(""));
        strings1[77] = decodeString(decodeChars(""));
        strings1[78] = decodeString(decodeChars(""));
        strings1[79] = decodeString(decodeChars(""));
        strings1[80] = decodeString(decodeChars(""));
        strings1[81] = decodeString(decodeChars(""));
        strings1[82] = decodeString(decodeChars(""));
        strings1[83] = decodeString(decodeChars(""));
        strings1[84] = decodeString(decodeChars(""));
        strings1[85] = decodeString(decodeChars(""));
        strings1[86] = decodeString(decodeChars(""));
        strings1[87] = decodeString(decodeChars(""));
        strings1[88] = decodeString(decodeChars(""));
        strings1[89] = decodeString(decodeChars(""));
        strings1[90] = decodeString(decodeChars(""));
        strings1[91] = decodeString(decodeChars(""));
        strings1[92] = decodeString(decodeChars(""));
        strings1[93] = decodeString(decodeChars(""));
        strings1[94] = decodeString(decodeChars(""));
        strings1[95] = decodeString(decodeChars(""));
        strings1[96] = decodeString(decodeChars(""));
        strings1[97] = decodeString(decodeChars(""));
        strings1[98] = decodeString(decodeChars(""));
        strings1[99] = decodeString(decodeChars(""));
        strings1[100] = decodeString(decodeChars(""));
        strings1[101] = decodeString(decodeChars(""));
        strings1[102] = decodeString(decodeChars(""));
        strings1[103] = decodeString(decodeChars(""));
        strings1[104] = decodeString(decodeChars(""));
        strings1[105] = decodeString(decodeChars(""));
        strings1[106] = decodeString(decodeChars(""));
        strings1[107] = decodeString(decodeChars(""));
        strings1[108] = decodeString(decodeChars(""));
        strings1[109] = decodeString(decodeChars(""));
        strings1[110] = decodeString(decodeChars(""));
        strings1[111] = decodeString(decodeChars(""));
        strings1[112] = decodeString(decodeChars(""));
        strings1[113] = decodeString(decodeChars(""));
        strings1[114] = decodeString(decodeChars(""));
        strings1[115] = decodeString(decodeChars(""));
        strings1[116] = decodeString(decodeChars(""));
        strings1[117] = decodeString(decodeChars(""));
        strings1[118] = decodeString(decodeChars(""));
        strings1[119] = decodeString(decodeChars(""));
        strings1[120] = decodeString(decodeChars(""));
        strings1[121] = decodeString(decodeChars(""));
        strings1[122] = decodeString(decodeChars(""));
        strings1[123] = decodeString(decodeChars(""));
        strings1[124] = decodeString(decodeChars(""));
        strings1[125] = decodeString(decodeChars(""));
        strings1[126] = decodeString(decodeChars(""));
        strings1[127] = decodeString(decodeChars(""));
        strings1[128] = decodeString(decodeChars(""));
        strings1[129] = decodeString(decodeChars(""));
        strings1[130] = decodeString(decodeChars(""));
        strings1[131] = decodeString(decodeChars(""));
        strings1[132] = decodeString(decodeChars(""));
        strings1[133] = decodeString(decodeChars(""));
        strings1[134] = decodeString(decodeChars(""));
        strings1[135] = decodeString(decodeChars(""));
        strings1[136] = decodeString(decodeChars(""));
        strings1[137] = decodeString(decodeChars(""));
        strings1[138] = decodeString(decodeChars(""));
        strings1[139] = decodeString(decodeChars(""));
        strings1[140] = decodeString(decodeChars(""));
        strings1[141] = decodeString(decodeChars(""));
        strings1[142] = decodeString(decodeChars(""));
        strings1[143] = decodeString(decodeChars(""));
        strings1[144] = decodeString(decodeChars(""));
        strings1[145] = decodeString(decodeChars(""));
        strings1[146] = decodeString(decodeChars(""));
        strings1[147] = decodeString(decodeChars(""));
        strings1[148] = decodeString(decodeChars(""));
        strings1[149] = decodeString(decodeChars(""));
        strings1[150] = decodeString(decodeChars(""));
        strings1[151] = decodeString(decodeChars(""));
        strings1[152] = decodeString(decodeChars(""));
        strings1[153] = decodeString(decodeChars(""));
        strings1[154] = decodeString(decodeChars(""));
        strings1[155] = decodeString(decodeChars(""));
        strings1[156] = decodeString(decodeChars(""));
        strings1[157] = decodeString(decodeChars(""));
        strings1[158] = decodeString(decodeChars(""));
        strings1[159] = decodeString(decodeChars(""));
        strings1[160] = decodeString(decodeChars(""));
        strings1[161] = decodeString(decodeChars(""));
        strings1[162] = decodeString(decodeChars(""));
        strings1[163] = decodeString(decodeChars(""));
        strings1[164] = decodeString(decodeChars(""));
        strings1[165] = decodeString(decodeChars(""));
        strings1[166] = decodeString(decodeChars(""));
        strings1[167] = decodeString(decodeChars(""));
        strings1[168] = decodeString(decodeChars(""));
        strings1[169] = decodeString(decodeChars(""));
        strings1[170] = decodeString(decodeChars(""));
        strings1[171] = decodeString(decodeChars(""));
        strings1[172] = decodeString(decodeChars(""));
        strings1[173] = decodeString(decodeChars(""));
        strings1[174] = decodeString(decodeChars(""));
        strings1[175] = decodeString(decodeChars(""));
        strings1[176] = decodeString(decodeChars(""));
        strings1[177] = decodeString(decodeChars(""));
        strings1[178] = decodeString(decodeChars(""));
        strings1[179] = decodeString(decodeChars(""));
        strings1[180] = decodeString(decodeChars(""));
        strings1[181] = decodeString(decodeChars(""));
        strings1[182] = decodeString(decodeChars(""));
        strings1[183] = decodeString(decodeChars(""));
        strings1[184] = decodeString(decodeChars(""));
        strings1[185] = decodeString(decodeChars(""));
        strings1[186] = decodeString(decodeChars(""));
        strings1[187] = decodeString(decodeChars(""));
        strings1[188] = decodeString(decodeChars(""));
        strings1[189] = decodeString(decodeChars(""));
        strings1[190] = decodeString(decodeChars(""));
        strings1[191] = decodeString(decodeChars(""));
        strings1[192] = decodeString(decodeChars(""));
        strings1[193] = decodeString(decodeChars(""));
        strings1[194] = decodeString(decodeChars(""));
        strings1[195] = decodeString(decodeChars(""));
        strings1[196] = decodeString(decodeChars(""));
        strings1[197] = decodeString(decodeChars(""));
        strings1[198] = decodeString(decodeChars(""));
        strings1[199] = decodeString(decodeChars(""));
        strings1[200] = decodeString(decodeChars(""));
        strings1[201] = decodeString(decodeChars(""));
        strings1[202] = decodeString(decodeChars(""));
        strings1[203] = decodeString(decodeChars(""));
        strings1[204] = decodeString(decodeChars(""));
        strings1[205] = decodeString(decodeChars(""));
        strings1[206] = decodeString(decodeChars(""));
        strings1[207] = decodeString(decodeChars(""));
        strings1[208] = decodeString(decodeChars(""));
        strings1[209] = decodeString(decodeChars(""));
        strings1[210] = decodeString(decodeChars(""));
        strings1[211] = decodeString(decodeChars(""));
        strings1[212] = decodeString(decodeChars(""));
        strings1[213] = decodeString(decodeChars(""));
        strings1[214] = decodeString(decodeChars(""));
        strings1[215] = decodeString(decodeChars(""));
        strings1[216] = decodeString(decodeChars(""));
        strings1[217] = decodeString(decodeChars(""));
        strings1[218] = decodeString(decodeChars(""));
        strings1[219] = decodeString(decodeChars(""));
        strings1[220] = decodeString(decodeChars(""));
        strings1[221] = decodeString(decodeChars(""));
        strings1[222] = decodeString(decodeChars(""));
        strings1[223] = decodeString(decodeChars(""));
        strings1[224] = decodeString(decodeChars(""));
        strings1[225] = decodeString(decodeChars(""));
        strings1[226] = decodeString(decodeChars(""));
        strings1[227] = decodeString(decodeChars(""));
        strings1[228] = decodeString(decodeChars(""));
        strings1[229] = decodeString(decodeChars(""));
        strings1[230] = decodeString(decodeChars(""));
        strings1[231] = decodeString(decodeChars(""));
        strings1[232] = decodeString(decodeChars(""));
        strings1[233] = decodeString(decodeChars(""));
        strings1[234] = decodeString(decodeChars(""));
        strings1[235] = decodeString(decodeChars(""));
        strings1[236] = decodeString(decodeChars(""));
        strings1[237] = decodeString(decodeChars(""));
        strings1[238] = decodeString(decodeChars(""));
        strings1[239] = decodeString(decodeChars(""));
        strings1[240] = decodeString(decodeChars(""));
        strings1[241] = decodeString(decodeChars(""));
        strings1[242] = decodeString(decodeChars(""));
        strings1[243] = decodeString(decodeChars(""));
        strings1[244] = decodeString(decodeChars(""));
        strings1[245] = decodeString(decodeChars(""));
        strings1[246] = decodeString(decodeChars(""));
        strings1[247] = decodeString(decodeChars(""));
        strings1[248] = decodeString(decodeChars(""));
        strings1[249] = decodeString(decodeChars(""));
        strings1[250] = decodeString(decodeChars(""));
        strings1[251] = decodeString(decodeChars(""));
        strings1[252] = decodeString(decodeChars(""));
        strings1[253] = decodeString(decodeChars(""));
        strings1[254] = decodeString(decodeChars(""));
        strings1[255] = decodeString(decodeChars(""));
        escapeTable = strings1;
    }
    public static boolean verbose;

    public HttpRequest(String url) throws RequestException2 {
        this(url, constants[0]);
    }

    public HttpRequest(String url, String method) throws RequestException2 {
        this.method = method.toUpperCase();
        try {
            setUrl(url);
            setHeaderValue(constants[10], constants[12]);
            new HostAddress(url);
            updateHostHeader();
        } catch (MalformedURLException ue) {
            throw new RequestException2(ue.getMessage(), ue);
        } catch (CookieException ce) {
            throw new RequestException2(ce.getMessage(), ce);
        }
    }

    public void setHost(String host) {
        synchronized (this) {
            this.host = host;
            try {
                updateHostHeader();
            } catch (Exception e) {
            }
        }
    }

    public String getHost() {
        return host;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUser() {
        return user;
    }

    public void setCredentials(String user, String password) {
        synchronized (this) {
            this.user = user;
            this.password = password;
        }
    }

    public void addCookie(String name, String value) {
        boolean b = verbose;
        cookies.put(name, value);

        try {
            Cookie c = new Cookie();
            c.setName(constants[24]);
            Enumeration e = cookies.keys();
            StringBuffer sb = new StringBuffer();

            while (e.hasMoreElements()) {
                String k = (String) e.nextElement();
                String v = (String) cookies.get(k);
                sb.append(k);
                sb.append("");
                sb.append(v);
                if (!b) {
                    if (b) {
                        return;
                    }
                    if (e.hasMoreElements()) {
                        sb.append(constants[25]);
                    }
                }
                if (b) {
                    break;
                }
            }
            c.setValue(sb.toString());
            setHeader(c);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void addHeader(Cookie header) {
        header.setWrapEnabled(false);
        super.addHeader(header);
    }

    /**
     * Adds specified header to internal list
     *
     * @param name  The header name
     * @param value The value
     */
    @Override
    public void addHeaderValue(String name, String value) throws CookieException {
        Cookie c = new Cookie(name, value);
        c.setWrapEnabled(false);
        super.addHeader(c);
    }

    @Override
    public void setHeader(Cookie header) {
        header.setWrapEnabled(false);
        super.setHeader(header);
    }

    /**
     * Sets specified header in internal list
     *
     * @param name  The header name
     * @param value The value
     */
    @Override
    public void setHeaderValue(String name, String value) throws CookieException {
        Cookie c = new Cookie(name, value);
        c.setWrapEnabled(false);
        super.setHeader(c);
    }

    public void addParameter(Credentials credential) {
        parameters.add(credential);
    }

    public void setParameter(Credentials credential) {
        boolean b = verbose;
        String name = credential.getName();
        boolean found = false;

        for (int i = 0; i < parameters.size(); i++) {
            Credentials c = (Credentials) parameters.get(i);
            if (b) {
                break;
            }
            if (c.getName().equals(name)) {
                parameters.set(i, credential);
                found = true;
            }
        }

        if (!found) {
            addParameter(credential);
        }
    }

    public void setParameter(String name, String value) {
        setParameter(new Credentials(name, value));
    }

    public void addParameter(String name, String value) {
        addParameter(new Credentials(name, value));
    }

    public void clearParameters() {
        parameters.clear();
    }

    public void clearCookies() {
        cookies.clear();
    }

    public Enumeration getParameters() {
        return parameters.elements();
    }

    /**
     * Sets an authorization header built from the given user name and password.
     *
     * @param user The user name.
     * @param pass The password.
     */
    public void setBasicAuth(String user, String pass)
            throws RequestException2 {
        synchronized (this) {
            try {
                String str = user + ':' + pass;
                Base64Encoder encoder = new Base64Encoder();
                setHeader(new Cookie(constants[9],
                        constants[8] +
                                new String(encoder.encode(str.getBytes()))));
            } catch (CookieException e) {
                throw new RequestException2(e.getMessage(), e);
            }
        }
    }

    public void setReferer(String referer) throws RequestException2 {
        try {
            setHeader(new Cookie(constants[15], referer));
        } catch (CookieException e) {
            throw new RequestException2(e.getMessage(), e);
        }
    }

    public String getReferer() {
        Cookie header = getHeader(constants[15]);

        if (!verbose) {
            if (header == null) {
                return null;
            }
        }
        return header.getQuotedValue();
    }

    /**
     * Sets the method for the HTTP request.
     *
     * @param method The request method; ignored when null.
     */
    public void setMethod(String method) {
        if (method != null) {
            synchronized (this) {
                this.method = method.toUpperCase();
            }
        }
    }

    public String getMethod() {
        return method;
    }

    public void setUrl(String url) {
        synchronized (this) {
            try {
                new HostAddress(url).getQuery();
            } catch (Exception e) {
            }
            this.url = url;
            try {
                updateHostHeader();
            } catch (Exception e) {
            }
        }
    }

    public String getUrl() {
        return url;
    }

    private String resolveHost() {
        boolean b = verbose;
        String s = getHost();

        if (b) {
            return s;
        }

        if (s == null) {
            return url;
        }

        HostAddress ha = null;
        try {
            ha = new HostAddress(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String scheme = ha.getProtocol();

        // Replaces the first eight characters of the full address for this protocol
        if (scheme.equalsIgnoreCase(constants[13])) {
            return constants[14] + ha.getFullUrl().substring(8);
        }
        return url;
    }

    private void updateHostHeader() throws MalformedURLException, CookieException {
        boolean b = verbose;
        String s = resolveHost();
        HostAddress ha = new HostAddress(s);

        if (!b) {
            if (ha.getPort() == 80) {
                setHeaderValue(constants[7], ha.getHost());
                return;
            }
            setHeaderValue(constants[7], ha.getHost() + "" + ha.getPort());
        }
        if (!b) {
            return;
        }
        setHeaderValue(constants[7], ha.getHost());
    }

    /**
     * Builds the request line.
     *
     * @throws MalformedURLException
     * @return The request line to be returned.
     */
    protected String buildRequest() throws MalformedURLException {
        boolean b = verbose;
        StringBuffer sb = new StringBuffer();
        String s;

        if (!b) {
            if (getMethod().equals(constants[0])) {
                StringBuffer u = new StringBuffer(resolveHost());
                Enumeration e = parameters.elements();
                if (e.hasMoreElements()) {
                    if (url.indexOf("") == -1) {
                        u.append("");
                    } else {
                        u.append("");
                    }
                }

                while (e.hasMoreElements()) {
                    Credentials p = (Credentials) e.nextElement();
                    u.append(p.isSecure() ? p.getName() : encodeParam(p.getName()));
                    u.append("");
                    String v = p.getValue();
                    if (v != null) {
                        u.append(p.isSecure() ? v : encodeParam(v));
                    }
                    if (e.hasMoreElements()) {
                        u.append("");
                    }
                }

                HostAddress u2 = new HostAddress(u.toString());
                sb.append(constants[6]);
                if (getHost() != null) {
                    sb.append(u2.getFullUrl());
                } else {
                    s = u2.getPath();
                    if (!s.startsWith("")) {
                        sb.append("");
                    }
                    sb.append(u2.getPath());
                    s = u2.getQuery();
                    if (s != null) {
                        sb.append("");
                        sb.append(s);
                    }
                }
            } else if (getMethod().equals(constants[4])) {
                StringBuffer u = new StringBuffer(getUrl());
                HostAddress u2 = new HostAddress(u.toString());
                sb.append(constants[5]);
                if (getHost() != null) {
                    sb.append(u2.getFullUrl());
                } else {
                    s = u2.getPath();
                    if (!s.startsWith("")) {
                        sb.append("");
                    }
                    sb.append(u2.getPath());
                    s = u2.getQuery();
                    if (s != null) {
                        sb.append("");
                        sb.append(s);
                    }
                }
            } else if (getMethod().equals(constants[1])) {
                StringBuffer u = new StringBuffer(resolveHost());
                Enumeration e = parameters.elements();
                if (e.hasMoreElements()) {
                    if (url.indexOf("") == -1) {
                        u.append("");
                    } else {
                        u.append("");
                    }
                }

                while (e.hasMoreElements()) {
                    Credentials p = (Credentials) e.nextElement();
                    u.append(p.isSecure() ? p.getName() : encodeParam(p.getName()));
                    u.append("");
                    String v = p.getValue();
                    if (v != null) {
                        u.append(p.isSecure() ? v : encodeParam(v));
                    }
                    if (e.hasMoreElements()) {
                        u.append("");
                    }
                }

                HostAddress u2 = new HostAddress(u.toString());
                sb.append(constants[2]);
                if (getHost() != null) {
                    sb.append(u2.getFullUrl());
                } else {
                    s = u2.getPath();
                    if (!s.startsWith("")) {
                        sb.append("");
                    }
                    sb.append(u2.getPath());
                    s = u2.getQuery();
                    if (s != null) {
                        sb.append("");
                        sb.append(s);
                    }
                }
            }
        } else if (getMethod().equals(constants[0])) {
            StringBuffer u = new StringBuffer(resolveHost());
            Enumeration e = parameters.elements();
            if (e.hasMoreElements()) {
                e.nextElement();
                return u.toString();
            }
            new HostAddress(u.toString());
            sb.append(constants[2]);
            return getHost();
        }

        sb.append(constants[3] + suffix);
        s = sb.toString();
        return s;
    }

    /**
     * Builds the form-encoded parameter body.
     *
     * @return The built body.
     */
    protected String buildFormBody()
            throws RequestException2 {
        boolean b = verbose;
        StringBuffer sb = new StringBuffer();
        String result;
        synchronized (this) {
            try {
                Enumeration e = parameters.elements();
                if (b) {
                    if (e.hasMoreElements()) {
                        Credentials p = (Credentials) e.nextElement();
                        sb.append(encodeParam(p.getName()));
                        sb.append(encodeParam(p.getValue()));
                        if (e.hasMoreElements()) {
                            sb.append("");
                        }
                    }
                } else if (e.hasMoreElements()) {
                    if (method.equals(constants[0])) {
                        sb.append("");
                    }

                    while (e.hasMoreElements()) {
                        Credentials p = (Credentials) e.nextElement();
                        sb.append(encodeParam(p.getName()));
                        String v = p.getValue();
                        if (v != null) {
                            sb.append("");
                            sb.append(encodeParam(v));
                        }
                        if (e.hasMoreElements()) {
                            sb.append("");
                        }
                    }
                }
            } catch (Exception ex) {
                throw new RequestException2(ex.getMessage(), ex);
            }
        }
        result = sb.toString();
        return result;
    }

    private void updateAuthHeader() throws CookieException {
        String auth = user;
        if (!verbose) {
            if (auth == null) {
                return;
            }
            auth = user + "" + password;
        }

        Base64Encoder encoder = new Base64Encoder();
        setHeaderValue(constants[16],
                constants[8] +
                        new String(encoder.encode(auth.getBytes())));
    }

    /**
     * Gets the bytes of the request.
     *
     * @return The bytes
     * @throws CookieException
     */
    @Override
    public byte[] toBytes() throws CookieException {
        boolean b = verbose;
        String m = method;

        if (!b) {
            if (m.equals(constants[4])) {
                try {
                    String body = buildFormBody();

                    if (body != null) {
                        if (body.length() > 0) {
                            setTextBody(body);
                        }
                    }

                    ByteBuilder bb = new ByteBuilder(super.toBytes());
                    byte[] marker = {};
                    long contentLength = bb.sliceFrom(bb.indexOf(marker) + marker.length).toByteArray().length;

                    // Only the first part carrying a file adjusts the length
                    for (int i = 0; i < parts.size(); i++) {
                        MimeEntity p = (MimeEntity) parts.get(i);
                        if (p.getFile() != null) {
                            contentLength = contentLength + p.getFile().length() - constants[23].getBytes().length;
                            break;
                        }
                    }

                    Cookie cookie = getHeader(constants[21]);
                    if (cookie == null) {
                        setHeader(new Cookie(constants[21], constants[20]));
                    }
                    cookie = getHeader(constants[22]);
                    if (cookie == null) {
                        setHeader(new Cookie(constants[22], Long.toString(contentLength)));
                    }
                } catch (RequestException2 e) {
                    throw new CookieException(e.getMessage(), e);
                }
            }
            m = host;
        }

        if (m != null) {
            updateAuthHeader();
            setHeaderValue(constants[19], constants[17]);
            if (b) {
                setHeaderValue(constants[18], constants[17]);
            }
        } else {
            setHeaderValue(constants[18], constants[17]);
        }
        return super.toBytes();
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    private String encodeParam(String param) {
        boolean b = verbose;
        if (!encodeParams) return URLEncoder.encode(param);

        StringBuffer filtered = new StringBuffer();

        for (int i = 0, n = param.length(); i < n; i++) {
            if (b) {
                return param;
            }
            char c = param.charAt(i);

            if (('A' <= c) && (c <= 'Z')) {
                filtered.append((char) c);
                continue;
            }
            if (('a' <= c) && (c <= 'z')) {
                filtered.append((char) c);
                continue;
            }
            if (('0' <= c) && (c <= '9')) {
                filtered.append((char) c);
                continue;
            }
            if (c == ' ') {
                filtered.append('+');
                continue;
            }

            if ((c == '-') || (c == '_') || (c == '.') || (c == '!')
                    || (c == '~') || (c == '*') || (c == '\'')
                    || (c == '(') || (c == ')')) {
                filtered.append((char) c);
                continue;
            }

            if (c <= 0x007f) {
                filtered.append(escapeTable[(int) c]);
                continue;
            }

            if (c <= 0x07FF) {
                filtered.append(escapeTable[0xc0 | (c >> 6)]);
                filtered.append(escapeTable[0x80 | (c & 0x3F)]);
                continue;
            }

            filtered.append(escapeTable[0xe0 | (c >> 12)]);
            filtered.append(escapeTable[0x80 | ((c >> 6) & 0x3F)]);
            filtered.append(escapeTable[0x80 | (c & 0x3F)]);
        }

        return filtered.toString();
    }

    public boolean isEncodeParams() {
        return encodeParams;
    }

    public void setEncodeParams(boolean encodeParams) {
        this.encodeParams = encodeParams;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        int key = 116;
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ key);
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key = 116;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
