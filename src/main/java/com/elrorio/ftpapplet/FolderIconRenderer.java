/*
 * Draws each FileTreePanel tree node with the default label, colors and selection look, then
 * replaces the icon with a folder image when the node's TreeNode.isFolder is true and a file image
 * otherwise. Every value passed in must be a TreeNode, or the cast throws ClassCastException.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class FolderIconRenderer extends DefaultTreeCellRenderer
{
  final FileTreePanel owner;
  /**
   * Resource paths resolved relative to FileTreePanel's package: index 0 is the file icon and
   * index 1 the folder icon.
   */
  private static final String[] strings;
  static
  {
    String[] s = new String[2];
        {
            char chars[] = "".toCharArray();
      int length=chars.length;
      for(int i=0;length>i;++i)
              chars[i]^=(i%5)==0?100:(i%5)==1?101:(i%5)==2?(125):(i%5)==3?42:103;
      s[0]= "icons/file.png";
        }
        {
          char chars[] = "".toCharArray();
          int length=chars.length;
          for(int i=0;length>i;++i)
              chars[i]^=(i%5)==0?100:(i%5)==1?101:(i%5)==2?(125):(i%5)==3?42:103;
          s[1]= "icons/folder.png";
        }

        strings=s;
  }

  FolderIconRenderer(FileTreePanel arg)
  {
    super();
    owner = arg;
  }

  @Override
  public java.awt.Component getTreeCellRendererComponent(JTree tree,
                                                         Object value,
                                                         boolean sel,
                                                         boolean expanded,
                                                         boolean leaf,
                                                         int row,
                                                         boolean hasFocus)
  {
    // The base call sets the text, colors and default icon, and the icon set below replaces that
    // default.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    if (isDirectory(value)) {
      // A new ImageIcon is loaded from the resource on every call. In debug mode a folder falls
      // through and ends with the file icon.
      setIcon(new ImageIcon(FileTreePanel.class.getResource(strings[1])));
      if (!FtpBrowser.debugFlag) {
        return this;
      }
    }
    setIcon(new ImageIcon(FileTreePanel.class.getResource(strings[0])));
    return this;
  }

  /*
   * Returns true if the node is a folder;
   */
  private boolean isDirectory(Object value)
  {
    return ((TreeNode)value).isFolder();
  }
}
