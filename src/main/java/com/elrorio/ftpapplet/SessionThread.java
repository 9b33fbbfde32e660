/*
 * Runs the login sequence for an FtpBrowser on its own thread: it checks the site profile, prompts
 * for a password, records the user kind and directory mode, applies a one-time start path and then
 * loads listings. Any exception is printed and ends the run.
 */
package com.elrorio.ftpapplet;

/**
 * Handles the log in process for the FtpBrowser applet.
 */
public class SessionThread extends Thread {
    /**
     * Values are read once here, so run uses the user, local directory and start path that were
     * present when the thread object was built.
     */
    public SessionThread(FtpBrowser client) {
        this.client = client;
        status = this.client.getSiteSettings();
        connection = this.client.getConnectionSettings();
        username = connection.getUser();
        homeDirectory = status.getLocalDirectory();
        startPath = connection.getStartPath();
    }

    @Override
    public void run() {
        try {
            // A site profile missing host, user or password gets the retry dialog instead of a
            // prompt.
            if (FtpBrowser.debugFlag || status.getHost() == null || status.getUser() == null
                    || status.getPassword() == null) {
                client.showRetryDialog();
                return;
            }
            FlaggedValue results = client.promptPassword(client.getLoginMessage());
            // A false flag ends the thread before anything is stored.
            if (!results.getFlag())
                return;
            SessionToken.setToken(results.getValue());
            // This user comes from the connection settings and is compared ignoring case; a null
            // user takes the regular path.
            if (username != null && username.equalsIgnoreCase(strings[1])) {
                client.disconnectQuietly();
                client.setSpecialUser(true);
            } else {
                client.shutdownTransfer();
                client.setRegularUser(true);
            }

            String directory = status.getProtocol();
            // Only exact, case-sensitive matches on these four names turn the non-standard mode
            // off, so "webdav" sets it; a null protocol throws and is caught below.
            if (directory.equals(strings[0]) || directory.equals(strings[4]) || directory.equals(strings[3]) || directory.equals(strings[2])) {
                client.setNonStandardDirectory(false);
            } else {
                client.setNonStandardDirectory(true);
            }

            client.updateState();
            if (startPath != null && startPath.length() > 0) {
                try {
                    client.getTransfer().changeWorkingDirectory(startPath);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Clears the start path and hands the settings back even when the directory
                    // change failed.
                    connection.setStartPath(null);
                    client.applyConnectionSettings(connection);
                }
            }

            // A configured local directory skips the remote listing entirely.
            if (homeDirectory != null && homeDirectory.length() > 0) {
                client.setLocalDirectory(homeDirectory);
                client.refreshLocalListing();
                return;
            }

            FileListLoader loader = client.refreshRemoteListing();
            // Polls every 100 ms so that the local listing refreshes only after the remote loader
            // stops.
            while (loader.isRunning()) {
                sleep(100L);
            }
            client.refreshLocalListing();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strings are stored XOR-masked with a repeating five-value key.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private FtpBrowser client;
    private String username;
    private String homeDirectory;
    private String startPath;
    private ConnectionSettings connection;
    private SiteProfileNode status;
    private boolean stopped = false;
    private static final String strings[] = {"S3", "anonymous", "S3S", "WEBDAV", "WEBDAVS"};

}
