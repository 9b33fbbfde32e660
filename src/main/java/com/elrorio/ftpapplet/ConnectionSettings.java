package com.elrorio.ftpapplet;

/** The connection defaults a new site starts from; the start path is cleared after the first login. */
public class ConnectionSettings {
    private final FtpBrowser browser;
    private String startPath;
    private String filterRegex;

    public ConnectionSettings(FtpBrowser browser) {
        this.browser = browser;
        startPath = browser.getParameterOrProperty("startPath");
        filterRegex = browser.getParameterOrProperty("filterRegex");
    }

    private String text(String name) {
        return browser.getParameterOrProperty(name);
    }

    public String getStartPath() {
        return startPath;
    }

    public void setStartPath(String startPath) {
        this.startPath = startPath;
    }

    public String getHost() {
        return text("host");
    }

    public int getPort() {
        return (int) browser.getNumber("port", 21);
    }

    public String getUser() {
        return text("user") != null ? text("user") : "";
    }

    public String getPassword() {
        return text("password");
    }

    public String getAccount() {
        return text("account");
    }

    public String getAccountPassword() {
        return text("accountPassword");
    }

    public String getProtocol() {
        return text("protocol");
    }

    public boolean hasDirectory() {
        return text("protocol") != null;
    }

    public boolean isPassive() {
        return browser.getFlag("passive", true);
    }

    public boolean isSecure() {
        return browser.getFlag("secure", false);
    }

    public String getProxyHost() {
        return text("proxyHost");
    }

    public boolean isProxyEnabled() {
        return browser.getFlag("proxyEnabled", false);
    }

    public int getProxyPort() {
        return (int) browser.getNumber("proxyPort", 1080);
    }

    public String getProxyType() {
        return text("proxyType");
    }

    public String getProxyUser() {
        return text("proxyUser");
    }

    public String getProxyPassword() {
        return text("proxyPassword");
    }

    public String getProxyExtra() {
        return text("proxyExtra");
    }

    public boolean isBinaryMode() {
        return browser.getFlag("binaryMode", false);
    }

    public boolean isKeepAlive() {
        return browser.getFlag("keepAlive", false);
    }

    public String getRemotePath() {
        return text("remoteDirectory");
    }

    public String getTitle() {
        return text("title");
    }

    public String getLocalDir() {
        return text("localDirectory");
    }

    public String getLogPath() {
        return text("logFile");
    }

    public boolean isEnabled() {
        return browser.getFlag("enabled", true);
    }

    public boolean isAutoConnect() {
        return browser.getFlag("autoConnect", false);
    }

    public boolean isAutoReconnect() {
        return browser.getFlag("autoReconnect", false);
    }

    public boolean isAutoRetry() {
        return browser.getFlag("autoRetry", false);
    }

    public boolean isSslExplicit() {
        return browser.getFlag("sslExplicit", false);
    }

    public boolean isEncrypted() {
        return browser.getFlag("encrypted", false);
    }

    public boolean isCompressed() {
        return browser.getFlag("compressed", false);
    }

    public boolean isSortable() {
        return browser.getFlag("sortable", false);
    }

    public boolean isExpanded() {
        return browser.getFlag("pgpSecretKeyRingEnabled", false);
    }

    public String getComment() {
        return text("pgpSecretKeyRing");
    }

    public String getAlias() {
        return text("pgpPassphrase");
    }

    public boolean isActive() {
        return browser.getFlag("pgpPublicKeyRingEnabled", false);
    }

    public String getTag() {
        return text("pgpPublicKeyRing");
    }

    public boolean isLocked() {
        return browser.getFlag("pgpDeleteEncrypted", false);
    }

    public boolean isHidden() {
        return browser.getFlag("decryptPatternEnabled", false);
    }

    public String getNotes() {
        return text("decryptPattern");
    }

    public boolean isSelected() {
        return browser.getFlag("selected", false);
    }

    public String getSshKey() {
        return text("sshKey");
    }

    public String getKeyPassword() {
        return text("sshKeyPassword");
    }

    public boolean isValid() {
        return browser.getFlag("valid", true);
    }

    /** FTPS: a command sent after login (parameter <code>loginCommand</code>). */
    public boolean isListingEnabled() {
        return getListingOption() != null;
    }

    public String getListingOption() {
        return text("loginCommand");
    }

    /** The pattern of the remote names the listing hides. */
    public String getFilterRegex() {
        return filterRegex;
    }

    public void setFilterRegex(String regex) {
        filterRegex = regex;
    }

    public String getUserSuffix() {
        return text("userSuffix") != null ? text("userSuffix") : "";
    }

}
