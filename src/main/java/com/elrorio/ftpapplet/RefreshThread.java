package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;

/** Lists the local folder of a {@link FileTablePanel}; isTrackSelection() is the filterInverse setting. */
public class RefreshThread extends Thread {
    private final FtpBrowser browser;
    private final FileTablePanel panel;

    public RefreshThread(FtpBrowser browser, FileTablePanel panel) {
        this.browser = browser;
        this.panel = panel;
    }

    @Override
    public void run() {
        File dir = panel.getCurrentDir();
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            children = new File[0];
        }
        Arrays.sort(children, new Comparator<File>() {
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        ImageIcon folderIcon = new ImageIcon(RefreshThread.class.getResource("icons/folder.png"));
        ImageIcon fileIcon = new ImageIcon(RefreshThread.class.getResource("icons/file.png"));
        Vector<ListItem> rows = new Vector<ListItem>();
        String filter = browser.getLocalFilter();
        ListItem parent = new ListItem("..", 1, 0, 1);
        parent.setIcon(folderIcon);
        rows.add(parent);
        for (int pass = 0; pass < 2; pass++) {
            for (File file : children) {
                if (file.isDirectory() != (pass == 0) || (file.isHidden() && !browser.isShowHidden())
                        || (pass == 1 && filter != null
                                && file.getName().matches(filter) != browser.isTrackSelection())) {
                    continue;
                }
                ListItem item = new ListItem(file.getName(), pass == 0 ? 1 : 0, rows.size(), 1);
                item.setIcon(pass == 0 ? folderIcon : fileIcon);
                if (pass == 1) {
                    item.setSize(Long.valueOf(file.length()));
                }
                item.setModified(new Date(file.lastModified()));
                item.setVisible(!file.isHidden());
                rows.add(item);
            }
        }
        panel.setRows(rows);
    }
}
