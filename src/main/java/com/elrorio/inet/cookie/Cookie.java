/*
 * Represents one header field as a name, a value and a list of HeaderParameter attributes, and
 * converts it to and from its text form. The three-argument constructor prepares the value
 * according to the field name. Address fields (To, Cc, Bcc, From) are rebuilt entry by entry.
 * Content-Type, Content-Disposition and Content-Transfer-Encoding values are kept as given, and
 * other values go through g.a. parse reverses toString: it joins folded lines, splits at the first
 * colon, and for Content-Type or Content-Disposition names splits the rest on ';' into attributes
 * that are stored through addAttribute. toString rebuilds "name: value; attr" and folds it at 75
 * characters, recording in the shared wrapped flag that folding has happened. Most methods branch
 * on MimeEntity.isJVN, and the behaviour described in these comments is for a zero value.
 */
package com.elrorio.inet.cookie;

import com.elrorio.inet.header.HeaderEntry;
import com.elrorio.inet.i.g;
import com.elrorio.inet.header.HeaderParser;
import com.elrorio.util.ByteBuilder;
import com.elrorio.util.ByteStringTokenizer;
import com.elrorio.util.Checks;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Cookie implements CookieSource, Serializable {
    /**
     * Position-indexed table of header names, separators and messages used by every method below.
     * Indices 3 and 8 hold the default charset ISO-8859-1, 4 holds CRLF, 5 holds CRLF plus a
     * space, and 13 to 20 hold the field names that resolveValue tests.
     */
    private static final String[] encodedStrings;

    // decodes the XOR-obfuscated string table
    static {
        // Holds 21 slots, indices 0 to 20, each filled once below. Moving an assignment changes
        // what every encodedStrings[n] lookup in the class reads.
        String[] strings = new String[21];
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        String decoded = new String(chars).intern();
        // Indices 0 and 1 are lowercase so that parse and getValue can compare them against
        // name.toLowerCase().
        strings[0] = "content-type";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[1] = "content-disposition";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        // getValue passes a value to g.a only when the value contains this two-character marker.
        strings[2] = "=?";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[3] = "ISO-8859-1";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        // wrapLines ends each folded line with this CRLF, and unfoldLines uses it as the tokenizer
        // delimiter set.
        strings[4] = "\r\n";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        // A continuation line starts with CRLF followed by one space, the form unfoldLines joins
        // back.
        strings[5] = "\r\n ";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[6] = "Unsupported charset: ";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[7] = "Unsupported encoding in header";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[8] = "ISO-8859-1";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[9] = "Cannot parse header: ";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[10] = ": ";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[11] = "; ";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[12] = " <";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        // The entries from here to index 20 are field names that resolveValue compares with
        // equalsIgnoreCase.
        strings[13] = "From";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[14] = "Content-Type";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[15] = "Content-Transfer-Encoding";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[16] = "Cc";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[17] = ", ";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[18] = "Content-Disposition";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[19] = "To";
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; ++index) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        decoded = new String(chars).intern();
        strings[20] = "Bcc";
        // The field is assigned only after all 21 slots are filled, so no other code sees a partly
        // built table.
        encodedStrings = strings;
    }

    /**
     * Field name as given or as decoded by parse; getValue, toString and hasName read it directly.
     */
    protected String name;
    /**
     * Stored value: the result of resolveValue when set by a constructor, but the raw string when
     * set through setValue or parse.
     */
    protected String value;
    /**
     * Vector of HeaderParameter in insertion order; addAttribute keeps names unique ignoring case,
     * and it must be non-null before parse runs.
     */
    private Vector attributes;
    private boolean wrapEnabled;
    /**
     * Becomes true after wrapLines has folded one line and is never reset. From then on wrapLines
     * returns its input unchanged, so only the first toString that needs folding folds.
     */
    private boolean wrapped;
    /**
     * Byte 59 is the ASCII ';' that separates the value from its attributes in parse.
     */
    private static final byte[] ATTR_SEP = new byte[]{59};

    /**
     * Name and value are empty. With an empty name, resolveValue takes the g.a branch with a
     * headerTag of 2.
     */
    public Cookie() throws CookieException {
        this("", "", encodedStrings[3]);
    }

    public Cookie(String name, String value) throws CookieException {
        this(name, value, encodedStrings[3]);
    }

    /**
     * attributes and the flags are set before resolveValue runs. An unknown charset becomes a
     * CookieException with the message "Unsupported charset: " plus the name. A null name throws
     * NullPointerException from equalsIgnoreCase, which is not caught here.
     */
    public Cookie(String name, String value, String charset) throws CookieException {
        this.attributes = null;
        this.wrapEnabled = true;
        this.wrapped = false;
        this.name = name;
        this.value = value;
        this.attributes = new Vector();

        try {
            this.value = this.resolveValue(name, value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new CookieException(encodedStrings[6] + charset);
        }
    }

    /**
     * Runs the no-argument constructor first so that attributes exists; parse then overwrites name
     * and value.
     */
    public Cookie(byte[] asBytes) throws CookieException {
        this();
        this.parse(asBytes);
    }

    /**
     * Selects the value's form from the field name, compared ignoring case. Transfer-encoding,
     * type and disposition values return unchanged. Non-address fields go through encodeSegment
     * with headerTag set to the name length plus 2; for example, "Subject" gives 9, the length of
     * "Subject: ". Address fields fall through to the entry loop below.
     */
    private String resolveValue(String name, String value, String charset) throws UnsupportedEncodingException {
        int isJVN = MimeEntity.isJVN;
        if (isJVN != 0) {
            return name;
        }

        if (name.equalsIgnoreCase(encodedStrings[15])
                || name.equalsIgnoreCase(encodedStrings[14])
                || name.equalsIgnoreCase(encodedStrings[18])) {
            return value;
        }

        if (!name.equalsIgnoreCase(encodedStrings[19])
                && !name.equalsIgnoreCase(encodedStrings[20])
                && !name.equalsIgnoreCase(encodedStrings[16])
                && !name.equalsIgnoreCase(encodedStrings[13])) {
            return this.encodeSegment(value, charset, name.length() + 2);
        }

        // encode only the label of each entry, the entry value is kept as is
        StringBuffer out = new StringBuffer();
        // The value is split into HeaderEntry items, each with a label and a value, and each item
        // is rebuilt separately.
        HeaderParser parser = new HeaderParser(value);
        Enumeration entries = parser.getEntries();

        int count = 0;
        while (entries.hasMoreElements()) {
            ++count;
            HeaderEntry entry = (HeaderEntry) entries.nextElement();
            String label = entry.getLabel();
            String entryValue = entry.getValue();
            if (isJVN != 0) {
                return entryValue;
            }

            // ", " is written before every entry except the first, so one entry produces no
            // separator.
            if (count != 1) {
                out.append(encodedStrings[17]);
            }

            // An entry with no label or a blank label keeps its value exactly as parsed, without
            // trimming or encoding.
            if (label == null || label.trim().length() == 0) {
                out.append(entryValue);
            } else {
                StringBuffer part = new StringBuffer();
                String trimmedLabel = label.trim();
                String trimmedValue = entryValue.trim();
                // Quotes are removed before encoding and added back around the result, so the
                // encoder sees only the inner text. For example, a label of "A B" in quotes
                // encodes A B and becomes quoted again.
                if (trimmedLabel.startsWith("\"") && trimmedLabel.endsWith("\"")) {
                    part.append("\"");
                    part.append(this.encodeSegment(trimmedLabel.substring(1, trimmedLabel.length() - 1), charset, 0));
                    part.append("\"");
                } else {
                    part.append(this.encodeSegment(trimmedLabel, charset, 0));
                }

                // The trimmed entry value follows in angle brackets; for example, label L and
                // value v give L <v>.
                part.append(encodedStrings[12] + trimmedValue + ">");
                out.append(part.toString());
            }

            if (isJVN != 0) {
                break;
            }
        }

        return out.toString();
    }

    /**
     * A null value becomes the empty string so that g.a never receives null. When isJVN is nonzero
     * the value comes back as it was passed.
     */
    private String encodeSegment(String value, String charset, int headerTag) throws UnsupportedEncodingException {
        String result = value;
        if (MimeEntity.isJVN == 0) {
            if (result == null) {
                result = "";
            }

            result = g.a(result, charset, headerTag);
        }

        return result;
    }

    /**
     * Wraps the bytes in a ByteBuilder and hands them to the ByteBuilder overload.
     */
    protected void parse(byte[] sb) throws CookieException {
        ByteBuilder builder = new ByteBuilder(sb);
        this.parse(builder);
    }

    /**
     * Steps: join folded lines, cut at the first ':' (byte 58), drop a single leading space from
     * the body, and decode the name as ISO-8859-1. The joined string is turned back into bytes
     * with String.getBytes(), which uses the platform default charset.
     */
    protected void parse(ByteBuilder bs) throws CookieException {
        int isJVN = MimeEntity.isJVN;
        ByteBuilder unfolded = new ByteBuilder(this.unfoldLines(bs.toString()).getBytes());

        try {
            int colonIndex = unfolded.indexOf((byte) 58);
            ByteBuilder head = unfolded.slice(0, colonIndex);
            ByteBuilder body = unfolded.sliceFrom(colonIndex + 1);
            // matches first records whether the body starts with a space and is then reused for
            // the field-name test, so each use depends on the one before it.
            boolean matches = body.startsWithDecoded(" ", encodedStrings[8]);
            if (isJVN == 0) {
                if (matches) {
                    body = body.sliceFrom(1);
                }

                this.name = head.decode(encodedStrings[8]);
                // This is a prefix test, so any name beginning with content-type or
                // content-disposition, ignoring case, gets attribute splitting.
                matches = this.name.toLowerCase().startsWith(encodedStrings[0]);
                if (!matches) {
                    matches = this.name.toLowerCase().startsWith(encodedStrings[1]);
                }
            }

            // Other fields keep the whole body, including any ';', as one value with no
            // attributes.
            if (!matches) {
                this.value = body.decode(encodedStrings[8]);
                return;
            }

            // the value is followed by ';'-separated attributes
            ByteStringTokenizer tokenizer = new ByteStringTokenizer(body, ATTR_SEP);
            // The text before the first ';' becomes the value, untrimmed; for example,
            // "text/plain; charset=x" gives "text/plain".
            this.value = tokenizer.nextToken().decode(encodedStrings[8]);

            while (tokenizer.hasMoreElements()) {
                ByteBuilder token = tokenizer.nextToken();
                if (isJVN != 0) {
                    return;
                }

                // The first blank token ends attribute parsing, so in "a; ; b=c" the b=c part is
                // not read.
                if (token.toString().trim().length() == 0) {
                    break;
                }

                HeaderParameter param = new HeaderParameter();
                param.parse(token);
                // Parsed parameters go through addAttribute, so a repeated name replaces the
                // earlier one instead of being added twice.
                this.addAttribute(param);
                if (isJVN != 0) {
                    Checks.flag = !Checks.flag;
                    break;
                }
            }

            if (isJVN == 0) {
                return;
            }

            this.value = body.decode(encodedStrings[8]);
        } catch (UnsupportedEncodingException e) {
            throw new CookieException(encodedStrings[7]);
        } catch (Exception e) {
            throw new CookieException(encodedStrings[9] + e, e);
        }
    }

    public String getName() {
        return this.name;
    }

    /**
     * getValue runs first, so a marked value is passed through g.a before MimeEntity.removeChar is
     * applied with '"'.
     */
    public String getQuotedValue() {
        String value = this.getValue();
        return MimeEntity.removeChar(value, '"');
    }

    /**
     * Requires a non-null name. Unlike parse, the name must equal the lowercase type or
     * disposition name exactly. For other names, a value containing the marker at index 2 is
     * returned through g.a, while the stored value stays unchanged.
     */
    public String getValue() {
        int isJVN = MimeEntity.isJVN;
        String lowerName = this.name.toLowerCase();
        if (isJVN != 0) {
            return lowerName;
        }

        if (!lowerName.equals(encodedStrings[0])
                && !lowerName.equals(encodedStrings[1])
                && this.value.indexOf(encodedStrings[2]) != -1) {
            return g.a(this.value);
        }

        return this.value;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the string as given; unlike the constructor, it does not run resolveValue.
     */
    public void setValue(String value) {
        this.value = value;
    }

    // replaces the last attribute with the same name (ignoring case), else appends
    public void addAttribute(HeaderParameter param) {
        int isJVN = MimeEntity.isJVN;
        int elementIndex = -1;
        int i = 0;

        while (i < this.attributes.size()) {
            HeaderParameter p = (HeaderParameter) this.attributes.elementAt(i);
            if (isJVN != 0) {
                break;
            }

            if (p.name.toLowerCase().equals(param.name.toLowerCase())) {
                elementIndex = i;
            }

            ++i;
        }

        if (isJVN == 0) {
            if (elementIndex != -1) {
                this.attributes.set(elementIndex, param);
                return;
            }

            this.attributes.add(param);
        }
    }

    /**
     * Any CookieException from building the HeaderParameter passes through to the caller.
     */
    public void addAttribute(String attrName, String attrValue) throws CookieException {
        this.addAttribute(new HeaderParameter(attrName, attrValue));
    }

    /**
     * Later attributes shift down one place; an index outside 0 to size-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void removeAttribute(int index) {
        this.attributes.removeElementAt(index);
    }

    /**
     * Returns the first attribute whose name matches ignoring case, or null if none does. Because
     * attributes are only added through addAttribute, at most one can match.
     */
    public HeaderParameter getAttribute(String name) {
        int isJVN = MimeEntity.isJVN;
        int elementIndex = 0;

        while (elementIndex < this.attributes.size()) {
            HeaderParameter instance = (HeaderParameter) this.attributes.elementAt(elementIndex);
            if (isJVN == 0) {
                if (instance.name.toLowerCase().equals(name.toLowerCase())) {
                    return instance;
                }

                ++elementIndex;
            }

            if (isJVN != 0) {
                break;
            }
        }

        return null;
    }

    /**
     * The enumeration reads the backing Vector directly instead of a copy.
     */
    public Enumeration getAttributes() {
        return this.attributes.elements();
    }

    @Override
    public String toString() {
        int isJVN = MimeEntity.isJVN;
        StringBuffer out = new StringBuffer(this.name);
        out.append(encodedStrings[10]);
        out.append(this.value);

        int elementIndex = 0;
        while (elementIndex < this.attributes.size()) {
            out.append(encodedStrings[11]);
            if (isJVN != 0) {
                break;
            }

            HeaderParameter param = (HeaderParameter) this.attributes.elementAt(elementIndex);
            out.append(param.toString());
            ++elementIndex;
        }

        return this.wrapLines(out.toString());
    }

    // folds the line at spaces to at most 75 characters per line; only done once
    protected String wrapLines(String line) {
        int isJVN = MimeEntity.isJVN;
        if (isJVN != 0 || !this.wrapEnabled) {
            return line;
        }

        int lineLength = 75;
        if (line.length() <= lineLength || this.wrapped) {
            return line;
        }

        StringBuffer out = new StringBuffer();
        boolean isFirstLine = true;
        // head is everything up to and including the first ':'. With no colon, indexOf gives -1,
        // so the split is at 0 and head is empty.
        int splitIndex = line.indexOf(":") + 1;
        String head = line.substring(0, splitIndex);
        String tail = line.substring(splitIndex);
        out.append(head);

        while (true) {
            // Finds the last space at or before index 75 of the remaining text. The piece before
            // it is written, and the tail keeps that space as its first character.
            int spaceIndex = tail.lastIndexOf(" ", lineLength);
            // A result of 0 or -1 means there is no usable break point: the only space is the
            // leading one, or there is none.
            if (spaceIndex <= 0) {
                // no space to break at: cut the rest into fixed-length pieces
                try {
                    while (true) {
                        // The first line's budget also counts the field name; for example, a head
                        // of "Subject:" (8 characters) leaves 67.
                        int cut = isFirstLine ? lineLength - head.length() : lineLength;
                        head = tail.substring(0, cut);
                        tail = tail.substring(cut);
                        if (isFirstLine) {
                            isFirstLine = false;
                            out.append(head);
                        } else {
                            out.append(" " + head);
                        }

                        if (tail.length() <= lineLength) {
                            break;
                        }

                        out.append(encodedStrings[4]);
                    }

                    out.append(encodedStrings[5] + tail);
                } catch (IndexOutOfBoundsException e) {
                    out.append(tail + encodedStrings[4]);
                }
                break;
            }

            head = tail.substring(0, spaceIndex);
            tail = tail.substring(spaceIndex);
            if (isFirstLine) {
                isFirstLine = false;
                out.append(head);
            } else {
                out.append(" " + head);
            }

            // The last piece goes after CRLF and a space. Since the tail still begins with the
            // space it was split at, that line starts with two spaces.
            if (tail.length() <= lineLength) {
                out.append(encodedStrings[5] + tail);
                break;
            }

            out.append(encodedStrings[4]);
        }

        // Set only when a fold completes; the early returns above leave it unchanged.
        this.wrapped = true;
        return out.toString();
    }

    /**
     * StringTokenizer treats CR and LF as separate delimiters and skips empty tokens. Each line is
     * trimmed and lines are joined with one space, so "Subject: a" and "  b" on separate lines
     * become "Subject: a b". This reverses the folding done by wrapLines.
     */
    protected String unfoldLines(String text) {
        int isJVN = MimeEntity.isJVN;
        StringBuffer out = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(text, encodedStrings[4]);
        boolean isFirstLine = true;

        while (tokenizer.hasMoreElements()) {
            String line = ((String) tokenizer.nextElement()).trim();
            if (isJVN != 0) {
                return line;
            }

            if (isFirstLine) {
                out.append(line);
            } else {
                out.append(" " + line);
            }

            isFirstLine = false;
            if (isJVN != 0) {
                break;
            }
        }

        return out.toString();
    }

    public boolean isWrapEnabled() {
        return this.wrapEnabled;
    }

    /**
     * Turning folding back on does not clear wrapped, so an instance that has already folded once
     * keeps returning unfolded lines.
     */
    public void setWrapEnabled(boolean wrapEnabled) {
        this.wrapEnabled = wrapEnabled;
    }

    /**
     * False for a null name or one that is only whitespace; for example, "  " trims to length 0.
     */
    public boolean hasName() {
        int isJVN = MimeEntity.isJVN;
        String name = this.name;
        if (isJVN == 0) {
            if (name == null) {
                return false;
            }

            name = this.name.trim();
        }

        int length = name.length();
        if (isJVN != 0) {
            return (length & 1) != 0;
        }

        return length > 0;
    }
}
