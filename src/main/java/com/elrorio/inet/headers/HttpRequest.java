/*
 * Builds the request line, headers and form body of an HTTP request from a URL, a method,
 * parameters, cookies and credentials, using MimeEntity's header list and byte serialization. The
 * constructors, setUrl and setHost keep a Host header matched to the target, and addCookie folds
 * all stored pairs into one Cookie header. buildRequest forms the request line and appends encoded
 * parameters to the query for GET and HEAD. For POST, toBytes instead puts the parameters in a
 * form body and adds Content-Type and Content-Length before serializing. The static verbose flag,
 * when true, sends several methods down shorter alternate branches that change their output.
 */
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

/**
 * Setters for url, host, method and credentials lock on this instance, while parameter and cookie
 * changes use only the per-call locking of Vector and Hashtable.
 */
public class HttpRequest extends MimeEntity implements Serializable {
    private static final byte carriageReturn = 13;
    private static final byte lineFeed = 10;

    /**
     * Set only through setCredentials, and read by updateAuthHeader for the Proxy-Authorization
     * header, not for the Authorization header that setBasicAuth writes.
     */
    private String user;
    private String password;
    /**
     * Kept as given; resolveHost and buildRequest parse it again on each call.
     */
    private String url;
    /**
     * Maps cookie name to value; each addCookie rebuilds the single Cookie header from all
     * entries, so adding a name again replaces its earlier value.
     */
    private Hashtable cookies = new Hashtable();
    /**
     * Ordered Credentials name/value pairs. addParameter allows repeated names, and insertion
     * order is the order they appear in the query or form body.
     */
    private Vector parameters = new Vector();
    private int timeout;
    /**
     * Defaults to "GET"; both constructors overwrite it with the upper-cased argument.
     */
    private String method = constants[0];
    /**
     * When non-null, resolveHost may rewrite the scheme and buildRequest emits the absolute URL
     * instead of only path and query; toBytes also adds the proxy headers.
     */
    private String host;
    /**
     * Protocol token placed after the request target, "HTTP/1.0" by default.
     */
    private String suffix = constants[11];
    /**
     * True selects encodeParam's own table-based encoding; false hands each value to URLEncoder.
     */
    private boolean encodeParams = true;

    /**
     * Indexed by a byte value from 0 to 255, each entry holding "%" plus two upper-case hex
     * digits, e.g. index 32 gives "%20"; encodeParam uses it for ASCII and for each UTF-8 byte of
     * wider chars.
     */
    static final String[] escapeTable;
    /**
     * Method names, header names and header values shared by index across the class, e.g. 0 is the
     * default method and 11 the default suffix; reordering entries changes which header or method
     * each use refers to.
     */
    private static final String[] constants;
    static {
        String[] strings = new String[26];
        strings[0] = "GET";
        strings[1] = "HEAD";
        strings[2] = "HEAD ";
        strings[3] = " ";
        strings[4] = "POST";
        strings[5] = "POST ";
        strings[6] = "GET ";
        strings[7] = "Host";
        strings[8] = "Basic ";
        strings[9] = "Authorization";
        strings[10] = "Accept";
        strings[11] = "HTTP/1.0";
        strings[12] = "*/*";
        strings[13] = "https";
        strings[14] = "http://";
        strings[15] = "Referer";
        strings[16] = "Proxy-Authorization";
        strings[17] = "close";
        strings[18] = "Connection";
        strings[19] = "Proxy-Connection";
        strings[20] = "application/x-www-form-urlencoded";
        strings[21] = "Content-Type";
        strings[22] = "Content-Length";
        strings[23] = "[[file content]]";
        strings[24] = "Cookie";
        strings[25] = "; ";
        constants = strings;
        // Filled so that index n holds the escape of byte n.
        String[] strings1 = new String[256];
        strings1[0] = "%00";
        strings1[1] = "%01";
        strings1[2] = "%02";
        strings1[3] = "%03";
        strings1[4] = "%04";
        strings1[5] = "%05";
        strings1[6] = "%06";
        strings1[7] = "%07";
        strings1[8] = "%08";
        strings1[9] = "%09";
        strings1[10] = "%0A";
        strings1[11] = "%0B";
        strings1[12] = "%0C";
        strings1[13] = "%0D";
        strings1[14] = "%0E";
        strings1[15] = "%0F";
        strings1[16] = "%10";
        strings1[17] = "%11";
        strings1[18] = "%12";
        strings1[19] = "%13";
        strings1[20] = "%14";
        strings1[21] = "%15";
        strings1[22] = "%16";
        strings1[23] = "%17";
        strings1[24] = "%18";
        strings1[25] = "%19";
        strings1[26] = "%1A";
        strings1[27] = "%1B";
        strings1[28] = "%1C";
        strings1[29] = "%1D";
        strings1[30] = "%1E";
        strings1[31] = "%1F";
        strings1[32] = "%20";
        strings1[33] = "%21";
        strings1[34] = "%22";
        strings1[35] = "%23";
        strings1[36] = "%24";
        strings1[37] = "%25";
        strings1[38] = "%26";
        strings1[39] = "%27";
        strings1[40] = "%28";
        strings1[41] = "%29";
        strings1[42] = "%2A";
        strings1[43] = "%2B";
        strings1[44] = "%2C";
        strings1[45] = "%2D";
        strings1[46] = "%2E";
        strings1[47] = "%2F";
        strings1[48] = "%30";
        strings1[49] = "%31";
        strings1[50] = "%32";
        strings1[51] = "%33";
        strings1[52] = "%34";
        strings1[53] = "%35";
        strings1[54] = "%36";
        strings1[55] = "%37";
        strings1[56] = "%38";
        strings1[57] = "%39";
        strings1[58] = "%3A";
        strings1[59] = "%3B";
        strings1[60] = "%3C";
        strings1[61] = "%3D";
        strings1[62] = "%3E";
        strings1[63] = "%3F";
        strings1[64] = "%40";
        strings1[65] = "%41";
        strings1[66] = "%42";
        strings1[67] = "%43";
        strings1[68] = "%44";
        strings1[69] = "%45";
        strings1[70] = "%46";
        strings1[71] = "%47";
        strings1[72] = "%48";
        strings1[73] = "%49";
        strings1[74] = "%4A";
        strings1[75] = "%4B";
        strings1[76] = "%4C";
        strings1[77] = "%4D";
        strings1[78] = "%4E";
        strings1[79] = "%4F";
        strings1[80] = "%50";
        strings1[81] = "%51";
        strings1[82] = "%52";
        strings1[83] = "%53";
        strings1[84] = "%54";
        strings1[85] = "%55";
        strings1[86] = "%56";
        strings1[87] = "%57";
        strings1[88] = "%58";
        strings1[89] = "%59";
        strings1[90] = "%5A";
        strings1[91] = "%5B";
        strings1[92] = "%5C";
        strings1[93] = "%5D";
        strings1[94] = "%5E";
        strings1[95] = "%5F";
        strings1[96] = "%60";
        strings1[97] = "%61";
        strings1[98] = "%62";
        strings1[99] = "%63";
        strings1[100] = "%64";
        strings1[101] = "%65";
        strings1[102] = "%66";
        strings1[103] = "%67";
        strings1[104] = "%68";
        strings1[105] = "%69";
        strings1[106] = "%6A";
        strings1[107] = "%6B";
        strings1[108] = "%6C";
        strings1[109] = "%6D";
        strings1[110] = "%6E";
        strings1[111] = "%6F";
        strings1[112] = "%70";
        strings1[113] = "%71";
        strings1[114] = "%72";
        strings1[115] = "%73";
        strings1[116] = "%74";
        strings1[117] = "%75";
        strings1[118] = "%76";
        strings1[119] = "%77";
        strings1[120] = "%78";
        strings1[121] = "%79";
        strings1[122] = "%7A";
        strings1[123] = "%7B";
        strings1[124] = "%7C";
        strings1[125] = "%7D";
        strings1[126] = "%7E";
        strings1[127] = "%7F";
        strings1[128] = "%80";
        strings1[129] = "%81";
        strings1[130] = "%82";
        strings1[131] = "%83";
        strings1[132] = "%84";
        strings1[133] = "%85";
        strings1[134] = "%86";
        strings1[135] = "%87";
        strings1[136] = "%88";
        strings1[137] = "%89";
        strings1[138] = "%8A";
        strings1[139] = "%8B";
        strings1[140] = "%8C";
        strings1[141] = "%8D";
        strings1[142] = "%8E";
        strings1[143] = "%8F";
        strings1[144] = "%90";
        strings1[145] = "%91";
        strings1[146] = "%92";
        strings1[147] = "%93";
        strings1[148] = "%94";
        strings1[149] = "%95";
        strings1[150] = "%96";
        strings1[151] = "%97";
        strings1[152] = "%98";
        strings1[153] = "%99";
        strings1[154] = "%9A";
        strings1[155] = "%9B";
        strings1[156] = "%9C";
        strings1[157] = "%9D";
        strings1[158] = "%9E";
        strings1[159] = "%9F";
        strings1[160] = "%A0";
        strings1[161] = "%A1";
        strings1[162] = "%A2";
        strings1[163] = "%A3";
        strings1[164] = "%A4";
        strings1[165] = "%A5";
        strings1[166] = "%A6";
        strings1[167] = "%A7";
        strings1[168] = "%A8";
        strings1[169] = "%A9";
        strings1[170] = "%AA";
        strings1[171] = "%AB";
        strings1[172] = "%AC";
        strings1[173] = "%AD";
        strings1[174] = "%AE";
        strings1[175] = "%AF";
        strings1[176] = "%B0";
        strings1[177] = "%B1";
        strings1[178] = "%B2";
        strings1[179] = "%B3";
        strings1[180] = "%B4";
        strings1[181] = "%B5";
        strings1[182] = "%B6";
        strings1[183] = "%B7";
        strings1[184] = "%B8";
        strings1[185] = "%B9";
        strings1[186] = "%BA";
        strings1[187] = "%BB";
        strings1[188] = "%BC";
        strings1[189] = "%BD";
        strings1[190] = "%BE";
        strings1[191] = "%BF";
        strings1[192] = "%C0";
        strings1[193] = "%C1";
        strings1[194] = "%C2";
        strings1[195] = "%C3";
        strings1[196] = "%C4";
        strings1[197] = "%C5";
        strings1[198] = "%C6";
        strings1[199] = "%C7";
        strings1[200] = "%C8";
        strings1[201] = "%C9";
        strings1[202] = "%CA";
        strings1[203] = "%CB";
        strings1[204] = "%CC";
        strings1[205] = "%CD";
        strings1[206] = "%CE";
        strings1[207] = "%CF";
        strings1[208] = "%D0";
        strings1[209] = "%D1";
        strings1[210] = "%D2";
        strings1[211] = "%D3";
        strings1[212] = "%D4";
        strings1[213] = "%D5";
        strings1[214] = "%D6";
        strings1[215] = "%D7";
        strings1[216] = "%D8";
        strings1[217] = "%D9";
        strings1[218] = "%DA";
        strings1[219] = "%DB";
        strings1[220] = "%DC";
        strings1[221] = "%DD";
        strings1[222] = "%DE";
        strings1[223] = "%DF";
        strings1[224] = "%E0";
        strings1[225] = "%E1";
        strings1[226] = "%E2";
        strings1[227] = "%E3";
        strings1[228] = "%E4";
        strings1[229] = "%E5";
        strings1[230] = "%E6";
        strings1[231] = "%E7";
        strings1[232] = "%E8";
        strings1[233] = "%E9";
        strings1[234] = "%EA";
        strings1[235] = "%EB";
        strings1[236] = "%EC";
        strings1[237] = "%ED";
        strings1[238] = "%EE";
        strings1[239] = "%EF";
        strings1[240] = "%F0";
        strings1[241] = "%F1";
        strings1[242] = "%F2";
        strings1[243] = "%F3";
        strings1[244] = "%F4";
        strings1[245] = "%F5";
        strings1[246] = "%F6";
        strings1[247] = "%F7";
        strings1[248] = "%F8";
        strings1[249] = "%F9";
        strings1[250] = "%FA";
        strings1[251] = "%FB";
        strings1[252] = "%FC";
        strings1[253] = "%FD";
        strings1[254] = "%FE";
        strings1[255] = "%FF";
        escapeTable = strings1;
    }
    /**
     * Static and shared by every instance without locking, so setting it changes output for all
     * requests built afterwards.
     */
    public static boolean verbose;

    /**
     * Defaults the method to GET.
     */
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

    /**
     * A new host changes how resolveHost maps the URL, so the Host header is recomputed. Any
     * failure there is swallowed and may leave the earlier Host header in place.
     */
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

    /**
     * These values are read only when toBytes builds Proxy-Authorization; a null user skips that
     * header unless verbose is set.
     */
    public void setCredentials(String user, String password) {
        synchronized (this) {
            this.user = user;
            this.password = password;
        }
    }

    /**
     * Stores the pair, then replaces the whole Cookie header with every stored pair joined by "; "
     * in Hashtable enumeration order, which need not be insertion order. After adding a=1 and b=2,
     * the value is "a=1; b=2" or "b=2; a=1". With verbose set, only the first enumerated pair is
     * written. Errors while building the header are printed, and the map entry stays.
     */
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
                sb.append("=");
                sb.append(v);
                if (!b) {
                    if (b) {
                        return;
                    }
                    // The separator goes only between pairs, decided by whether the enumeration
                    // has more elements.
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

    /**
     * Turns off wrapping on every header before storing it; all four add and set overrides do
     * this, so no entry point leaves it on.
     */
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
        // Calls super.addHeader directly, which bypasses the override above, so the wrap flag is
        // cleared here.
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
        // Calls super.setHeader directly, so the wrap flag is cleared here as well.
        Cookie c = new Cookie(name, value);
        c.setWrapEnabled(false);
        super.setHeader(c);
    }

    /**
     * Appends without checking names, so one name can be sent several times.
     */
    public void addParameter(Credentials credential) {
        parameters.add(credential);
    }

    /**
     * Replaces each parameter that has the same name, in place and keeping its position, and
     * appends only when none matched. With verbose set, the loop breaks before any comparison, so
     * the parameter is always appended.
     */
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

    /**
     * Empties the map and removes the Cookie header, so the next addCookie starts a fresh header.
     */
    public void clearCookies() {
        cookies.clear();
        removeHeader(constants[24]);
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
                // The value is "Basic " followed by the encoder's Base64 of user:pass, using the
                // bytes from the platform default charset; a null user or pass becomes the text
                // "null" through string concatenation.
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

    /**
     * Replaces any earlier Referer header; a header-building failure is rethrown as
     * RequestException2.
     */
    public void setReferer(String referer) throws RequestException2 {
        try {
            setHeader(new Cookie(constants[15], referer));
        } catch (CookieException e) {
            throw new RequestException2(e.getMessage(), e);
        }
    }

    /**
     * Returns null when no Referer header exists. With verbose set the null check is skipped, and
     * getQuotedValue is then called on whatever getHeader returned.
     */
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
                // Upper-cased so the equality checks against "GET", "POST" and "HEAD" in
                // buildRequest and toBytes match input in any case; the Host header is not
                // touched.
                this.method = method.toUpperCase();
            }
        }
    }

    public String getMethod() {
        return method;
    }

    /**
     * Stores url even when it fails to parse. The trial parse and the Host refresh both swallow
     * errors, so a bad URL first surfaces in buildRequest or, through the constructor, as
     * RequestException2.
     */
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

    /**
     * Picks the URL used for the request line and Host header. With no proxy host, url is returned
     * unchanged; with verbose set, the host value itself is returned.
     */
    private String resolveHost() {
        boolean b = verbose;
        String s = getHost();

        if (b) {
            return s;
        }

        if (s == null) {
            return url;
        }

        // If parsing fails, the stack trace is printed and ha stays null.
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

    /**
     * Sets Host from the resolved URL: the bare host name when the port is 80 or absent (-1),
     * otherwise host:port, e.g. port 8080 gives "a.example:8080". With verbose set, the port is
     * always left out.
     */
    private void updateHostHeader() throws MalformedURLException, CookieException {
        boolean b = verbose;
        String s = resolveHost();
        HostAddress ha = new HostAddress(s);

        if (!b) {
            if (ha.getPort() == 80 || ha.getPort() == -1) {
                setHeaderValue(constants[7], ha.getHost());
                return;
            }
            setHeaderValue(constants[7], ha.getHost() + ":" + ha.getPort());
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
                // Parameters join an existing query with "&" or start one with "?". The check
                // looks at url rather than the resolved string, which differs from it only in
                // scheme.
                if (e.hasMoreElements()) {
                    if (url.indexOf("?") == -1) {
                        u.append("?");
                    } else {
                        u.append("&");
                    }
                }

                while (e.hasMoreElements()) {
                    Credentials p = (Credentials) e.nextElement();
                    // Parameters marked secure are copied raw; a null value still emits "name="
                    // with nothing after it.
                    u.append(p.isSecure() ? p.getName() : encodeParam(p.getName()));
                    u.append("=");
                    String v = p.getValue();
                    if (v != null) {
                        u.append(p.isSecure() ? v : encodeParam(v));
                    }
                    if (e.hasMoreElements()) {
                        u.append("&");
                    }
                }

                // Re-parsing the assembled string separates path and query so they can be emitted
                // on their own.
                HostAddress u2 = new HostAddress(u.toString());
                sb.append(constants[6]);
                // With a proxy host the absolute URL is sent; otherwise the path gets a leading
                // "/" when it lacks one, and the query follows after "?".
                if (getHost() != null) {
                    sb.append(u2.getFullUrl());
                } else {
                    s = u2.getPath();
                    if (!s.startsWith("/")) {
                        sb.append("/");
                    }
                    sb.append(u2.getPath());
                    s = u2.getQuery();
                    if (s != null) {
                        sb.append("?");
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
                    if (!s.startsWith("/")) {
                        sb.append("/");
                    }
                    sb.append(u2.getPath());
                    s = u2.getQuery();
                    if (s != null) {
                        sb.append("?");
                        sb.append(s);
                    }
                }
            } else if (getMethod().equals(constants[1])) {
                StringBuffer u = new StringBuffer(resolveHost());
                Enumeration e = parameters.elements();
                if (e.hasMoreElements()) {
                    if (url.indexOf("?") == -1) {
                        u.append("?");
                    } else {
                        u.append("&");
                    }
                }

                while (e.hasMoreElements()) {
                    Credentials p = (Credentials) e.nextElement();
                    u.append(p.isSecure() ? p.getName() : encodeParam(p.getName()));
                    u.append("=");
                    String v = p.getValue();
                    if (v != null) {
                        u.append(p.isSecure() ? v : encodeParam(v));
                    }
                    if (e.hasMoreElements()) {
                        u.append("&");
                    }
                }

                HostAddress u2 = new HostAddress(u.toString());
                sb.append(constants[2]);
                if (getHost() != null) {
                    sb.append(u2.getFullUrl());
                } else {
                    s = u2.getPath();
                    if (!s.startsWith("/")) {
                        sb.append("/");
                    }
                    sb.append(u2.getPath());
                    s = u2.getQuery();
                    if (s != null) {
                        sb.append("?");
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

        // Paths that don't return early end with a space and the suffix, e.g. " HTTP/1.0".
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
        // Joins parameters as name=value separated by "&" and runs every name and value through
        // encodeParam, whatever isSecure says. A null value emits only the name, so a="1" and
        // b=null give "a=1&b". For GET the result starts with "?", and no parameters give "". With
        // verbose set, only the first parameter is written, with name and value run together and
        // no "=".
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
                        sb.append("?");
                    }

                    while (e.hasMoreElements()) {
                        Credentials p = (Credentials) e.nextElement();
                        sb.append(encodeParam(p.getName()));
                        String v = p.getValue();
                        if (v != null) {
                            sb.append("=");
                            sb.append(encodeParam(v));
                        }
                        if (e.hasMoreElements()) {
                            sb.append("&");
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure, such as a null name reaching encodeParam, is rethrown as
                // RequestException2.
                throw new RequestException2(ex.getMessage(), ex);
            }
        }
        result = sb.toString();
        return result;
    }

    /**
     * Proxy-Authorization is "Basic " plus Base64 of user:password, and is skipped when no user is
     * set; a null password is encoded as the text "null". With verbose set, the user alone is
     * encoded, with no colon.
     */
    private void updateAuthHeader() throws CookieException {
        String auth = user;
        if (!verbose) {
            if (auth == null) {
                return;
            }
            auth = user + ":" + password;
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
        // For POST, a non-empty form body is set as the text body and the message is serialized
        // once to measure its body. Afterwards m is reused to hold host, so the header choice
        // below depends on whether a proxy host is set, not on the method.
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
                    byte[] marker = {13, 10, 13, 10};
                    // Counts every byte after the first CRLF CRLF in the serialized message, so
                    // headers added afterwards don't change the measured length.
                    long contentLength = bb.sliceFrom(bb.indexOf(marker) + marker.length).toByteArray().length;

                    // Only the first part carrying a file adjusts the length
                    for (int i = 0; i < parts.size(); i++) {
                        // The length is treated as holding the placeholder constants[23] where the
                        // file goes, so its 16 bytes are swapped for the file's length; a
                        // 1000-byte file adds 984.
                        MimeEntity p = (MimeEntity) parts.get(i);
                        if (p.getFile() != null) {
                            contentLength = contentLength + p.getFile().length() - constants[23].getBytes().length;
                            break;
                        }
                    }

                    // Content-Type and Content-Length that already exist are kept, so a length
                    // from the caller or an earlier toBytes call is not refreshed even if the
                    // parameters changed.
                    Cookie cookie = getHeader(constants[21]);
                    if (cookie == null) {
                        setHeader(new Cookie(constants[21], constants[20]));
                    }
                    cookie = getHeader(constants[22]);
                    if (cookie == null) {
                        setHeader(new Cookie(constants[22], Long.toString(contentLength)));
                    }
                } catch (RequestException2 e) {
                    // Form-body failures are rethrown as CookieException to fit this method's
                    // signature.
                    throw new CookieException(e.getMessage(), e);
                }
            }
            m = host;
        }

        // With a proxy host, Proxy-Authorization (when a user is set) and Proxy-Connection: close
        // are added, plus Connection: close only under verbose. Without one, only Connection:
        // close is set. Under verbose, m still holds the method, which is never null after
        // construction, so the proxy branch runs.
        if (m != null) {
            updateAuthHeader();
            setHeaderValue(constants[19], constants[17]);
            if (b) {
                setHeaderValue(constants[18], constants[17]);
            }
        } else {
            setHeaderValue(constants[18], constants[17]);
        }
        // Serializes again so the headers set just above are included.
        return super.toBytes();
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * buildRequest uses the value verbatim after the request target.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Form-style percent-encoding: letters, digits and -_.!~*'() pass through, a space becomes
     * "+", other chars up to 0x7F use escapeTable, and wider chars become two UTF-8 bytes up to
     * 0x7FF and three above. For "é" (0xE9), 0xC0|3 = 0xC3 and 0x80|0x29 = 0xA9 give "%C3%A9". A
     * null param throws NullPointerException.
     */
    private String encodeParam(String param) {
        boolean b = verbose;
        // The one-argument URLEncoder.encode uses the platform default charset.
        if (!encodeParams) return URLEncoder.encode(param);

        StringBuffer filtered = new StringBuffer();

        for (int i = 0, n = param.length(); i < n; i++) {
            // With verbose set, a non-empty input is returned unchanged on the first pass, and an
            // empty input returns "".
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

            // Plain ASCII such as "&" (38) maps straight to its escape, "%26".
            if (c <= 0x007f) {
                filtered.append(escapeTable[(int) c]);
                continue;
            }

            // The high bits go into a 110xxxxx lead byte and the low six bits into a 10xxxxxx
            // continuation byte.
            if (c <= 0x07FF) {
                filtered.append(escapeTable[0xc0 | (c >> 6)]);
                filtered.append(escapeTable[0x80 | (c & 0x3F)]);
                continue;
            }

            // Three-byte form: a 1110xxxx lead byte carries the top four bits, and two
            // continuation bytes carry six bits each.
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
