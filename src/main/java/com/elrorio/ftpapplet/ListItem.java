package com.elrorio.ftpapplet;

import java.util.Date;

import javax.swing.ImageIcon;

/** One row of a file table; type 0 is a file, 1 a folder, 2 a link. */
public class ListItem implements Comparable {
    private final String name;
    private final int type;
    private final int level;
    private ImageIcon icon;
    private Long size;
    private Date modified;
    private boolean visible = true;

    public ListItem(String name, int type, int level, int depth) {
        this.name = name;
        this.type = type;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int compareTo(Object other) {
        return name.compareToIgnoreCase(((ListItem) other).name);
    }

    @Override
    public String toString() {
        return name;
    }
}
