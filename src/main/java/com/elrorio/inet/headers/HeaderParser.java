package com.elrorio.inet.headers;

import com.elrorio.inet.cookie.Cookie;
import com.elrorio.inet.cookie.CookieException;
import com.elrorio.util.ByteBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Parses header lines, keeping the first line and a few known fields.
 */
public class HeaderParser extends Cookie {

    private String key;
    private String value2;
    private String owner;
    private String group;
    private Date date;
    private String type;
    private boolean flag;

    private final static String[] dateFormats;

    private static final String[] keys = {HeaderParser.unscramble(HeaderParser.scramble("")), HeaderParser.unscramble(HeaderParser.scramble("")), HeaderParser.unscramble(HeaderParser.scramble("")), HeaderParser.unscramble(HeaderParser.scramble("")), HeaderParser.unscramble(HeaderParser.scramble("")), HeaderParser.unscramble(HeaderParser.scramble("")), HeaderParser.unscramble(HeaderParser.scramble(""))};

    static {
        dateFormats = new String[]{
            HeaderParser.unscramble(HeaderParser.scramble("")),
            HeaderParser.unscramble(HeaderParser.scramble("")),
        };
    }

    public HeaderParser() throws CookieException {
        super("", "", HeaderParser.keys[6]);

        setWrapEnabled(false);
    }

    public String getKey() {
        return key;
    }

    public String getValue2() {
        return value2;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    public Date getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public boolean getFlag() {
        return flag;
    }

    @Override
    protected void parse(byte[] bytes) throws CookieException {
        parse(new ByteBuilder(bytes));
    }

    @Override
    protected void parse(ByteBuilder builder) throws CookieException {
        boolean re_bool = HttpRequest.verbose;

        super.parse(
            new ByteBuilder(
                unfoldLines(builder.toString()).getBytes()
            )
        );

        boolean _firstNotEmpty = true;

        StringTokenizer tok =
            new StringTokenizer(getQuotedValue(), "");

        while(tok.hasMoreTokens()) {
            parseLine(tok.nextToken(), _firstNotEmpty);
            _firstNotEmpty = false;
            if (re_bool) break;
        }
    }

    // The first line sets key/value2; later lines are stored as fields.
    private void parseLine(String s, boolean firstLine) {
        boolean re_bool = HttpRequest.verbose;

        StringTokenizer l_tok =
            new StringTokenizer(s, "");

        if (!re_bool && l_tok.countTokens() == 2) {
            String first = l_tok.nextToken().trim();
            String second = l_tok.nextToken().trim();

            if (!re_bool) {
                if (!firstLine) {
                    storeField(first, second);
                } else {
                    key = first;
                    value2 = second;
                }
            }

            if (!re_bool) return;
        }

        if (l_tok.countTokens() == (re_bool ? 2 : 1)) {
            String value1 = l_tok.nextToken().trim();

            if (!re_bool) {
                if (firstLine) {
                    key = value1;
                    value2 = "";
                } else if (
                    value1.equalsIgnoreCase(HeaderParser.keys[5])
                ) {
                    flag = true;
                }
            } else if (firstLine) {
                flag = true;
            }

            if (!re_bool) return;
        }

        String header = l_tok.nextToken();
        String value2;

        try {
            value2 = s.substring(s.indexOf("")+1);

            if (!re_bool) {
                if (!firstLine) {
                    storeField(header, value2);
                } else {
                    key = header;
                    this.value2 = value2;
                }
            }

            if (re_bool) storeField(header, value2);
        } catch (IndexOutOfBoundsException e) {}
    }

    private void storeField(String field, String value) {
        boolean re_bool = HttpRequest.verbose;

        if (!re_bool) {
            if (field.equalsIgnoreCase(HeaderParser.keys[0])) {
                owner = value;

                if (!re_bool) return;
            }

            if (!re_bool) {
                if (field.equalsIgnoreCase(HeaderParser.keys[2])) {
                    type = value;

                    if (!re_bool) return;
                }

                if (!re_bool) {
                    if (field.equalsIgnoreCase(HeaderParser.keys[1])) {
                        group = value;

                        if (!re_bool) return;
                    }

                    if (!re_bool && field.equalsIgnoreCase(HeaderParser.keys[3])) {
                        parseDate(value);
                    }
                }
            }
        } else if (field.equalsIgnoreCase(HeaderParser.keys[0])) {
            parseDate(value);
        }
    }

    // Tries each known date format in turn; the first that parses wins.
    private void parseDate(String dateString) {
        boolean re_bool = HttpRequest.verbose;
        for (int i = 0; i < dateFormats.length; i++) {
            SimpleDateFormat df = new SimpleDateFormat(dateFormats[i]);
            df.setTimeZone(TimeZone.getTimeZone(HeaderParser.keys[4]));

            try {
                date = df.parse(dateString);
                return;
            } catch (ParseException e) {
                if (re_bool) break;
            }
        }
    }


    private static char[] scramble(String clear) {
        char[] result = clear.toCharArray();

        if (result.length < 2) {
            result[0] = (char) (result[0] ^ 'T');
        }

        return result;
    }

    // XORs each character with a key that cycles every five positions.
    private static String unscramble(char[] scrambled) {
        for (int i = 0; i < scrambled.length; i++) {
            char c = scrambled[i];

            switch(i % 5) {
                case 0:
                    c = (char) (c ^ '9');
                    break;
                case 1:
                    c = (char) (c ^ '!');
                    break;
                case 2:
                    c = (char) (c ^ '>');
                    break;
                case 3:
                    c = (char) (c ^ '\u000b');
                    break;
                default:
                    c = (char) (c ^ 'T');
            }
            scrambled[i] = c;
        }

        return new String(scrambled).intern();
    }

}
