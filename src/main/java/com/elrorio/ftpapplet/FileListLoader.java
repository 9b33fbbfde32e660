/*
 * Runs as a background thread that fetches the listing of the remote working directory and turns
 * it into rows for a file table panel. run asks the transfer for its current directory and passes
 * it to listFiles. listFiles normalizes that path, serves or fills the per-path cache, and
 * restores the previous directory on failure. run then splits the entries into directories, links
 * and files under the configured filters. Each group is sorted, converted into ListItem rows
 * numbered in order after a leading parent row, and handed to the view. Controls are disabled
 * while it works; interrupt sets the shared cancelled and running flags that run polls between
 * entries.
 */
package com.elrorio.ftpapplet;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import com.elrorio.filetransfer.FileEntry;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.S3Transfer;

/**
 * Used for loading a directory listing from the remote server into the
 * applet's file table panel.
 */
public class FileListLoader extends Thread {

    /**
     * Supplies the transfer, connection settings, cache and UI controls that every other method
     * works through.
     */
    FtpBrowser context;
    FileTablePanel2 view;
    /**
     * Set only by interrupt; run checks it before each entry and returns early, leaving the view's
     * previous items in place.
     */
    boolean cancelled = false;
    /**
     * True from construction, so isRunning reports true even before start is called; it is cleared
     * by interrupt or when run finishes.
     */
    boolean running = true;

    /**
     * Relative resource paths resolve against the package of the class whose getResource is
     * called.
     */
    private static final String fileIconPath = "icons/file.png";
    private static final String folderIconPath = "icons/folder.png";
    private static final String linkIconPath = "icons/link.png";

    /**
     * Entries are read by position throughout, so reordering them changes behavior everywhere.
     * Index 1 is the parent marker. Indices 0, 5 and 6 prefix log lines, 7 to 9 are failure
     * messages, and 10 is a key passed to translateMessage.
     */
    private static final String[] strings = new String[] {
        "Could not read the path: ", "..", "The filter is not a valid regular expression.", "Filter",
        " (cached)", "Listed ", "From the cache: ", "The listing failed and the connection is lost.",
        "The listing failed.", "The connection is lost.", "list.error"
    };

    /**
     * Constructs a <code>FileListLoader</code> with the supplied
     * <code>FtpBrowser</code> and <code>FileTablePanel2</code> objects.
     * 
     * @param context the FtpBrowser object that this thread should use
     * @param view the FileTablePanel2 that this thread should fill
     */
    public FileListLoader(FtpBrowser context, FileTablePanel2 view) {
        this.context = context;
        this.view = view;
    }

    // Strings are stored XOR-masked with a five-character key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the character position, so index 5 uses the same key as index 0.
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 42;
                    break;
            }
            // XOR with the same key is its own inverse, so one routine both masks and unmasks.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    /**
     * Handles interruption of the FileListLoader thread, it immediately performs cleanup.
     */
    @Override
    public void interrupt() {
        // Run's loops poll cancelled between entries, so a listing in progress stops at the next
        // entry rather than at once. The context reset happens here, on the calling thread.
        cancelled = true;
        running = false;
        context.resetToDefaults();
    }

    /**
     * Drops empty segments of the path and resolves parent directory segments.
     * 
     * @param path The path to be filtered.
     * @return The filtered path, or the trimmed input if filtering yields nothing.
     */
    @SuppressWarnings("unchecked")
    private String normalizePath(String path) {
        // Backslashes become slashes first, so backslash-separated paths split the same way.
        path = path.replace("\\", "/").trim();

        StringBuilder tmp = new StringBuilder();
        Vector parts = new Vector();
        Vector result = new Vector();

        try {
            String[] pathSplits = path.split("/");

            for (int i = 0; i < pathSplits.length; i++) {
                // Leading, trailing and doubled slashes produce empty segments from split; those
                // are dropped here.
                if (pathSplits[i].length() > 0) {
                    parts.add(pathSplits[i]);
                }
            }

            for (int i = 0; i < parts.size(); i++) {
                String name = parts.get(i).toString().trim();

                // A ".." segment pops the last kept segment; at the root there is nothing to pop,
                // so extra ".." segments are ignored.
                boolean isDirJurnal = (name.equals(strings[1]));

                if (isDirJurnal) {
                    if (0 <= (result.size() - 1)) {
                        result.remove(result.size() - 1);
                    }
                } else {
                    result.add(name);
                }
            }

            // Trace: "a\\b/../c//" becomes "a/b/../c//" and keeps a, b, .., c; the ".." removes b,
            // giving "/a/c/". Output always starts and ends with a slash, and an empty path yields
            // "/".
            tmp.append("/");

            for (int j = 0; j < result.size(); j++) {
                tmp.append(result.elementAt(j));
                tmp.append("/");
            }
        } catch (Exception e) {
            context.log(strings[0] + e.getMessage());
        }

        String normalized = tmp.toString();

        // The builder is empty only if an exception was thrown before the leading slash was
        // appended. In that case the trimmed, slash-converted input is returned.
        if (normalized.length() > 0) {
            return normalized;
        }

        return path;
    }

    /**
     * Executes the listing command and collects the results,
     * using the listing cache when it is enabled.
     * 
     * @param path the path to be listed.
     * @param origPath The path restored when the listing fails.
     * @return The loaded file listing.
     * @throws Exception if the listing could not be retrieved.
     */
    @SuppressWarnings("unchecked")
    private Vector listFiles(String path, String origPath) throws Exception {
        Vector vector = new Vector();

        // For S3, a running transfer supplies its own listing and bypasses the cache. A null
        // result falls through to the normal listing below.
        if (context.isS3Transfer()) {
            Vector vecNew = loadListing();
            if (vecNew != null) {
                return vecNew;
            }
        } else {
            context.showAppletOrFrame();
        }

        try {

            // The normalized path serves only as the cache key and the recorded current path. The
            // listing itself always reads the transfer's current directory.
            String correctPath = normalizePath(path);

            context.setCurrentPath(correctPath);
            if (context.isCacheEnabled()) {
                // A cache hit returns the stored Vector itself, so the caller and the cache share
                // one object.
                if (context.getFileCache().containsKey(correctPath)) {
                    context.log(strings[6] + correctPath);
                    return (Vector) context.getFileCache().get(correctPath);
                }
            }

            Enumeration listing = null;

            try {
                listing = context.getTransfer().listCurrentDirectory();
            } catch (Exception ee) {
                // A failure while still connected is rethrown. Only a lost connection gets one
                // retry through retryTransferLoop, and a failure inside that retry propagates.
                if (!context.getTransfer().isConnected()) {
                    if (context.retryTransferLoop()) {
                        listing = context.getTransfer().listCurrentDirectory();
                    } else {
                        String message = strings[7];
                        context.log(message);
                        throw new Exception(message);
                    }
                } else {
                    throw ee;
                }
            }

            // A null enumeration yields an empty result that is not cached.
            if (listing == null) {
                return new Vector();
            }

            while (listing.hasMoreElements()) {
                vector.add(listing.nextElement());
            }

            // Only a completely read listing is cached, keyed by the normalized path, so "/a" and
            // "/a/" share one entry.
            if (context.isCacheEnabled()) {
                context.log(strings[5] + correctPath + strings[4]);
                context.getFileCache().put(correctPath, vector);
            }

            return vector;

        } catch (Exception e) {
            // Any failure, including the retry giving up, resets the recorded path and the
            // server's working directory to origPath before rethrowing to run.
            context.setCurrentPath(origPath);
            context.getTransfer().changeWorkingDirectory(origPath);
            throw e;
        }
    }

    /**
     * Returns the listing held by the transfer while a transfer is running,
     * otherwise shows the applet or frame and returns <code>null</code>.
     * 
     * @return vecFiles the listing, or <code>null</code>.
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    private Vector loadListing() throws FileTransferException {
        Vector vecFiles = null;
        // vecFiles is never assigned, so when no transfer is running this returns null after
        // showing the applet or frame.
        if (context.isTransferring()) {
            context.hideAppletOrFrame();
            return ((S3Transfer) context.getTransfer()).getListing();
        }
        context.showAppletOrFrame();
        return vecFiles;
    }

    /**
     * Lists the current remote directory, filters and sorts the entries
     * into directories, links and files, and fills the view.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        boolean exception = false;
        String errMessage = null;

        try {
            // Without a bucket, the S3 listing is marked as a root listing.
            if (context.isS3Transfer()) {
                S3Transfer transfer = (S3Transfer) context.getTransfer();
                if (transfer.getBucket() != null) {
                    context.setRootListing(false);
                } else {
                    context.setRootListing(true);
                }
            }

            // Controls are disabled before any remote call. The finally block calls
            // resetToDefaults and restores the default cursor, including on the early returns
            // taken on cancellation.
            context.getRootContainer().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            context.setToolbarEnabled(false);
            context.setMenuEnabled(false);
            context.setButtonsEnabled(false);
            context.setPopupEnabled(false);
            context.setInputEnabled(false);

            // origPath stays empty if getCurrentDirectory fails while still connected, because
            // that exception is swallowed.
            String origPath = "";
            String remotePath;

            try {
                origPath = context.getTransfer().getCurrentDirectory();
            } catch (Exception ee) {
                if (!context.getTransfer().isConnected()) {
                    if (context.retryTransferLoop()) {
                        origPath = context.getTransfer().getCurrentDirectory();
                    } else {
                        String message = strings[9];
                        context.log(message);
                        throw new Exception(message);
                    }
                }
            }

            // An empty server path leaves the path field unchanged. The field's text is the
            // directory listFiles restores on failure, while the server path is what gets listed.
            if (origPath.length() > 0) {
                context.setRemotePathText(origPath);
            }
            remotePath = context.getRemotePathText();

            Vector vecFiles = listFiles(origPath, remotePath);

            // One trailing slash is removed for display: "/home/user/" becomes "/home/user", while
            // the root "/" is kept.
            if (origPath.endsWith("/")) {
                if (!origPath.equals("/")) {
                    origPath = origPath.substring(0, origPath.length() - 1);
                }
            }
            view.setPath(origPath);

            // Vectors for organizing files:
            Vector dirs = new Vector(10);
            Vector files = new Vector(10);
            Vector links = new Vector(10);

            String[] tokens = null;
            String[] ftypeTokens = null;
            String filter;

            ConnectionSettings connSettings = context.getConnectionSettings();
            // if we have a regex, we need to act accordingly
            filter = connSettings.getFilterRegex();
            // Regex filtering switches on from the mere presence of a regex; matchesPattern
            // compiles the regex again for every entry.
            boolean useRegex = false;
            if (filter != null) {
                useRegex = true;
            }

            // The filter variable is reused. The comma-separated tokens come from getHostname and
            // getLabelText, and a null value leaves the matching token array null.
            filter = context.getHostname();
            if (filter != null) {
                tokens = splitTokens(context.getHostname());
            }

            filter = context.getLabelText();
            if (filter != null) {
                ftypeTokens = splitTokens(context.getLabelText());
            }

            boolean showHidden = context.isShowHidden();

            if (vecFiles != null) {
                for (int i = 0; i < vecFiles.size(); i++) {
                    if (cancelled) {
                        return;
                    }

                    FileEntry fe = (FileEntry) vecFiles.get(i);

                    // Directories skip the regex and hidden checks. With hostname tokens set, a
                    // directory is kept only if its name equals one of them. Otherwise, with label
                    // tokens set, it is kept only if its name equals none of them; the two token
                    // sets never apply together.
                    if (fe.isDirectory()) {
                        if (tokens != null) {
                            if (containsAny(fe.getFilename(), tokens)) {
                                dirs.addElement(fe);
                            }
                        } else if (ftypeTokens != null) {
                            if (!containsAny(fe.getFilename(), ftypeTokens)) {
                                dirs.addElement(fe);
                            }
                        } else {
                            dirs.addElement(fe);
                        }
                    } else if (useRegex) {
                        if (matchesPattern(fe.getFilename(), connSettings.getFilterRegex())) {
                            if (showHidden || !fe.isHidden()) {
                                if (fe.isLink()) {
                                    links.addElement(fe);
                                } else {
                                    files.addElement(fe);
                                }
                            }
                        }
                    } else if (showHidden || !fe.isHidden()) {
                        if (fe.isLink()) {
                            links.addElement(fe);
                        } else {
                            files.addElement(fe);
                        }
                    }
                }
            }

            int sum = dirs.size();

            // put files in the view...
            Vector listItems = new Vector();
            // The parent row always comes first at index 0, even for an empty listing. x therefore
            // starts at 1 and numbers directories, then links, then files consecutively.
            ListItem ld = new ListItem(strings[1], 1, 0, 1);
            ld.setIcon(new ImageIcon(FileListLoader.class.getResource(folderIconPath)));
            listItems.add(ld);

            int x = 1;

            if (dirs != null && dirs.size() > 0) {
                if (dirs.size() > 1) {
                    // context.sort receives inclusive bounds, hence size minus one; a group with
                    // one element is not sorted.
                    context.sort(dirs, 0, dirs.size() - 1);
                }

                for (int i = 0; i < dirs.size(); i++) {
                    if (cancelled) {
                        return;
                    }
                    Object object = dirs.elementAt(i);
                    if (object != null) {
                        FileEntry fe = (FileEntry) object;
                        String check = fe.getFilename();
                        // "." and ".." entries from the server are skipped because the parent row
                        // is added separately.
                        if (check.equals(strings[1])) {
                            sum--;
                        } else if (check.equals(".")) {
                            sum--;
                        } else {
                            ListItem ldd = new ListItem(check, 1, x, 1);
                            ldd.setIcon(new ImageIcon(FileListLoader.class.getResource(folderIconPath)));
                            ldd.setModified(fe.getDate());
                            ldd.setVisible(fe.isVisible());
                            listItems.add(ldd);
                            x++;
                        }
                    }
                }
            }

            if (links != null && links.size() > 0) {
                if (links.size() > 1) {
                    context.sort(links, 0, links.size() - 1);
                }

                for (int i = 0; i < links.size(); i++) {
                    if (cancelled) {
                        return;
                    }
                    Object object = links.elementAt(i);
                    if (object != null) {
                        // An entry that throws during conversion is skipped silently and does not
                        // consume an index.
                        try {
                            FileEntry fe = (FileEntry) links.elementAt(i);
                            ListItem link = new ListItem(fe.getFilename(), 2, x, 1);
                            link.setSize(Long.valueOf(fe.getFilesize()));
                            link.setModified(fe.getDate());
                            // Link and file icons load relative to RefreshThread's package, not
                            // this class's.
                            link.setIcon(new ImageIcon(RefreshThread.class.getResource(linkIconPath)));
                            link.setVisible(fe.isVisible());
                            listItems.add(link);
                            x++;
                        } catch (Exception x2) {
                        }
                    }
                }
            }

            if (files != null && files.size() > 0) {
                if (files.size() > 1) {
                    context.sort(files, 0, files.size() - 1);
                }

                for (int i = 0; i < files.size(); i++) {
                    if (cancelled) {
                        return;
                    }
                    Object object = files.elementAt(i);
                    if (object != null) {
                        try {
                            FileEntry fe = (FileEntry) files.elementAt(i);
                            ListItem file = new ListItem(fe.getFilename(), 0, x, 1);
                            file.setSize(Long.valueOf(fe.getFilesize()));
                            file.setModified(fe.getDate());
                            file.setVisible(fe.isVisible());
                            file.setIcon(new ImageIcon(RefreshThread.class.getResource(fileIconPath)));
                            listItems.add(file);
                            x++;
                        } catch (Exception x2) {
                        }
                    }
                }
            }

            // Reached only if no cancellation occurred; a cancelled run returns before this point
            // and leaves the previous items.
            view.setItems(listItems);

            view.invalidate();
        } catch (FileTransferException ex) {
            ex.printStackTrace();
            errMessage = ex.getMessage();
            exception = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            running = false;
            context.resetToDefaults();
            context.getRootContainer().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        // The dialog appears after the finally block, so controls are already reset by then. A
        // null or empty message is replaced by the generic failure text.
        if (exception) {
            if (errMessage != null) {
                if (errMessage.equals("")) {
                    errMessage = strings[8];
                }
            } else {
                errMessage = strings[8];
            }

            context.showError(context.translateMessage(strings[10]), errMessage);
        }
    }

    /**
     * Checks the string <code>s</code> against the <code>regex</code> pattern.
     * The match result is inverted when track selection is set.
     * 
     * @param s the string to be validated.
     * @param regex the pattern for validation.
     * @return the negated (possibly inverted) match result; <code>true</code>
     * if the pattern is invalid.
     */
    private boolean matchesPattern(String s, String regex) {
        // With track selection off, a name that fully matches the regex sets matches to true and
        // returns false, so the entry is dropped; a non-matching name is kept. Track selection
        // flips this. On a syntax error, matches stays false, so true is returned, the entry is
        // kept, and a dialog appears for each entry checked.
        boolean matches = false;

        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(s);

            if (context.isTrackSelection()) {
                matches = !matcher.matches();
            } else {
                matches = matcher.matches();
            }
        } catch (PatternSyntaxException ex) {
            JOptionPane.showMessageDialog(null, strings[2],
                    strings[3], JOptionPane.ERROR_MESSAGE);
        }
        return !matches;
    }

    /**
     * Validates all the elements of <code>features</code> array until finds <code>feature</code>.
     * 
     * @param feature The string tested to is an element of <code>features</code> array, or not.
     * @param features The array to be validated.
     * @return <code>true</code>, if the string <code>feature</code> is an element of the
     * <code>features</code> array, otherwise return <code>false</code>.
     */
    private static boolean containsAny(String feature, String[] features) {
        // Comparison uses exact, case-sensitive equals, not substring search; a null array gives
        // false.
        boolean result = false;

        if (features != null) {
            for (int i = 0; i < features.length; i++) {
                String lookFor = features[i];
                if (feature.equals(lookFor)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Splits the string <code>input</code> in trimmed tokens.
     * 
     * @param input The string to be divided.
     * @return An array with the split string, or <code>null</code> if there are no tokens.
     */
    private static String[] splitTokens(String input) {
        String[] result = null;
        // StringTokenizer skips empty fields between commas, so "a, b,,c" gives "a", "b", "c". A
        // whitespace-only token survives as an empty string after trim.
        StringTokenizer tokens = new StringTokenizer(input, ",");

        // Input with no tokens, such as "" or ",,", returns null, which callers treat as no
        // filter.
        if (!tokens.hasMoreElements()) {
            return result;
        }

        // countTokens is read before any token is consumed, so the array size is exact.
        result = new String[tokens.countTokens()];
        int i = 0;
        while (tokens.hasMoreElements()) {
            String word = (String) tokens.nextElement();
            result[i] = word.trim();
            i++;
        }

        return result;
    }

    /**
     * Returns the thread's running state.
     * 
     * @return true if the thread is running.
     */
    public boolean isRunning() {
        return running;
    }

}
