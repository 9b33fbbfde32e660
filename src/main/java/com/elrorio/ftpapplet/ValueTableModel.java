package com.elrorio.ftpapplet;

import javax.swing.table.AbstractTableModel;

/** 
 * Table model for displaying elements.
 *
 * @see DataTable
 */

@SuppressWarnings("serial")
class ValueTableModel extends AbstractTableModel
{
    final DataTable owner;

    ValueTableModel(DataTable owner)
    {
        this.owner = owner;
    }
    
    /** Name of the column
      */ 
    public String getColumnName(int index)
    {
        return DataTable.getColumnNames(owner)[index].toString();
    }
    /** Return count of rows. */
    public int getRowCount()
    {
        return DataTable.getRows(owner).length;
    }

    /** Return number of columns. */
    public int getColumnCount()
    {
        return DataTable.getColumnNames(owner).length;

    }

    /** Return value of specified cell. */
    public Object getValueAt(int row, int col)
    {
        return DataTable.getRows(owner)[row][col];
    }

    /** Mark all cells non-editable. */
    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    /** Attempt to set value of specified cell. */
    public void setValueAt(Object value, int row, int column)
    {
        DataTable.getRows(owner)[row][column] = value;
        fireTableCellUpdated(row, column);
    }
}
