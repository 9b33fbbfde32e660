/*
 * JTable that picks cell renderers by column identifier and stretches to the viewport only when
 * there is spare width. Renderers come from the owning FileTablePanel. The column whose identifier
 * text equals the panel's third column title uses its selection handler, and the one matching the
 * fourth title uses its data model. Every other column falls back to JTable's default renderer.
 */
package com.elrorio.ftpapplet;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class ColumnRendererTable extends JTable {
   final FileTablePanel owner;

   ColumnRendererTable(FileTablePanel owner, TableModel model) {
      super(model);
      this.owner = owner;
   }

   /**
    * With auto-resize off (mode 0) this returns false, so the table keeps its preferred width and
    * scrolls sideways. Otherwise it tracks only inside a JViewport wider than the preferred width.
    * For example, a 600-pixel viewport with a 450-pixel preferred width tracks, and a 400-pixel
    * one does not.
    */
   public boolean getScrollableTracksViewportWidth() {
      boolean debug = FtpBrowser.debugFlag;
      int value = this.autoResizeMode;
      if (!FtpBrowser.debugFlag) {
         if (value != 0) {
            value = this.getParent() instanceof JViewport ? 1 : 0;
            if (debug) {
               return (value & 1) != 0;
            }

            if (value != 0) {
               value = ((JViewport)this.getParent()).getWidth();
               if (!debug) {
                  value = value > this.getPreferredSize().width ? 1 : 0;
               }

               return (value & 1) != 0;
            }
         }

         value = 0;
      }

      return (value & 1) != 0;
   }

   public TableCellRenderer getCellRenderer(int row, int column) {
      boolean debug = FtpBrowser.debugFlag;
      Object identifier = FileTablePanel.tableOf(this.owner).getColumnModel().getColumn(column).getIdentifier();
      // A null identifier goes straight to the default renderer, before toString is called on it.
      if (!debug && identifier == null) {
         return super.getCellRenderer(row, column);
      } else {
         boolean matches = identifier.toString().equals(FileTablePanel.thirdColumnTitleOf(this.owner));
         if (!debug) {
            if (matches) {
               return FileTablePanel.selectionHandlerOf(this.owner);
            }

            matches = identifier.toString().equals(FileTablePanel.fourthColumnTitleOf(this.owner));
         }

         // The fourth-title check runs only after the third-title check fails, so if both titles
         // were equal the selection handler would win.
         if (matches) {
            return FileTablePanel.dataModelOf(this.owner);
         }

         return super.getCellRenderer(row, column);
      }
   }
}
