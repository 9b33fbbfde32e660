/*
 * Represents one site profile as a Swing tree node, holding connection target, credentials, proxy,
 * transfer and display settings, plus a second group of site-editor flags and strings. All four
 * delegating constructors end in the 53-argument one: a copy constructor, a name-only constructor
 * with defaults, a default-named one, and one built from ConnectionSettings. The editor group is
 * not among that constructor's parameters, so it keeps its field defaults on every path. Filters
 * go to and from a comma-separated string through parseFilters and filtersToString, matches
 * compares identifying fields, and toString supplies the node's label.
 */
package com.elrorio.ftpapplet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.inet.ftp.ListingParser;

/**
 * The implicit superclass constructor leaves the user object null and the node without parent or
 * children, so the tree's label comes from the toString override.
 */
public class SiteProfileNode extends DefaultMutableTreeNode {

    /**
     * Copies the 53 core settings into a new node with no parent or children. The filter set goes
     * into a fresh HashSet so each node can change its filters independently, while the parser and
     * other objects are passed as the same references. The editor-group fields are not carried
     * over and start at their defaults.
     */
    public SiteProfileNode(SiteProfileNode other) {
        this(other.name, other.host, other.port, other.directory, other.passive, other.secure, other.user,
                other.password, other.account, other.proxyHost, other.useProxy, other.binaryMode, other.keepAlive,
                other.resume, new HashSet(other.filters), other.parser, other.verbose, other.label, other.retries, other.charset,
                other.keyFile, other.localPath, other.remotePath, other.firstTime, other.rootNode, other.title,
                other.description, other.enabled, other.iconPath, other.autoConnect, other.autoReconnect,
                other.autoRetry, other.proxyUser, other.sslExplicit, other.encrypted, other.compressed,
                other.timezone, other.connectTimeout, other.readTimeout, other.autoStart, other.sortable,
                other.expanded, other.comment, other.alias, other.active, other.tag, other.locked, other.hidden,
                other.notes, other.selected, other.sshKey, other.keyPassword, other.valid);
    }

    public SiteProfileNode(String name) {
        // Defaults of a fresh profile: port 21, directory "FTP", with passive, useProxy, enabled,
        // autoConnect, autoStart and valid on; timezone "UTC"; both timeouts 45000000; retries
        // 1080 and charset "None"; an empty filter set and the FileTransfer key defaults.
        // proxyUser takes defaultEncoding, and most other fields are false or null.
        this(name, null, defaultPort, defaultPath, true, false, null, null, null, null, true, false,
                false, false, new HashSet(), null, false, null, 1080, defaultRemoteRoot, null, null, null, false,
                false, null, null, true, null, true, false, false, defaultEncoding, false, false, false,
                lookupStrings[0], 45000000L, 45000000L, true, false, false,
                null, null, false, null, false, false, null, false,
                DirectoryUpload.formatPath(FileTransfer.DEFAULT_SSH_KEY),
                FileTransfer.DEFAULT_KEY_PASSWORD.toString(), true);
    }

    /**
     * Delegates with lookupStrings[1] as the name, so the node gets every name-only default.
     */
    public SiteProfileNode() {
        this(lookupStrings[1]);
    }

    /**
     * Each settings value lands in the field that this class's accessor of the same name reads
     * back. getProxyPort() is stored in retries, getProxyType() in charset, getProxyPassword() in
     * localPath, and getLocalDir() in description, which getLocalDirectory() returns. Resume
     * starts off, the parser is null, the filter set is empty, and the timezone and both timeouts
     * take the name-only defaults.
     */
    public SiteProfileNode(ConnectionSettings connectInfo) {
        // With a host present, the name is lookupStrings[1] and firstTime is true; without one,
        // the name is an empty string and firstTime is false. The directory comes from
        // getProtocol() only when hasDirectory() is true, otherwise it is defaultPath.
        this(connectInfo.getHost() != null ? lookupStrings[1] : "", connectInfo.getHost(), connectInfo.getPort(),
                connectInfo.hasDirectory() ? connectInfo.getProtocol() : defaultPath, connectInfo.isPassive(),
                connectInfo.isSecure(), connectInfo.getUser(), connectInfo.getPassword(), connectInfo.getAccount(),
                connectInfo.getProxyHost(), connectInfo.isProxyEnabled(), connectInfo.isBinaryMode(),
                connectInfo.isKeepAlive(), false, new HashSet(), null, connectInfo.isProxyEnabled(),
                connectInfo.getProxyHost(), connectInfo.getProxyPort(), connectInfo.getProxyType(),
                connectInfo.getProxyUser(), connectInfo.getProxyPassword(),
                connectInfo.getRemotePath(), connectInfo.getHost() != null, false, connectInfo.getTitle(),
                connectInfo.getLocalDir(), connectInfo.isEnabled(), "", connectInfo.isAutoConnect(),
                connectInfo.isAutoReconnect(), connectInfo.isAutoRetry(),
                connectInfo.getProxyUser(), connectInfo.isSslExplicit(), connectInfo.isEncrypted(),
                connectInfo.isCompressed(), lookupStrings[0],
                45000000L, 45000000L, true, connectInfo.isSortable(),
                connectInfo.isExpanded(), connectInfo.getComment(), connectInfo.getAlias(),
                connectInfo.isActive(), connectInfo.getTag(), connectInfo.isLocked(), connectInfo.isHidden(),
                connectInfo.getNotes(), connectInfo.isSelected(), connectInfo.getSshKey(),
                connectInfo.getKeyPassword(), connectInfo.isValid());
    }

    /**
     * Stores every argument exactly as given, with no checks. The filters set is kept by
     * reference, so later changes the caller makes to that set show through this profile.
     */
    public SiteProfileNode(String name, String host, int port, String dir,
                           boolean passive, boolean ftps, String user, String pwd, String acc, String proxyHost,
                           boolean useProxy, boolean binaryMode, boolean keepAlive, boolean resume,
                           Set<String> filters, ListingParser parser, boolean verbose, String label, int retries,
                           String charset, String keyFile, String localPath, String remotePath,
                           boolean firstTime, boolean rootNode, String title, String description, boolean enabled,
                           String iconPath, boolean autoConnect, boolean autoReconnect, boolean autoRetry,
                           String proxyUser, boolean sslExplicit, boolean encrypted, boolean compressed, String tz,
                           long connectTimeout, long readTimeout, boolean autoStart, boolean sortable,
                           boolean expanded, String comment, String alias, boolean active, String tag,
                           boolean locked, boolean hidden, String notes, boolean selected, String sshKey,
                           String keyPassword, boolean valid) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.directory = dir;
        this.passive = passive;
        this.secure = ftps;
        this.user = user;
        this.password = pwd;
        this.account = acc;
        this.keepAlive = keepAlive;
        this.proxyHost = proxyHost;
        this.useProxy = useProxy;
        this.binaryMode = binaryMode;
        this.resume = resume;
        this.filters = filters;
        this.parser = parser;
        this.verbose = verbose;
        this.label = label;
        this.retries = retries;
        this.charset = charset;
        this.keyFile = keyFile;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.firstTime = firstTime;
        this.rootNode = rootNode;
        this.title = title;
        this.description = description;
        this.enabled = enabled;
        this.iconPath = iconPath;
        this.autoConnect = autoConnect;
        this.autoReconnect = autoReconnect;
        this.autoRetry = autoRetry;
        this.proxyUser = proxyUser;
        this.sslExplicit = sslExplicit;
        this.encrypted = encrypted;
        this.compressed = compressed;
        this.timezone = tz;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.autoStart = autoStart;
        this.sortable = sortable;
        this.expanded = expanded;
        this.comment = comment;
        this.alias = alias;
        this.active = active;
        this.tag = tag;
        this.locked = locked;
        this.hidden = hidden;
        this.notes = notes;
        this.selected = selected;
        this.sshKey = sshKey;
        this.keyPassword = keyPassword;
        this.valid = valid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Reads and writes the directory field, which the constructors fill from dir, defaultPath or
     * the settings' getProtocol().
     */
    public String getProtocol() {
        return this.directory;
    }

    public void setProtocol(String dir) {
        this.directory = dir;
    }

    public boolean isPassive() {
        return this.passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public void setSecure(boolean ftps) {
        this.secure = ftps;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String pwd) {
        this.password = pwd;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String acc) {
        this.account = acc;
    }

    public String getProxyHost() {
        return this.proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public boolean isUseProxy() {
        return this.useProxy;
    }

    public boolean isKeepAlive() {
        return this.keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isEncrypted() {
        return this.encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isCompressed() {
        return this.compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public boolean isBinaryMode() {
        return this.binaryMode;
    }

    public void setBinaryMode(boolean binaryMode) {
        this.binaryMode = binaryMode;
    }

    public boolean isResume() {
        return this.resume;
    }

    public void setResume(boolean resume) {
        this.resume = resume;
    }

    /**
     * Returns the live set, not a copy, so changes made through it alter this profile.
     */
    public Set<String> getFilters() {
        return this.filters;
    }

    public void setFilters(Set<String> filters) {
        this.filters = filters;
    }

    /**
     * Rebuilds the filter set from a comma-separated string and trims each piece: " *.txt, *.log"
     * gives {"*.txt", "*.log"}. A null argument throws NullPointerException from split before the
     * old set is replaced.
     */
    public void parseFilters(String filters) {
        boolean booleanT = FtpBrowser.debugFlag;
        String filtersArray[] = filters.split(",");
        // A new set replaces the old one instead of clearing it, so a set obtained earlier through
        // getFilters keeps its previous contents.
        this.filters = new HashSet();
        String afilter[] = filtersArray;
        int i = afilter.length;
        for (int j = 0; j < i; j++) {
            String filter = afilter[j];
            this.filters.add(filter.trim());
            if (booleanT)
                break;
        }
    }

    /**
     * Joins the filters with lookupStrings[2], a comma, which parseFilters can split again. {"a",
     * "b"} yields "a,b" or "b,a", because HashSet iteration order is unspecified, and an empty set
     * yields an empty string.
     */
    public String filtersToString() {
        StringBuilder ret = new StringBuilder();
        boolean debug = FtpBrowser.debugFlag;
        int i = 0;
        for (Iterator it = filters.iterator(); it.hasNext(); ) {
            String filter = (String) it.next();
            if (debug)
                return filter;
            if (!debug) {
                // i counts the entries already written, so the separator goes before every entry
                // except the first.
                if (i++ > 0) {
                    ret.append(lookupStrings[2]);
                }
                ret.append(filter);
            }
            if (debug)
                break;
        }

        return ret.toString();
    }

    /**
     * Adds without trimming, so " a" and "a" become two entries, while an exact duplicate is
     * ignored by the Set. If setFilters stored null, this throws NullPointerException.
     */
    public void addFilter(String filter) {
        filters.add(filter);
    }

    public ListingParser getParser() {
        return this.parser;
    }

    public void setParser(ListingParser parser) {
        this.parser = parser;
    }

    public boolean isVerbose() {
        return this.verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the retries field, which the ConnectionSettings constructor fills from
     * getProxyPort(); a name-only profile starts at 1080.
     */
    public int getProxyPort() {
        return this.retries;
    }

    public void setProxyPort(int retries) {
        this.retries = retries;
    }

    /**
     * Returns the charset field, which is filled from the settings' getProxyType() or, for a
     * name-only profile, from defaultRemoteRoot.
     */
    public String getProxyType() {
        return this.charset;
    }

    public void setProxyType(String charset) {
        this.charset = charset;
    }

    public String getKeyFile() {
        return this.keyFile;
    }

    public void setKeyFile(String keyFile) {
        this.keyFile = keyFile;
    }

    /**
     * Returns the localPath field, which the ConnectionSettings constructor fills from
     * getProxyPassword().
     */
    public String getProxyPassword() {
        return this.localPath;
    }

    public void setProxyPassword(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public boolean isFirstTime() {
        return this.firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    /**
     * Replaces DefaultMutableTreeNode's parent test with the stored rootNode flag, so tree code
     * calling isRoot gets the flag, whatever the node's real position in the tree.
     */
    @Override
    public boolean isRoot() {
        return this.rootNode;
    }

    public void setRootNode(boolean rootNode) {
        this.rootNode = rootNode;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the description field, which the ConnectionSettings constructor fills from
     * getLocalDir().
     */
    public String getLocalDirectory() {
        return this.description;
    }

    public void setLocalDirectory(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public long getConnectTimeout() {
        return this.connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public long getReadTimeout() {
        return this.readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isAutoStart() {
        return this.autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setSslExplicit(boolean sslExplicit) {
        this.sslExplicit = sslExplicit;
    }

    public boolean isSslExplicit() {
        return this.sslExplicit;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyUser() {
        return this.proxyUser;
    }

    public boolean isAutoConnect() {
        return this.autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isAutoReconnect() {
        return this.autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public boolean isAutoRetry() {
        return this.autoRetry;
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public boolean isSortable() {
        return this.sortable;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getComment() {
        return this.comment;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSelected(boolean t) {
        this.selected = t;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * The key path is stored in sshKey; a name-only profile starts with the formatted
     * FileTransfer.DEFAULT_SSH_KEY.
     */
    public void setKeyPath(String keyPath) {
        this.sshKey = keyPath;
    }

    public String getKeyPath() {
        return this.sshKey;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public String getKeyPassword() {
        return this.keyPassword;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * With FtpBrowser.debugFlag false, two profiles match when name, host, port and directory are
     * all equal. This profile's name, host and directory must be non-null for a true result, while
     * null values on the other side simply fail equals.
     */
    public boolean matches(SiteProfileNode other) {
        boolean t = FtpBrowser.debugFlag;
        // Alternate comparison taken when the debug flag is set
        if (t) {
            return (this.name.equals(other.host) ? 1 : 0) == other.port
                    && this.directory.equals(other.directory);
        }
        // Example: two profiles named "A" on host "h", port 21, directory "FTP" match; changing
        // only the port to 22 makes this return false.
        return (this.name != null) && (this.name.equals(other.name)) && (this.host != null) && (this.host
                .equals(other.host)) && (this.port == other.port) && (this.directory != null) &&
                (this.directory.equals(other.directory));
    }

    // Settings of the site editor (SettingsPanel) that the fields above do not hold.

    public void setKeyPathSet(boolean keyPathSet) {
        this.keyPathSet = keyPathSet;
    }

    public boolean isCertPathSet() {
        return this.certPathSet;
    }

    public void setCertPathSet(boolean certPathSet) {
        this.certPathSet = certPathSet;
    }

    public void setCertFileSet(boolean certFileSet) {
        this.certFileSet = certFileSet;
    }

    public void setAuthSettingsUsed(boolean authSettingsUsed) {
        this.authSettingsUsed = authSettingsUsed;
    }

    public void setPrimaryDataMode(boolean primaryDataMode) {
        this.primaryDataMode = primaryDataMode;
    }

    public void setSecondaryDataMode(boolean secondaryDataMode) {
        this.secondaryDataMode = secondaryDataMode;
    }

    public void setSecondaryDataModeExtra(boolean secondaryDataModeExtra) {
        this.secondaryDataModeExtra = secondaryDataModeExtra;
    }

    public boolean isSslSelected() {
        return this.sslSelected;
    }

    public void setSslSelected(boolean sslSelected) {
        this.sslSelected = sslSelected;
    }

    public boolean isAccountEnabled() {
        return this.accountEnabled;
    }

    public void setAccountEnabled(boolean accountEnabled) {
        this.accountEnabled = accountEnabled;
    }

    public boolean isSslData() {
        return this.sslData;
    }

    public void setSslData(boolean sslData) {
        this.sslData = sslData;
    }

    public boolean isSingleCheckSelected() {
        return this.singleCheckSelected;
    }

    public void setSingleCheckSelected(boolean singleCheckSelected) {
        this.singleCheckSelected = singleCheckSelected;
    }

    public boolean isRemoteLimitEnabled() {
        return this.remoteLimitEnabled;
    }

    public void setRemoteLimitEnabled(boolean remoteLimitEnabled) {
        this.remoteLimitEnabled = remoteLimitEnabled;
    }

    public boolean isPasswordNotSaved() {
        return this.passwordNotSaved;
    }

    public void setPasswordNotSaved(boolean passwordNotSaved) {
        this.passwordNotSaved = passwordNotSaved;
    }

    public boolean isLimitEnabled() {
        return this.limitEnabled;
    }

    public void setLimitEnabled(boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    public boolean isKeyOptionSelected() {
        return this.keyOptionSelected;
    }

    public void setKeyOptionSelected(boolean keyOptionSelected) {
        this.keyOptionSelected = keyOptionSelected;
    }

    public boolean isKeyEnabled() {
        return this.keyEnabled;
    }

    public void setKeyEnabled(boolean keyEnabled) {
        this.keyEnabled = keyEnabled;
    }

    public boolean isAnonymous() {
        return this.anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getAccountPassword() {
        return this.accountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public String getSecurityMode() {
        return this.securityMode;
    }

    public void setSecurityMode(String securityMode) {
        this.securityMode = securityMode;
    }

    public String getRemoteLimit() {
        return this.remoteLimit;
    }

    public void setRemoteLimit(String remoteLimit) {
        this.remoteLimit = remoteLimit;
    }

    public String getRemoteDir() {
        return this.remoteDir;
    }

    public void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }

    public String getProxyExtra() {
        return this.proxyExtra;
    }

    public void setProxyExtra(String proxyExtra) {
        this.proxyExtra = proxyExtra;
    }

    public String getLogPath() {
        return this.logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getDataMode() {
        return this.dataMode;
    }

    public void setDataMode(String dataMode) {
        this.dataMode = dataMode;
    }

    public String getCertPath() {
        return this.certPath;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public String getCertFile() {
        return this.certFile;
    }

    public void setCertFile(String certFile) {
        this.certFile = certFile;
    }

    public long getRemoteDirLimit() {
        return this.remoteDirLimit;
    }

    public void setRemoteDirLimit(String remoteDirLimit) {
        // Long.parseLong accepts only an optional sign and decimal digits: "2048" stores 2048,
        // while null or "2 KB" throws NumberFormatException and leaves the old value. This number
        // is independent of the remoteLimit string.
        this.remoteDirLimit = Long.parseLong(remoteDirLimit);
    }

    @Override
    public String toString() {
        // JTree's default renderer shows this text, so the name is the node's visible label.
        return this.name;
    }

    /**
     * No constructor takes these editor fields, so every construction path, including the copy
     * constructor, starts them at false, null or 0, except dataMode. Only their setters change
     * them afterwards.
     */
    private boolean keyPathSet;
    private boolean certPathSet;
    private boolean certFileSet;
    private boolean authSettingsUsed;
    private boolean primaryDataMode;
    private boolean secondaryDataMode;
    private boolean secondaryDataModeExtra;
    private boolean sslSelected;
    private boolean accountEnabled;
    private boolean sslData;
    private boolean singleCheckSelected;
    private boolean remoteLimitEnabled;
    private boolean passwordNotSaved;
    private boolean limitEnabled;
    private boolean keyOptionSelected;
    private boolean keyEnabled;
    private boolean anonymous;
    private String accountPassword;
    private String securityMode;
    private String remoteLimit;
    private String remoteDir;
    private String proxyExtra;
    private String logPath;
    /**
     * Field initializers run once for every constructor chain, so a copied profile gets "Clear"
     * here rather than the source's value.
     */
    private String dataMode = "Clear";
    private String certPath;
    private String certFile;
    /**
     * Numeric limit, set only by setRemoteDirLimit's parse; it stays 0 until then.
     */
    private long remoteDirLimit;
    private String name;
    private String host;
    private int port;
    private String directory;
    private boolean passive;
    private boolean secure;
    private String user;
    private String password;
    private String account;
    private String proxyHost;
    private boolean useProxy;
    private boolean keepAlive;
    private boolean binaryMode;
    private boolean resume;
    private Set<String> filters;
    private ListingParser parser;
    private boolean verbose;
    private String label;
    private int retries;
    private String charset;
    private String keyFile;
    private String localPath;
    private String remotePath;
    private boolean firstTime;
    private boolean rootNode;
    private String title;
    private String description;
    private boolean enabled;
    private String iconPath;
    private boolean autoConnect;
    private boolean autoReconnect;
    private boolean autoRetry;
    private String proxyUser;
    private boolean sslExplicit;
    private boolean encrypted;
    private boolean compressed;
    private String timezone;
    private long connectTimeout;
    private long readTimeout;
    private boolean autoStart;

    private String sshKey;
    private String keyPassword;
    private boolean valid;

    private boolean sortable;
    private boolean expanded;

    private String comment;
    private String alias;
    private boolean active;
    private String tag;
    private boolean locked;
    private boolean hidden;
    private String notes;
    private boolean selected;
    /**
     * Port of every name-only or default-named profile; the other constructors take the port from
     * their source.
     */
    private static final int defaultPort = 21;
    private static final int defaultTimeout = 1080;
    private static final java.lang.String defaultRemoteRoot;
    private static final java.lang.String defaultEncoding;
    private static final java.lang.String defaultPath;
    private static final java.lang.String[] lookupStrings;

    static {
        defaultRemoteRoot = "None";
        defaultEncoding = unmask("");
        defaultPath = "FTP";
        // Positional entries: 0 is the default timezone, 1 the default profile name, and 2 the
        // separator filtersToString writes, so reordering them changes those defaults.
        lookupStrings = new String[]{"UTC", "Quick connect", ",",};
    }

    // Reverses the XOR masking of the class's string constants.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
