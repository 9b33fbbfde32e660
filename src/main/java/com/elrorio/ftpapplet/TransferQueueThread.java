/*
 * Runs on its own thread to delete the selected entries of a file table one by one. Directories
 * (type 1) are removed recursively and all other entries are deleted as single files. A failed
 * entry is reported and clears the success flag. If the connection has dropped, the thread waits
 * and tries to reconnect before going on. Controls are disabled for the whole run. Afterwards the
 * cached listing is cleared, the controls are re-enabled, either the defaults are restored or a
 * partial-deletion message is shown, and the remote listing is refreshed.
 */
package com.elrorio.ftpapplet;

import java.util.Vector;

import com.elrorio.filetransfer.S3Transfer;

public class TransferQueueThread extends Thread {

	private FtpBrowser handler;

	/**
	 * Row indices into table; column 1 of each row holds the ListItem to act on.
	 */
	private int[] selectedRows;

	/**
	 * Each ListItem whose removal call returned without an exception is added here.
	 */
	private Vector completed;

	private FileTableModel table;

	public TransferQueueThread(FtpBrowser handler, FileTableModel table,
			int[] selected) {
		this.handler = handler;
		selectedRows = selected;
		this.table = table;
		completed = new Vector();
	}

	public void run() {
		// Any single failed entry makes this false, even if later entries succeed, and that choice
		// decides the message shown at the end.
		boolean success = true;
		handler.disableAllControls();
		int downloaded = 0;
		int uploaded = 0;
		for (int i = 0; i < selectedRows.length; i++) {
			int index = selectedRows[i];
			ListItem selected = (ListItem) table.getValueAt(index, 1);
			String item = selected.getName();
			int type = selected.getType();
			boolean upload = true;
			// The parent-directory entry ".." is skipped and never deleted.
			if (item.equals(strings[3]))
				continue;
			try {
				// Directories take this branch, and clearing upload keeps the single-file delete
				// below from also running on them; downloaded and uploaded count directories and
				// files respectively.
				if (type == 1) {
					if (handler.isRemoteMode()) {
						if (handler.isTransferring()) {
							handler.getTransfer().removeRemoteDirectory(item, true);
						} else {
							handler.getTransfer().removeRemoteDirectory(item, true);
						}
					} else {
						handler.getTransfer().removeRemoteDirectory(item, true);
					}
					completed.addElement(selected);
					downloaded++;
					upload = false;
				}
				if (upload) {
					if (handler.isRemoteMode() && handler.isTransferring()) {
						handler.getTransfer().deleteFile2(item);
					} else {
						handler.getTransfer().deleteFile2(item);
					}
					completed.addElement(selected);
					uploaded++;
				}
			} catch (Exception e) {
				success = false;
				handler.reportError(strings[4] + item + strings[0]);
				// Only a lost connection leads to a retry: wait the retry delay, then end the
				// whole loop if reconnecting fails, or move on to the next entry if it succeeds.
				// The failed entry itself is not tried again, and errors raised during this
				// recovery are swallowed.
				try {
					if (!handler.getTransfer().isConnected()) {
						Thread.sleep(handler.getRetryDelay());
						if (!handler.retryTransferLoop()) {
							break;
						}
						continue;
					}
				} catch (Exception ex) {
				}
			}
		}
		// Cache cleanup runs only when a file cache exists.
		if (handler.getFileCache() != null) {
			CacheCleaner.removeListing(handler);
		}
		handler.setEnabledState(true);
		if (success) {
			handler.resetToDefaults();
		} else {
			handler.showMessage(
					handler.translateMessage(strings[1]),
					handler.translateMessage(strings[2]));
		}
		handler.refreshRemoteListing();
	}
	/**
	 * Index 3 is "..", indices 1 and 2 are message keys, and indices 0 and 4 wrap the item name in
	 * the error text.
	 */
	private static final String strings[];
	// Decodes the XOR-masked message strings.
	static {
		String decoded[] = new String[5];
		char chars[] = "".toCharArray();
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			chars[i] ^= ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? 93 : 76) : 35)
					: 77)
					: 107);
		}

		String s = (new String(chars)).intern();
		decoded[0] = s;
		chars = "".toCharArray();
		length = chars.length;
		for (int i = 0; length > i; i++) {
			chars[i] ^= ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? 93 : 76) : 35)
					: 77)
					: 107);
		}

		s = (new String(chars)).intern();
		// Slots 1 to 3 take literal values; the string computed just above is stored only in slots
		// 0 and 4.
		decoded[1] = "delete.title";
		chars = "".toCharArray();
		length = chars.length;
		for (int i = 0; length > i; i++) {
			chars[i] ^= ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? 93 : 76) : 35)
					: 77)
					: 107);
		}

		s = (new String(chars)).intern();
		decoded[2] = "delete.partly";
		chars = "".toCharArray();
		length = chars.length;
		for (int i = 0; length > i; i++) {
			chars[i] ^= ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? 93 : 76) : 35)
					: 77)
					: 107);
		}

		s = (new String(chars)).intern();
		decoded[3] = "..";
		chars = "".toCharArray();
		length = chars.length;
		for (int i = 0; length > i; i++) {
			chars[i] ^= ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? 93 : 76) : 35)
					: 77)
					: 107);
		}

		s = (new String(chars)).intern();
		decoded[4] = s;
		strings = decoded;
	}
}
