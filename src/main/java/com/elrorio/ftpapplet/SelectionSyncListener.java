/*
 * Keeps a DataTable's detail field in step with its selection. On each selection change it copies
 * column 1 of the lead selected row into the field.
 */
package com.elrorio.ftpapplet;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionSyncListener implements ListSelectionListener {
   final DataTable owner;

   SelectionSyncListener(DataTable owner) {
      this.owner = owner;
   }

   public void valueChanged(ListSelectionEvent event) {
      DefaultListSelectionModel model = (DefaultListSelectionModel)event.getSource();
      // The cell value is cast to String before setText, so column 1 must hold strings.
      Object value = DataTable.getTable(this.owner).getValueAt(model.getLeadSelectionIndex(), 1);
      DataTable.getDetailField(this.owner).setText((String)value);
   }
}
