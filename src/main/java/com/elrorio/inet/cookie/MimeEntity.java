/*
 * Parses and builds MIME-style entities made of an ordered list of header objects, a body, and
 * nested child entities separated by a boundary string taken from the Content-Type header. The
 * byte-array constructor splits the input at the first blank line and passes the header block to
 * parseHeaders and the rest to parseContent. parseContent recursively builds one child per
 * boundary-delimited section through addPart. toBytes walks the same structure back out, but
 * returns the original source bytes untouched unless a mutator has set the modified flag. Headers
 * are kept both in an ordered Vector and in a map keyed by lowercase name, and the header mutators
 * update both.
 */
package com.elrorio.inet.cookie;

import com.elrorio.inet.j.Base64Codec;
import com.elrorio.inet.j.Codec;
import com.elrorio.inet.j.CodecFactory;
import com.elrorio.util.ByteBuilder;
import com.elrorio.util.ByteStringTokenizer;
import com.elrorio.util.Checks;
import com.elrorio.util.LicenseValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds two body fields. body is set by callers and may be transfer-encoded on output, while
 * content holds parsed bytes that are written back verbatim. Each body setter clears content, so
 * the caller's body takes over.
 */
public class MimeEntity implements CookieSource, Serializable {
    protected byte[] body = null;
    protected byte[] content = null;
    protected byte[] source = null;
    protected String contentType = null;
    protected String description = null;
    protected Vector headers = new Vector();
    protected Vector parts = new Vector();
    /**
     * Keeps one header per lowercase name, the most recently added or set, while headers keeps
     * every occurrence in order; getHeader reads this map and toBytes reads the vector.
     */
    protected Hashtable headerMap = new Hashtable();
    /**
     * Set true by the header, body and part mutators, except clearParts and a removeHeader of an
     * absent name; while false on a parsed entity, toBytes returns source as is.
     */
    protected boolean modified = false;
    private File file = null;
    /**
     * Counts no-argument constructions made while Checks.enabled is true; license validation runs
     * only while this counter is still zero.
     */
    public static int isJVN;
    /**
     * Shared literals used by index throughout the class: index 1 is the CRLF line break, index 2
     * the ISO-8859-1 charset used for string-to-byte conversions, and index 10 the Content-Type
     * header name.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
            "--", "\r\n", "ISO-8859-1", "Cannot encode the entity",
            "content-type", "\r\n\r\n", "boundary", "multipart/mixed",
            "----_Part_", "multipart/", "Content-Type", "Content-Transfer-Encoding",
            "charset", "text/plain", " is not supported", "us-ascii",
            "text/", "Charset ", "ISO-8859-1", "[[file content]]",
            "\r\n--"
        };
    }

    /**
     * A failed license check throws a RuntimeException carrying the validator's message; with
     * Checks.enabled false the counter never moves, so every construction is checked.
     */
    public MimeEntity() {
        LicenseValidator lv = new LicenseValidator();
        if (isJVN == 0) {
            if (lv.isValid()) {
                this.headers = new Vector();
                this.parts = new Vector();
            } else {
                throw new RuntimeException(lv.getMessage());
            }
        }
        if (Checks.enabled) {
            isJVN++;
        }
    }

    /**
     * Splits source at the first CRLF CRLF pair: if it starts at index 40, the bytes before 40
     * form the header block and content starts at 44, past the four separator bytes. This
     * constructor performs no license check.
     */
    public MimeEntity(byte[] source) throws CookieException {
        this.source = source;
        try {
            ByteBuilder bb = new ByteBuilder(source);
            ByteBuilder headerData = new ByteBuilder();
            ByteBuilder contentData = new ByteBuilder();
            int endOfHeaders = bb.indexOf(strings[5].getBytes());
            if (endOfHeaders != -1) {
                headerData.append(bb.slice(0, endOfHeaders));
                contentData.append(bb.sliceFrom(endOfHeaders + 4));
            } else {
                // Fallback line scan when no blank line exists; once inContent turns true it stays
                // true, so later lines containing a colon are treated as content.
                ByteStringTokenizer bst = new ByteStringTokenizer(bb, strings[1].getBytes(), true, false);
                boolean inContent = false;
                while (bst.hasMoreElements()) {
                    ByteBuilder line = (ByteBuilder) bst.nextElement();
                    if (!inContent && (line.indexOf((byte) 32) == 0 || line.indexOf((byte) 9) == 0)) {
                        // folded continuation of the previous header line
                        headerData.append(line);
                        headerData.append(strings[1].getBytes());
                    } else if (!inContent && line.indexOf((byte) 58) != -1) {
                        headerData.append(line);
                        headerData.append(strings[1].getBytes());
                    } else {
                        // the first line without a colon starts the content
                        inContent = true;
                        contentData.append(line);
                        contentData.append(strings[1].getBytes());
                    }
                }
            }
            // Headers must be parsed first, because parseContent reads the boundary from the
            // Content-Type header.
            parseHeaders(headerData);
            parseContent(contentData);
        } catch (Exception e) {
            this.modified = false;
            return;
        } catch (Throwable th) {
            this.modified = false;
            throw th;
        }
        // Reset because addHeader and addPart set modified while parsing; otherwise toBytes would
        // rebuild the output instead of returning source.
        this.modified = false;
    }

    /**
     * Returns the stored source array itself, not a copy, when the entity was parsed and is
     * unmodified.
     */
    public byte[] toBytes() throws CookieException {
        if (this.source != null && !this.modified) {
            return this.source;
        }
        try {
            // Each header is written as its toString plus CRLF; the blank line ending the header
            // block is added in the branches below.
            ByteBuilder buf = new ByteBuilder();
            int i = 0;
            while (true) {
                if (i < this.headers.size()) {
                    Cookie pairCasted = (Cookie) this.headers.elementAt(i);
                    buf.append(pairCasted.toString(), strings[2]);
                    buf.append(strings[1], strings[2]);
                } else {
                    break;
                }
                i++;
            }
            // A caller-set body is encoded with the codec named by Content-Transfer-Encoding, or
            // written raw when the factory gives no codec.
            if (this.body != null && this.body.length > 0) {
                buf.append(strings[1], strings[2]);
                Codec encoder = CodecFactory.create(getEncoding());
                if (encoder != null) {
                    char[] encodedBody = encoder.encode(this.body);
                    if (encoder instanceof Base64Codec) {
                        // Base64 output is wrapped into lines of 64 characters
                        int charPos = 0;
                        while (charPos < encodedBody.length) {
                            // A bare line feed goes before characters 64, 128 and so on, so 130
                            // encoded characters come out as lines of 64, 64 and 2.
                            if ((charPos % 64) == 0 && charPos > 0) {
                                buf.append('\n');
                            }
                            buf.append(encodedBody[charPos]);
                            charPos++;
                        }
                    } else {
                        buf.append(new String(encodedBody), strings[2]);
                    }
                } else {
                    buf.append(this.body);
                }
                if (this.parts.size() > 0) {
                    buf.append(strings[1], strings[2]);
                }
                for (int i2 = 0; i2 < this.parts.size(); i2++) {
                    // body is non-null in this branch, so every part, the first included, gets one
                    // more CRLF before its delimiter line.
                    if (i2 != 0 || this.body != null) {
                        buf.append(strings[1], strings[2]);
                    }
                    // The delimiter line is two dashes plus the boundary parameter, then CRLF,
                    // then the child's full serialisation; for boundary abc the line reads --abc.
                    buf.append(strings[0], strings[2]);
                    buf.append(getContentId(), strings[2]);
                    buf.append(strings[1], strings[2]);
                    buf.append(((MimeEntity) this.parts.elementAt(i2)).toBytes());
                }
                // The closing delimiter, --abc-- for boundary abc, ends the multipart body on its
                // own line.
                if (this.parts.size() > 0) {
                    buf.append(strings[1], strings[2]);
                    buf.append(strings[0], strings[2]);
                    buf.append(getContentId(), strings[2]);
                    buf.append(strings[0], strings[2]);
                    buf.append(strings[1], strings[2]);
                }
            } else {
                // Without a body, the parsed content, which holds any preamble before the first
                // boundary, is written back verbatim.
                buf.append(strings[1], strings[2]);
                if (this.content == null ? false : this.content.length > 0) {
                    buf.append(this.content);
                    if (this.parts.size() > 0) {
                        buf.append(strings[1], strings[2]);
                    }
                }
                for (int i3 = 0; i3 < this.parts.size(); i3++) {
                    if (i3 != 0) {
                        buf.append(strings[1], strings[2]);
                    }
                    buf.append(strings[0], strings[2]);
                    buf.append(getContentId(), strings[2]);
                    buf.append(strings[1], strings[2]);
                    buf.append(((MimeEntity) this.parts.elementAt(i3)).toBytes());
                }
                if (this.parts.size() > 0) {
                    buf.append(strings[1], strings[2]);
                    buf.append(strings[0], strings[2]);
                    buf.append(getContentId(), strings[2]);
                    buf.append(strings[0], strings[2]);
                    buf.append(strings[1], strings[2]);
                }
            }
            return buf.toByteArray();
        } catch (UnsupportedEncodingException uee) {
            // Charset failures from the string appends are wrapped in a CookieException.
            throw new CookieException(strings[3], uee);
        }
    }

    /**
     * Entities that are not multipart, or multipart ones without a boundary parameter, keep all
     * data as content. For a boundary parameter "abc", quotes are stripped, the delimiter becomes
     * CRLF--abc CRLF, and the end marker is CRLF--abc--, or --abc-- without the leading break.
     * Everything from the end marker onward is dropped before splitting.
     */
    private void parseContent(ByteBuilder data) throws UnsupportedEncodingException, CookieException {
        if (getHeader(strings[10]) == null) {
            this.content = data.toByteArray();
        } else if (!getHeader(strings[10]).getQuotedValue().toLowerCase().startsWith(strings[9])) {
            this.content = data.toByteArray();
        } else {
            HeaderParameter param = getHeader(strings[10]).getAttribute(strings[6]);
            if (param == null) {
                this.content = data.toByteArray();
                return;
            }
            HeaderParameter param2 = getHeader(strings[10]).getAttribute(strings[6]);
            String boundary = strings[20] + removeChar(param2.value.trim(), '\"') + strings[1];
            int endBoundaryStart = data.indexOf(strings[20] + removeChar(param2.value.trim(), '\"') + strings[0], strings[2]);
            if (endBoundaryStart == -1) {
                endBoundaryStart = data.indexOf(strings[0] + removeChar(param2.value.trim(), '\"') + strings[0], strings[2]);
            }
            ByteBuilder bb = endBoundaryStart == -1 ? data.sliceFrom(0) : data.slice(0, endBoundaryStart);
            // When the data begins directly with two dashes, a CRLF is prepended so the first
            // delimiter also matches the CRLF-led pattern.
            if (bb.startsWithDecoded(strings[0], strings[2])) {
                ByteBuilder partData = new ByteBuilder();
                partData.append(strings[1], strings[2]);
                partData.append(bb);
                bb = partData;
            }
            ByteStringTokenizer bst = new ByteStringTokenizer(bb, boundary.getBytes(strings[2]), true, false);
            // text before the first boundary is kept as the content
            if (bst.hasMoreElements()) {
                this.content = bst.nextToken().toByteArray();
            }
            while (bst.hasMoreElements()) {
                ByteBuilder currentPartData = bst.nextToken();
                // Each section becomes a child entity parsed recursively by the byte constructor.
                addPart(new MimeEntity(currentPartData.toByteArray()));
            }
        }
    }

    /**
     * Joins continuation lines onto the header they follow before handing each logical line to
     * Cookie.parse. A block that yields a single token is parsed whole and kept only if it has a
     * name.
     */
    private void parseHeaders(ByteBuilder headerData) throws UnsupportedEncodingException, CookieException {
        byte[] delimiters = {13, 10};
        ByteStringTokenizer st = new ByteStringTokenizer(headerData, delimiters, true);
        ByteBuilder next = st.nextToken();
        ByteBuilder buf = new ByteBuilder();
        if (!st.hasMoreElements()) {
            Cookie firstLine = new Cookie();
            firstLine.parse(headerData);
            if (firstLine.hasName()) {
                addHeader(firstLine);
            }
        }
        // Keeps one token of lookahead: buf collects the current header, and next holds the line
        // after it.
        while (st.hasMoreElements()) {
            boolean lastLineReached = false;
            buf.append(next);
            next = st.nextToken();
            // lines starting with a space or a tab continue the current header
            while (next.startsWithDecoded(" ", strings[2]) || next.startsWithDecoded("\t", strings[2])) {
                // Only the first space or tab is dropped, so "X: a" followed by " b" becomes "X:
                // ab".
                buf.append(next.sliceFrom(1));
                if (!st.hasMoreElements()) {
                    lastLineReached = true;
                    break;
                }
                next = st.nextToken();
            }
            // Blank logical lines are skipped.
            if (buf.toString().trim().length() > 0) {
                Cookie header = new Cookie();
                header.parse(buf);
                addHeader(header);
            }
            buf = new ByteBuilder();
            // When the lookahead was the last token and was not consumed as a continuation, it
            // becomes the final header; this one gets no blank check.
            if (!st.hasMoreElements() && !lastLineReached) {
                buf.append(next);
                Cookie header2 = new Cookie();
                header2.parse(buf);
                addHeader(header2);
            }
        }
    }

    /**
     * Strips every occurrence of c; parseContent uses it to turn a quoted boundary such as "abc"
     * into abc.
     */
    protected static String removeChar(String src, char c) {
        int len = src.length();
        StringBuffer buf = new StringBuffer(len);
        int i = 0;
        while (true) {
            if (i >= len) {
                break;
            }
            char ch = src.charAt(i);
            if (ch != c) {
                buf.append(ch);
            }
            i++;
        }
        return buf.toString();
    }

    public synchronized void setContentType(String contentType) throws CookieException {
        this.contentType = contentType;
        // setHeader replaces an existing Content-Type object in place, keeping its position in the
        // list.
        setHeader(new Cookie(strings[10], contentType));
    }

    /**
     * Returns the cached field, which setContentType, addHeader and addPart set; setHeader
     * replacing an existing Content-Type does not update it.
     */
    public String getContentType() {
        return this.contentType;
    }

    public String getEncoding() {
        if (getHeader(strings[11]) == null) {
            return null;
        }
        return getHeader(strings[11]).getQuotedValue();
    }

    /**
     * Stores a fixed placeholder as the body instead of reading the file, so toBytes writes that
     * placeholder; loadFromFile is what reads real bytes.
     */
    public void setFile(File filename) {
        this.modified = true;
        this.file = filename;
        this.body = strings[19].getBytes();
        this.content = null;
    }

    public File getFile() {
        return this.file;
    }

    public synchronized void setTextBody(String text) {
        setBody(text.getBytes());
    }

    /**
     * Encodes the text with the given charset or us-ascii, then makes sure a Content-Type exists,
     * defaulting to text/plain. For any text/ type it attaches a charset parameter naming that
     * same charset.
     */
    public synchronized void setText(String text, String charsetName) throws CookieException {
        this.modified = true;
        try {
            this.body = text.getBytes(charsetName == null ? strings[15] : charsetName);
            this.content = null;
        } catch (UnsupportedEncodingException uee) {
            throw new CookieException(strings[17] + charsetName + strings[14], uee);
        }
        Cookie cookie = getHeader(strings[10]);
        if (cookie == null) {
            cookie = new Cookie(strings[10], strings[13]);
        }
        String type = cookie.getQuotedValue().toLowerCase();
        if (type.startsWith(strings[16])) {
            if (charsetName == null) {
                cookie.addAttribute(new HeaderParameter(strings[12], strings[15]));
            } else {
                cookie.addAttribute(new HeaderParameter(strings[12], charsetName));
            }
        }
        setHeader(cookie);
    }

    public synchronized void setBody(byte[] bytes) {
        this.modified = true;
        this.body = bytes;
        this.content = null;
    }

    /**
     * Reads the file in 1024-byte blocks into memory and stores the result through setBody; the
     * stream is closed in finally whether or not reading fails.
     */
    public synchronized void loadFromFile(File f) throws IOException {
        FileInputStream fin = new FileInputStream(f);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] block = new byte[1024];
            int bytesRead;
            while ((bytesRead = fin.read(block)) != -1) {
                bos.write(block, 0, bytesRead);
            }
            setBody(bos.toByteArray());
        } catch (IOException ie) {
            throw ie;
        } finally {
            fin.close();
        }
    }

    public String getHeaderValue(String name) {
        Cookie cookie = getHeader(name);
        if (cookie == null) {
            return null;
        }
        return cookie.getQuotedValue();
    }

    /**
     * Tries the lowercase key first; the case-insensitive scan over keys only matters for keys not
     * stored in lowercase. Returns null when nothing matches.
     */
    public Cookie getHeader(String name) {
        Cookie hdr = (Cookie) this.headerMap.get(name.toLowerCase());
        if (hdr == null) {
            Enumeration en = this.headerMap.keys();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                if (key.equalsIgnoreCase(name)) {
                    hdr = (Cookie) this.headerMap.get(key);
                    break;
                }
            }
        }
        return hdr;
    }

    /**
     * Decodes with the Content-Type charset parameter, or ISO-8859-1 when there is none. An
     * unknown charset falls back to the platform default, and a missing body or any other failure
     * gives an empty string.
     */
    public String getText() throws CookieException {
        String text = null;
        String encoding = null;
        byte[] bytes = null;
        try {
            if (getHeader(strings[10]) != null) {
                HeaderParameter charset = getHeader(strings[10]).getAttribute(strings[12]);
                if (charset != null) {
                    encoding = charset.getValue();
                }
            }
            if (encoding == null) {
                encoding = strings[18];
            }
            bytes = getDecodedBody();
            if (bytes != null) {
                text = new String(bytes, encoding);
            }
        } catch (UnsupportedEncodingException e) {
            text = new String(bytes);
        } catch (Exception e2) {
        }
        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * Parsed content is turned into chars through ISO-8859-1, which maps each byte to one char, so
     * the transfer decoder sees the exact input bytes. Without a decoder, content is returned raw.
     * With no parsed content, the caller-set body is returned undecoded. Caught exceptions are
     * printed and give null.
     */
    public byte[] getDecodedBody() throws CookieException {
        byte[] ret = null;
        try {
            if (this.content != null) {
                Codec decoder = null;
                if (getHeader(strings[11]) != null) {
                    decoder = CodecFactory.create(getHeader(strings[11]).getQuotedValue());
                }
                if (decoder != null) {
                    return decoder.decode(new String(this.content, strings[2]).toCharArray());
                }
                return this.content;
            }
            ret = this.body;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns raw bytes without transfer decoding, preferring parsed content over body.
     */
    public byte[] getBody() {
        return this.content != null ? this.content : this.body;
    }

    /**
     * Returns the trimmed boundary parameter of Content-Type, which toBytes uses for delimiter
     * lines; null when the header or the parameter is absent.
     */
    public String getContentId() throws CookieException {
        if (getHeader(strings[10]) == null) {
            return null;
        }
        HeaderParameter cid = getHeader(strings[10]).getAttribute(strings[6]);
        if (cid == null) {
            return null;
        }
        return cid.getValue().trim();
    }

    /**
     * Decimal text of a value in the range 0 to below 1000, appended after the millisecond clock
     * in generated boundaries.
     */
    private String randomSuffix() {
        return Double.toString(Math.random() * 1000.0d);
    }

    /**
     * When no boundary exists yet, builds one as ----_Part_, the millisecond clock, an underscore
     * and the random suffix. It attaches this to the existing Content-Type if that starts with
     * multipart/ (case-sensitive), or else to a new multipart/mixed header. Parsed children
     * already carry a boundary, so nothing is generated for them.
     */
    public synchronized void addPart(MimeEntity part) throws CookieException {
        this.modified = true;
        this.parts.addElement(part);
        if (getContentId() == null) {
            String boundarySuffix = new String(strings[8]) + Long.toString(System.currentTimeMillis()) + "_" + randomSuffix();
            Cookie existing = getHeader(strings[10]);
            Cookie contentType = new Cookie(strings[10], strings[7]);
            if (existing != null && existing.getQuotedValue().startsWith(strings[9])) {
                contentType = existing;
            }
            contentType.addAttribute(new HeaderParameter(strings[6], boundarySuffix));
            setHeader(contentType);
            // The cached type becomes multipart/mixed even when an existing multipart/ subtype was
            // kept.
            this.contentType = new String(strings[7]);
        }
        // Content-Transfer-Encoding is removed after every part addition, including during
        // parsing.
        removeHeader(strings[11]);
    }

    public Enumeration getParts() {
        return this.parts.elements();
    }

    /**
     * An index outside 0 to size minus one makes the Vector throw ArrayIndexOutOfBoundsException.
     */
    public synchronized void removePart(int partIndex) {
        this.modified = true;
        this.parts.removeElementAt(partIndex);
    }

    /**
     * Does not set modified, so toBytes on an otherwise unchanged parsed entity still returns the
     * original source.
     */
    public synchronized void clearParts() {
        this.parts.clear();
    }

    /**
     * Appends even when the name already exists, so duplicates stay in the ordered list while the
     * map points to the newest one. A content-type name also refreshes the cached contentType with
     * the raw value.
     */
    public synchronized void addHeader(Cookie header) {
        this.modified = true;
        if (header.name.toLowerCase().equals(strings[4])) {
            this.contentType = header.value;
        }
        this.headers.addElement(header);
        this.headerMap.put(header.getName().toLowerCase(), header);
    }

    /**
     * Replaces only the first header whose name matches case-insensitively, keeping its position,
     * and later duplicates remain. With no match it appends through addHeader.
     */
    public synchronized void setHeader(Cookie header) {
        this.modified = true;
        int oldState = indexOfHeader(header.name);
        if (oldState != -1) {
            this.headers.set(oldState, header);
        } else {
            addHeader(header);
        }
        this.headerMap.put(header.name.toLowerCase(), header);
    }

    public synchronized void setHeaderValue(String name, String value) throws CookieException {
        setHeader(new Cookie(name, value));
    }

    /**
     * Linear case-insensitive search returning the first matching position, or -1.
     */
    private int indexOfHeader(String headerName) {
        int i = 0;
        while (true) {
            if (i >= this.headers.size()) {
                break;
            }
            if (((Cookie) this.headers.elementAt(i)).name.toLowerCase().equals(headerName.toLowerCase())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public void addHeaderValue(String name, String value) throws CookieException {
        addHeader(new Cookie(name, value));
    }

    /**
     * Acts only if the map holds the name, then deletes every case-insensitive match from the
     * list. Matches are collected first so that removals do not shift positions during the scan.
     */
    public void removeHeader(String name) {
        if (this.headerMap.containsKey(name.toLowerCase())) {
            this.modified = true;
            Vector headersToRemove = new Vector();
            for (int i = 0; i < this.headers.size(); i++) {
                Cookie cur = (Cookie) this.headers.elementAt(i);
                if (cur.getName().equalsIgnoreCase(name)) {
                    headersToRemove.add(cur);
                }
            }
            for (int i2 = 0; i2 < headersToRemove.size(); i2++) {
                this.headers.remove(headersToRemove.elementAt(i2));
            }
            this.headerMap.remove(name.toLowerCase());
        }
    }

    public Enumeration getHeaders() {
        return this.headers.elements();
    }

    /**
     * Returns every occurrence in list order, including ones the map no longer points to.
     */
    public Enumeration getNamedHeaders(String name) {
        Vector v = new Vector();
        for (int i = 0; i < this.headers.size(); i++) {
            Cookie cur = (Cookie) this.headers.elementAt(i);
            if (cur.getName().equalsIgnoreCase(name)) {
                v.addElement(cur);
            }
        }
        return v.elements();
    }

    /**
     * An index outside 0 to size minus one makes the Vector throw ArrayIndexOutOfBoundsException.
     */
    public MimeEntity getPart(int partIndex) {
        return (MimeEntity) this.parts.elementAt(partIndex);
    }
}
