package com.elrorio.ftpapplet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.amazonaws.services.s3.model.Region;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.NameComparator;
import com.elrorio.filetransfer.S3Transfer;

/** The main panel and controller: every command widget sends its action here, run through Exitable.exit(). */
public class FtpBrowser extends JPanel implements ActionListener {
    public static boolean debugFlag = false;

    private final Container root;
    private final PropertyLoader messages;
    private FileTablePanel localPanel;
    private FileTablePanel2 remotePanel;
    private JMenuBar menuBar;
    private InputDialog2 renameDialog;
    private String currentPath;
    private String localFilter;
    private boolean rootListing;
    private boolean anonymousLogin;
    private boolean fileSystemFolders;
    private InputTextField localPathField;
    private InputTextField remotePathField;
    private Toolbar localToolbar;
    private Toolbar remoteToolbar;
    private final JLabel statusLine = new JLabel(" ");
    private final JTextArea logArea = new JTextArea(5, 60);
    private JSplitPane mainSplit;
    private final Vector<Component> openControls = new Vector<Component>();
    private final Vector<Component> deleteControls = new Vector<Component>();
    private final Vector<Component> renameControls = new Vector<Component>();
    private final Vector<Component> transferControls = new Vector<Component>();
    private FileTransferSession transfer;
    private ConnectionSettings connectionSettings;
    private SiteProfileNode siteSettings;
    private final JFileChooser fileChooser = new JFileChooser();
    private final Hashtable<String, Vector> fileCache = new Hashtable<String, Vector>();
    private int retryCount;
    private FtpSession queue;
    private javax.swing.AbstractButton lastCommand;
    private Hashtable fileSystemRoots = new Hashtable();

    public FtpBrowser(Container root) {
        this.root = root;
        TransferFactory.browser = this;
        messages = new PropertyLoader(FtpBrowser.class.getResource("messages.properties"), this, false);
        try {
            messages.loadLocalized();
        } catch (Exception e) {
            e.printStackTrace();
        }
        connectionSettings = new ConnectionSettings(this);
        siteSettings = new SiteProfileNode(connectionSettings);
        setLayout(new BorderLayout());
        setBackground(getBackgroundColor());
        add(createMenuBar(), BorderLayout.NORTH);
        JSplitPane panes = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createLocalPane(), createRemotePane());
        panes.setResizeWeight(0.5);
        panes.setContinuousLayout(true);
        logArea.setEditable(false);
        mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panes, new JScrollPane(logArea));
        mainSplit.setResizeWeight(1.0);
        add(mainSplit, BorderLayout.CENTER);
        add(statusLine, BorderLayout.SOUTH);
        setOpenEnabled(false);
        setDeleteEnabled(false);
        setRenameEnabled(false);
        setTransferEnabled(false);
        String home = getParameterOrProperty("localDirectory");
        changeLocalDir(new File(home != null ? home : System.getProperty("user.home")));
        if (connectionSettings.getHost() != null) {
            // a site given by the parameters: ask whether to log in to it
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    PromptDialog prompt = new PromptDialog(FtpBrowser.this, getRootFrame(),
                            translateMessage("login.title"));
                    prompt.setLocationRelativeTo(FtpBrowser.this);
                    prompt.setVisible(true);
                }
            });
        }
    }

    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        menuBar = bar;
        JMenu file = new JMenu(translateMessage("menu.file"));
        file.add(new ButtonAction(this, this, "menu.sites", false));
        file.add(new ButtonAction(this, this, "menu.disconnect", true));
        file.add(new MainWindowHolder(this, this, "menu.certificate"));
        if (root instanceof JFrame) {
            file.add(new ExitAction(this, this, "menu.exit"));
        } else {
            file.add(new ActionPanel(this, this, "menu.exit"));
        }
        bar.add(file);
        JMenu transfers = new JMenu(translateMessage("menu.transfer"));
        transfers.add(new ActionButton2(this, this, "menu.download"));
        transfers.add(new TaskAction(this, this, "menu.closeQueue", false));
        transfers.add(new TaskAction(this, this, "menu.closeProgress", true));
        bar.add(transfers);
        JMenu help = new JMenu(translateMessage("menu.help"));
        help.add(new ActionButton(this, this, "menu.about"));
        bar.add(help);
        return bar;
    }

    private JPanel createLocalPane() {
        localToolbar = new Toolbar(this, true);
        localPathField = new InputTextField(this, this, false);
        localPanel = new FileTablePanel(this, messages);
        return createPane("pane.local", localToolbar, localPathField, localPanel);
    }

    private JPanel createRemotePane() {
        remoteToolbar = new Toolbar(this, false);
        remotePathField = new InputTextField(this, this, true);
        remotePanel = new FileTablePanel2(this);
        return createPane("pane.remote", remoteToolbar, remotePathField, remotePanel);
    }

    private JPanel createPane(String titleKey, Toolbar toolbar, InputTextField pathField, Component table) {
        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        JLabel title = new JLabel(translateMessage(titleKey));
        title.setForeground(getForegroundColor());
        top.add(title, BorderLayout.NORTH);
        top.add(toolbar, BorderLayout.CENTER);
        JPanel path = new JPanel(new BorderLayout());
        path.setOpaque(false);
        path.add(pathField, BorderLayout.CENTER);
        path.add(new ShowDialogButton(pathField, Toolbar.glyph("+"), null), BorderLayout.EAST);
        top.add(path, BorderLayout.SOUTH);
        JPanel pane = new JPanel(new BorderLayout());
        pane.setOpaque(false);
        pane.add(top, BorderLayout.NORTH);
        pane.add(table, BorderLayout.CENTER);
        if (Toolbar.hasOwner(toolbar)) {
            // the local pane's selection turns these on; the remote commands check their selection themselves
            deleteControls.add(toolbar.getButton(2));
            renameControls.add(toolbar.getButton(0));
        }
        return pane;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof Exitable) {
            ((Exitable) e.getSource()).exit();
        }
    }

    public static void centerWindow(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        window.setLocation((screen.width - window.getWidth()) / 2, (screen.height - window.getHeight()) / 2);
    }

    public Container getRootContainer() {
        return root;
    }

    public JFrame getRootFrame() {
        if (root instanceof JFrame) {
            return (JFrame) root;
        }
        Window window = SwingUtilities.getWindowAncestor(this);
        return window instanceof JFrame ? (JFrame) window : null;
    }

    public String getParameterOrProperty(String name) {
        String value = null;
        if (root instanceof Applet) {
            value = ((Applet) root).getParameter(name);
        }
        return value != null ? value : System.getProperty(name);
    }

    public String translateMessage(String key) {
        return messages.getPropertyOrDefault(key, key);
    }

    private Color getColor(String name) {
        String value = getParameterOrProperty(name);
        return value == null ? null : ColorParser.parseColor(value);
    }

    boolean getFlag(String name, boolean defaultValue) {
        String value = getParameterOrProperty(name);
        return value == null ? defaultValue : Boolean.valueOf(value).booleanValue();
    }

    public Color getBackgroundColor() {
        return getColor("backgroundColor");
    }

    public Color getForegroundColor() {
        return getColor("foregroundColor");
    }

    public Color getFieldBackground() {
        Color color = getColor("fieldBackground");
        return color != null ? color : Color.WHITE;
    }

    public Color getFieldForeground() {
        Color color = getColor("fieldForeground");
        return color != null ? color : Color.BLACK;
    }

    public Color getPanelColor() {
        Color color = getColor("panelColor");
        return color != null ? color : new Color(0xDDE3EA);
    }

    public Color getTableBackground() {
        return getColor("tableBackground");
    }

    public Color getTableForeground() {
        return getColor("tableForeground");
    }

    public Color getTableGridColor() {
        return getColor("tableGridColor");
    }

    public Color getSelectionBackground() {
        return getColor("selectionBackground");
    }

    public Color getSelectionForeground() {
        return getColor("selectionForeground");
    }

    public Color getAltSelectionBackground() {
        return getColor("altSelectionBackground");
    }

    public int getViewportHeight() {
        return 300;
    }

    /** Horizontal alignment of the date column. */
    public int getTransferModeCode() {
        return JLabel.LEFT;
    }

    /** Date pattern of the date column; <code>null</code> for the default one. */
    public String getStatusText() {
        return getParameterOrProperty("dateFormat");
    }

    public boolean isShowHidden() {
        return getFlag("showHidden", false);
    }

    public boolean isPopupEnabled() {
        return getFlag("popupMenu", true);
    }

    public boolean isAllowRename() {
        return getFlag("allowDelete", true);
    }

    public boolean isLocalTransferEnabled() {
        return getFlag("allowUpload", true);
    }

    public boolean isRemoteTransferEnabled() {
        return getFlag("allowDownload", true);
    }


    public boolean isAllowBrowse() {
        return getFlag("allowBrowse", true);
    }

    public boolean isAllowConnect() {
        return getFlag("allowConnect", true);
    }

    public boolean isAllowSecure() {
        return getFlag("allowSecure", true);
    }

    public boolean isAllowDisconnect() {
        return getFlag("allowProtocolChange", true);
    }

    public boolean isAllowLogin() {
        return getFlag("allowLogin", true);
    }

    public boolean isProxyEnabled() {
        return getFlag("proxySettings", true);
    }

    public boolean isKeyAuthEnabled() {
        return getFlag("keyAuthentication", true);
    }

    public boolean isKeyEnabled() {
        return getFlag("useKey", false);
    }

    public boolean isKeyTabEnabled() {
        return getFlag("keyTab", true);
    }

    public boolean isFileTabEnabled() {
        return getFlag("logTab", true);
    }

    public boolean isLocalDirRowEnabled() {
        return getFlag("localDirectoryRow", true);
    }

    public boolean isLogRowEnabled() {
        return getFlag("logFileRow", true);
    }

    public boolean isRemoteLimitRowEnabled() {
        return getFlag("remoteLimitRow", true);
    }

    public boolean isLimitSelected() {
        return getFlag("remoteLimit", false);
    }

    public boolean isPasswordToggleVisible() {
        return getFlag("passwordSaveOption", true);
    }

    public boolean isPasswordToggled() {
        return getFlag("passwordSave", false);
    }

    public boolean isRefreshingRemote() {
        return getFlag("keyOption", false);
    }

    public boolean isWideLayout() {
        return getFlag("wideLayout", false);
    }

    public boolean isTreeEnabled() {
        return getFlag("siteTree", true);
    }

    public boolean isHostVisible() {
        return getFlag("hostVisible", true);
    }

    public boolean isHostEditable() {
        return getFlag("hostEditable", true);
    }

    public boolean isPortVisible() {
        return getFlag("portVisible", true);
    }

    public boolean isUserVisible() {
        return getFlag("userVisible", true);
    }

    public boolean isPasswordVisible() {
        return getFlag("passwordVisible", true);
    }

    public boolean isAnonymousVisible() {
        return getFlag("anonymousVisible", true);
    }

    public boolean isPassiveVisible() {
        return getFlag("passiveVisible", true);
    }

    public boolean isPassiveEnabled() {
        return getFlag("passiveEnabled", true);
    }

    public boolean isProtocolVisible() {
        return getFlag("protocolVisible", true);
    }

    public boolean isTimeoutVisible() {
        return getFlag("securityModeVisible", true);
    }

    public boolean isTransferTypeEnabled() {
        return getFlag("securityModeEnabled", true);
    }

    public boolean isKeepAliveSelected() {
        return getFlag("keepAlive", false);
    }

    public boolean isFontEnabled() {
        return getFlag("titleFont", false);
    }

    private String getText(String name, String defaultValue) {
        String value = getParameterOrProperty(name);
        return value != null ? value : defaultValue;
    }

    long getNumber(String name, long defaultValue) {
        try {
            return Long.parseLong(getParameterOrProperty(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getKeyPath() {
        return getParameterOrProperty("sshKey");
    }

    public String getKeyPassword() {
        return getParameterOrProperty("sshKeyPassword");
    }

    public String getCertPath() {
        return getParameterOrProperty("certificate");
    }

    public String getCertFilePath() {
        return getParameterOrProperty("certificateFile");
    }

    public int getPanelWidth() {
        return (int) getNumber("panelWidth", FtpApplet.panelWidth);
    }

    public String getProtocolEntries() {
        return getText("protocols", "FTP,FTPS,SFTP,WEBDAV,WEBDAVS,S3,S3S");
    }

    public String getSecurityModeName() {
        return getText("securityMode", "None");
    }

    public long getTimeoutMillis() {
        return getNumber("timeout", 30) * 1000L;
    }

    public long getRetryDelayMillis() {
        return getNumber("retryDelay", 5) * 1000L;
    }

    public Long getRemoteDirLimit() {
        return Long.valueOf(getNumber("remoteDirectoryLimit", FileTransfer.DEFAULT_REMOTE_LIMIT.longValue()));
    }

    public String getMessageLines() {
        return getText("remoteDirectory", FileTransfer.DEFAULT_REMOTE_DIR);
    }

    public Font getTitleFont() {
        return new Font(Font.DIALOG, Font.BOLD, (int) getNumber("titleFontSize", 12));
    }

    public void styleComponent(JComponent component) {
        if (getForegroundColor() != null) {
            component.setForeground(getForegroundColor());
        }
    }

    public JFileChooser getFileChooser() {
        return fileChooser;
    }

    public ConnectionSettings getConnectionSettings() {
        return connectionSettings;
    }

    public void applyConnectionSettings(ConnectionSettings settings) {
        connectionSettings = settings;
    }

    public SiteProfileNode getSiteSettings() {
        return siteSettings;
    }

    public void setLastSite(SiteProfileNode site) {
        siteSettings = site;
    }

    /** The site manager's sites: the site logged in to becomes the one it shows first. */
    public void setSessionManager(SessionManager manager) {
        if (siteSettings != null) {
            manager.setDefaultName(siteSettings.getName());
        }
    }

    public void handleAction() {
        new SiteManagerDialog(this, getRootFrame(), translateMessage("sites.title"), true, 420).display();
    }

    public void handleConfirmedAction() {
        closeSession();
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    public void clearFileCache() {
        fileCache.clear();
    }

    public void showError(String title, String message) {
        Runnable show = new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(FtpBrowser.this, message, title, JOptionPane.ERROR_MESSAGE);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    // ---- session settings (the site's own settings are used in a frame, these in an applet)

    public String getTransferMode() {
        return getParameterOrProperty("transferMode");
    }

    /** The rate limit of transfers, in bytes per second (0: none). */
    public int getSelectedCount() {
        return (int) getNumber("rateLimit", 0);
    }

    /** The proxy the FTPS session goes through. */
    public String getDownloadFolder() {
        return getParameterOrProperty("proxy");
    }

    public boolean isShowSidebar() {
        return getFlag("debugLog", false);
    }

    public boolean isShowToolbar() {
        return getFlag("preserveTimes", false);
    }

    public boolean isEncryptionEnabled() {
        return getFlag("passive", true);
    }

    public boolean isDebug() {
        return getFlag("debug", false);
    }

    public int getSocketSendBufferSizeHint() {
        return (int) getNumber("s3SendBuffer", 0);
    }

    public int getSocketReceiveBufferSizeHint() {
        return (int) getNumber("s3ReceiveBuffer", 0);
    }

    /** The largest number of connections of an S3 session. */
    public int getPortNumber() {
        return (int) getNumber("s3Connections", 50);
    }

    /** How often an S3 session retries a failed request. */
    public int getLastError() {
        return (int) getNumber("s3Retries", 3);
    }

    public void registerDialog(JDialog dialog) {
        if (getBackgroundColor() != null) {
            dialog.getContentPane().setBackground(getBackgroundColor());
        }
    }

    private ListItem selectedItem(JTable table) {
        int row = table.getSelectedRow();
        ListItem item = row < 0 ? null : (ListItem) table.getValueAt(row, 1);
        return item == null || item.getLevel() == 0 ? null : item;
    }

    /** Rename of the selected local file: OK runs {@link #applyInput}. */
    public void showPasswordDialog() {
        showRename(selectedItem(localPanel.getTable()), false);
    }

    /** Rename of the selected remote file: OK runs {@link #confirmAndApplyInput}. */
    public void showOverwriteDialog() {
        if (transfer != null) {
            showRename(selectedItem(FileTablePanel2.getTable(remotePanel)), true);
        }
    }

    private void showRename(ListItem item, boolean remote) {
        if (item != null) {
            renameDialog = new InputDialog2(this, item, item.getName(), remote, getRootFrame(),
                    translateMessage("rename.title"));
            renameDialog.setLocationRelativeTo(this);
            renameDialog.setVisible(true);
        }
    }

    public void applyInput(String oldName, String newName, ListItem entry) {
        closeRenameDialog();
        File dir = localPanel.getCurrentDir();
        if (!newName.equals(oldName) && !new File(dir, oldName).renameTo(new File(dir, newName))) {
            showError(translateMessage("rename.title"), translateMessage("rename.failed") + " " + oldName);
        }
        refreshLocalListing();
    }

    public void confirmAndApplyInput(String oldName, String newName, ListItem entry) {
        closeRenameDialog();
        try {
            if (!newName.equals(oldName)) {
                transfer.renameFile3(oldName, newName);
            }
            refreshRemoteListing();
        } catch (Exception e) {
            showError(translateMessage("rename.title"), e.getMessage());
        }
    }

    public void closeRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dispose();
            renameDialog = null;
        }
    }

    /** New local folder: OK runs {@link #acceptInput}. */
    public void showRenameDialog() {
        new InputDialog(this, false, getRootFrame(), translateMessage("folder.title")).setVisible(true);
    }

    /** New remote folder (a bucket at the top of an S3 account): OK runs {@link #submitInput}. */
    public void showNewFolderDialog() {
        if (transfer != null) {
            new InputDialog(this, true, getRootFrame(), translateMessage("folder.title")).setVisible(true);
        }
    }

    public boolean isAmazonS3Enabled() {
        return isS3Transfer();
    }

    /** A new bucket asks for its region. */
    public boolean isRegionSelectionEnabled() {
        return rootListing;
    }

    public void acceptInput(String name) {
        if (!new File(localPanel.getCurrentDir(), name).mkdir()) {
            showError(translateMessage("folder.title"), translateMessage("folder.failed") + " " + name);
        }
        refreshLocalListing();
    }

    public void submitInput(String name) {
        try {
            transfer.makeRemoteDirectory(name);
            refreshRemoteListing();
        } catch (Exception e) {
            showError(translateMessage("folder.title"), e.getMessage());
        }
    }

    public void submitInputWithRegion(String name, Region region) {
        transfer.setLocale(region.getFirstRegionId());
        submitInput(name);
    }

    /** Asks whether to delete the selected remote files; OK runs {@link #startRemoteListing()}. */
    public void showProxyDialog() {
        if (transfer != null && FileTablePanel2.getTable(remotePanel).getSelectedRowCount() > 0) {
            new PromptDialog2(this, true, getRootFrame(), translateMessage("delete.title")).setVisible(true);
        }
    }

    /** Deletes the selected remote files and folders (with their content) in its own thread. */
    public void startRemoteListing() {
        JTable table = FileTablePanel2.getTable(remotePanel);
        new TransferQueueThread(this, FileTablePanel2.getModel(remotePanel), table.getSelectedRows()).start();
    }

    // ---- remote deletion (TransferQueueThread)

    public void disableAllControls() {
        setEnabledState(false);
    }

    public void setEnabledState(boolean status) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setToolbarEnabled(status);
                setMenuEnabled(status);
                setButtonsEnabled(status);
                setPopupEnabled(status);
                setInputEnabled(status);
            }
        });
    }

    public boolean isRemoteMode() {
        return isS3Transfer();
    }

    public void reportError(String message) {
        log(message);
    }

    public long getRetryDelay() {
        return getRetryDelayMillis();
    }

    public void showMessage(String title, String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(getRootContainer(), message, title, JOptionPane.WARNING_MESSAGE);
            }
        });
    }

    public void registerPanel(FileTablePanel panel, PopupMenu popup) {
        openControls.add(popup);
    }

    public void setLocalPathField(InputTextField field) {
        localPathField = field;
    }

    public void setRemotePathField(InputTextField field) {
        remotePathField = field;
    }

    private static void setEnabled(Vector<Component> controls, boolean status) {
        for (Component control : controls) {
            control.setEnabled(status);
        }
    }

    public void setOpenEnabled(boolean status) {
        setEnabled(openControls, status);
    }

    public void setDeleteEnabled(boolean status) {
        setEnabled(deleteControls, status);
    }

    public void setRenameEnabled(boolean status) {
        setEnabled(renameControls, status);
    }

    public void setTransferEnabled(boolean status) {
        setEnabled(transferControls, status);
    }

    public JSplitPane getMainSplit() {
        return mainSplit;
    }

    public void log(String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusLine.setText(message);
                logArea.append(message + "\n");
            }
        });
    }

    public void changeLocalDir(File dir) {
        if (!dir.isDirectory()) {
            dir = dir.getAbsoluteFile().getParentFile();
            if (dir == null || !dir.isDirectory()) {
                localPathField.setText(localPanel.getCurrentDir().getPath());
                return;
            }
        }
        dir = dir.getAbsoluteFile();
        localPanel.setCurrentDir(dir);
        localPathField.setText(dir.getPath());
        localPanel.refresh();
    }

    public void refreshLocalListing() {
        localPanel.refresh();
    }

    public void previousLocal() {
        File parent = localPanel.getCurrentDir().getParentFile();
        if (parent != null) {
            changeLocalDir(parent);
        }
    }

    /** Asks whether to delete the selected local files; OK runs {@link #deleteSelectedFiles()}. */
    public void showLoginDialog() {
        if (localPanel.getTable().getSelectedRowCount() > 0) {
            new PromptDialog2(this, false, getRootFrame(), translateMessage("delete.title")).setVisible(true);
        }
    }

    public void deleteSelectedFiles() {
        JTable table = localPanel.getTable();
        for (int row : table.getSelectedRows()) {
            ListItem item = (ListItem) table.getValueAt(row, 1);
            if (item.getLevel() != 0) {
                File file = new File(localPanel.getCurrentDir(), item.getName());
                if (!delete(file)) {
                    log(translateMessage("delete.failed") + " " + file.getPath());
                }
            }
        }
        refreshLocalListing();
    }

    private static boolean delete(File file) {
        File[] children = file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath())
                ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** A name pattern from the user: "" for none, null when cancelled or not a valid expression. */
    private String askFilter(String current) {
        String regex = (String) JOptionPane.showInputDialog(this, translateMessage("filter.prompt"),
                translateMessage("filter.title"), JOptionPane.QUESTION_MESSAGE, null, null, current);
        try {
            return regex == null ? null : java.util.regex.Pattern.compile(regex).pattern();
        } catch (java.util.regex.PatternSyntaxException e) {
            showError(translateMessage("filter.title"), e.getDescription());
            return null;
        }
    }

    public void filterLocal() {
        String regex = askFilter(localFilter);
        if (regex != null) {
            localFilter = regex.length() == 0 ? null : regex;
            refreshLocalListing();
        }
    }

    public void filterRemote() {
        String regex = askFilter(connectionSettings.getFilterRegex());
        if (regex != null) {
            connectionSettings.setFilterRegex(regex.length() == 0 ? null : regex);
            refreshRemoteListing();
        }
    }

    public String getLocalFilter() {
        return localFilter;
    }

    public void startDownloadSelected() {
        JTable table = FileTablePanel2.getTable(remotePanel);
        if (transfer == null || table.getSelectedRowCount() == 0) {
            return;
        }
        getConnectionManager();
        Vector<TransferSettings> files = new Vector<TransferSettings>();
        for (int row : table.getSelectedRows()) {
            ListItem item = (ListItem) table.getValueAt(row, 1);
            if (item.getLevel() != 0) {
                TransferSettings file = new TransferSettings(item.getName(),
                        new File(localPanel.getCurrentDir(), item.getName()).getPath(), item.getType() == 1,
                        item.getType() == 2);
                file.setSize(item.getSize() == null ? 0L : item.getSize().longValue());
                files.add(file);
            }
        }
        if (files.isEmpty()) {
            return;
        }
        String[] local = localPanel.getCurrentDir().list();
        new TransferController(this).start(files,
                new Vector<String>(java.util.Arrays.asList(local == null ? new String[0] : local)));
    }

    public void stopTransfer() {
        getConnectionManager().refresh();
    }

    /** Edit a web file, second step: posts the edited file back to the address it came from. */
    public void uploadFromTempFile() {
        com.elrorio.ftpapplet.FileTransfer.app = this;
        try {
            if (com.elrorio.ftpapplet.FileTransfer.current != null) {
                com.elrorio.ftpapplet.FileTransfer.upload(com.elrorio.ftpapplet.FileTransfer.current.getFile());
            }
        } catch (Exception e) {
            showError(translateMessage("edit.title"), e.getMessage());
        }
    }

    /** Edit a web file, first step: fetches editUrl (sending the cookies) into the temporary folder and shows it. */
    public void openUrlForSelected() {
        com.elrorio.ftpapplet.FileTransfer.app = this;
        com.elrorio.ftpapplet.FileTransfer fetched = com.elrorio.ftpapplet.FileTransfer.fetch(
                getParameterOrProperty("editUrl"), getParameterOrProperty("cookies"));
        if (fetched != null) {
            changeLocalDir(fetched.getFile());
        }
    }

    /** A drop of the dragged local selection ({@link OptionsPanel}, <code>dropEnabled</code>): uploads it. */
    public void openSelectedFile() {
        transferSelection();
    }

    public void transferSelection() {
        JTable table = localPanel.getTable();
        if (transfer == null || table.getSelectedRowCount() == 0) {
            return;
        }
        getConnectionManager();
        Vector<File> files = new Vector<File>();
        for (int row : table.getSelectedRows()) {
            ListItem item = (ListItem) table.getValueAt(row, 1);
            if (item.getLevel() != 0) {
                files.add(new File(localPanel.getCurrentDir(), item.getName()));
            }
        }
        Vector<String> remoteNames = new Vector<String>();
        JTable remote = FileTablePanel2.getTable(remotePanel);
        for (int row = 0; row < remote.getRowCount(); row++) {
            remoteNames.add(((ListItem) remote.getValueAt(row, 1)).getName());
        }
        new TransferContext(this).start(files, remoteNames);
    }

    public synchronized FtpSession getConnectionManager() {
        if (queue == null) {
            queue = new FtpSession(this);
        }
        return queue;
    }

    public void closeTaskWindow() {
        getConnectionManager().closeSession();
    }

    public void closeAlternateTaskWindow() {
        TransferTableModel tasks = FtpSession.getTaskModel(getConnectionManager());
        for (int row = 0; row < tasks.getRowCount(); row++) {
            tasks.getRow(row).getProgressController().setVisible(false);
        }
    }

    public boolean isRetryEnabled() {
        return getFlag("retryTransfers", true);
    }

    public boolean isDebugOutput() {
        return isDebug();
    }

    public boolean isSecureMode() {
        return connectionSettings.isSecure();
    }

    /** The line ending of SFTP text transfers: <code>unix</code>, <code>windows</code>, <code>mac</code> or none. */
    public String getLineEndingMode() {
        return getText("lineEnding", "");
    }

    public String getCurrentLocalDir() {
        return localPanel.getCurrentDir().getPath();
    }

    public String getAccountKey() {
        return connectionSettings.getAccount();
    }

    /** An upload goes up under its name plus this suffix and is renamed when complete. */
    public boolean isFileSuffixEnabled() {
        return getFileSuffix() != null;
    }

    public String getFileSuffix() {
        return getParameterOrProperty("uploadSuffix");
    }

    /** Folders go up over several connections (parameter <code>threads</code>). */
    public boolean isDirectoryMode() {
        return getUploadOption() > 1;
    }

    public int getUploadOption() {
        return (int) getNumber("threads", 1);
    }

    public boolean getUploadMode() {
        return true;
    }

    /** A link in a download is followed. */
    public void processEntry(String entry) {
        changeRemoteDirectory(entry);
    }

    public String formatMessage(String key, String[] values) {
        String text = translateMessage(key);
        for (int i = 0; i < values.length; i++) {
            text = text.replace("{" + i + "}", values[i]);
        }
        return text;
    }

    public FileTransferSession getTransfer() {
        return transfer;
    }

    public boolean isConnected() {
        return transfer != null;
    }

    public void clearRemoteSelection() {
        FileTablePanel2.getTable(remotePanel).clearSelection();
    }

    public boolean isS3Transfer() {
        return transfer instanceof S3Transfer;
    }

    /** Whether the remote pane shows the bucket list of an S3 account. */
    public void setRootListing(boolean root) {
        rootListing = root;
    }

    public boolean isTransferring() {
        return false;
    }

    public void showAppletOrFrame() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                root.setVisible(true);
            }
        });
    }

    public void hideAppletOrFrame() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                root.setVisible(false);
            }
        });
    }

    public boolean isCacheEnabled() {
        return getFlag("listingCache", false);
    }

    public Hashtable<String, Vector> getFileCache() {
        return fileCache;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    public String getRemotePathText() {
        return remotePathField.getText();
    }

    public void setRemotePathText(String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                remotePathField.setText(text);
            }
        });
    }

    /** Comma-separated folder names the remote pane shows alone. */
    public String getHostname() {
        return getParameterOrProperty("showFolders");
    }

    /** Comma-separated folder names the remote pane hides. */
    public String getLabelText() {
        return getParameterOrProperty("hideFolders");
    }

    /** Whether the file filter (<code>filterRegex</code>) hides the matching files instead of the others. */
    public boolean isTrackSelection() {
        return getFlag("filterInverse", false);
    }

    public void sort(Vector entries, int lo, int hi) {
        java.util.Collections.sort(entries.subList(lo, hi + 1), new NameComparator());
    }

    /** Up and refresh of both panes. */
    public void setToolbarEnabled(boolean status) {
        for (Toolbar toolbar : new Toolbar[] { localToolbar, remoteToolbar }) {
            toolbar.getButton(1).setEnabled(status);
            toolbar.getButton(3).setEnabled(status);
        }
    }

    public void setMenuEnabled(boolean status) {
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            menuBar.getMenu(i).setEnabled(status);
        }
    }

    /** Rename and delete of the remote pane. */
    public void setButtonsEnabled(boolean status) {
        remoteToolbar.getButton(0).setEnabled(status);
        remoteToolbar.getButton(2).setEnabled(status);
    }

    public void setPopupEnabled(boolean status) {
        FileTablePanel2.getTable(remotePanel).setEnabled(status);
    }

    public void setInputEnabled(boolean status) {
        remotePathField.setEnabled(status);
    }

    public void resetToDefaults() {
        setEnabledState(true);
    }

    public boolean retryTransferLoop() {
        while (retryCount < getNumber("retries", 1)) {
            retryCount++;
            try {
                login();
                return true;
            } catch (Exception e) {
                log(e.getMessage());
            }
        }
        return false;
    }

    public void showRetryDialog() {
        showError(translateMessage("login.title"), translateMessage("login.incomplete"));
    }

    public String getLoginMessage() {
        return formatMessage("login.password", new String[] { siteSettings.getName() });
    }

    public FlaggedValue promptPassword(String message) {
        if (!siteSettings.isPasswordNotSaved()) {
            return new FlaggedValue(siteSettings.getPassword(), true);
        }
        FlaggedValue[] answer = new FlaggedValue[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    answer[0] = new PasswordDialog(FtpBrowser.this, getRootFrame(), message).ask();
                }
            });
        } catch (Exception e) {
            return new FlaggedValue(null, false);
        }
        return answer[0];
    }

    /** Called at login when the site's user is "anonymous". */
    public void disconnectQuietly() {
        anonymousLogin = true;
    }

    public void shutdownTransfer() {
        anonymousLogin = false;
    }

    public void setSpecialUser(boolean status) {
        anonymousLogin = status;
    }

    public void setRegularUser(boolean status) {
        anonymousLogin = !status;
    }

    /** Whether the protocol's folders are those of a file system (not S3 or WebDAV). */
    public void setNonStandardDirectory(boolean status) {
        fileSystemFolders = status;
    }

    public void setLocalDirectory(String dir) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                changeLocalDir(new File(dir));
            }
        });
    }

    public void updateState() {
        try {
            login();
            log(formatMessage("login.done", new String[] { siteSettings.getHost() }));
            FileListLoader loader = refreshRemoteListing();
            while (loader.isRunning()) {
                Thread.sleep(50); // a session serves one command at a time: the caller goes on after the listing
            }
        } catch (Throwable e) {
            transfer = null;
            log(e.getMessage());
            showError(translateMessage("login.title"), e.getMessage());
        }
    }

    /** Makes the site's session, sets it up as TransferThread does, and logs in (disconnect() logs in). */
    private void login() throws Exception {
        closeSession();
        FileTransferSession session = TransferFactory.createTransfer(siteSettings);
        String password = SessionToken.getToken() != null ? SessionToken.getToken() : siteSettings.getPassword();
        if (siteSettings.getHost() != null && siteSettings.getHost().length() > 0) {
            session.setHost(siteSettings.getHost());
        }
        session.setUserName(siteSettings.getUser());
        session.setPassword(password);
        session.setBinaryMode(siteSettings.isPassive());
        session.setPort(siteSettings.getPort());
        session.login();
        transfer = session;
    }

    public void changeRemoteDirectory(String dir) {
        if (transfer == null) {
            return;
        }
        try {
            if (dir.equals("..")) {
                transfer.changeToParentDirectory(); // up one folder (WebDAV's changeWorkingDirectory does not resolve "..")
            } else {
                transfer.changeWorkingDirectory(dir);
            }
            refreshRemoteListing();
        } catch (Exception e) {
            showError(translateMessage("list.error"), e.getMessage());
        }
    }

    public FileListLoader refreshRemoteListing() {
        FileListLoader loader = new FileListLoader(this, remotePanel);
        if (transfer != null) {
            loader.start();
        } else {
            loader.running = false;
        }
        return loader;
    }


    public boolean isBusy() {
        return transfer != null && transfer.isBusy();
    }


    public void previousRemote() {
        changeRemoteDirectory("..");
    }


    public void exitBrowser() {
        closeSession();
        hideAppletOrFrame();
    }

    public void reload() {
        refreshLocalListing();
        refreshRemoteListing();
    }

    /** A command widget whose action comes here; {@link #addButtonGroup} puts it into its radio group. */
    public void addExitable(javax.swing.AbstractButton command) {
        lastCommand = command;
    }

    public void addButtonGroup(javax.swing.ButtonGroup group) {
        group.add(lastCommand);
    }

    public Hashtable getRemoteFileNames() {
        return fileSystemRoots;
    }

    public void setRemoteFileNames(Hashtable roots) {
        fileSystemRoots = roots;
    }

    public void showAboutDialog() {
        JOptionPane.showMessageDialog(this, translateMessage("about.text"), translateMessage("about.title"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    public void closeSession() {
        if (transfer != null) {
            try {
                transfer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            transfer = null;
            remotePanel.setItems(new Vector());
        }
    }
}
