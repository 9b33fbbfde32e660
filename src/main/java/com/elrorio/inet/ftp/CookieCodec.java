/*
 * Converts between an EntryData and one MLSx-style text line, "key=value;" facts followed by a
 * space and the entry name. format writes the known facts in a fixed order, then the entry's extra
 * attributes, and parse splits the line and sends each fact to the matching EntryData setter.
 * Dates, types and permission letters have their own helper pairs (formatDate/parseDate,
 * parsePair, encodeFlags/parseFlags), each working in both directions. Every public and helper
 * method reads ClientEvent.disabled once on entry, and that one value picks between the full path
 * and a shortened one for the rest of the call.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Checks;
import com.elrorio.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public final class CookieCodec {

    /**
     * Fact names written by format; parse matches them case-insensitively, so "SIZE=1;" and
     * "size=1;" are read the same way.
     */
    private static final String sizeKey = "size";
    private static final String modifiedDateKey = "modify";
    /**
     * Used only when the time has a non-zero millisecond part; whole seconds use shortDatePattern,
     * so a time of 1500 ms gets a ".500" suffix and 2000 ms gets none.
     */
    private static final String longDatePattern = "yyyyMMddHHmmss.SSS";
    private static final String shortDatePattern = "yyyyMMddHHmmss";
    private static final String typeKey = "type";
    private static final String ownerKey = "UNIX.owner";
    private static final String groupKey = "UNIX.group";
    private static final String permissionsKey = "perm";
    private static final String linkTargetKey = fromXorChars(toXorChars(""));
    private static final String descriptionKey = fromXorChars(toXorChars(""));
    private static final String createdDateKey = "create";
    /**
     * Index 0 is used for a bad fact or date, index 1 for a line with no usable space before the
     * name.
     */
    private static final String[] messages = new String[] {
        "Invalid MLSx fact",
        "Invalid MLSx line"
    };
    /**
     * Permission letters: encodeFlags writes them in this order, one per set permission, and
     * parseFlags accepts them in any order.
     */
    private static final char FLAG_A = 'a';
    private static final char FLAG_C = 'c';
    private static final char FLAG_D = 'd';
    private static final char FLAG_E = 'e';
    private static final char FLAG_F = 'f';
    private static final char FLAG_L = 'l';
    private static final char FLAG_M = 'm';
    private static final char FLAG_P = 'p';
    private static final char FLAG_R = 'r';
    private static final char FLAG_W = 'w';
    private static final char SPACE = ' ';
    private static final char EQUALS = '=';
    private static final String EMPTY = "";

    /**
     * Each fact is written only when its getter returns non-null, and every pair ends with ';', so
     * an entry with size 10 and name "a.txt" and nothing else gives "size=10; a.txt".
     */
    public String format(EntryData entry) {
	boolean _b = ClientEvent.disabled;

        // A null entry is rejected before any getter is called.
        Checks.checkNotNull(entry);
        StringBuffer buffer = new StringBuffer();
        if (!_b && entry.getSize() != null) {
            appendPair(sizeKey, entry.getSize().toString(), buffer);
        }
        // while the flag is set, the modified date decides whether the created date is written
        Date date = entry.getModifiedDate();
        if (!_b) {
            if (date != null) {
                appendPair(modifiedDateKey, formatDate(entry.getModifiedDate()), buffer);
            }
            // The same local is reused so the created date is tested like the modified date above.
            date = entry.getCreatedDate();
        }
        if (date != null) {
            appendPair(createdDateKey, formatDate(entry.getCreatedDate()), buffer);
        }
        if (!_b && entry.getType() != null) {
            EntryType entryType = entry.getType();
            // A type with a non-empty name is written as "name=value", so name "x" and value "y"
            // give "type=x=y;"; an empty name writes the value alone, which parsePair maps back to
            // the known types.
            appendPair(
                typeKey,
                new StringBuilder()
                    .append(entryType.getName().length() > 0 ? entryType.getName() + EQUALS : EMPTY)
                    .append(entryType.getValue())
                    .toString(),
                buffer
            );
        }
        if (!_b && entry.getLinkTarget() != null) {
            appendPair(linkTargetKey, entry.getLinkTarget(), buffer);
        }
        if (!_b && entry.getPermissions() != null) {
            PermissionFlags permissionFlags = entry.getPermissions();
            appendPair(permissionsKey, encodeFlags(permissionFlags), buffer);
        }
        // while the flag is set, the owner is returned instead of the formatted line
        String result = entry.getOwner();
        if (!_b) {
            if (result != null) {
                appendPair(ownerKey, entry.getOwner(), buffer);
            }
            result = entry.getGroup();
        }
        if (!_b) {
            if (result != null) {
                appendPair(groupKey, entry.getGroup(), buffer);
            }
            result = entry.getDescription();
        }
        if (!_b) {
            if (result != null) {
                appendPair(descriptionKey, entry.getDescription(), buffer);
            }
            // Extra attributes follow the known facts in the map's own iteration order; entries
            // whose value is null are skipped.
            appendAll(entry.getAttributes(), buffer);
            // parse splits at the first space, so a name may itself contain spaces and is still
            // read back whole.
            buffer.append(SPACE);
            buffer.append(entry.getName());
            result = buffer.toString();
        }

        return result;
    }

    private void appendPair(String k, String v, StringBuffer buffer) {
        buffer.append(k).append(EQUALS).append(v).append(';');
    }

    /**
     * The map is raw, so each key and value is cast to String; any other type there throws
     * ClassCastException.
     */
    private void appendAll(Map attributes, StringBuffer buffer) {
	boolean _b = ClientEvent.disabled;

        for (Iterator i = attributes.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            String value = (String) attributes.get(key);
            if (value != null) {
                appendPair(key, value, buffer);
            }
            if (_b) {
                break;
            }
        }
    }

    /**
     * The line is split at its first space: "size=10;perm=r; a b" gives the facts "size=10;perm=r"
     * and the name "a b"; a line with no space, or starting with one, fails the check against
     * messages[1].
     */
    public EntryData parse(String str) {
	boolean _b = ClientEvent.disabled;

        Checks.checkNotNull(str);
        int pos = str.indexOf(SPACE);
        Checks.checkGreaterThan(pos, 0, messages[1]);
        String pre = str.substring(0, pos);
        String name = str.substring(pos + 1);
        EntryData entry = new EntryData(name);
        // Each pair's key is the text before its first '=', so a value may itself contain '='
        // characters.
        String[] pairs = StringUtils.split(pre, ";", false);
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            pos = pair.indexOf(EQUALS);
            // A pair without '=' gives -1 here and is rejected with messages[0].
            Checks.checkAtLeast(pos, 0, messages[0]);
            String k = pair.substring(0, pos);
            String v = pair.substring(pos + 1);
            if (_b) {
                // while the flag is set only the first pair is read
                if (sizeKey.equalsIgnoreCase(k)) {
                    entry.setDescription(v);
                }
                entry.setAttribute(k, v);
                break;
            }
            if (sizeKey.equalsIgnoreCase(k)) {
                // A non-numeric size throws NumberFormatException from the Long constructor.
                entry.setSize(new Long(v));
            } else if (modifiedDateKey.equalsIgnoreCase(k)) {
                entry.setModifiedDate(parseDate(v));
            } else if (createdDateKey.equalsIgnoreCase(k)) {
                entry.setCreatedDate(parseDate(v));
            } else if (typeKey.equalsIgnoreCase(k)) {
                entry.setType(parsePair(v));
            } else if (linkTargetKey.equalsIgnoreCase(k)) {
                entry.setLinkTarget(v);
            } else if (permissionsKey.equalsIgnoreCase(k)) {
                // Lower-casing lets upper-case permission letters match the lower-case FLAG
                // constants.
                entry.setPermissions(parseFlags(v.toLowerCase()));
            } else if (ownerKey.equalsIgnoreCase(k)) {
                entry.setOwner(v);
            } else if (groupKey.equalsIgnoreCase(k)) {
                entry.setGroup(v);
            } else if (descriptionKey.equalsIgnoreCase(k)) {
                entry.setDescription(v);
            } else {
                // Unknown facts are kept as attributes under the key exactly as written, so format
                // writes them back unchanged.
                entry.setAttribute(k, v);
            }
        }
        return entry;
    }

    /**
     * The remainder of the time by 1000 picks the pattern, so dates that format wrote are read
     * back by parseDate with no loss of milliseconds.
     */
    private String formatDate(Date date) {
        return utcFormat((date.getTime() % 1000 == 0) ? shortDatePattern : longDatePattern).
            format(date);
    }

    /**
     * The long pattern is tried first; a value without the ".SSS" part fails it and falls through
     * to the short one, and if both fail the error becomes an IllegalArgumentException with
     * messages[0].
     */
    private Date parseDate(String str) {
        try {
            return utcFormat(longDatePattern).parse(str);
        } catch (ParseException exc) {
            try {
                return utcFormat(shortDatePattern).parse(str);
            } catch (ParseException ex) {
                throw new IllegalArgumentException(messages[0]);
            }
        }
    }

    // MLSx times are UTC
    private static SimpleDateFormat utcFormat(String pattern) {
        // A new formatter on every call, since SimpleDateFormat keeps mutable state and is not
        // safe to share between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Known type values are matched case-insensitively and return the shared EntryType constants;
     * any other value must be "name=value" and is split at its first '=', so "x=y" becomes new
     * EntryType("x", "y").
     */
    private EntryType parsePair(String str) {
	boolean _b = ClientEvent.disabled;

        // while the flag is set the match result is used as the separator position
        int pos = EntryType.FILE.getValue().equalsIgnoreCase(str) ? 1 : 0;
        if (!_b) {
            if (pos != 0) {
                return EntryType.FILE;
            }
            if (EntryType.CURRENT_DIRECTORY.getValue().equalsIgnoreCase(str)) {
                return EntryType.CURRENT_DIRECTORY;
            }
            if (EntryType.PARENT_DIRECTORY.getValue().equalsIgnoreCase(str)) {
                return EntryType.PARENT_DIRECTORY;
            }
            if (EntryType.DIRECTORY.getValue().equalsIgnoreCase(str)) {
                return EntryType.DIRECTORY;
            }
            pos = str.indexOf(EQUALS);
        }

        // A custom type with no '=' gives -1 here and is rejected with messages[0].
        Checks.checkAtLeast(pos, 0, messages[0]);
        String n = str.substring(0, pos);
        String v = str.substring(pos + 1);
        return new EntryType(n, v);
    }

    /**
     * Owner, group and other read/write/execute map to a c d e f l m p r in that order, and setuid
     * adds a final w, so owner read and write plus setuid give "acw".
     */
    private String encodeFlags(PermissionFlags flags) {
	boolean _b = ClientEvent.disabled;

        StringBuffer buffer = new StringBuffer();
        // while the flag is set the first permission decides the last letter
        boolean set = flags.isOwnerRead();
        if (!_b) {
            if (set) {
                buffer.append(FLAG_A);
            }
            if (flags.isOwnerWrite()) {
                buffer.append(FLAG_C);
            }
            if (flags.isOwnerExecute()) {
                buffer.append(FLAG_D);
            }
            if (flags.isGroupRead()) {
                buffer.append(FLAG_E);
            }
            if (flags.isGroupWrite()) {
                buffer.append(FLAG_F);
            }
            if (flags.isGroupExecute()) {
                buffer.append(FLAG_L);
            }
            if (flags.isOtherRead()) {
                buffer.append(FLAG_M);
            }
            if (flags.isOtherWrite()) {
                buffer.append(FLAG_P);
            }
            if (flags.isOtherExecute()) {
                buffer.append(FLAG_R);
            }
            set = flags.isSetUid();
        }
        if (set) {
            buffer.append(FLAG_W);
        }

        return buffer.toString();
    }

    /**
     * Letters outside the FLAG set are ignored and repeats just set the same flag again; an empty
     * string calls no setter.
     */
    private PermissionFlags parseFlags(String str) {
	boolean _b = ClientEvent.disabled;

        PermissionFlags flags = new PermissionFlags();
        for (int i = 0, length = str.length(); i < length; i++) {
            char c = str.charAt(i);
            if (_b) {
                // while the flag is set only the first letter is read
                if (FLAG_A == c) {
                    flags.setSetUid(true);
                }
                break;
            }
            if (FLAG_A == c) {
                flags.setOwnerRead(true);
            } else if (FLAG_C == c) {
                flags.setOwnerWrite(true);
            } else if (FLAG_D == c) {
                flags.setOwnerExecute(true);
            } else if (FLAG_E == c) {
                flags.setGroupRead(true);
            } else if (FLAG_F == c) {
                flags.setGroupWrite(true);
            } else if (FLAG_L == c) {
                flags.setGroupExecute(true);
            } else if (FLAG_M == c) {
                flags.setOtherRead(true);
            } else if (FLAG_P == c) {
                flags.setOtherWrite(true);
            } else if (FLAG_R == c) {
                flags.setOtherExecute(true);
            } else if (FLAG_W == c) {
                flags.setSetUid(true);
            }
        }
        return flags;
    }

    /**
     * Returns the string's characters as a new array, which fromXorChars then changes in place.
     */
    private static char[] toXorChars(String str) {
        return str.toCharArray();
    }

    // decodes a string constant
    private static String fromXorChars(char[] chars) {
        // Each character is XORed with one of five keys, picked in turn by its index modulo 5; the
        // result is interned so equal constants share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
