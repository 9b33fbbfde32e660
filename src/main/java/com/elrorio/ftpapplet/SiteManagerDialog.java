/*
 * Builds and runs the site manager window. Each constructor reads the connection settings from the
 * browser context and picks a session manager: a new DefaultViewOptions, or the one passed in. It
 * then calls initLayout, which creates the settings and button panels and, if the context enables
 * it, a site tree. The tree is wired to the settings panel's listeners and the toolbar's upload
 * and download buttons. closeDialog saves the current site, gives the session manager back to the
 * context and starts a SessionThread.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

/**
 * Modal dialog that assembles the optional site tree,
 * the settings panel and the button panel.
 */
public class SiteManagerDialog extends JDialog {

	/**
	 * Browser context that supplies colours, the root container, the file chooser and connection
	 * settings, and later gets the chosen site and session manager.
	 */
	public FtpBrowser context;

	protected TreePanel tree;
	private SettingsPanel fileList;

	private ButtonPanel toolBar;

	private SessionManager viewOptions;

	private ConnectionSettings session;

	private boolean modal = true;
	private int initialHeight = -1;

	private final static String[] constraints = { "Center", "South" };

	// Reverses the per-character XOR applied to the stored layout constraint strings.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters, so index 7 uses the same key as index 2.
			switch (i % 5) {
				case 0:
					key = 108;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 112;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 106;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public SiteManagerDialog(FtpBrowser context, Frame parent, String title,
			  boolean modal, int initialHeight) {
	  super(parent, title);

		// Any failure is only printed, so the dialog can be left partly built.
		try {
			this.initialHeight = initialHeight;
			this.context = context;
			session = this.context.getConnectionSettings();
			viewOptions = new DefaultViewOptions(session);

			this.modal = modal;
			initLayout(initialHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SiteManagerDialog(FtpBrowser context, SessionManager sessions,
		Frame parent, String title, boolean modal, int initialHeight) {
	  super(parent, title);

		try {
			this.initialHeight = initialHeight;
			this.context = context;
			session = this.context.getConnectionSettings();
			this.viewOptions = sessions;

			this.modal = modal;
			initLayout(initialHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void display() {
	  setVisible(true);
	  if (context.getRootContainer() instanceof JFrame)
	    setLocationRelativeTo(context.getRootContainer());
	  else
	    FtpBrowser.centerWindow(this);
	}

	public void initLayout(int initialHeight) {

	  try {
	    // Always made modal; the modal argument only reaches SettingsPanel.
	    setModal(true);
	    getContentPane().setBackground(context.getBackgroundColor());
	    toolBar = new ButtonPanel(this, context);
	    fileList = new SettingsPanel(context, modal, this, initialHeight);
	    fileList.setBackground(context.getBackgroundColor());

			// A default session is preselected only when the session manager reports a connection.
			boolean checked = viewOptions.isConnected();

			if (checked) {
				fileList.setCurrentSite(viewOptions.getDefaultSession());
			}

			fileList.setController(viewOptions);

	    // With the tree on, the tree and settings panel share a horizontal split pane; otherwise
	    // the settings panel fills the centre alone. The toolbar sits at the bottom in both cases.
	    if (context.isTreeEnabled()) {
	      tree = new TreePanel(viewOptions);
				tree.setBackground(context.getBackgroundColor());
	      tree.setFileChooser(context.getFileChooser());
	      tree.setTreeListener(fileList.treeListener);
	      tree.setUploadButton(toolBar.uploadButton);
	      tree.setDownloadButton(toolBar.downloadButton);
	      tree.setSelectionHandler(fileList.selectionHandler);
	      tree.build();

				JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, fileList);
				sp.setContinuousLayout(true);
				sp.setOneTouchExpandable(true);
				sp.setBackground(context.getBackgroundColor());
				getContentPane().setLayout(new BorderLayout());
				getContentPane().add(sp, constraints[0]);
				getContentPane().add(toolBar, constraints[1]);
				setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	      tree.setSettingsPanel(fileList);
	    } else {
	    	getContentPane().setLayout(new BorderLayout());
				getContentPane().add(fileList, constraints[0]);
				getContentPane().add(toolBar, constraints[1]);
				setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			}

	    // Keeps the preferred width but forces the height. For example, a preferred width of 600
	    // and an initialHeight of 400 give 600x400 before pack sizes the dialog.
	    fileList.setPreferredSize(new Dimension(fileList.getPreferredSize().width, initialHeight));
	    fileList.invalidate();
	    fileList.revalidate();

	    pack();

	    if (context.getRootContainer() instanceof JFrame)
	      setLocationRelativeTo(context.getRootContainer());
	    else
	      FtpBrowser.centerWindow(this);
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
	}

	public void refreshFiles() {
		fileList.reset();
	}

	/**
	 * Saves first, so the tree receives the site as it was just saved; with no tree only the save
	 * happens.
	 */
	public void updateTree() throws Exception {
		fileList.saveSite();
		if (tree != null) tree.setSite(fileList.currentSite);
	}

	/**
	 * Retry count and file cache are reset, and the site is saved and recorded as the last site,
	 * before the dialog is disposed.
	 */
	public void closeDialog() {
	  context.resetRetryCount();
		context.clearFileCache();

		fileList.saveSite();
    context.setLastSite(fileList.currentSite);
    setVisible(false);
    dispose();

		// The session manager goes back to the context before the SessionThread starts from that
		// context.
		context.setSessionManager(viewOptions);

		SessionThread sessionThread = new SessionThread(context);
	  sessionThread.start();
	}

}
