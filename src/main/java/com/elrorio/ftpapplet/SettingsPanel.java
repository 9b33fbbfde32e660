/*
 * Swing panel that edits one site's connection settings across up to three tabs: the main
 * connection fields, a stack of optional panels, and key and certificate settings. The constructor
 * builds every widget from the FtpBrowser context's flags and its ConnectionSettings, then applies
 * the initial protocol. After that, updateFormForProtocol runs on each protocol-box item event and
 * decides which rows and panels are visible and which default port is filled in. Tree selection
 * goes through onTreeSelectionChanged to loadSite, which copies a SiteProfileNode into the
 * widgets; saveSite copies them back into currentSite, the node both directions share, and
 * protocolCodes translates the display names shown in the box into stored codes. Most methods read
 * FtpBrowser.debugFlag first, and these comments describe the path taken while it is false.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.inet.ftp.ListingParser;
import com.elrorio.util.swing.components.LongSpinner;

/**
 * Panel for editing the connection settings of a site.
 */
public class SettingsPanel extends JPanel implements ItemListener {

  /**
   * Converts between the millisecond timeouts kept in settings and nodes and the whole seconds
   * shown by the spinners. Dividing truncates, so 2500 ms shows as 2 and is saved back as 2000.
   */
  private static final long MILLIS_PER_SECOND = 1000L;
  /**
   * Connection settings taken from the context at construction. They seed the initial widget
   * values, and updateProxyFields reloads proxy values from them whichever tree node is selected.
   */
  private ConnectionSettings profile;
  private FtpBrowser context;
  /**
   * Maps each protocol display name offered in protocolBox to its stored protocol code, for
   * example LABELS[42] to LABELS[24]. saveSite looks codes up by the selected name, and
   * selectProtocolByCode searches the values to find a name.
   */
  private Hashtable protocolCodes;

  private JCheckBox anonymousBox;
  private JCheckBox passiveModeBox;

  private JLabel proxyServerLabel;
  private JLabel proxyTypeLabel;
  private JComboBox proxyTypeBox;
  private JLabel proxyUserLabel;
  private JLabel proxyPasswordLabel;
  private JLabel proxyExtraLabel;
  private JTextField proxyExtraField;
  private JTextField proxyUserField;
  private JPasswordField proxyPasswordField;

  private JComboBox protocolBox;
  private JLabel protocolLabel;
  private JLabel hostFieldLabel;
  private JLabel passwordLabel;
  private JLabel transferTypeLabel;
  private JLabel userLabel;
  private JPasswordField passwordField;
  private JTextField hostField;
  private JTextField portField;
  private JTextField proxyServerField;
  private JTextField proxyPortField;
  private JTextField userField;
  private JComboBox transferTypeBox;

  private JLabel timeoutSecondsLabel;
  private LongSpinner timeoutSecondsSpinner;
  private JLabel retryLabel;
  private JLabel retryCountLabel;
  private LongSpinner retrySpinner;
  private JLabel keepAliveLabel;
  private JCheckBox keepAliveBox;

  private JLabel remoteDirLabel;
  private JTextField remoteDirField;
  private JPanel optionsPanel;
  private JLabel remoteDirHintLabel;
  private LongSpinner remoteDirLimitSpinner;
  private JCheckBox limitCheckBox;

  /**
   * Set through setController. saveSite asks it for an existing session when it renames a changed
   * quick-connect node, so it must be set before that path runs.
   */
  private SessionManager controller;
  /**
   * Copied from the constructor's hasLabel argument. protocolLabel and protocolBox are created
   * only when it is true, and initLayout and updateFormForProtocol use both without null checks,
   * so the panel needs it true.
   */
  private boolean showProtocolLabel;

  /**
   * Both callbacks are created in createListeners and left protected; nothing in this class
   * registers them itself.
   */
  protected TreeSelectionListener treeListener;
  protected Refreshable selectionHandler;

  /**
   * Node that loadSite fills the widgets from and saveSite writes into. It starts as an empty
   * SiteProfileNode so the proxy update run during construction has a node to flag.
   */
  protected SiteProfileNode currentSite = null;
  /**
   * True while the fields are disabled because the tree root is selected. onTreeSelectionChanged
   * sets it so that repeated root selections skip the disabling, and loadSite re-enables the
   * fields and clears it.
   */
  private boolean suppressSelection = false;

  private JLabel accountLabel;
  private JTextField accountText;
  private JButton accountButton;
  private JPasswordField accountPasswordField;
  private JLabel accountPasswordLabel;
  private JCheckBox anonymousAccountBox;
  private JCheckBox sslBox;
  private JCheckBox sslDataBox;

  private JComboBox dataModeBox;
  private JLabel dataModeLabel;

  private JCheckBox sslFlagBox;
  private JCheckBox sslBox2;

  private JLabel localDirLabel;
  private JTextField localDirField;
  private JButton localDirButton;
  private JLabel logLabel;
  private JTextField logPathField;

  private JCheckBox remoteLimitBox;
  private JTextField remoteLimitField;
  private JButton remoteLimitButton;

  private JCheckBox keyBox;
  private JCheckBox keyOptionBox;
  private JFileChooser keyFileChooser;
  private JTextField keyPathField;
  private JButton keyBrowseButton;
  private JLabel certFileLabel;
  private JPasswordField keyPassField;
  private JLabel keyPassLabel;
  private JFileChooser certFileChooser;
  private JLabel keyPathLabel;
  private JTextField certFileField;
  private JButton certBrowseButton;
  private JLabel certPathLabel;
  private JTextField certPathField;

  private JPanel passwordPanel;
  private JCheckBox passwordToggleBox;
  private JPanel authPanel;
  private JPanel transferPanel;
  private JPanel checkPanel;
  private JPanel keyPanel;
  private JPanel fieldsPanel;
  private JPanel proxyPanel;
  private JPanel singleCheckPanel;
  private JCheckBox singleCheckBox;
  /**
   * GridBagLayout copies the constraints on each add, so one object is reused for every cell of
   * fieldsPanel; each cell sets gridx, gridy and weightx again because the object keeps the
   * previous cell's values.
   */
  private GridBagConstraints layoutConstraints = null;
  private SiteManagerDialog parentTree = null;

  /**
   * Display name of the protocol for which updateFormForProtocol last finished its work.
   */
  private String lastProtocol = "";
  private JTabbedPane tabbedPane = null;

  /**
   * Dialog height passed to the constructor. The three spacer computations subtract each tab's
   * content from it so that every tab is padded to the same height.
   */
  private int height = 0;
  /**
   * Tab width chosen in initLayout, either from the context's wide-layout setting or from
   * FtpApplet.panelWidth.
   */
  private int width = 0;

  private JPanel mainTab = null;
  private JPanel logTab = null;
  private JPanel keyTab = null;

  /**
   * Fixed preferred size, 100 by 18 pixels as set in the static block, of the label used as each
   * tab's header component.
   */
  private static int TAB_LABEL_WIDTH;
  private static int TAB_LABEL_HEIGHT;

  /**
   * Text that clearAllFields puts into certPathField when the key tab is enabled; computed once in
   * the static block.
   */
  private static String DEFAULT_CERT_PATH;

  /**
   * Position-indexed table that mixes message keys, passed through context.translateMessage, with
   * literal values used as they are: protocol codes, protocol display names, default ports,
   * default login values and URL prefixes. Code refers to entries only by index, and equal strings
   * at different indices serve different roles (LABELS[10] is a code, LABELS[41] the matching
   * display name). Inserting or reordering entries therefore changes behaviour everywhere.
   */
  private static final String LABELS[] = {
        "site.user", //0
        "site.proxyType", //1
        "site.proxyPassword", //2
        "SOCKS", //3
        "None", //4
        "site.proxyExtra", //5
        "HTTP", //6
        "site.proxyUser", //7
        "site.proxyHost", //8
        "site.singleCheck", //9
        "SFTP", //10
        "site.localDir", //11
        "anonymous", //12
        "Dialog", //13
        "site.anonymous", //14
        "Explicit", //15
        "None", //16
        "Implicit", //17
        "site.sslFlag", //18
        "site.sslSecond", //19
        "Private", //20
        "Clear", //21
        "Safe", //22
        "site.dataMode", //23
        "WEBDAV", //24
        "FTP", //25
        "WEBDAVS", //26
        "Quick connect", //27
        "site.host", //28
        "Amazon S3 (HTTP)", //29
        "Amazon S3 (HTTPS)", //30
        "site.border.account", //31
        "site.border.proxy", //32
        "site.border.options", //33
        "site.border.key", //34
        "site.border.local", //35
        "site.border.server", //36
        "site.border.transfer", //37
        "site.border.login", //38
        "Certificate", //39
        "site.browse", //40
        "SFTP", //41
        "WebDAV (HTTP)", //42
        "Accelerated", //43
        "FTPS", //44
        "S3", //45
        "WebDAV (HTTPS)", //46
        "STREAM", //47
        "FTPS", //48
        "FTP", //49
        "S3S", //50
        "site.protocol", //51
        "site.limit", //52
        "site.limitUnit", //53
        "site.remoteDir", //54
        "site.remoteDirHint", //55
        "site.accessKey", //56
        "https://", //57
        "21", //58
        "21", //59
        "site.password", //60
        "anonymousDefault", //61
        "site.secretKey", //62
        "80", //63
        "22", //64
        "http://", //65
        "site.tab.keys", //66
        "site.tab.log", //67
        "site.tab.connection", //68
        "site.showPassword", //69
        "Center", //70
        "anonymous@", //71
        "site.securityMode", //72
        "site.keepAliveLabel", //73
        "site.keepAlive", //74
        "site.timeout", //75
        "site.retryCount", //76
        "site.retryDelay", //77
        "site.logFile", //78
        "site.accountPassword", //79
        "site.ssl", //80
        "site.sslData", //81
        "site.anonymousAccount", //82
        "site.browseAccount", //83
        "site.account", //84
        "S3", //85
        "site.passive", //86
        "...", //87
        "site.remoteLimit", //88
        "site.browseCert", //89
        "site.keyOption", //90
        "key", //91
        "site.certPath", //92
        "site.certFile", //93
        "site.keyPath", //94
        "site.keyPassword", //95
        "site.useKey", //96
        "keyBrowse", //97
        "site.browseKey", //98
        "certBrowse"  //99
  };

  static {
    // The tab header sizes are shared by all instances. DEFAULT_CERT_PATH passes its literal
    // through toMaskedChars and then fromMaskedChars.
    TAB_LABEL_WIDTH = 100;
    TAB_LABEL_HEIGHT = 18;
    DEFAULT_CERT_PATH = fromMaskedChars(toMaskedChars(""));
  }

  /**
   * @param context FTP Browser context
   * @param hasLabel indicate whether the protocol label should be created
   * @param parentTree the owning dialog
   * @param dialogHeight the site selector dialog height
   */
  public SettingsPanel(FtpBrowser context, boolean hasLabel, SiteManagerDialog parentTree, int dialogHeight) {
    // Every collaborator is stored before initLayout, which reads context, profile and height
    // throughout. protocolCodes must exist before buildProtocolBox fills it.
    this.parentTree = parentTree;
    this.context = context;
    showProtocolLabel = hasLabel;
    this.profile = context.getConnectionSettings();
    protocolCodes = new Hashtable();
    height = dialogHeight;
    initLayout();
  }

  /**
   * Make visual panel initialisation
   */
  private void initLayout() {
    // Builds all widgets, arranges them into fieldsPanel rows and optional panels according to
    // context flags, assembles the tabs, and finally applies the initial protocol and the borders.
    // The order matters because later steps read sizes and visibility set by earlier ones.
    boolean debug = FtpBrowser.debugFlag;

// set panel width according to the applet settings unless a wide layout is configured
    if (!debug) {
      // With a wide layout the context supplies the width; otherwise the applet-wide
      // FtpApplet.panelWidth is used.
      if (context.isWideLayout()) {
        width = context.getPanelWidth();
        if (debug) width = FtpApplet.panelWidth;
      } else width = FtpApplet.panelWidth;
    } else width = FtpApplet.panelWidth;

    // Vertical stack for the optional panels (authentication, data mode, checks, remote directory
    // options, single check, proxy) that becomes the content of the second tab.
    JPanel tabPan = new JPanel();
    tabPan.setLayout(new BoxLayout(tabPan, BoxLayout.Y_AXIS));

    proxyPanel = new JPanel();
    authPanel = new JPanel();
    passwordPanel = new JPanel();
    transferPanel = new JPanel();
    singleCheckPanel = new JPanel();

    proxyPanel.setBackground(context.getBackgroundColor());
    authPanel.setBackground(context.getBackgroundColor());
    passwordPanel.setBackground(context.getBackgroundColor());
    transferPanel.setBackground(context.getBackgroundColor());
    singleCheckPanel.setBackground(context.getBackgroundColor());

    tabPan.setOpaque(true);
    tabPan.setBackground(context.getBackgroundColor());

    authPanel.setOpaque(true);
    transferPanel.setOpaque(true);
    proxyPanel.setOpaque(true);
    singleCheckPanel.setOpaque(true);

    // currentSite gets a placeholder before any widget is built, because buildProxyPanel calls
    // updateProxyFields, which sets the proxy flag on it.
    currentSite = new SiteProfileNode();
    fieldsPanel = new JPanel(new GridBagLayout());
    fieldsPanel.setBackground(context.getBackgroundColor());
    fieldsPanel.setOpaque(true);
    // HORIZONTAL fill stretches each widget to its column width. Weight 1.0 for the middle column
    // against 0.15 for the side columns gives the input fields most of the extra width.
    layoutConstraints = new GridBagConstraints();
    layoutConstraints.fill = GridBagConstraints.HORIZONTAL;

    buildHostLabel();
    buildHostField();
    buildPortField();

// make the first row
    layoutConstraints.gridx = 0;
    // Rows 0 to 7 of fieldsPanel hold a label, an input and a side widget in columns 0, 1 and 2.
    // GridBagLayout skips invisible components, so updateFormForProtocol can collapse a row by
    // toggling visibility without re-adding anything.
    layoutConstraints.gridy = 0;
    layoutConstraints.weightx = 0.15;
    fieldsPanel.add(hostFieldLabel, layoutConstraints);
    layoutConstraints.gridx = 1;
    layoutConstraints.gridy = 0;
    layoutConstraints.weightx = 1.0;
    fieldsPanel.add(hostField, layoutConstraints);
    layoutConstraints.gridx = 2;
    layoutConstraints.gridy = 0;
    layoutConstraints.weightx = 0.15;
    fieldsPanel.add(portField, layoutConstraints);
    buildUserLabel();
    buildUserField();
    buildAnonymousBox();

// make the second row
    layoutConstraints.gridx = 0;
    layoutConstraints.gridy = 1;
    layoutConstraints.weightx = 0.15;
    fieldsPanel.add(userLabel, layoutConstraints);
    layoutConstraints.gridx = 1;
    layoutConstraints.gridy = 1;
    layoutConstraints.weightx = 1.0;
    fieldsPanel.add(userField, layoutConstraints);
    layoutConstraints.gridx = 2;
    layoutConstraints.gridy = 1;
    layoutConstraints.weightx = 0.15;
    fieldsPanel.add(anonymousBox, layoutConstraints);

    buildPasswordLabel();
    buildPasswordField();
    buildPassiveBox();

// make the third row
    layoutConstraints.gridx = 0;
    layoutConstraints.gridy = 2;
    layoutConstraints.weightx = 0.15;
    fieldsPanel.add(passwordLabel, layoutConstraints);
    layoutConstraints.gridx = 1;
    layoutConstraints.gridy = 2;
    layoutConstraints.weightx = 1.0;
    fieldsPanel.add(passwordField, layoutConstraints);
    layoutConstraints.gridx = 2;
    layoutConstraints.gridy = 2;
    layoutConstraints.weightx = 0.15;
    fieldsPanel.add(passiveModeBox, layoutConstraints);
    buildProtocolLabel();
    buildProtocolBox();

// make the fourth row
    layoutConstraints.gridx = 0;
    layoutConstraints.gridy = 3;
    layoutConstraints.weightx = 0.15;
    fieldsPanel.add(protocolLabel, layoutConstraints);
    layoutConstraints.gridx = 1;
    layoutConstraints.gridy = 3;
    layoutConstraints.weightx = 1.0;
    fieldsPanel.add(protocolBox, layoutConstraints);
    layoutConstraints.gridx = 2;
    layoutConstraints.gridy = 3;
    layoutConstraints.weightx = 0.15;
    // The rigid area goes into column 2 of row 3, beside the protocol box, unless both the
    // anonymous box and the port field are hidden. Its height is half the protocol box's preferred
    // height, so protocolBox must already exist here.
    JPanel target = this;
    int visible;
    rowsBuilt: {
      spacer: {
// spacer beside the protocol box when the right column is in use
        if (!debug) {
          if (!anonymousBox.isVisible()) {
            visible = portField.isVisible() ? 1 : 0;
            if (debug) break rowsBuilt;
            if (visible != 1) break spacer;
          }
          target = fieldsPanel;
        }
        target.add(Box.createRigidArea(new Dimension(100, protocolBox.getPreferredSize().height / 2)), layoutConstraints);
      }
      // Row 4 holds the security mode chooser; buildTransferTypeBox preselects the mode named by
      // the context.
      buildTransferTypeLabel();
      buildTransferTypeBox();

// make fifth row
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 4;
      layoutConstraints.weightx = 0.15;
      fieldsPanel.add(transferTypeLabel, layoutConstraints);
      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 4;
      layoutConstraints.weightx = 1.0;
      fieldsPanel.add(transferTypeBox, layoutConstraints);
      // Rows 5 to 7 pair the connect-timeout spinner with the retry label and the second spinner
      // with the keep-alive label, then put the keep-alive box alone on row 7.
      buildTimeoutFields();

// make sixth row
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 5;
      layoutConstraints.weightx = 0.15;
      fieldsPanel.add(timeoutSecondsLabel, layoutConstraints);
      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 5;
      layoutConstraints.weightx = 1.0;
      fieldsPanel.add(timeoutSecondsSpinner, layoutConstraints);
      layoutConstraints.gridx = 2;
      layoutConstraints.gridy = 5;
      layoutConstraints.weightx = 0.15;
      fieldsPanel.add(retryLabel, layoutConstraints);

// make seventh row
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 6;
      layoutConstraints.weightx = 0.15;
      fieldsPanel.add(retryCountLabel, layoutConstraints);
      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 6;
      layoutConstraints.weightx = 1.0;
      fieldsPanel.add(retrySpinner, layoutConstraints);
      layoutConstraints.gridx = 2;
      layoutConstraints.gridy = 6;
      layoutConstraints.weightx = 0.15;
      fieldsPanel.add(keepAliveLabel, layoutConstraints);

// make eighth row
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 7;
      layoutConstraints.weightx = 1.0;
      fieldsPanel.add(keepAliveBox, layoutConstraints);

      // The local directory, log and remote limit widgets are always built, because
      // computeVisibleHeight reads them unconditionally. Rows 8 to 10 are added to the grid only
      // when the matching context flag is set.
      buildLocalDirLabel();
      buildLocalDirRow();
      visible = context.isLocalDirRowEnabled() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) {
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 8;
        layoutConstraints.weightx = 0.25;
        fieldsPanel.add(localDirLabel, layoutConstraints);
        layoutConstraints.gridx = 1;
        layoutConstraints.gridy = 8;
        layoutConstraints.weightx = 1.0;
        fieldsPanel.add(localDirField, layoutConstraints);
        layoutConstraints.gridx = 2;
        layoutConstraints.gridy = 8;
        layoutConstraints.weightx = 0.15;
        fieldsPanel.add(localDirButton, layoutConstraints);
      }
      buildLogLabel();
      buildLogPathField();
      visible = context.isLogRowEnabled() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) {
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 9;
        layoutConstraints.weightx = 0.15;
        fieldsPanel.add(logLabel, layoutConstraints);
        layoutConstraints.gridx = 1;
        layoutConstraints.gridy = 9;
        layoutConstraints.weightx = 1.0;
        fieldsPanel.add(logPathField, layoutConstraints);
      }
      buildRemoteLimitRow();
      visible = context.isRemoteLimitRowEnabled() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) {
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 10;
        layoutConstraints.weightx = 0.15;
        fieldsPanel.add(remoteLimitBox, layoutConstraints);
        layoutConstraints.gridx = 1;
        layoutConstraints.gridy = 10;
        layoutConstraints.weightx = 1.0;
        fieldsPanel.add(remoteLimitField, layoutConstraints);
        layoutConstraints.gridx = 2;
        layoutConstraints.gridy = 10;
        layoutConstraints.weightx = 0.15;
        fieldsPanel.add(remoteLimitButton, layoutConstraints);
      }
      // Account and data mode widgets are created unconditionally, but their panels join tabPan
      // only when key authentication or secure mode is allowed. buildAccountFields also leaves the
      // account widgets disabled until a site that uses them is loaded.
      buildAccountFields();
      buildDataModeRow();
      visible = context.isKeyAuthEnabled() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) {
        // layoutAuthPanel only places widgets, so it must follow buildAccountFields.
        layoutAuthPanel();
        tabPan.add(authPanel);
        authPanel.setVisible(true);
      }
      visible = context.isAllowSecure() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) {
        layoutDataModeRow();
        tabPan.add(transferPanel);
        transferPanel.setVisible(true);
      }
      // checkPanel's boxes are always created, because loadSite and saveSite reach them under the
      // allow-connect flag alone, but they are laid out and stacked only when connecting is
      // allowed.
      buildCheckPanel();
      visible = context.isAllowConnect() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) {
        layoutCheckPanel();
        tabPan.add(checkPanel);
        checkPanel.setVisible(true);
      }
      // The remote directory options panel is always part of the second tab; updateFormForProtocol
      // shows it only for the display name containing LABELS[44].
      buildOptionsPanel();
      tabPan.add(optionsPanel);
      visible = context.isAllowBrowse() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) {
        buildSingleCheckRow();
        tabPan.add(singleCheckPanel);
        singleCheckPanel.setVisible(true);
      }
      visible = context.isProxyEnabled() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) {
        // Proxy widgets are created only here, when proxy support is enabled. loadSite, saveSite,
        // clearAllFields, setFieldsEnabled, setProxyFieldsEnabled and updateProxyVisibility check
        // context.isProxyEnabled before touching them.
        buildProxyPanel();
        tabPan.add(proxyPanel);
      }
      // createListeners attaches a listener to proxyTypeBox, so it must run after buildProxyPanel.
      createListeners();

// settings tabs
      tabbedPane = new JTabbedPane();
      tabbedPane.setBackground(context.getBackgroundColor());
      mainTab = new JPanel();
      mainTab.setBackground(context.getBackgroundColor());
      mainTab.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
      mainTab.setLayout(new BoxLayout(mainTab, BoxLayout.Y_AXIS));
      // Both the main and second tabs ask for the dialog height minus 40 pixels, leaving room for
      // the tab headers.
      mainTab.setPreferredSize(new Dimension(width, height - 40));
      // fieldsPanel is pinned to the tab's width and 310 pixels of height.
      fieldsPanel.setPreferredSize(new Dimension(mainTab.getPreferredSize().width, 310));
      mainTab.add(fieldsPanel);
      passwordPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      passwordPanel.setBackground(context.getBackgroundColor());

      // While selected, the password field stays disabled and empty. Its initial state comes from
      // the context, and setPasswordEnabled(true) runs after it is set so the field already
      // matches the toggle.
      passwordToggleBox = new JCheckBox(context.translateMessage(LABELS[69]));
      passwordToggleBox.setBackground(context.getBackgroundColor());
      passwordToggleBox.addActionListener(new PasswordToggleListener(this));
      context.styleComponent(passwordToggleBox);
      passwordPanel.add(passwordToggleBox);
      mainTab.add(passwordPanel);
      passwordPanel.setVisible(context.isPasswordToggleVisible());
      passwordToggleBox.setSelected(context.isPasswordToggled());
      setPasswordEnabled(true);

      // Pads the main tab to the dialog height with whatever computeVisibleHeight leaves after the
      // visible rows. itemStateChanged rebuilds this spacer after a protocol change.
      mainTab.add(Box.createRigidArea(new Dimension(width, computeVisibleHeight())));
      visible = 0;
    }

    // tabIndex counts the tabs actually added, so each header label lands on its own tab. With the
    // second tab disabled, the key tab's header goes to index 1.
    int tabIndex = visible;

    // Tabs get no title text; setTabComponentAt installs a centred, fixed-size label as the header
    // instead.
    tabbedPane.addTab(null, mainTab);
    JLabel tabLabel = new JLabel(context.translateMessage(LABELS[68]));
    tabLabel.setPreferredSize(new Dimension(TAB_LABEL_WIDTH, TAB_LABEL_HEIGHT));
    tabLabel.setHorizontalAlignment(JLabel.CENTER);
    tabbedPane.setTabComponentAt(tabIndex++, tabLabel);

// create 2nd tab
    logTab = new JPanel();
    logTab.setBackground(context.getBackgroundColor());
    logTab.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
    logTab.setLayout(new BoxLayout(logTab, BoxLayout.Y_AXIS));
    logTab.setPreferredSize(new Dimension(width, height - 40));
    logTab.add(tabPan);
    // The second tab's spacer comes from computeLogPanelHeight, which counts the panels expected
    // for the site settings' protocol code.
    logTab.add(Box.createRigidArea(new Dimension(width, computeLogPanelHeight())));
    boolean tabEnabled = context.isFileTabEnabled();
    if (!debug) {
      if (tabEnabled) {
        tabbedPane.addTab(null, logTab);
        JLabel logTabLabel = new JLabel(context.translateMessage(LABELS[67]));
        logTabLabel.setPreferredSize(new Dimension(TAB_LABEL_WIDTH, TAB_LABEL_HEIGHT));
        logTabLabel.setHorizontalAlignment(JLabel.CENTER);
        tabbedPane.setTabComponentAt(tabIndex++, logTabLabel);
      }

// create 3rd tab
      buildKeyPanel();

      keyTab = new JPanel();
      keyTab.setBackground(context.getBackgroundColor());
      keyTab.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
      keyTab.setLayout(new BoxLayout(keyTab, BoxLayout.Y_AXIS));
      keyTab.setPreferredSize(keyTab.getPreferredSize());
      keyTab.add(keyPanel);
      keyTab.add(Box.createRigidArea(new Dimension(width, computeSpacerHeight())));
      if (debug) {
        applyTitledBorders();
        return;
      }
      tabEnabled = context.isKeyTabEnabled();
    }
    if (tabEnabled) {
      tabbedPane.addTab(null, keyTab);
      JLabel keyTabLabel = new JLabel(context.translateMessage(LABELS[66]));
      keyTabLabel.setPreferredSize(new Dimension(TAB_LABEL_WIDTH, TAB_LABEL_HEIGHT));
      keyTabLabel.setHorizontalAlignment(JLabel.CENTER);
      tabbedPane.setTabComponentAt(tabIndex, keyTabLabel);
    }

    // The tabbed pane is the only child of this panel.
    add(tabbedPane, LABELS[70]);
    // selectProtocolByCode updates the form only when a code matches. The explicit call after it
    // covers a configured protocol that is missing from the box.
    selectProtocolByCode(context.getConnectionSettings().getProtocol());
    updateFormForProtocol();
    // Borders go on last because they need every panel, including checkPanel, keyPanel and
    // optionsPanel, to exist.
    applyTitledBorders();
  }

  /**
   * Dialog height minus the key tab's preferred height. It is read while the tab holds only
   * keyPanel, before the spacer itself is added.
   */
  private int computeSpacerHeight() {
    return height - keyTab.getPreferredSize().height;
  }

  /**
   * Build key panel
   */
  private void buildKeyPanel() {
    // Lays out the key and certificate widgets in a six-row grid. keyBox's selection decides
    // whether the labels are enabled, and each field and button then copies its label's state, the
    // same cascade loadSite repeats. keyBox and both browse buttons share one
    // KeyPanelActionListener and are told apart by the action commands LABELS[91], LABELS[97] and
    // LABELS[99].
    boolean debug = FtpBrowser.debugFlag;
    keyPanel = new JPanel();
    keyPanel.setBackground(context.getBackgroundColor());
    context.styleComponent(keyPanel);
    GridBagLayout lay = new GridBagLayout();
    GridBagConstraints con = new GridBagConstraints();
    con.fill = GridBagConstraints.HORIZONTAL;

    keyPanel.setLayout(lay);
    KeyPanelActionListener listener = new KeyPanelActionListener(this, null);

    keyBox = new JCheckBox(context.translateMessage(LABELS[96]));
    keyBox.setBackground(context.getBackgroundColor());
    keyBox.addActionListener(listener);
    context.styleComponent(keyBox);
    keyBox.setActionCommand(LABELS[91]);
    // The initial key state comes from the context, not from profile.
    keyBox.setSelected(context.isKeyEnabled());

    con.insets = new Insets(1, 1, 1, 1);
    con.gridx = 0;
    con.gridy = 0;
    con.weightx = 0.1;
    keyPanel.add(keyBox, con);
    certPathLabel = new JLabel(" " + context.translateMessage(LABELS[92]));
    context.styleComponent(certPathLabel);
    certPathLabel.setEnabled(keyBox.isSelected());

    certPathField = new JTextField();
    context.styleComponent(certPathField);
    certPathField.setEnabled(certPathLabel.isEnabled());
    // Each preset value (certificate path, key path, key password, certificate file) is read from
    // the context and copied only when it is non-null, so a missing value leaves its field empty.
    String value = context.getCertPath();
    if (!debug) {
      if (value != null) certPathField.setText(context.getCertPath());

      con.gridx = 0;
      con.gridy = 1;
      con.weightx = 0.1;
      keyPanel.add(certPathLabel, con);

      con.gridx = 1;
      con.gridy = 1;
      con.weightx = 0.9;
      keyPanel.add(certPathField, con);
      keyPathLabel = new JLabel(" " + context.translateMessage(LABELS[94]));
      keyPathLabel.setEnabled(keyBox.isSelected());
      context.styleComponent(keyPathLabel);
      con.gridx = 0;
      con.gridy = 2;
      con.weightx = 0.1;
      keyPanel.add(keyPathLabel, con);

      keyFileChooser = new JFileChooser();

      keyBrowseButton = new JButton(context.translateMessage(LABELS[98]));
      keyBrowseButton.setEnabled(keyPathLabel.isEnabled());
      keyBrowseButton.setActionCommand(LABELS[97]);
      keyBrowseButton.addActionListener(listener);
      context.styleComponent(keyBrowseButton);

      keyPathField = new JTextField();
      keyPathField.setEnabled(keyPathLabel.isEnabled());
      context.styleComponent(keyPathField);
      value = context.getKeyPath();
    }
    if (!debug) {
      if (value != null) keyPathField.setText(context.getKeyPath());

      keyPassLabel = new JLabel(" " + context.translateMessage(LABELS[95]));
      keyPassLabel.setEnabled(keyPathLabel.isEnabled());
      context.styleComponent(keyPassLabel);
      keyPassField = new JPasswordField();
      keyPassField.setEnabled(keyPathLabel.isEnabled());
      context.styleComponent(keyPassField);
      con.gridx = 1;
      con.gridy = 2;
      con.weightx = 0.8;
      keyPanel.add(keyPathField, con);
      con.gridx = 2;
      con.gridy = 2;
      con.weightx = 0.15;
      keyPanel.add(keyBrowseButton, con);
      con.gridx = 0;
      con.gridy = 3;
      con.weightx = 0.1;
      keyPanel.add(keyPassLabel, con);
      con.gridx = 1;
      con.gridy = 3;
      con.weightx = 0.8;
      keyPanel.add(keyPassField, con);
      value = context.getKeyPassword();
    }
    FtpBrowser owner;
    certRow: {
      if (!debug) {
        if (value != null) keyPassField.setText(context.getKeyPassword());
        con.gridx = 2;
        con.gridy = 3;
        con.weightx = 0.1;
        // A placeholder as wide as the browse button fills column 2 of row 3, keeping the password
        // row aligned with the rows that have a button.
        keyPanel.add(Box.createRigidArea(new Dimension(keyBrowseButton.getPreferredSize().width, 2)), con);
        certFileLabel = new JLabel(" " + context.translateMessage(LABELS[93]));
        certFileLabel.setEnabled(keyBox.isSelected());
        context.styleComponent(certFileLabel);
        con.insets = new Insets(1, 1, 1, 1);
        con.gridx = 0;
        con.gridy = 4;
        con.weightx = 0.1;
        keyPanel.add(certFileLabel, con);
        certFileChooser = new JFileChooser();

        certBrowseButton = new JButton(context.translateMessage(LABELS[89]));
        certBrowseButton.setEnabled(certFileLabel.isEnabled());
        certBrowseButton.setActionCommand(LABELS[99]);
        certBrowseButton.addActionListener(listener);
        context.styleComponent(certBrowseButton);

        certFileField = new JTextField();
        certFileField.setEnabled(certFileLabel.isEnabled());
        context.styleComponent(certFileField);
        owner = context;
        if (debug) break certRow;
        value = owner.getCertFilePath();
      }
      if (value != null) certFileField.setText(context.getCertFilePath());
      con.gridx = 1;
      con.gridy = 4;
      con.weightx = 0.8;
      keyPanel.add(certFileField, con);
      con.gridx = 2;
      con.gridy = 4;
      con.weightx = 0.1;
      keyPanel.add(certBrowseButton, con);

      keyOptionBox = new JCheckBox(context.translateMessage(LABELS[90]));
      keyOptionBox.setBackground(context.getBackgroundColor());
      owner = context;
    }
    owner.styleComponent(keyOptionBox);
    keyOptionBox.setEnabled(keyBox.isSelected());
    JCheckBox optionBox = keyOptionBox;
    if (!debug) {
      // keyOptionBox takes the context's isRefreshingRemote value only when it is enabled, that
      // is, when keyBox starts selected.
      if (optionBox.isEnabled()) keyOptionBox.setSelected(context.isRefreshingRemote());
      con.gridx = 0;
      con.gridy = 5;
      con.weightx = 0.1;
      keyPanel.add(keyOptionBox, con);
      con.gridx = 1;
      con.gridy = 5;
      con.gridwidth = 2;
      keyPanel.add(Box.createRigidArea(new Dimension(keyPassField.getPreferredSize().width + keyBrowseButton.getPreferredSize().width, 10)));
    }
    keyPanel.revalidate();
  }

  /**
   * Item listener shared by anonymousBox and protocolBox. Selecting anonymousBox fills user and
   * password with LABELS[12] and LABELS[71]; clearing it leaves both fields unchanged, and other
   * check boxes are ignored. A combo box event reruns the protocol logic and rebuilds the main
   * tab, because the spacer from computeVisibleHeight depends on which rows are now visible.
   */
  public void itemStateChanged(ItemEvent item) {
    boolean debug = FtpBrowser.debugFlag;
    Object source = item.getSource();
    boolean matches = source instanceof JCheckBox;

    if (!debug) {
      if (matches) {
        if (source != anonymousBox) return;
        if (!debug) {
          if (!anonymousBox.isSelected()) return;
          userField.setText(LABELS[12]);
        }
        passwordField.setText(LABELS[71]);
        if (!debug) return;
      }
      matches = source instanceof JComboBox;
    }

    // JComboBox reports both a deselect and a select for one change, so this block runs twice per
    // protocol switch.
    if (matches) {
      updateFormForProtocol();
      updateAuthPanelVisibility();
      // mainTab refresh
      mainTab.removeAll();
      mainTab.add(fieldsPanel);
      mainTab.add(passwordPanel);
      mainTab.add(Box.createRigidArea(new Dimension(mainTab.getPreferredSize().width, computeVisibleHeight())));

      // invalidate followed by validate lays the panel out again with the new visibility before it
      // is repainted.
      invalidate();
      validate();
      repaint();
    }
  }

  /**
   * @return the spacer height left over on the second tab
   */
  private int computeLogPanelHeight() {
    // Returns the dialog height minus the preferred heights of the second-tab panels expected for
    // the site settings' protocol code. proxyPanel counts when proxy is enabled; authPanel for
    // code LABELS[10] when key authentication is allowed; transferPanel for LABELS[24], LABELS[26]
    // or LABELS[25] when secure mode is allowed; singleCheckPanel for codes containing LABELS[85]
    // when browsing is allowed. For example, height 500 with only a 150-pixel proxy panel counted
    // gives 350.
    boolean debug = FtpBrowser.debugFlag;
    int height2 = 0;
    String protocol = context.getSiteSettings().getProtocol();
    int flag = context.isProxyEnabled() ? 1 : 0;

    if (!debug) {
      if (flag != 0) height2 += proxyPanel.getPreferredSize().height;
      flag = context.isKeyAuthEnabled() ? 1 : 0;
    }
    if (!debug) {
      if (flag != 0) {
        flag = protocol.equals(LABELS[10]) ? 1 : 0;
        if (!debug) {
          if (flag != 0) height2 += authPanel.getPreferredSize().height;
          flag = context.isAllowSecure() ? 1 : 0;
        }
      } else flag = context.isAllowSecure() ? 1 : 0;
    }
    if (!debug) {
      if (flag != 0) {
        int equals = protocol.equals(LABELS[24]) ? 1 : 0;
        if (!debug) {
          if (equals == 0) {
            equals = protocol.equals(LABELS[26]) ? 1 : 0;
            if (debug) {
              height2 = equals;
              flag = context.isAllowBrowse() ? 1 : 0;
            } else if (equals == 0) {
              flag = protocol.equals(LABELS[25]) ? 1 : 0;
              if (!debug) {
                if (flag != 0) height2 += transferPanel.getPreferredSize().height;
                flag = context.isAllowBrowse() ? 1 : 0;
              }
            } else {
              height2 += transferPanel.getPreferredSize().height;
              flag = context.isAllowBrowse() ? 1 : 0;
            }
          } else {
            height2 += transferPanel.getPreferredSize().height;
            flag = context.isAllowBrowse() ? 1 : 0;
          }
        } else {
          height2 = equals;
          flag = context.isAllowBrowse() ? 1 : 0;
        }
      } else flag = context.isAllowBrowse() ? 1 : 0;
    }
    if (!debug) {
      if (flag != 0) {
        flag = protocol.contains(LABELS[85]) ? 1 : 0;
        if (debug) return flag;
        if (flag != 0) height2 += singleCheckPanel.getPreferredSize().height;
      }
      flag = height - height2;
    }
    return flag;
  }

  /**
   * @return the spacer height left over on the main tab
   */
  private int computeVisibleHeight() {
    // Sums the preferred heights of the visible main-tab inputs, one widget per grid row plus the
    // password toggle panel, and subtracts that sum from the dialog height. With height 400,
    // eleven visible 20-pixel rows and a 30-pixel password panel, the spacer is 400 - 250 = 150.
    boolean debug = FtpBrowser.debugFlag;
    int height2 = 0;
    int visible = hostField.isVisible() ? 1 : 0;

    if (!debug) {
      if (visible != 0) height2 += hostField.getPreferredSize().height;
      visible = userField.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += userField.getPreferredSize().height;
      visible = passwordField.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += passwordField.getPreferredSize().height;
      visible = protocolBox.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += protocolBox.getPreferredSize().height;
      visible = transferTypeBox.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += transferTypeBox.getPreferredSize().height;
      visible = timeoutSecondsSpinner.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += timeoutSecondsSpinner.getPreferredSize().height;
      visible = retrySpinner.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += retrySpinner.getPreferredSize().height;
      visible = keepAliveBox.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += keepAliveBox.getPreferredSize().height;
      visible = localDirField.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += localDirField.getPreferredSize().height;
      visible = logPathField.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += logPathField.getPreferredSize().height;
      visible = remoteLimitField.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += remoteLimitField.getPreferredSize().height;
      visible = passwordPanel.isVisible() ? 1 : 0;
    }
    if (!debug) {
      if (visible != 0) height2 += passwordPanel.getPreferredSize().height;
      visible = height - height2;
    }
    return visible;
  }

  /**
   * Create account fields of the authentication panel
   */
  private void buildAccountFields() {
    // Creates the account widgets that layoutAuthPanel later arranges. The fixed 180 by 22 sizes
    // keep both input fields the same width.
    accountText = new JTextField();
    context.styleComponent(accountText);
    accountPasswordField = new JPasswordField();
    context.styleComponent(accountPasswordField);

    accountLabel = new JLabel(context.translateMessage(LABELS[84]));
    context.styleComponent(accountLabel);
    accountPasswordLabel = new JLabel(context.translateMessage(LABELS[79]));
    context.styleComponent(accountPasswordLabel);
    accountButton = new JButton(context.translateMessage(LABELS[83]));
    context.styleComponent(accountButton);
    accountButton.addActionListener(new FileBrowseListener(this));

    // Only anonymousAccountBox gets the toggle listener; sslBox and sslDataBox get no listener
    // here.
    AccountToggleListener toggleListener = new AccountToggleListener(this, null);
    sslBox = new JCheckBox(context.translateMessage(LABELS[80]));
    sslBox.setBackground(context.getBackgroundColor());
    context.styleComponent(sslBox);

    anonymousAccountBox = new JCheckBox(context.translateMessage(LABELS[82]));
    anonymousAccountBox.setBackground(context.getBackgroundColor());
    context.styleComponent(anonymousAccountBox);

    sslDataBox = new JCheckBox(context.translateMessage(LABELS[81]));
    sslDataBox.setBackground(context.getBackgroundColor());
    context.styleComponent(sslDataBox);
    anonymousAccountBox.addActionListener(toggleListener);
    accountText.setPreferredSize(new Dimension(180, 22));
    accountPasswordField.setPreferredSize(new Dimension(180, 22));

    // The account password label is widened to the account label's width, so both input fields
    // start at the same x position in their separate flow rows.
    accountPasswordLabel.setPreferredSize(new Dimension(accountLabel.getPreferredSize().width, accountPasswordLabel.getPreferredSize().height));
    // The account widgets start cleared and disabled; loadAuthFields and updateFormForProtocol
    // enable them for the SFTP protocol.
    clearAuthFields();
    setAccountEnabled(false);
  }

  /**
   * Build data mode row fields
   */
  private void buildDataModeRow() {
    // The three entries are untranslated literals. saveSite compares the selection with the same
    // entries LABELS[21], LABELS[22] and LABELS[20] to set the data mode flags, so the entries and
    // those comparisons must change together.
    dataModeBox = new JComboBox(new String[]{LABELS[21], LABELS[22], LABELS[20]});
    context.styleComponent(dataModeBox);
    dataModeLabel = new JLabel(context.translateMessage(LABELS[23]));
    context.styleComponent(dataModeLabel);
  }

  /**
   * Build check panel fields
   */
  private void buildCheckPanel() {
    // Only creates the panel and its two check boxes; layoutCheckPanel places them.
    checkPanel = new JPanel();
    checkPanel.setBackground(context.getBackgroundColor());

    sslFlagBox = new JCheckBox(context.translateMessage(LABELS[18]));
    sslFlagBox.setBackground(context.getBackgroundColor());
    context.styleComponent(sslFlagBox);
    sslBox2 = new JCheckBox(context.translateMessage(LABELS[19]));
    sslBox2.setBackground(context.getBackgroundColor());
    context.styleComponent(sslBox2);
  }

  /**
   * Layout data mode panel
   */
  private void layoutDataModeRow() {
    // The label takes 14 percent and the data mode box 86 percent of the extra width in a single
    // row.
    transferPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.14;
    gbc.gridx = 0;
    gbc.gridy = 0;
    transferPanel.add(dataModeLabel, gbc);
    gbc.weightx = 0.86;
    gbc.gridx = 1;
    gbc.gridy = 0;
    transferPanel.add(dataModeBox, gbc);
  }

  /**
   * Layout site check panel
   */
  private void layoutCheckPanel() {
    // The two check boxes are stacked in one full-width column.
    checkPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    checkPanel.add(sslFlagBox, gbc);
    gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    checkPanel.add(sslBox2, gbc);
  }

  /**
   * The single check box is created only here, when browsing is allowed; loadSite and saveSite
   * touch it only under the same context.isAllowBrowse check.
   */
  private void buildSingleCheckRow() {
    singleCheckPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    singleCheckPanel.setBackground(context.getBackgroundColor());
    singleCheckBox = new JCheckBox(context.translateMessage(LABELS[9]));
    singleCheckBox.setBackground(context.getBackgroundColor());
    singleCheckPanel.add(singleCheckBox);
  }

  /**
   * Layout account panel
   */
  private void layoutAuthPanel() {
    // Row 0 holds the two SSL boxes side by side. Rows 1 to 3 span both columns because the
    // gridwidth of 2 set for row 1 stays on the reused constraints. The account and account
    // password rows are FlowLayout sub-panels, so label, field and button keep their natural
    // widths.
    authPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.5;
    gbc.gridx = 0;
    gbc.gridy = 0;
    authPanel.add(sslBox, gbc);
    gbc.weightx = 0.5;
    gbc.gridx = 1;
    gbc.gridy = 0;
    authPanel.add(sslDataBox, gbc);
    gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    authPanel.add(anonymousAccountBox, gbc);
    JPanel p = new JPanel();
    p.setBackground(context.getBackgroundColor());
    p.setLayout(new FlowLayout(FlowLayout.LEFT));
    p.setOpaque(true);
    p.add(accountLabel);
    p.add(accountText);
    p.add(accountButton);
    gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 2;

    authPanel.add(p, gbc);
    p = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p.setBackground(context.getBackgroundColor());
    p.setOpaque(true);
    p.add(accountPasswordLabel);
    p.add(accountPasswordField);

    gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 3;
    authPanel.add(p, gbc);
  }

  /**
   * Build proxy settings panel
   */
  private void buildProxyPanel() {
    // Grid rows 1 to 5 hold server and port, type, user, password and the extra field; no widget
    // uses row 0. Server, port and type take their initial values from profile, while user,
    // password and extra start empty and are filled by updateProxyFields at the end.
    proxyPanel.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.12;
    gbc.gridx = 0;
    gbc.gridy = 1;

    proxyServerLabel = new JLabel(context.translateMessage(LABELS[8]));
    context.styleComponent(proxyServerLabel);
    proxyPanel.add(proxyServerLabel, gbc);

    gbc.weightx = 0.53;
    gbc.gridx = 1;
    gbc.gridy = 1;
    // Server and port start enabled only when the profile uses a proxy; updateProxyFields then
    // sets the final enabled state from the selected type.
    proxyServerField = new SettingsTextField(profile.getProxyHost(), context);
    context.styleComponent(proxyServerField);
    proxyServerField.setEnabled(profile.isProxyEnabled());
    proxyPanel.add(proxyServerField, gbc);

    gbc.weightx = 0.35;
    gbc.gridx = 2;
    gbc.gridy = 1;
    proxyPortField = new JTextField(profile.getProxyPort() + "", 4);
    context.styleComponent(proxyPortField);
    proxyPortField.setEnabled(profile.isProxyEnabled());
    proxyPanel.add(proxyPortField, gbc);

    proxyTypeLabel = new JLabel(context.translateMessage(LABELS[1]));
    context.styleComponent(proxyTypeLabel);
    gbc.weightx = 0.15;
    gbc.gridx = 0;
    gbc.gridy = 2;
    proxyPanel.add(proxyTypeLabel, gbc);

    String[] types = {LABELS[4], LABELS[3], LABELS[6]};

    proxyTypeBox = new JComboBox(types);
    String proxyType = profile.getProxyType();
    if (!FtpBrowser.debugFlag) {
      // A stored type that is not one of the three entries leaves LABELS[4] selected, because a
      // non-editable JComboBox ignores unknown items.
      if (proxyType != null && !proxyType.equals("")) proxyTypeBox.setSelectedItem(proxyType);

      gbc.weightx = 0.85;
      gbc.gridx = 1;
      gbc.gridy = 2;
      proxyPanel.add(proxyTypeBox, gbc);

      proxyUserLabel = new JLabel(context.translateMessage(LABELS[7]));
      context.styleComponent(proxyUserLabel);
      gbc.weightx = 0.15;
      gbc.gridx = 0;
      gbc.gridy = 3;
      proxyPanel.add(proxyUserLabel, gbc);
      proxyUserField = new SettingsTextField("", context);
      context.styleComponent(proxyUserField);
      gbc.weightx = 0.85;
      gbc.gridx = 1;
      gbc.gridy = 3;
      proxyPanel.add(proxyUserField, gbc);
      proxyPasswordLabel = new JLabel(context.translateMessage(LABELS[2]));
      context.styleComponent(proxyPasswordLabel);
      gbc.weightx = 0.15;
      gbc.gridx = 0;
      gbc.gridy = 4;
      proxyPanel.add(proxyPasswordLabel, gbc);
      proxyPasswordField = new MaskedPasswordField("", context);
      context.styleComponent(proxyPasswordField);
      gbc.weightx = 0.85;
      gbc.gridx = 1;
      gbc.gridy = 4;
      proxyPanel.add(proxyPasswordField, gbc);

      proxyExtraLabel = new JLabel(context.translateMessage(LABELS[5]));
      context.styleComponent(proxyExtraLabel);
      gbc.weightx = 0.15;
      gbc.gridx = 0;
      gbc.gridy = 5;
      proxyPanel.add(proxyExtraLabel, gbc);

      proxyExtraField = new JTextField();
      context.styleComponent(proxyExtraField);
      gbc.weightx = 0.85;
      gbc.gridx = 1;
      gbc.gridy = 5;
      proxyPanel.add(proxyExtraField, gbc);
      updateProxyFields();
    }
  }

  /**
   * Show the extra proxy row only for the protocols that use it
   */
  private void updateProxyVisibility() {
    // Shows the extra proxy label and field only while the selected display name is LABELS[29] or
    // LABELS[30], and hides both for every other protocol. With proxy support off it returns at
    // once, because the proxy widgets were never created.
    boolean debug = FtpBrowser.debugFlag;
    boolean flag = context.isProxyEnabled();

    extraShown: {
      if (!debug) {
        if (!flag) return;
        if (debug) break extraShown;
        flag = protocolBox.getSelectedItem().equals(LABELS[29]);
      }
      if (!flag) {
        if (debug) {
          proxyExtraField.setVisible(false);
          return;
        }
        if (!protocolBox.getSelectedItem().equals(LABELS[30])) {
          proxyExtraLabel.setVisible(false);
          proxyExtraField.setVisible(false);
          return;
        }
      }
      proxyExtraLabel.setVisible(true);
    }
    proxyExtraField.setVisible(true);
    if (!debug) return;
    proxyExtraLabel.setVisible(false);
    proxyExtraField.setVisible(false);
  }

  /**
   * Creates the tree selection and reset callbacks for the owning dialog. The proxy type listener
   * is attached only when proxy support is enabled, since proxyTypeBox exists only then.
   */
  private void createListeners() {
    treeListener = new TreeSelectionHandler(this);
    selectionHandler = new ResetCallback(this);
    if (!FtpBrowser.debugFlag) {
      if (!context.isProxyEnabled()) return;
    }
    proxyTypeBox.addItemListener(new ProxyFieldsItemListener(this));
  }

  private void buildRemoteLimitRow() {
    // The check box, field and button all start from context.isLimitSelected, so the field and
    // button begin enabled exactly when the box begins checked.
    remoteLimitBox = new JCheckBox(context.translateMessage(LABELS[88]), context.isLimitSelected());

    remoteLimitBox.setBackground(context.getBackgroundColor());
    context.styleComponent(remoteLimitBox);
    remoteLimitBox.addActionListener(new EnableToggleListener(this));
    remoteLimitField = new JTextField();

    context.styleComponent(remoteLimitField);
    // The button caption LABELS[87] is used as is, not translated.
    remoteLimitButton = new JButton(LABELS[87]);
    context.styleComponent(remoteLimitButton);
    remoteLimitField.setEnabled(context.isLimitSelected());
    remoteLimitButton.setEnabled(context.isLimitSelected());
    remoteLimitButton.addActionListener(new RemoteLimitBrowseListener(this));
  }

  /**
   * Create log label
   */
  private void buildLogLabel() {
    logLabel = new JLabel(context.translateMessage(LABELS[78]));
    logLabel.setForeground(context.getForegroundColor());

    context.styleComponent(logLabel);
  }

  /**
   * Create log path field
   */
  private void buildLogPathField() {
    // The log path starts from the profile; loadSite replaces it with the node's value when the
    // log row is enabled.
    logPathField = new JTextField(profile.getLogPath());

    context.styleComponent(logPathField);
  }

  /**
   * Create local directory label
   */
  private void buildLocalDirLabel() {
    localDirLabel = new JLabel(context.translateMessage(LABELS[11]));
    context.styleComponent(localDirLabel);
    localDirLabel.setForeground(context.getForegroundColor());
  }

  /**
   * Create local directory field and its browse button
   */
  private void buildLocalDirRow() {
    // The local directory starts from the profile; LocalDirBrowseListener handles the browse
    // button.
    localDirField = new JTextField(profile.getLocalDir());

    context.styleComponent(localDirField);
    localDirButton = new JButton(context.translateMessage(LABELS[40]));
    context.styleComponent(localDirButton);
    localDirButton.addActionListener(new LocalDirBrowseListener(this));
  }

  /**
   * Create password label
   */
  private void buildPasswordLabel() {
    passwordLabel = new JLabel(context.translateMessage(LABELS[60]));
    passwordLabel.setForeground(context.getForegroundColor());
    passwordLabel.setVisible(context.isPasswordVisible());
    context.styleComponent(passwordLabel);
  }

  /**
   * Create password input field
   */
  private void buildPasswordField() {
    // The password starts from the profile with '*' as echo character. setPasswordEnabled later
    // disables and empties the field while the password toggle is selected.
    passwordField = new MaskedPasswordField(profile.getPassword(), context);
    context.styleComponent(passwordField);
    passwordField.setEchoChar('*');
    passwordField.setVisible(context.isPasswordVisible());
  }

  /**
   * Create passive mode box
   */
  private void buildPassiveBox() {
    passiveModeBox = new JCheckBox(context.translateMessage(LABELS[86]), profile.isPassive());

    passiveModeBox.setBackground(context.getBackgroundColor());
    // LABELS[13] is used as a font family name, plain at 10 points, for this box and for the
    // anonymous box.
    passiveModeBox.setFont(new Font(LABELS[13], Font.PLAIN, 10));
    passiveModeBox.setEnabled(context.isPassiveEnabled());
    passiveModeBox.setVisible(context.isPassiveVisible());
  }

  /**
   * Create user name label
   */
  private void buildUserLabel() {
    userLabel = new JLabel(context.translateMessage(LABELS[0]));
    context.styleComponent(userLabel);
    userLabel.setForeground(context.getForegroundColor());
    userLabel.setVisible(context.isUserVisible());
  }

  /**
   * Create user name input field
   */
  private void buildUserField() {
    // The suffix is appended only when it is non-empty, so user u with suffix s shows us, and with
    // an empty suffix just u.
    userField = new SettingsTextField(profile.getUser() + (profile.getUserSuffix().equals("") ? "" : "" + profile.getUserSuffix()), context);
    context.styleComponent(userField);
    userField.setVisible(context.isUserVisible());
    userField.addFocusListener(new UserFieldFocusListener(this));
  }

  /**
   * Create anonymous login box
   */
  private void buildAnonymousBox() {
    // The box starts selected when the profile user equals LABELS[12], ignoring case. The item
    // listener is attached only after this preselection, so building the box does not trigger
    // itemStateChanged and overwrite the user and password fields.
    boolean debug = FtpBrowser.debugFlag;

    anonymousBox = new JCheckBox(context.translateMessage(LABELS[14]));

    anonymousBox.setBackground(context.getBackgroundColor());
    anonymousBox.setFont(new Font(LABELS[13], Font.PLAIN, 10));

    if (!debug) {
      if (profile.getUser() != null) {
        if (!debug) {
          if (profile.getUser().equalsIgnoreCase(LABELS[12])) anonymousBox.setSelected(true);
          anonymousBox.addItemListener(this);
          anonymousBox.setEnabled(context.isAllowLogin());
        }
      } else {
        anonymousBox.addItemListener(this);
        anonymousBox.setEnabled(context.isAllowLogin());
      }
    }
    anonymousBox.setVisible(context.isAnonymousVisible());
  }

  /**
   * Create port input field
   */
  private void buildPortField() {
    // The port field shows the profile's port as text and is editable only when the host is;
    // isDefaultPort later compares this text with the default port literals.
    portField = new JTextField(profile.getPort() + "", 4);

    context.styleComponent(portField);
    portField.setEnabled(context.isHostEditable());
    portField.setVisible(context.isPortVisible());
  }

  /**
   * Create host label
   */
  private void buildHostLabel() {
    hostFieldLabel = new JLabel(context.translateMessage(LABELS[28]));
    context.styleComponent(hostFieldLabel);
    hostFieldLabel.setForeground(context.getForegroundColor());
    hostFieldLabel.setVisible(context.isHostVisible());
  }

  /**
   * Create host input field
   */
  private void buildHostField() {
    // updateFormForProtocol strips a leading URL prefix from this text when the protocol changes.
    hostField = new SettingsTextField(profile.getHost(), context);
    context.styleComponent(hostField);
    hostField.setEnabled(context.isHostEditable());
    hostField.setVisible(context.isHostVisible());
  }

  /**
   * Create transfer type label
   */
  private void buildTransferTypeLabel() {
    transferTypeLabel = new JLabel(context.translateMessage(LABELS[72]));
    context.styleComponent(transferTypeLabel);
    transferTypeLabel.setForeground(context.getForegroundColor());
    // The security mode label uses the same visibility flag as the timeout widgets,
    // isTimeoutVisible.
    transferTypeLabel.setVisible(context.isTimeoutVisible());
  }

  /**
   * Build timeout fields
   */
  private void buildTimeoutFields() {
    // The timeout and keep-alive widgets all follow isTimeoutVisible. The connect-timeout spinner
    // takes the context timeout in whole seconds, so 30000 ms shows as 30.
    timeoutSecondsLabel = new JLabel(context.translateMessage(LABELS[75]));
    context.styleComponent(timeoutSecondsLabel);
    timeoutSecondsLabel.setForeground(context.getForegroundColor());
    timeoutSecondsLabel.setVisible(context.isTimeoutVisible());
    timeoutSecondsSpinner = new LongSpinner(1L, 100000000L, 10L);
    context.styleComponent(timeoutSecondsSpinner);
    timeoutSecondsSpinner.setVisible(context.isTimeoutVisible());
    timeoutSecondsSpinner.setLongValue(context.getTimeoutMillis() / MILLIS_PER_SECOND);

    retryLabel = new JLabel(context.translateMessage(LABELS[77]));
    context.styleComponent(retryLabel);
    retryLabel.setForeground(context.getForegroundColor());
    retryLabel.setVisible(context.isTimeoutVisible());

    retryCountLabel = new JLabel(context.translateMessage(LABELS[76]));
    context.styleComponent(retryCountLabel);
    retryCountLabel.setForeground(context.getForegroundColor());
    retryCountLabel.setVisible(context.isTimeoutVisible());
    retrySpinner = new LongSpinner(1L, 100000000L, 10L);
    context.styleComponent(retrySpinner);
    retrySpinner.setVisible(context.isTimeoutVisible());
    // The second spinner starts from the context's retry delay in seconds, while loadSite and
    // saveSite pair it with the node's read timeout.
    retrySpinner.setLongValue(context.getRetryDelayMillis() / MILLIS_PER_SECOND);

    keepAliveLabel = new JLabel(context.translateMessage(LABELS[73]));
    context.styleComponent(keepAliveLabel);
    keepAliveLabel.setForeground(context.getForegroundColor());
    keepAliveLabel.setVisible(context.isTimeoutVisible());
    keepAliveBox = new JCheckBox(context.translateMessage(LABELS[74]));
    keepAliveBox.setBackground(context.getBackgroundColor());
    context.styleComponent(keepAliveBox);
    keepAliveBox.setForeground(context.getForegroundColor());
    keepAliveBox.setVisible(context.isTimeoutVisible());
    // The keep-alive box starts from the context; loadSite replaces it with the node's value when
    // the timeout widgets are visible.
    keepAliveBox.setSelected(context.isKeepAliveSelected());
  }

  /**
   * Build remote directory options panel
   */
  private void buildOptionsPanel() {
    // Grid layout: the limit check box on row 0 spanning three columns, the remote directory label
    // and field on row 1, and the hint label, limit spinner and unit label on row 2. The field
    // starts from DirectoryUpload.formatPath applied to context.getMessageLines(), and the spinner
    // from context.getRemoteDirLimit().
    optionsPanel = new JPanel();
    optionsPanel.setBackground(context.getBackgroundColor());
    optionsPanel.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;

    limitCheckBox = new JCheckBox(context.translateMessage(LABELS[52]));
    limitCheckBox.setBackground(context.getBackgroundColor());
    context.styleComponent(limitCheckBox);

    JPanel tPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    tPanel.setBackground(context.getBackgroundColor());

    tPanel.add(limitCheckBox);

    limitCheckBox.addActionListener(new CheckboxToggleListener(this));

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.gridwidth = 3;

    optionsPanel.add(tPanel, gbc);
    remoteDirField = new JTextField();
    context.styleComponent(remoteDirField);
    remoteDirLabel = new JLabel(context.translateMessage(LABELS[54]));
    remoteDirLabel.setBackground(context.getBackgroundColor());

    context.styleComponent(remoteDirLabel);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 0.1;

    optionsPanel.add(remoteDirLabel, gbc);
    remoteDirHintLabel = new JLabel(context.translateMessage(LABELS[55]));
    remoteDirHintLabel.setBackground(context.getBackgroundColor());

    context.styleComponent(remoteDirHintLabel);
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 0.9;
    gbc.gridwidth = 2;
    optionsPanel.add(remoteDirField, gbc);
    remoteDirField.setText(DirectoryUpload.formatPath(context.getMessageLines()));

    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 0.1;
    gbc.gridwidth = 1;
    optionsPanel.add(remoteDirHintLabel, gbc);

    remoteDirLimitSpinner = new LongSpinner(0L, Long.MAX_VALUE, 1L);

    context.styleComponent(remoteDirLimitSpinner);
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.weightx = 0.45;
    optionsPanel.add(remoteDirLimitSpinner, gbc);
    remoteDirLimitSpinner.setLongValue(context.getRemoteDirLimit().longValue());

    gbc.gridx = 2;
    gbc.gridy = 2;
    gbc.weightx = 0.45;
    JLabel tl = new JLabel(context.translateMessage(LABELS[53]));
    optionsPanel.add(tl, gbc);
  }

  /**
   * Create protocol label
   */
  private void buildProtocolLabel() {
    // Without showProtocolLabel, no label is created and protocolLabel stays null.
    if (!FtpBrowser.debugFlag) {
      if (!showProtocolLabel) return;
      protocolLabel = new JLabel(context.translateMessage(LABELS[51]));
    }
    context.styleComponent(protocolLabel);
  }

  /**
   * Map the configured protocol codes to their display names
   */
  private Vector<String[]> parseProtocolEntries() {
    // Splits context.getProtocolEntries() at commas and pairs each recognised code with its
    // display name, keeping list order. For example, the entries LABELS[25],LABELS[24] yield
    // (LABELS[49], LABELS[25]) and then (LABELS[42], LABELS[24]). Unrecognised tokens, including
    // ones with surrounding spaces, are dropped, and a repeated code yields a repeated pair.
    boolean debug = FtpBrowser.debugFlag;
    Vector types = new Vector();
    StringTokenizer st = new StringTokenizer(context.getProtocolEntries(), ",");

    while (st.hasMoreElements()) {
      String ptrCode = st.nextToken();
      boolean equals = ptrCode.equals(LABELS[24]);
      matched: {
        if (!debug) {
          if (equals) {
            types.add(new String[]{LABELS[42], ptrCode});
            if (!debug) break matched;
          }
          equals = ptrCode.equals(LABELS[10]);
        }
        if (!debug) {
          if (equals) {
            types.add(new String[]{LABELS[41], ptrCode});
            if (!debug) break matched;
          }
          equals = ptrCode.equals(LABELS[26]);
        }
        if (!debug) {
          if (equals) {
            types.add(new String[]{LABELS[46], ptrCode});
            if (!debug) break matched;
          }
          equals = ptrCode.equals(LABELS[25]);
        }
        if (!debug) {
          if (equals) {
            types.add(new String[]{LABELS[49], ptrCode});
            if (!debug) break matched;
          }
          equals = ptrCode.equals(LABELS[47]);
        }
        if (!debug) {
          if (equals) {
            types.add(new String[]{LABELS[43], ptrCode});
            if (!debug) break matched;
          }
          equals = ptrCode.equals(LABELS[48]);
        }
        if (!debug) {
          if (equals) {
            types.add(new String[]{LABELS[44], ptrCode});
            if (!debug) break matched;
          }
          equals = ptrCode.equals(LABELS[45]);
        }
        if (!debug) {
          if (equals) {
            types.add(new String[]{LABELS[29], ptrCode});
            if (!debug) break matched;
          }
          equals = ptrCode.equals(LABELS[50]);
        }
        if (!debug && equals) {
          types.add(new String[]{LABELS[30], ptrCode});
        }
      }
      if (debug) break;
    }

    return types;
  }

  /**
   * Generate protocol selection box
   */
  private void buildProtocolBox() {
    // Registers each parsed pair in protocolCodes and collects the display names for the box. The
    // box and its listener are created only when showProtocolLabel is true. An entry list with no
    // recognised codes leaves the box empty, with no selection for updateFormForProtocol to read.
    boolean debug = FtpBrowser.debugFlag;
    Vector types = parseProtocolEntries();
    Vector allowedCodes = new Vector();
    int i = 0;

    while (true) {
      boolean flag;
      checked: {
        filtered: {
          if (i < types.size()) {
            String[] elements = (String[]) types.get(i);
            // Hashtable.put replaces an earlier mapping for the same display name, so a repeated
            // code leaves one mapping but two box entries.
            protocolCodes.put(elements[0], elements[1]);
            allowedCodes.add(elements[0]);
            i++;
            if (debug) break filtered;
            if (!debug) continue;
          }
          flag = context.isTimeoutVisible();
          if (debug) break checked;
          // When the timeout widgets are hidden, the display name LABELS[44] is removed from the
          // box (only its first occurrence), while its mapping stays in protocolCodes.
          if (!flag) allowedCodes.remove(LABELS[44]);
        }
        if (debug) break;
        flag = showProtocolLabel;
      }
      if (!flag) return;
      protocolBox = new JComboBox(allowedCodes.toArray());
      context.styleComponent(protocolBox);
      protocolBox.setVisible(context.isProtocolVisible());
      // The listener is added after the box already holds its items and first selection, so
      // building it does not call itemStateChanged. Box and label are enabled according to
      // context.isAllowDisconnect.
      protocolBox.addItemListener(this);
      protocolBox.setEnabled(context.isAllowDisconnect());
      protocolLabel.setEnabled(context.isAllowDisconnect());
      break;
    }
    protocolLabel.setVisible(context.isProtocolVisible());
  }

  /**
   * Apply titled borders to the panels
   */
  private void applyTitledBorders() {
    // Gives each panel a titled border from a translated message key, except checkPanel, whose
    // title LABELS[39] is used untranslated. The title font is set only when
    // context.isFontEnabled, which is read again for each border.
    boolean debug = FtpBrowser.debugFlag;
    TitledBorder border = BorderFactory.createTitledBorder(context.translateMessage(LABELS[38]));
    boolean fontEnabled = context.isFontEnabled();

    if (!debug) {
      if (fontEnabled) border.setTitleFont(context.getTitleFont());
      passwordPanel.setBorder(border);
      border = BorderFactory.createTitledBorder(context.translateMessage(LABELS[36]));
      fontEnabled = context.isFontEnabled();
    }
    if (!debug) {
      if (fontEnabled) border.setTitleFont(context.getTitleFont());
      fieldsPanel.setBorder(border);
      border = BorderFactory.createTitledBorder(context.translateMessage(LABELS[35]));
      fontEnabled = context.isFontEnabled();
    }
    if (!debug) {
      if (fontEnabled) border.setTitleFont(context.getTitleFont());
      authPanel.setBorder(border);
      border = BorderFactory.createTitledBorder(context.translateMessage(LABELS[33]));
      fontEnabled = context.isFontEnabled();
    }
    if (!debug) {
      if (fontEnabled) border.setTitleFont(context.getTitleFont());
      transferPanel.setBorder(border);
      border = BorderFactory.createTitledBorder(context.translateMessage(LABELS[32]));
      fontEnabled = context.isFontEnabled();
    }
    if (!debug) {
      if (fontEnabled) border.setTitleFont(context.getTitleFont());
      proxyPanel.setBorder(border);
      border = BorderFactory.createTitledBorder(context.translateMessage(LABELS[37]));
      fontEnabled = context.isFontEnabled();
    }
    if (!debug) {
      if (fontEnabled) border.setTitleFont(context.getTitleFont());
      singleCheckPanel.setBorder(border);
      border = BorderFactory.createTitledBorder(LABELS[39]);
      fontEnabled = context.isFontEnabled();
    }
    if (!debug) {
      if (fontEnabled) border.setTitleFont(context.getTitleFont());
      checkPanel.setBorder(border);
      border = BorderFactory.createTitledBorder(context.translateMessage(LABELS[31]));
      fontEnabled = context.isFontEnabled();
    }
    JPanel target;
    if (!debug) {
      if (fontEnabled) border.setTitleFont(context.getTitleFont());
      keyPanel.setBorder(border);
      border = BorderFactory.createTitledBorder(context.translateMessage(LABELS[34]));
      target = this;
      if (debug) {
        target.setBorder(border);
        return;
      }
      fontEnabled = context.isFontEnabled();
    }
    if (fontEnabled) border.setTitleFont(context.getTitleFont());
    target = optionsPanel;
    target.setBorder(border);
  }

  /**
   * Enable or fill the proxy fields according to the selected proxy type
   */
  private void updateProxyFields() {
    // With LABELS[4] selected, every proxy field is disabled and emptied and currentSite is marked
    // as not using a proxy. Any other type enables the fields, loads the profile's proxy values
    // and marks currentSite as using a proxy. If the profile names a different non-empty type, for
    // example profile LABELS[3] while LABELS[6] is chosen, the fields keep their text and the
    // node's flag is left unchanged.
    boolean debug = FtpBrowser.debugFlag;
    boolean proxyFlag = proxyTypeBox.getSelectedItem().equals(LABELS[4]);
    Object selected;

    typeRead: {
      if (!debug) {
        if (proxyFlag) {
          proxyServerField.setEnabled(false);
          proxyPortField.setEnabled(false);
          proxyUserField.setEnabled(false);
          proxyPasswordField.setEnabled(false);
          proxyExtraField.setEnabled(false);
          clearProxyFields();
          SiteProfileNode site = currentSite;
          if (!debug) {
            if (site == null) return;
            site = currentSite;
          }
          site.setUseProxy(false);
          if (!debug) return;
        }

        proxyServerField.setEnabled(true);
        proxyPortField.setEnabled(true);
        proxyUserField.setEnabled(true);
        proxyPasswordField.setEnabled(true);
        proxyExtraField.setEnabled(true);
        selected = context;
        if (debug) break typeRead;
        proxyFlag = ((FtpBrowser) selected).isProxyEnabled();
      }
      if (!proxyFlag) return;
      selected = proxyTypeBox.getSelectedItem();
    }
    String type = (String) selected;

    reload: {
      if (!debug) {
        if (profile.getProxyType() != null) {
          if (debug) break reload;
          if (!profile.getProxyType().equals("") && !type.equals(profile.getProxyType())) return;
        }
        proxyServerField.setText(profile.getProxyHost());
        proxyPortField.setText(Integer.toString(profile.getProxyPort()));
        proxyUserField.setText(profile.getProxyUser());
        proxyPasswordField.setText(profile.getProxyPassword());
        proxyExtraField.setText(profile.getProxyExtra());
      }
    }
    SiteProfileNode site = currentSite;
    if (!debug) {
      if (site == null) return;
      site = currentSite;
    }
    site.setUseProxy(true);
  }

  /**
   * Select the protocol whose code matches the given one
   *
   * @param protocol protocol code
   */
  private void selectProtocolByCode(String protocol) {
    // Finds the display name whose code equals the given one, selects it and reapplies the form.
    // Hashtable order is unspecified, but parseProtocolEntries maps each code from a single
    // display name, so at most one entry matches. A null or unknown code leaves the selection
    // unchanged. The direct updateFormForProtocol call covers an item that was already selected,
    // which fires no item event.
    boolean debug = FtpBrowser.debugFlag;
    Enumeration keys = protocolCodes.keys();

    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String code = (String) protocolCodes.get(key);
      next: {
        if (!debug) {
          if (!code.equals(protocol)) break next;
          protocolBox.setSelectedItem(key);
          updateFormForProtocol();
        }
        if (!debug) return;
      }
      if (debug) break;
    }
  }

  /**
   * Create transfer type box
   */
  private void buildTransferTypeBox() {
    // Offers the SecurityMode values, drawn by ListItemRenderer, and preselects the mode whose
    // context name equals LABELS[16], LABELS[15] or LABELS[17]. Any other name leaves the first
    // mode selected.
    boolean debug = FtpBrowser.debugFlag;

    transferTypeBox = new JComboBox(SecurityMode.modes());
    transferTypeBox.setRenderer(new ListItemRenderer(this));
    transferTypeBox.setVisible(context.isTimeoutVisible());
    transferTypeBox.setEnabled(context.isTransferTypeEnabled());

    context.styleComponent(transferTypeBox);

    String securityModeName = context.getSecurityModeName();
    boolean equals = securityModeName.equals(LABELS[16]);

    if (!debug) {
      if (equals) {
        transferTypeBox.setSelectedItem(SecurityMode.NONE);
        if (!debug) return;
      }
      equals = securityModeName.equals(LABELS[15]);
    }
    if (!debug) {
      if (equals) {
        transferTypeBox.setSelectedItem(SecurityMode.EXPLICIT);
        if (!debug) return;
      }
      equals = securityModeName.equals(LABELS[17]);
    }
    if (equals) transferTypeBox.setSelectedItem(SecurityMode.IMPLICIT);
  }

  /**
   * Update form logic for selected protocol
   */
  private void updateFormForProtocol() {
    // Adapts the main tab and the second-tab panels to the selected display name. It first records
    // whether the host text starts with a URL prefix and resets the user and password labels. Each
    // protocol branch then sets its default port if the port still holds a default, toggles row
    // and panel visibility, and may strip the prefix from the host. Last, the data mode panel or
    // the SFTP account widgets are shown, or the account fields are disabled and cleared.
    boolean debug = FtpBrowser.debugFlag;
    String pathData = hostField.getText();
    boolean prefixed = false;
    int idx = 0;
    // Host text starting with LABELS[57] sets idx to 8, and text starting with LABELS[65] sets idx
    // to 7, each the length of its prefix; prefixed records that one of them matched.
    boolean firstPrefix = pathData.startsWith(LABELS[65]);
    boolean matches;

    if (!debug) {
      if (!firstPrefix) {
        matches = pathData.startsWith(LABELS[57]);
        if (!debug) {
          if (matches) prefixed = true;
          matches = pathData.startsWith(LABELS[57]);
        }
      } else {
        prefixed = true;
        matches = pathData.startsWith(LABELS[57]);
      }
    } else {
      prefixed = firstPrefix;
      matches = pathData.startsWith(LABELS[57]);
    }

    labelsReset: {
      prefixCheck: {
        if (!debug) {
          if (matches) {
            idx = 8;
            if (!debug) break prefixCheck;
          }
          matches = pathData.startsWith(LABELS[65]);
        }
        if (debug) break labelsReset;
        if (matches) idx = 7;
      }
      // The labels go back to the user and password keys here, because the LABELS[29]/LABELS[30]
      // branch below renames them to key labels.
      userLabel.setText(context.translateMessage(LABELS[0]));
      passwordLabel.setText(context.translateMessage(LABELS[60]));
      updateProxyVisibility();
      matches = false;
    }
    boolean dataModeShown = matches;
    // The first branch tests containment rather than equality, so any display name containing
    // LABELS[44] takes this layout. It is the only branch that shows the security mode, timeout
    // and keep-alive rows and the remote directory options panel.
    boolean contains = protocolBox.getSelectedItem().toString().contains(LABELS[44]);
    boolean flag;

    panelsDone: {
      layout: {
        if (!debug) {
          if (contains) {
            flag = isDefaultPort();
            if (!debug) {
              // A port still holding a default value is replaced by this protocol's default,
              // LABELS[58], while a custom port is kept. For example, switching here from SFTP
              // with port 22 rewrites it, but 2121 stays.
              if (flag) portField.setText(LABELS[58]);
              hostFieldLabel.setVisible(context.isHostVisible());
              hostField.setVisible(context.isHostVisible());
              portField.setVisible(context.isPortVisible());
              checkPanel.setVisible(false);
              portField.setEnabled(true);
              passiveModeBox.setVisible(false);
              anonymousBox.setVisible(false);
              transferTypeBox.setEnabled(true);
              transferTypeBox.setVisible(true);
              transferTypeLabel.setVisible(true);
              timeoutSecondsLabel.setVisible(true);
              timeoutSecondsSpinner.setVisible(true);
              retryLabel.setVisible(true);
              retryCountLabel.setVisible(true);
              retrySpinner.setVisible(true);
              keepAliveLabel.setVisible(true);
              keepAliveBox.setVisible(true);
              singleCheckPanel.setVisible(false);
              optionsPanel.setVisible(true);
              flag = prefixed;
            }
            if (debug) break panelsDone;
            if (!flag) break layout;
            // For prefixed host text, the prefix is cut off using idx, so text starting with the
            // 8-character LABELS[57] keeps everything from index 8 on.
            hostField.setText(pathData.substring(idx));
            if (!debug) break layout;
          }
          contains = protocolBox.getSelectedItem().equals(LABELS[41]);
        }
        if (!debug) {
          if (contains) {
            flag = isDefaultPort();
            if (!debug) {
              // SFTP takes LABELS[64] as default port and hides the passive, anonymous, security
              // mode and timeout rows.
              if (flag) portField.setText(LABELS[64]);
              hostFieldLabel.setVisible(context.isHostVisible());
              hostField.setVisible(context.isHostVisible());
              portField.setVisible(context.isPortVisible());
              checkPanel.setVisible(false);
              portField.setEnabled(true);
              passiveModeBox.setVisible(false);
              anonymousBox.setVisible(false);
              transferTypeBox.setEnabled(false);
              transferTypeBox.setVisible(false);
              transferTypeLabel.setVisible(false);
              timeoutSecondsLabel.setVisible(false);
              timeoutSecondsSpinner.setVisible(false);
              retryLabel.setVisible(false);
              retryCountLabel.setVisible(false);
              retrySpinner.setVisible(false);
              keepAliveLabel.setVisible(false);
              keepAliveBox.setVisible(false);
              singleCheckPanel.setVisible(false);
              optionsPanel.setVisible(false);
              flag = prefixed;
            }
            if (debug) break panelsDone;
            if (!flag) break layout;
            hostField.setText(pathData.substring(idx));
            if (!debug) break layout;
          }
          contains = protocolBox.getSelectedItem().equals(LABELS[49]);
        }
        if (!debug) {
          if (contains) {
            // Only this FTP branch and the final fallback set dataModeShown, which later decides
            // whether transferPanel is shown.
            dataModeShown = true;
            flag = isDefaultPort();
            if (!debug) {
              if (flag) portField.setText(LABELS[59]);
              hostFieldLabel.setVisible(context.isHostVisible());
              hostField.setVisible(context.isHostVisible());
              portField.setVisible(context.isPortVisible());
              checkPanel.setVisible(context.isAllowConnect());
              portField.setEnabled(true);
              passiveModeBox.setVisible(context.isPassiveVisible());
              anonymousBox.setVisible(context.isAnonymousVisible());
              passiveModeBox.setEnabled(context.isPassiveEnabled());
              anonymousBox.setEnabled(context.isAllowLogin());
              transferTypeBox.setEnabled(false);
              transferTypeBox.setVisible(false);
              transferTypeLabel.setVisible(false);
              timeoutSecondsLabel.setVisible(false);
              timeoutSecondsSpinner.setVisible(false);
              retryLabel.setVisible(false);
              retryCountLabel.setVisible(false);
              retrySpinner.setVisible(false);
              keepAliveLabel.setVisible(false);
              keepAliveBox.setVisible(false);
              singleCheckPanel.setVisible(false);
              optionsPanel.setVisible(false);
              flag = prefixed;
            }
            if (debug) break panelsDone;
            if (!flag) break layout;
            hostField.setText(pathData.substring(idx));
            if (!debug) break layout;
          }
          contains = protocolBox.getSelectedItem().equals(LABELS[43]);
        }
        portCheck: {
          singleCheckRows: {
            JComboBox box;
            hideFields: {
              if (!debug) {
                if (contains) {
                  // For LABELS[43], the port and most side rows are hidden. An empty host field
                  // gets LABELS[65] as a starting prefix; a non-empty host is left as it is, and
                  // no prefix is stripped.
                  hostFieldLabel.setVisible(context.isHostVisible());
                  hostField.setVisible(context.isHostVisible());
                  checkPanel.setVisible(false);
                  portField.setVisible(false);
                  passiveModeBox.setVisible(false);
                  anonymousBox.setVisible(false);
                  transferTypeBox.setVisible(false);
                  transferTypeLabel.setVisible(false);
                  timeoutSecondsLabel.setVisible(false);
                  timeoutSecondsSpinner.setVisible(false);
                  retryLabel.setVisible(false);
                  retryCountLabel.setVisible(false);
                  retrySpinner.setVisible(false);
                  keepAliveLabel.setVisible(false);
                  keepAliveBox.setVisible(false);
                  singleCheckPanel.setVisible(false);
                  optionsPanel.setVisible(false);
                  JTextField field = hostField;
                  if (!debug) {
                    if (!field.getText().equals("")) {
                      if (debug) break layout;
                      if (hostField.getText() != null) break layout;
                    }
                    field = hostField;
                  }
                  field.setText(LABELS[65]);
                  if (!debug) break layout;
                }
                box = protocolBox;
                if (debug) break hideFields;
                contains = box.getSelectedItem().equals(LABELS[29]);
              }
              if (!contains) {
                flag = protocolBox.getSelectedItem().equals(LABELS[30]);
                if (debug) break portCheck;
                if (!flag) break singleCheckRows;
              }
              // For LABELS[29] and LABELS[30], the host and port rows are hidden, singleCheckPanel
              // is shown, and the user and password labels switch to the LABELS[56] and LABELS[62]
              // keys.
              portField.setVisible(false);
              anonymousBox.setVisible(false);
              passiveModeBox.setVisible(false);
              hostFieldLabel.setVisible(false);
              hostField.setVisible(false);
              box = transferTypeBox;
            }
            box.setVisible(false);
            transferTypeLabel.setVisible(false);
            timeoutSecondsLabel.setVisible(false);
            timeoutSecondsSpinner.setVisible(false);
            retryLabel.setVisible(false);
            retryCountLabel.setVisible(false);
            retrySpinner.setVisible(false);
            keepAliveLabel.setVisible(false);
            keepAliveBox.setVisible(false);
            singleCheckPanel.setVisible(true);
            checkPanel.setVisible(false);
            optionsPanel.setVisible(false);
            userLabel.setText(context.translateMessage(LABELS[56]));
            passwordLabel.setText(context.translateMessage(LABELS[62]));
            if (!debug) break layout;
          }
          // Of the display names parseProtocolEntries can produce, only LABELS[42] and LABELS[46]
          // reach this fallback. It writes port LABELS[63] over a default port and otherwise shows
          // the same rows as the FTP branch.
          flag = isDefaultPort();
        }
        if (!debug) {
          if (flag) {
            if (!debug) {
              if (!protocolBox.getSelectedItem().equals(LABELS[42])) {
                flag = protocolBox.getSelectedItem().equals(LABELS[46]);
                if (!debug) {
                  if (flag) portField.setText(LABELS[63]);
                  flag = context.isHostEditable();
                }
              } else {
                portField.setText(LABELS[63]);
                flag = context.isHostEditable();
              }
            } else {
              portField.setText(LABELS[63]);
              flag = context.isHostEditable();
            }
          } else flag = context.isHostEditable();
        }
        if (!debug) {
          // The port field is enabled only when the host is editable; otherwise its enabled state
          // is left as it was.
          if (flag) portField.setEnabled(true);
          dataModeShown = true;
          hostFieldLabel.setVisible(context.isHostVisible());
          hostField.setVisible(context.isHostVisible());
          portField.setVisible(context.isPortVisible());
          passiveModeBox.setVisible(context.isPassiveVisible());
          anonymousBox.setVisible(context.isAnonymousVisible());
          passiveModeBox.setEnabled(context.isPassiveEnabled());
          anonymousBox.setEnabled(context.isAllowLogin());
          transferTypeBox.setVisible(false);
          transferTypeLabel.setVisible(false);
          timeoutSecondsLabel.setVisible(false);
          timeoutSecondsSpinner.setVisible(false);
          retryLabel.setVisible(false);
          retryCountLabel.setVisible(false);
          retrySpinner.setVisible(false);
          keepAliveLabel.setVisible(false);
          keepAliveBox.setVisible(false);
          singleCheckPanel.setVisible(false);
          checkPanel.setVisible(context.isAllowConnect());
          optionsPanel.setVisible(false);
          flag = prefixed;
        }
        if (debug) break panelsDone;
        if (flag) hostField.setText(pathData.substring(idx));
      }
      flag = context.isAllowSecure();
    }

    authCheck: {
      secureCheck: {
        if (!debug) {
          if (flag) {
            // When secure mode is allowed and the protocol uses a data mode, transferPanel is
            // shown, the authentication and single check panels are hidden, and the method returns
            // without clearing the account fields.
            flag = dataModeShown;
            if (debug) break secureCheck;
            if (flag) {
              transferPanel.setVisible(true);
              authPanel.setVisible(false);
              singleCheckPanel.setVisible(false);
              if (!debug) {
                lastProtocol = protocolBox.getSelectedItem().toString();
                invalidate();
                revalidate();
                return;
              }
            }
          }
          if (debug) break authCheck;
          flag = context.isKeyAuthEnabled();
        }
      }
      if (flag) {
        if (!debug) {
          // For the SFTP display name with key authentication allowed, the SSL box is preselected.
          // The account widgets are enabled only when getParameterOrProperty(LABELS[61]) parses as
          // true; Boolean.valueOf gives false for any other text, and a missing value also leaves
          // false. Account text and password come from profile only in the enabled case.
          if (protocolBox.getSelectedItem().equals(LABELS[41])) {
            transferPanel.setVisible(false);
            checkPanel.setVisible(false);
            sslBox.setSelected(true);
            sslBox.setEnabled(true);
            anonymousAccountBox.setEnabled(true);

            boolean anonFlag = false;
            if (!debug) {
              if (context.getParameterOrProperty(LABELS[61]) != null) anonFlag = Boolean.valueOf(context.getParameterOrProperty(LABELS[61]));
              anonymousAccountBox.setSelected(anonFlag);
              accountButton.setEnabled(anonFlag);
              accountText.setEnabled(anonFlag);
            }
            accountPasswordField.setEnabled(anonFlag);
            if (!debug) {
              if (anonFlag) {
                accountText.setText(profile.getAccount());
                accountPasswordField.setText(profile.getAccountPassword());
              }
            } else accountPasswordField.setText(profile.getAccountPassword());
            if (!debug) {
              lastProtocol = protocolBox.getSelectedItem().toString();
              invalidate();
              revalidate();
              return;
            }
          }
          // Any other protocol hides transferPanel and disables the account widgets;
          // clearAuthFields then empties them.
          transferPanel.setVisible(false);
          setAccountEnabled(false);
        }
      } else {
        transferPanel.setVisible(false);
        setAccountEnabled(false);
      }
    }
    clearAuthFields();
    lastProtocol = protocolBox.getSelectedItem().toString();

    invalidate();
    revalidate();
  }

  /**
   * @return true if the port field holds one of the protocol default ports
   */
  private boolean isDefaultPort() {
    // True only when the port text exactly equals one of LABELS[63], LABELS[64], LABELS[59] or
    // LABELS[58]. Padded text such as " 21" or an empty field counts as custom and is never
    // overwritten on a protocol switch.
    boolean debug = FtpBrowser.debugFlag;
    String portStr = portField.getText();
    boolean sameText = portStr.equals(LABELS[63]);

    if (!debug) {
      if (!sameText) {
        sameText = portStr.equals(LABELS[64]);
        if (debug) return sameText;
        if (!sameText) {
          sameText = portStr.equals(LABELS[59]);
          if (debug) return sameText;
          if (!sameText) {
            sameText = portStr.equals(LABELS[58]);
            if (debug) return sameText;
            if (!sameText) return false;
          }
        }
      }
      sameText = true;
    }
    return sameText;
  }

  /**
   * reset panel field contents
   */
  public void reset() {
    // Clears the visible site values without changing enabled states or currentSite.
    clearAllFields();
  }

  public void setController(SessionManager controller) {
    this.controller = controller;
  }

  /**
   * Load the connection parameters kept in the selected tree node
   *
   * @param evt the tree selection change event
   */
  private void onTreeSelectionChanged(TreeSelectionEvent evt) {
    // A non-root node is loaded into the widgets, and the authentication panel is re-evaluated for
    // its protocol. Selecting the root disables the site and proxy fields once and sets
    // suppressSelection, so the next loadSite knows to re-enable them. The event's last path
    // component is cast to SiteProfileNode without a check.
    boolean debug = FtpBrowser.debugFlag;
    SiteProfileNode node = (SiteProfileNode) evt.getPath().getLastPathComponent();
    boolean root = node.isRoot();

    if (!debug) {
      if (!root) {
        loadSite(node);
        updateAuthPanelVisibility();
        if (!debug) return;
      }
      if (debug) {
        suppressSelection = true;
        return;
      }
      root = suppressSelection;
    }
    if (root) return;
    setFieldsEnabled(false);
    setProxyFieldsEnabled(false);
    suppressSelection = true;
  }

  /**
   * Set the node as the current site and show its data in the UI
   *
   * @param node site node
   */
  private void loadSite(SiteProfileNode node) {
    // Makes node the current site and copies it into every widget whose row or panel the context
    // enables. Fields disabled by an earlier root selection are re-enabled first.
    boolean debug = FtpBrowser.debugFlag;
    currentSite = node;
    boolean enabled = suppressSelection;

    if (!debug) {
      if (enabled) {
        setFieldsEnabled(true);
        suppressSelection = false;
      }
      // The host text is set before selectProtocolByCode, so the protocol branch sees the node's
      // host when it strips a prefix.
      hostField.setText(node.getHost());
      portField.setText(Integer.toString(node.getPort()));
      userField.setText(node.getUser());
      passwordField.setText(node.getPassword());
      // The toggle is set before setPasswordEnabled, which empties the password just loaded when
      // the node does not save passwords.
      passwordToggleBox.setSelected(node.isPasswordNotSaved());
      setPasswordEnabled(true);
      enabled = context.isLocalDirRowEnabled();
    }
    if (!debug) {
      if (enabled) localDirField.setText(node.getLocalDirectory());
      enabled = context.isLogRowEnabled();
    }
    if (!debug) {
      if (enabled) logPathField.setText(node.getLogPath());
      selectProtocolByCode(node.getProtocol());
      enabled = context.isRemoteLimitRowEnabled();
    }
    if (!debug) {
      if (enabled) {
        remoteLimitBox.setSelected(node.isRemoteLimitEnabled());
        remoteLimitField.setText(node.getRemoteLimit());
      }
      enabled = context.isProxyEnabled();
    }
    if (!debug) {
      if (enabled) loadProxySettings(node);
      hostField.requestFocus();
      passiveModeBox.setSelected(node.isPassive());
      anonymousBox.setSelected(node.isAnonymous());
      enabled = context.isTimeoutVisible();
    }
    if (!debug) {
      if (enabled) {
        transferTypeBox.setSelectedItem(SecurityMode.fromName(node.getSecurityMode()));
        // Node timeouts are milliseconds and are shown in whole seconds, so 2500 ms shows as 2,
        // and saving without edits writes 2000.
        timeoutSecondsSpinner.setLongValue(node.getConnectTimeout() / MILLIS_PER_SECOND);
        retrySpinner.setLongValue(node.getReadTimeout() / MILLIS_PER_SECOND);
        keepAliveBox.setSelected(node.isKeepAlive());
      }
      enabled = context.isKeyAuthEnabled();
    }
    if (!debug) {
      // loadAuthFields runs after the password was loaded and empties it again for an SFTP node
      // without SSL selected.
      if (enabled) loadAuthFields(node);
      enabled = context.isAllowSecure();
    }
    if (!debug) {
      if (enabled) dataModeBox.setSelectedItem(node.getDataMode());
      enabled = context.isAllowBrowse();
    }
    keyFields: {
      if (!debug) {
        if (enabled) singleCheckBox.setSelected(node.isSingleCheckSelected());
        if (debug) break keyFields;
        enabled = context.isAllowConnect();
      }
      if (enabled) {
        sslBox2.setSelected(node.isCompressed());
        sslFlagBox.setSelected(node.isEncrypted());
      }
      // The key widgets are loaded regardless of isKeyTabEnabled; buildKeyPanel always creates
      // them.
      keyBox.setSelected(node.isKeyEnabled());
      keyPathLabel.setEnabled(keyBox.isSelected());
      certFileLabel.setEnabled(keyBox.isSelected());
      keyPathField.setText(node.getKeyPath());
      keyPassField.setText(node.getKeyPassword());
      certFileField.setText(node.getCertFile());
      certPathLabel.setEnabled(node.isCertPathSet());
      certPathField.setText(node.getCertPath());
      keyOptionBox.setSelected(node.isKeyOptionSelected());
      remoteDirField.setText(node.getRemoteDir());
    }
    try {
      // A null or non-numeric limit throws NumberFormatException, which is ignored, so the spinner
      // keeps its previous value.
      remoteDirLimitSpinner.setLongValue(new Long(node.getRemoteDirLimit()).longValue());
    } catch (NumberFormatException nfe) {}
    limitCheckBox.setSelected(node.isLimitEnabled());

    // The enabled states cascade from keyBox through the labels to their fields and buttons, as in
    // buildKeyPanel.
    keyPathField.setEnabled(keyPathLabel.isEnabled());
    keyBrowseButton.setEnabled(keyPathLabel.isEnabled());
    keyPassLabel.setEnabled(keyPathLabel.isEnabled());
    keyPassField.setEnabled(keyPathLabel.isEnabled());
    keyPathField.setEnabled(keyPathLabel.isEnabled());
    certFileField.setEnabled(certFileLabel.isEnabled());
    certBrowseButton.setEnabled(certFileLabel.isEnabled());
    certPathLabel.setEnabled(keyBox.isSelected());
    certPathField.setEnabled(certPathLabel.isEnabled());
    keyOptionBox.setEnabled(keyBox.isSelected());
  }

  /**
   * Load the authentication fields of the site
   *
   * @param node site node
   */
  private void loadAuthFields(SiteProfileNode node) {
    // Starts from cleared auth fields. For an SFTP node, the account widgets are enabled, the SSL
    // box and password field follow node.isSslSelected, and the account text and password are
    // filled and enabled only when the node's account is enabled. Any other protocol disables the
    // account widgets and enables the password field.
    boolean debug = FtpBrowser.debugFlag;
    clearAuthFields();

    if (!debug) {
      if (node.getProtocol().equals(LABELS[10])) {
        setAccountEnabled(true);
        if (!debug) {
          if (node.isSslSelected()) {
            sslBox.setSelected(true);
            setPasswordEnabled(true);
            if (debug) {
              sslBox.setSelected(false);
              setPasswordEnabled(false);
            }
          } else {
            sslBox.setSelected(false);
            setPasswordEnabled(false);
          }
        } else setPasswordEnabled(false);
        sslDataBox.setSelected(node.isSslData());
        if (!debug) {
          if (node.isAccountEnabled()) {
            anonymousAccountBox.setSelected(true);
            accountText.setEnabled(true);
            accountText.setText(node.getAccount());
            accountButton.setEnabled(true);
            accountPasswordField.setEnabled(true);
            accountPasswordField.setText(node.getAccountPassword());
            if (!debug) return;
          }

          anonymousAccountBox.setSelected(false);
          accountText.setText("");
          accountText.setEnabled(false);
          accountButton.setEnabled(false);
          accountPasswordField.setEnabled(false);
          accountPasswordField.setText("");
        }
        if (!debug) return;
      }
      setAccountEnabled(false);
    }
    setPasswordEnabled(true);
  }

  /**
   * The password field stays disabled and empty while the password toggle is selected.
   */
  private void setPasswordEnabled(boolean enabled) {
    // The field ends enabled only when enabled is true and the toggle is clear; otherwise it is
    // disabled and its text emptied. For example, enabled true with the toggle selected still
    // empties it.
    boolean debug = FtpBrowser.debugFlag;
    boolean allowed = passwordToggleBox.isSelected();

    if (!debug) allowed = allowed ? false : enabled;
    passwordField.setEnabled(allowed);
    if (!debug && passwordField.isEnabled()) return;
    passwordField.setText("");
  }

  /**
   * Load proxy settings of the site into the pane
   *
   * @param node site node
   */
  private void loadProxySettings(SiteProfileNode node) {
    // A node that does not use a proxy shows LABELS[4], whatever type it stores. For any other
    // type the node's proxy values are copied in and the fields enabled; otherwise the fields are
    // disabled and emptied. currentSite's proxy flag is then set to match.
    boolean debug = FtpBrowser.debugFlag;
    String stringType;

    if (!debug) {
      if (!node.isUseProxy()) stringType = LABELS[4];
      else stringType = node.getProxyType();
    } else stringType = node.getProxyType();
    proxyTypeBox.setSelectedItem(stringType);

    if (!debug) {
      if (!proxyTypeBox.getSelectedItem().equals(LABELS[4])) {
        proxyServerField.setText(node.getProxyHost());
        proxyPortField.setText(node.getProxyPassword());
        proxyUserField.setText(node.getProxyUser());
        proxyPasswordField.setText(node.getProxyPassword());
        proxyPortField.setText(Integer.toString(node.getProxyPort()));
        proxyExtraField.setText(node.getProxyExtra());
        setProxyFieldsEnabled(true);
        SiteProfileNode site = currentSite;
        if (!debug) {
          if (site == null) return;
          site = currentSite;
        }
        site.setUseProxy(true);
        if (!debug) return;
      }
      setProxyFieldsEnabled(false);
      clearProxyFields();
    }
    SiteProfileNode site = currentSite;
    if (!debug) {
      if (site == null) return;
      site = currentSite;
    }
    site.setUseProxy(false);
  }

  /**
   * Returns without touching anything when proxy support is off, since the proxy widgets were
   * never built.
   */
  private void setProxyFieldsEnabled(boolean enabled) {
    if (!FtpBrowser.debugFlag) {
      if (!context.isProxyEnabled()) return;
      proxyServerField.setEnabled(enabled);
      proxyPortField.setEnabled(enabled);
      proxyUserField.setEnabled(enabled);
      proxyPasswordField.setEnabled(enabled);
    }
    proxyExtraField.setEnabled(enabled);
  }

  private void clearProxyFields() {
    proxyServerField.setText("");
    proxyPortField.setText("");
    proxyUserField.setText("");
    proxyPasswordField.setText("");
    proxyExtraField.setText("");
  }

  /**
   * Clears selections and texts but leaves enabled states and sslDataBox as they are.
   */
  private void clearAuthFields() {
    sslBox.setSelected(false);
    anonymousAccountBox.setSelected(false);
    accountText.setText("");
    accountPasswordField.setText("");
  }

  /**
   * Toggle the editable status of the site fields
   *
   * @param enabled new state
   */
  private void setFieldsEnabled(boolean enabled) {
    // Enables or disables the connection fields together, touching the optional rows, the proxy
    // type box and the account widgets only when the context enables them. The password field is
    // set directly here, without the toggle rule of setPasswordEnabled.
    boolean debug = FtpBrowser.debugFlag;
    hostField.setEnabled(enabled);
    portField.setEnabled(enabled);
    userField.setEnabled(enabled);
    passwordField.setEnabled(enabled);
    protocolBox.setEnabled(enabled);
    anonymousBox.setEnabled(enabled);
    passiveModeBox.setEnabled(enabled);
    boolean flag = context.isLocalDirRowEnabled();

    if (!debug) {
      if (flag) {
        localDirField.setEnabled(enabled);
        localDirButton.setEnabled(enabled);
      }
      flag = context.isLogRowEnabled();
    }
    if (!debug) {
      if (flag) logPathField.setEnabled(enabled);
      flag = context.isRemoteLimitRowEnabled();
    }
    if (!debug) {
      if (flag) {
        remoteLimitBox.setEnabled(enabled);
        remoteLimitField.setEnabled(enabled);
        remoteLimitButton.setEnabled(enabled);
      }
      flag = context.isProxyEnabled();
    }
    if (!debug) {
      if (flag) proxyTypeBox.setEnabled(enabled);
      if (debug) {
        setAccountEnabled(enabled);
        return;
      }
      flag = context.isKeyAuthEnabled();
    }
    if (!flag) return;
    setAccountEnabled(enabled);
  }

  /**
   * Reset all fields in the pane to cleared
   */
  private void clearAllFields() {
    // Empties every site field whose row or panel exists, and resets the proxy type to LABELS[4]
    // and the certificate path to DEFAULT_CERT_PATH. The port, protocol, timeouts and key fields
    // other than the certificate path keep their values.
    boolean debug = FtpBrowser.debugFlag;
    String nil = "";

    hostField.setText(nil);
    userField.setText(nil);
    passwordField.setText(nil);
    boolean enabled = context.isLocalDirRowEnabled();

    if (!debug) {
      if (enabled) localDirField.setText(nil);
      enabled = context.isLogRowEnabled();
    }
    if (!debug) {
      if (enabled) logPathField.setText(nil);
      enabled = context.isRemoteLimitRowEnabled();
    }
    if (!debug) {
      if (enabled) {
        remoteLimitField.setText(nil);
        remoteLimitBox.setSelected(false);
      }
      enabled = context.isProxyEnabled();
    }
    if (!debug) {
      if (enabled) {
        proxyTypeBox.setSelectedItem(LABELS[4]);
        proxyServerField.setText(nil);
        proxyPortField.setText(nil);
        proxyUserField.setText(nil);
        proxyPasswordField.setText(nil);
        proxyExtraField.setText(nil);
      }
      enabled = context.isKeyAuthEnabled();
    }
    if (!debug) {
      if (enabled) {
        sslBox.setSelected(false);
        anonymousAccountBox.setSelected(false);
        accountText.setText(nil);
        accountPasswordField.setText(nil);
      }
      if (debug) {
        certPathField.setText(DEFAULT_CERT_PATH);
        return;
      }
      enabled = context.isKeyTabEnabled();
    }
    if (!enabled) return;
    certPathField.setText(DEFAULT_CERT_PATH);
  }

  /**
   * sslDataBox is not part of this group and keeps its enabled state.
   */
  private void setAccountEnabled(boolean enabled) {
    sslBox.setEnabled(enabled);
    anonymousAccountBox.setEnabled(enabled);
    accountButton.setEnabled(enabled);
    accountText.setEnabled(enabled);
    accountPasswordField.setEnabled(enabled);
  }

  /**
   * Store the field contents into the current site
   */
  protected void saveSite() {
    // Writes every widget back into currentSite, creating a node if there is none. For a node
    // named LABELS[27], a copy is taken first; if the saved values differ from that copy and the
    // protocol code is LABELS[10] or LABELS[26], the node is renamed and linked to a session. Any
    // exception is printed and swallowed, leaving the values already written in place.
    boolean debug = FtpBrowser.debugFlag;
    try {
      SiteProfileNode clone = null;
      SiteProfileNode site = currentSite;
      prepared: {
        if (!debug) {
          if (site == null) {
            currentSite = new SiteProfileNode();
            if (!debug) break prepared;
          }
          site = currentSite;
        }
        if (!debug) {
          if (site.getName().equals(LABELS[27])) {
            // The copy is made before any field is written, so the comparison at the end sees the
            // node as it was.
            site = new SiteProfileNode(currentSite);
            clone = site;
          }
        } else clone = site;
      }

      currentSite.setHost(hostField.getText());
      try {
        // A non-numeric or empty port is stored as 0.
        currentSite.setPort(Integer.parseInt(portField.getText()));
      } catch (Exception e) {
        currentSite.setPort(0);
      }
      currentSite.setUser(userField.getText());
      currentSite.setPassive(passiveModeBox.isSelected());
      currentSite.setAnonymous(anonymousBox.isSelected());
      boolean flag = context.isLocalDirRowEnabled();

      if (!debug) {
        if (flag) currentSite.setLocalDirectory(localDirField.getText());
        flag = context.isLogRowEnabled();
      }
      Object value;
      protocolRead: {
        if (!debug) {
          if (flag) currentSite.setLogPath(logPathField.getText());
          value = context;
          if (debug) break protocolRead;
          flag = ((FtpBrowser) value).isRemoteLimitRowEnabled();
        }
        if (flag) {
          currentSite.setRemoteLimitEnabled(remoteLimitBox.isSelected());
          currentSite.setRemoteLimit(remoteLimitField.getText());
        }
        currentSite.setPassword(new String(passwordField.getPassword()));
        // The display name is turned back into its code; a selected name missing from
        // protocolCodes stores null.
        value = protocolCodes.get(protocolBox.getSelectedItem());
      }
      String protocolCode = (String) value;

      currentSite.setProtocol(protocolCode);
      currentSite.setSecurityMode(transferTypeBox.getSelectedItem().toString());
      // Seconds times 1000 give milliseconds again, so a spinner showing 30 stores 30000.
      currentSite.setConnectTimeout(timeoutSecondsSpinner.getLongValue() * MILLIS_PER_SECOND);
      currentSite.setReadTimeout(retrySpinner.getLongValue() * MILLIS_PER_SECOND);
      currentSite.setKeepAlive(keepAliveBox.isSelected());
      currentSite.setRemoteDir(remoteDirField.getText());
      currentSite.setRemoteDirLimit(remoteDirLimitSpinner.getValue().toString());
      currentSite.setLimitEnabled(limitCheckBox.isSelected());

      proxySaved: {
        if (!debug) {
          if (context.isProxyEnabled()) {
            currentSite.setProxyType((String) proxyTypeBox.getSelectedItem());
            if (!debug) {
              if (!proxyTypeBox.getSelectedItem().equals(LABELS[4])) {
                currentSite.setUseProxy(true);
                currentSite.setProxyHost(proxyServerField.getText());
                int val = -1;
                try {
                  // A non-numeric proxy port is stored as -1.
                  val = Integer.parseInt(proxyPortField.getText());
                } catch (Exception e) {}
                currentSite.setProxyPort(val);
                currentSite.setProxyUser(proxyUserField.getText());
                currentSite.setProxyPassword(new String(proxyPasswordField.getPassword()));
                currentSite.setProxyExtra(proxyExtraField.getText());
                if (!debug) break proxySaved;
              }
            }
            currentSite.setUseProxy(false);
            if (debug) currentSite.setUseProxy(false);
          } else currentSite.setUseProxy(false);
        } else currentSite.setUseProxy(false);
      }

      authSaved: {
        if (!debug) {
          if (context.isKeyAuthEnabled()) {
            // For a protocol code other than LABELS[10], the account and SSL values are reset to
            // false or empty, and the sslDataBox value is not written.
            currentSite.setAuthSettingsUsed(true);
            SiteProfileNode target = currentSite;
            if (!debug) {
              if (target.getProtocol().equals(LABELS[10])) {
                currentSite.setAccountEnabled(anonymousAccountBox.isSelected());
                currentSite.setSslSelected(sslBox.isSelected());
                currentSite.setSslData(sslDataBox.isSelected());
                currentSite.setAccount(accountText.getText());
                currentSite.setAccountPassword(new String(accountPasswordField.getPassword()));
                if (!debug) break authSaved;
              }
              currentSite.setAccountEnabled(false);
              currentSite.setSslSelected(false);
              currentSite.setAccount("");
              target = currentSite;
            }
            target.setAccountPassword("");
            if (debug) currentSite.setAuthSettingsUsed(false);
          } else currentSite.setAuthSettingsUsed(false);
        } else currentSite.setAuthSettingsUsed(false);
      }

      flag = context.isAllowSecure();
      modeSaved: {
        if (!debug) {
          if (flag) {
            // A data mode is stored only for the codes LABELS[24], LABELS[26] and LABELS[25] when
            // secure mode is allowed. LABELS[21] sets only the primary flag, LABELS[22] sets both
            // secondary flags, and LABELS[20] clears all three.
            String siteProtocol = currentSite.getProtocol();
            String mode = siteProtocol;
            if (!debug) {
              if (!mode.equals(LABELS[24])) {
                mode = siteProtocol;
                if (!debug) {
                  if (!mode.equals(LABELS[26])) {
                    flag = siteProtocol.equals(LABELS[25]);
                    if (debug) break modeSaved;
                    if (!flag) {
                      flag = context.isAllowConnect();
                      break modeSaved;
                    }
                  }
                  mode = dataModeBox.getSelectedItem().toString();
                }
              } else mode = dataModeBox.getSelectedItem().toString();
            }
            String selectedMode = mode;
            currentSite.setDataMode(selectedMode);
            flag = selectedMode.equals(LABELS[21]);
            if (!debug) {
              if (flag) {
                currentSite.setSecondaryDataMode(false);
                currentSite.setSecondaryDataModeExtra(false);
                currentSite.setPrimaryDataMode(true);
                if (!debug) {
                  flag = context.isAllowConnect();
                  break modeSaved;
                }
              }
              flag = selectedMode.equals(LABELS[22]);
            }
            if (!debug) {
              if (flag) {
                currentSite.setPrimaryDataMode(false);
                currentSite.setSecondaryDataMode(true);
                currentSite.setSecondaryDataModeExtra(true);
                if (!debug) {
                  flag = context.isAllowConnect();
                  break modeSaved;
                }
              }
              flag = selectedMode.equals(LABELS[20]);
            }
            if (!debug) {
              if (flag) {
                currentSite.setPrimaryDataMode(false);
                currentSite.setSecondaryDataMode(false);
                currentSite.setSecondaryDataModeExtra(false);
              }
              flag = context.isAllowConnect();
            }
          } else flag = context.isAllowConnect();
        }
      }
      if (!debug) {
        if (flag) {
          // The compression and encryption flags are copied only when connecting is allowed,
          // matching the condition under which loadSite fills these boxes.
          currentSite.setCompressed(sslBox2.isSelected());
          currentSite.setEncrypted(sslFlagBox.isSelected());
        }
        flag = context.isAllowBrowse();
      }
      if (!debug) {
        if (flag) currentSite.setSingleCheckSelected(singleCheckBox.isSelected());
        flag = context.isKeyTabEnabled();
      }
      keysSaved: {
        if (!debug) {
          if (flag) {
            currentSite.setKeyEnabled(keyBox.isSelected());
            // Each ...Set flag records whether the matching text is non-empty; an empty path
            // stores false while the empty text itself is still written.
            String keyPath = keyPathField.getText();
            if (!debug && keyPath == null) currentSite.setKeyPathSet(false);
            else if (keyPath.length() > 0) {
              currentSite.setKeyPathSet(true);
              if (debug) currentSite.setKeyPathSet(false);
            } else currentSite.setKeyPathSet(false);
            currentSite.setKeyPath(keyPathField.getText());
            currentSite.setKeyPassword(new String(keyPassField.getPassword()));
            String certFile = certFileField.getText();
            if (!debug && certFile == null) currentSite.setCertFileSet(false);
            else if (certFile.length() > 0) {
              currentSite.setCertFileSet(true);
              if (debug) currentSite.setCertFileSet(false);
            } else currentSite.setCertFileSet(false);
            currentSite.setCertFile(certFileField.getText());
            currentSite.setKeyOptionSelected(keyOptionBox.isSelected());
            String certPath = certPathField.getText();
            if (!debug && certPath == null) currentSite.setCertPathSet(false);
            else if (certPath.length() > 0) {
              currentSite.setCertPathSet(true);
              if (debug) currentSite.setCertPathSet(false);
            } else currentSite.setCertPathSet(false);
            currentSite.setCertPath(certPath);
          }
          if (debug) break keysSaved;
          flag = passwordToggleBox.isSelected();
        }
// the password is not stored while the toggle is selected
        if (flag) currentSite.setPassword("");
      }
      // loadSite reads this flag back into the toggle, which then keeps the password field empty.
      currentSite.setPasswordNotSaved(passwordToggleBox.isSelected());

      // Only a quick-connect node goes on past here, and only when its saved values differ from
      // the copy.
      SiteProfileNode original = clone;
      if (!debug) {
        if (original == null) return;
        original = clone;
      }
      boolean same = original.matches(currentSite);
      String title;
      named: {
        if (!debug) {
          if (same) return;
          title = currentSite.getProtocol();
          if (debug) break named;
          same = title.equals(LABELS[10]);
        }
        if (!same) {
          title = currentSite.getProtocol();
          if (debug) break named;
          if (!title.equals(LABELS[26])) return;
        }
        // The new name is the host with the port appended, so host h with port 22 gives h22. It is
        // also the key passed to controller.findSession, so controller must already be set through
        // setController.
        title = currentSite.getHost() + "" + currentSite.getPort();
      }
      SiteProfileNode obj = controller.findSession(title);
      currentSite.setName(title);
      SiteProfileNode target = obj;
      if (!debug) {
        if (target != null) {
          // An existing session of that name lends its filters and parser; otherwise filters are
          // parsed from an empty string and the parser is cleared.
          currentSite.setFilters(obj.getFilters());
          currentSite.setParser(obj.getParser());
          if (!debug) return;
        }
        currentSite.parseFilters("");
        target = currentSite;
      }
      target.setParser((ListingParser) null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Show the authentication panel only for the protocol that uses it
   */
  private void updateAuthPanelVisibility() {
    // authPanel is shown only when key authentication is allowed and the SFTP display name
    // LABELS[41] is selected; otherwise it is hidden.
    boolean debug = FtpBrowser.debugFlag;
    JPanel target = this;

    if (!debug) {
      if (authPanel == null) return;
    }
    if (!debug) {
      if (context.isKeyAuthEnabled()) {
        if (!debug) {
          if (protocolBox.getSelectedItem().equals(LABELS[41])) {
            authPanel.setVisible(true);
            if (!debug) return;
          }
          target = authPanel;
        }
      } else target = authPanel;
    }
    target.setVisible(false);
  }

  /**
   * Replaces the node that saveSite writes into without refreshing the widgets.
   */
  public void setCurrentSite(SiteProfileNode siteProfile) {
    currentSite = siteProfile;
  }

  /**
   * The host field is the first input of the main tab.
   */
  protected void focusFirstField() {
    hostField.requestFocus();
  }

  /**
   * The static methods from here on let other classes of this package read private widgets and
   * state, or call private methods, of a given panel; each forwards directly to the member it
   * names.
   */
  static JCheckBox getPasswordToggleBox(SettingsPanel panel) {
    return panel.passwordToggleBox;
  }

  static JPasswordField getPasswordField(SettingsPanel panel) {
    return panel.passwordField;
  }

  static JFileChooser getKeyFileChooser(SettingsPanel panel) {
    return panel.keyFileChooser;
  }

  static JTextField getKeyPathField(SettingsPanel panel) {
    return panel.keyPathField;
  }

  static JFileChooser getCertFileChooser(SettingsPanel panel) {
    return panel.certFileChooser;
  }

  static JTextField getCertFileField(SettingsPanel panel) {
    return panel.certFileField;
  }

  static JButton getCertBrowseButton(SettingsPanel panel) {
    return panel.certBrowseButton;
  }

  static JButton getKeyBrowseButton(SettingsPanel panel) {
    return panel.keyBrowseButton;
  }

  static JLabel getCertFileLabel(SettingsPanel panel) {
    return panel.certFileLabel;
  }

  static JLabel getKeyPathLabel(SettingsPanel panel) {
    return panel.keyPathLabel;
  }

  static JPasswordField getKeyPassField(SettingsPanel panel) {
    return panel.keyPassField;
  }

  static JLabel getKeyPassLabel(SettingsPanel panel) {
    return panel.keyPassLabel;
  }

  static JLabel getCertPathLabel(SettingsPanel panel) {
    return panel.certPathLabel;
  }

  static JTextField getCertPathField(SettingsPanel panel) {
    return panel.certPathField;
  }

  static JCheckBox getKeyOptionBox(SettingsPanel panel) {
    return panel.keyOptionBox;
  }

  static JTextField getAccountText(SettingsPanel panel) {
    return panel.accountText;
  }

  static JButton getAccountButton(SettingsPanel panel) {
    return panel.accountButton;
  }

  static JPasswordField getAccountPasswordField(SettingsPanel panel) {
    return panel.accountPasswordField;
  }

  static void handleTreeSelection(SettingsPanel panel, TreeSelectionEvent event) {
    panel.onTreeSelectionChanged(event);
  }

  static SessionManager getController(SettingsPanel panel) {
    return panel.controller;
  }

  /**
   * Returns the value it stored, so a caller can assign and test in one expression.
   */
  static boolean setSuppressSelection(SettingsPanel panel, boolean suppress) {
    panel.suppressSelection = suppress;
    return suppress;
  }

  static void applyFieldsEnabled(SettingsPanel panel, boolean enabled) {
    panel.setFieldsEnabled(enabled);
  }

  static void applyProxyFieldsEnabled(SettingsPanel panel, boolean enabled) {
    panel.setProxyFieldsEnabled(enabled);
  }

  static void clearFields(SettingsPanel panel) {
    panel.clearAllFields();
  }

  static JTextField getPortField(SettingsPanel panel) {
    return panel.portField;
  }

  static JPanel getAuthPanel(SettingsPanel panel) {
    return panel.authPanel;
  }

  static JPanel getTransferPanel(SettingsPanel panel) {
    return panel.transferPanel;
  }

  static void refreshProxyFields(SettingsPanel panel) {
    panel.updateProxyFields();
  }

  static JCheckBox getRemoteLimitBox(SettingsPanel panel) {
    return panel.remoteLimitBox;
  }

  static JTextField getRemoteLimitField(SettingsPanel panel) {
    return panel.remoteLimitField;
  }

  static JButton getRemoteLimitButton(SettingsPanel panel) {
    return panel.remoteLimitButton;
  }

  static JTextField getLocalDirField(SettingsPanel panel) {
    return panel.localDirField;
  }

  static JCheckBox getAnonymousBox(SettingsPanel panel) {
    return panel.anonymousBox;
  }

  static JTextField getRemoteDirField(SettingsPanel panel) {
    return panel.remoteDirField;
  }

  static LongSpinner getRemoteDirLimitSpinner(SettingsPanel panel) {
    return panel.remoteDirLimitSpinner;
  }

  static FtpBrowser getContext(SettingsPanel panel) {
    return panel.context;
  }

  /**
   * XORs the only character of a one-character input with 0x45 in place; input of any other length
   * comes back unchanged.
   */
  private static char[] toMaskedChars(String msg) {
    char[] a = msg.toCharArray();
    if (a.length == 1) a[0] ^= 0x45;
    return a;
  }

  /**
   * Decodes a masked string literal.
   */
  private static String fromMaskedChars(char[] a) {
    // XORs each character in place with a key picked by its index modulo 5 from a fixed cycle of
    // five values, then returns the interned result. The array passed in is overwritten.
    int length = a.length;
    for (int i = 0; length > i; i++) {
      char c = a[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 6;
          break;
        case 1:
          key = 119;
          break;
        case 2:
          key = 75;
          break;
        case 3:
          key = 22;
          break;
        default:
          key = 69;
          break;
      }
      a[i] = (char) (c ^ key);
    }
    return new String(a).intern();
  }
}
