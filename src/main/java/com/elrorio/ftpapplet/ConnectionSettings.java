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

    private boolean flag(String name, boolean defaultValue) {
        String value = text(name);
        return value == null ? defaultValue : Boolean.valueOf(value).booleanValue();
    }

    private int number(String name, int defaultValue) {
        try {
            return Integer.parseInt(text(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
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
        return number("port", 21);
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
        return flag("passive", true);
    }

    public boolean isSecure() {
        return flag("secure", false);
    }

    public String getProxyHost() {
        return text("proxyHost");
    }

    public boolean isProxyEnabled() {
        return flag("proxyEnabled", false);
    }

    public int getProxyPort() {
        return number("proxyPort", 1080);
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
        return flag("binaryMode", false);
    }

    public boolean isKeepAlive() {
        return flag("keepAlive", false);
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
        return flag("enabled", true);
    }

    public boolean isAutoConnect() {
        return flag("autoConnect", false);
    }

    public boolean isAutoReconnect() {
        return flag("autoReconnect", false);
    }

    public boolean isAutoRetry() {
        return flag("autoRetry", false);
    }

    public boolean isSslExplicit() {
        return flag("sslExplicit", false);
    }

    public boolean isEncrypted() {
        return flag("encrypted", false);
    }

    public boolean isCompressed() {
        return flag("compressed", false);
    }

    public boolean isSortable() {
        return flag("sortable", false);
    }

    public boolean isExpanded() {
        return flag("pgpSecretKeyRingEnabled", false);
    }

    public String getComment() {
        return text("pgpSecretKeyRing");
    }

    public String getAlias() {
        return text("pgpPassphrase");
    }

    public boolean isActive() {
        return flag("pgpPublicKeyRingEnabled", false);
    }

    public String getTag() {
        return text("pgpPublicKeyRing");
    }

    public boolean isLocked() {
        return flag("pgpDeleteEncrypted", false);
    }

    public boolean isHidden() {
        return flag("decryptPatternEnabled", false);
    }

    public String getNotes() {
        return text("decryptPattern");
    }

    public boolean isSelected() {
        return flag("selected", false);
    }

    public String getSshKey() {
        return text("sshKey");
    }

    public String getKeyPassword() {
        return text("sshKeyPassword");
    }

    public boolean isValid() {
        return flag("valid", true);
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
