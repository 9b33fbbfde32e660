/*
 * Shows the local directory listing in a four-column JTable inside a scrolling panel, and turns
 * mouse and key input on it into calls on the FtpBrowser it was built with. The constructor builds
 * the model, the renderers, the popup menu and the transfer handler, then registers the panel and
 * its menu with the browser. Rows arrive through setRows, which defers the table update to the
 * Swing event thread, while refresh starts a RefreshThread. Clicks go through handleClick and
 * handleSelection to enable or disable the browser's actions. Double clicks and Enter go through
 * openSelected to change directory or transfer files, and static accessors let helper classes
 * reach private state.
 */
package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Local file table;
 */
public class FileTablePanel extends RoundedPanel implements MouseListener
{
  private PopupMenu popupMenu;
  /**
   * Directory the rows belong to. openSelected resolves child and parent paths against it, so it
   * must be set before an entry is opened.
   */
  private File currentDir;
  private DateCellRenderer dataModel;
  private FtpBrowser settings;
  private JScrollPane scrollPane;
  private JTable table;
  /**
   * Stays null until configureTable creates it, which is why the constructor gives it to the
   * scroll pane only after calling configureTable.
   */
  private OptionsPanel transferHandler = null;
  private SizeCellRenderer selectionHandler;
  private HeaderRenderer headerRenderer;
  private String fourthColumnTitle;
  private String secondColumnTitle;
  private String firstColumnTitle;
  private String thirdColumnTitle;
  private FileTableModel tableModel;
  /**
   * Last list passed to setRows, read back by helpers through rowsOf. It is null after clearRows.
   */
  private Vector rows;
  /**
   * Index 0 is the ".." entry name compared in handleSelection and openSelected. Indices 1 to 4
   * are message keys for the column titles, and 5 to 7 are parameter names for the grid-line
   * flags.
   */
  private static final String[] strings;
  static
  {
    String[] s = new String[8];
        {
            char chars[] = "".toCharArray();
      int length=chars.length;
      for(int i=0;length>i;++i)
              chars[i]^=(i%5)==0?126:(i%5)==1?88:(i%5)==2?(24):(i%5)==3?63:55;
      s[0]= "..";
        }
        {
          char chars[] = "".toCharArray();
          int length=chars.length;
          for(int i=0;length>i;++i)
              chars[i]^=(i%5)==0?126:(i%5)==1?88:(i%5)==2?(24):(i%5)==3?63:55;
          s[1]= "column.size";
        }
        {
            char chars[] = "".toCharArray();
            int length=chars.length;
            for(int i=0;length>i;++i)
                chars[i]^=(i%5)==0?126:(i%5)==1?88:(i%5)==2?(24):(i%5)==3?63:55;
            s[2]= "column.modified";
        }
        {
            char chars[] = "".toCharArray();
            int length=chars.length;
            for(int i=0;length>i;++i)
                chars[i]^=(i%5)==0?126:(i%5)==1?88:(i%5)==2?(24):(i%5)==3?63:55;
            s[3]= "column.type";
        }
        {
            char chars[] = "".toCharArray();
            int length=chars.length;
            for(int i=0;length>i;++i)
                chars[i]^=(i%5)==0?126:(i%5)==1?88:(i%5)==2?(24):(i%5)==3?63:55;
            s[4]= "column.name";
        }
        {
            char chars[] = "".toCharArray();
            int length=chars.length;
            for(int i=0;length>i;++i)
                chars[i]^=(i%5)==0?126:(i%5)==1?88:(i%5)==2?(24):(i%5)==3?63:55;
            s[5]= "showHorizontalLines";
        }
        {
            char chars[] = "".toCharArray();
            int length=chars.length;
            for(int i=0;length>i;++i)
                chars[i]^=(i%5)==0?126:(i%5)==1?88:(i%5)==2?(24):(i%5)==3?63:55;
            s[6]= "showGrid";
        }
        {
            char chars[] = "".toCharArray();
            int length=chars.length;
            for(int i=0;length>i;++i)
                chars[i]^=(i%5)==0?126:(i%5)==1?88:(i%5)==2?(24):(i%5)==3?63:55;
            s[7]= "showVerticalLines";
        }

        strings=s;
  }

  /**
   * Constructor;
   *
   * @param arg - the applet;
   * @param properties - properties;
   */
  public FileTablePanel(FtpBrowser arg, PropertyLoader properties)
  {
    super(arg);
    settings = arg;
    setLayout(new GridLayout(1, 0));
    selectionHandler = new SizeCellRenderer(arg);
    dataModel = new DateCellRenderer(arg);
    tableModel = new FileTableModel();
    headerRenderer = new HeaderRenderer(arg);
    // Titles are set on the model before the table is built from it, so the table's columns start
    // with translated headers.
    initColumns();
    table = new ColumnRendererTable(this, tableModel);
    // One header adapter is installed on both the table and the header renderer, and it also
    // listens for mouse events on the table header.
    HeaderMouseAdapter headerAdapter = tableModel.getHeaderAdapter();
    headerAdapter.install(table);
    headerAdapter.install(headerRenderer);
    table.getTableHeader().addMouseListener(tableModel.getHeaderAdapter());
    popupMenu = new PopupMenu("", properties, settings, false);
    // Must run before the scroll pane is built below, because it creates the transfer handler the
    // scroll pane is given.
    configureTable();
    applyHeaderRenderers();
    settings.registerPanel(this, popupMenu);
    table.addKeyListener(new EnterDeleteKeyAdapter(this));
    table.setIntercellSpacing(new Dimension(0, 0));
    applyTableColors();
    scrollPane = new JScrollPane(table);
    scrollPane.setTransferHandler(transferHandler);
    table.setPreferredScrollableViewportSize(new Dimension(200, settings.getViewportHeight()));
    // getParent returns the scroll pane's viewport only once the JScrollPane above wraps the
    // table. Clicks on the white area below the last row also reach this panel's mouse handlers.
    table.getParent().setBackground(Color.WHITE);
    table.getParent().addMouseListener(this);
    add(scrollPane);
    init();
  }

  public PopupMenu getPopupMenu()
  {
    return popupMenu;
  }

  public void setRows(Vector v)
  {
    // Only the reference is stored here. ChartUpdater is queued with invokeLater, so the table
    // update runs on the event dispatch thread and not on the caller's thread.
    rows = v;
    SwingUtilities.invokeLater(new ChartUpdater(this));
  }

  public void setCurrentDir(File aCurrentDir)
  {
    currentDir = aCurrentDir;
  }

  public File getCurrentDir()
  {
    return currentDir;
  }

  public void applyHeaderRenderers()
  {
    // Assumes exactly four columns; with fewer, getColumn throws.
    for(int x = 0; x < 4; x++) {
      table.getColumnModel().getColumn(x).setHeaderRenderer(headerRenderer);
    }
  }

  /**
   * Each weight becomes a share of the panel's preferred width. With {8, 48, 19, 25} the total is
   * 100, so a 400-pixel panel gives widths of 32, 192, 76 and 100. arg needs one weight per
   * column, and if the weights sum to zero every width becomes 0, since NaN casts to 0.
   */
  public void setColumnWidths(double[] arg)
  {
    boolean allDone = FtpBrowser.debugFlag;
    Dimension d = getPreferredSize();
    double total = 0.0;
    int x = 0;
    while (x < table.getColumnModel().getColumnCount()) {
      total += arg[x];
      x++;
      if (allDone) break;
    }
    // Outside debug mode the index returns to 0, so the second pass sets every column.
    if (!allDone) {
      x = 0;
    }
    while (x < table.getColumnModel().getColumnCount()) {
      table.getColumnModel().getColumn(x).setPreferredWidth((int)(d.width * (arg[x] / total)));
      x++;
      if (allDone) break;
    }
  }

  public javax.swing.JTable getTable()
  {
    return table;
  }

  public FileTableModel getTableModel()
  {
    return tableModel;
  }

  protected void handleSelection()
  {
    boolean allDone = FtpBrowser.debugFlag;

    // getSelectedRow gives the lowest selected index, so with several rows selected only the first
    // decides the outcome.
    int selectedRow = table.getSelectedRow();
    if (selectedRow >= 0) {
      // Column 1 holds the row's ListItem, and its name and type drive both the action buttons and
      // the transfer button.
      ListItem item = (ListItem)tableModel.getValueAt(selectedRow, 1);
      if (!allDone) {
        // Selecting the ".." entry turns off the open, delete and rename actions, and any other
        // entry turns them on.
        if (item.getName().equals(strings[0])) {
          updateActions(false);
        } else {
          updateActions(true);
        }
      }
      if (allDone) {
        updateActions(false);
      }
      // type 0 is a file
      if (!allDone) {
        if (item.getType() == 0) {
          // A file enables transfer only when it is the only selected row. With more rows selected
          // the transfer state is left unchanged, and directories and other types disable it.
          if (table.getSelectedRowCount() == 1) {
            setStatus(true);
          } else {
            return;
          }
        } else {
          setStatus(false);
        }
      } else if (item.getType() == 1) {
        setStatus(true);
        setStatus(false);
      }

    }
  }

  /**
   * Implementation of methods in <code>MouseListener</code>.
   */
  public void mouseClicked(MouseEvent e)
  {
    // Outside debug mode a single click only updates the action state and a double click opens the
    // entry. In debug mode a single click opens it.
    boolean allDone = FtpBrowser.debugFlag;
    if (!allDone) {
      if (e.getClickCount() == 1) {
        handleClick(e);
        return;
      }
    }
    if (e.getClickCount() == (allDone ? 1 : 2)) {
      openSelected(e);
    }
  }

  public void mouseEntered(MouseEvent e)
  {

  }

  public void mouseExited(MouseEvent e)
  {

  }

  public void mousePressed(MouseEvent e)
  {
    handleClick(e);
  }

  public void mouseReleased(MouseEvent e)
  {
    boolean allDone = FtpBrowser.debugFlag;

    // A right-button release first recomputes the actions for the selection, then offers the popup
    // menu.
    if (SwingUtilities.isRightMouseButton(e)) {
      if ((allDone) ||(table.isEnabled())) {
        handleSelection();
        showPopup(e);
      }
    }
  }

  /**
   * Refreshes file list;
   */
  public void refresh()
  {
    try {
      // Loading is handed to a RefreshThread built with the browser and this panel. Any exception
      // from creating or starting it is dropped, and the rows stay as they were.
      RefreshThread initThread = new RefreshThread(settings, this);
      initThread.start();
    } catch (Exception ex) {}
  }

  /**
   * Unselects a file list entry;
   *
   * @param arg - the list entry to unselect;
   */
  public void deselectRow(ListItem arg)
  {
    // The item's level is used as its row index, so it must match the row's position in the model.
    table.getSelectionModel().removeSelectionInterval(arg.getLevel(), arg.getLevel());
  }

  /**
   * Clears all list entries in the file list view;
   */
  public void clearRows()
  {
    // Goes through setRows, so clearing is also deferred to the event thread.
    setRows(null);
  }

  protected Adjustable createScrollbar(int orientation)
  {
    return new Scrollbar(orientation);
  }

  /**
   * Applies only the colors and grid flags the browser supplies. Null colors and absent parameters
   * keep Swing's defaults.
   */
  private void applyTableColors()
  {
    boolean allDone = FtpBrowser.debugFlag;
    if (allDone) {
      Color background = settings.getTableBackground();
      if (background != null) {
        table.setSelectionBackground(background);
      }
      table.setShowHorizontalLines(Boolean.valueOf(settings.getParameterOrProperty(strings[6])).booleanValue());
      return;
    }
    if (settings.getTableBackground() != null) {
      table.setBackground(settings.getTableBackground());
    }
    if (settings.getTableForeground() != null) {
      table.setForeground(settings.getTableForeground());
    }
    Color gridColor = settings.getTableGridColor();
    if (gridColor != null) {
      table.setGridColor(gridColor);
    }
    Color selectionBackground = settings.getSelectionBackground();
    if (selectionBackground != null) {
      table.setSelectionBackground(selectionBackground);
    }
    Color selectionForeground = settings.getSelectionForeground();
    if (selectionForeground != null) {
      table.setSelectionForeground(selectionForeground);
    }
    // Applied after the selection background, so when both are set this one wins.
    Color altSelectionBackground = settings.getAltSelectionBackground();
    if (altSelectionBackground != null) {
      table.setSelectionBackground(altSelectionBackground);
    }
    // showGrid is applied before the vertical and horizontal flags, so those flags override it.
    // Boolean.valueOf treats anything but "true", in any letter case, as false.
    if (settings.getParameterOrProperty(strings[6]) != null) {
      table.setShowGrid(Boolean.valueOf(settings.getParameterOrProperty(strings[6])).booleanValue());
    }
    if (settings.getParameterOrProperty(strings[7]) != null) {
      table.setShowVerticalLines(Boolean.valueOf(settings.getParameterOrProperty(strings[7])).booleanValue());
    }
    if (settings.getParameterOrProperty(strings[5]) != null) {
      table.setShowHorizontalLines(Boolean.valueOf(settings.getParameterOrProperty(strings[5])).booleanValue());
    }
  }

  /**
   * The open, delete and rename actions always change together.
   */
  private void updateActions(boolean status)
  {
    settings.setOpenEnabled(status);
    settings.setDeleteEnabled(status);
    settings.setRenameEnabled(status);
    settings.setDeleteEnabled(status);
  }

  /**
   * Enables or disables transfer buttons;
   *
   * @param status - enable/disable;
   */
  private void setStatus(boolean status)
  {
    settings.setTransferEnabled(status);
  }

  /**
   * Column order is type, name, size, modified, each title translated from its message key.
   * reloadView repeats this and then rebuilds the view.
   */
  protected void initColumns()
  {
    firstColumnTitle = settings.translateMessage(strings[3]);
    secondColumnTitle = settings.translateMessage(strings[4]);
    thirdColumnTitle = settings.translateMessage(strings[1]);
    fourthColumnTitle = settings.translateMessage(strings[2]);
    tableModel.setColumnTitle(firstColumnTitle, 0);
    tableModel.setColumnTitle(secondColumnTitle, 1);
    tableModel.setColumnTitle(thirdColumnTitle, 2);
    tableModel.setColumnTitle(fourthColumnTitle, 3);
  }

  protected void reloadView()
  {
    firstColumnTitle = settings.translateMessage(strings[3]);
    secondColumnTitle = settings.translateMessage(strings[4]);
    thirdColumnTitle = settings.translateMessage(strings[1]);
    fourthColumnTitle = settings.translateMessage(strings[2]);
    tableModel.setColumnTitle(firstColumnTitle, 0);
    tableModel.setColumnTitle(secondColumnTitle, 1);
    tableModel.setColumnTitle(thirdColumnTitle, 2);
    tableModel.setColumnTitle(fourthColumnTitle, 3);
    // A structure change makes JTable rebuild its columns by default, which loses per-column
    // widths and header renderers, so both are set again after it.
    tableModel.fireTableStructureChanged();
    // Weights 8, 48, 19 and 25 split the width among type, name, size and modified.
    setColumnWidths(new double[] {8, 48, 19, 25});
    applyHeaderRenderers();
    popupMenu.rebuild();
  }

  private void configureTable()
  {
    table.setDragEnabled(true);
    // DropMode.ON drops onto an existing row rather than between rows. The OptionsPanel handler is
    // kept in the field so the scroll pane can share it.
    table.setDropMode(DropMode.ON);
    transferHandler = new OptionsPanel(settings);
    table.setTransferHandler(transferHandler);
    table.setAutoResizeMode(32);
    // Several rows can be selected, which is why handleClick separates one, many and no selected
    // rows.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.addMouseListener(this);
  }

  /**
   * For a double click or Enter: a directory entry changes the local directory. A file starts a
   * transfer of the selection, but only when local transfer is enabled, the browser is connected
   * and remote transfer is enabled. Other types, an empty selection and a disabled table do
   * nothing.
   */
  private void openSelected(AWTEvent arg)
  {
    boolean allDone = FtpBrowser.debugFlag;
    if (table.isEnabled()) {
      File path = null;
      int selectedRow = table.getSelectedRow();
      if (selectedRow >= 0) {
        ListItem item = (ListItem)tableModel.getValueAt(selectedRow, 1);

        // type 1 is a directory, type 0 a file
        if (!allDone && item.getType() == 1) {
          if (!item.getName().equals(strings[0])) {
            path = new File(currentDir, item.getName());
            settings.changeLocalDir(path);
          } else {
            // ".." moves to the parent: in /home/user it opens /home. At / getParent is null, so
            // the same directory is passed to changeLocalDir.
            String parentPath = currentDir.getParent();
            if (parentPath == null) {
              path = currentDir;
            } else {
              path = new File(parentPath);
            }
            settings.changeLocalDir(path);
          }
          return;
        }

        if (!allDone) {
          if (item.getType() != 0) {
            return;
          }
          if (!settings.isLocalTransferEnabled()) {
            return;
          }
        }
        if (!allDone) {
          if (!settings.isConnected()) {
            return;
          }

          if (!settings.isRemoteTransferEnabled()) {
            return;
          }
        }
        if (allDone && item.getType() == 0) {
          return;
        }
        settings.transferSelection();
      }
    }
  }

  /**
   * Clears the remote-side selection first, then sets the actions by how many rows are selected.
   * One row is judged by handleSelection, several enable the actions but not transfer, and none
   * disable both.
   */
  private void handleClick(AWTEvent e)
  {
    boolean allDone = FtpBrowser.debugFlag;

    if (allDone) {
      if (table.isEnabled()) {
        updateActions(true);
        setStatus(false);
      }
      updateActions(false);
      setStatus(false);
      return;
    }
    if (!table.isEnabled()) {
      return;
    }
    notifySettingsChanged();
    int selectedRowCount = table.getSelectedRowCount();
    if (selectedRowCount == 1) {
      handleSelection();
      return;
    }
    if (selectedRowCount > 0) {
      updateActions(true);
      setStatus(false);
    } else {
      updateActions(false);
      setStatus(false);
    }
  }

  private void showPopup(MouseEvent e)
  {
    boolean allDone = FtpBrowser.debugFlag;

    if (table.isEnabled()) {
      // Both isPopupTrigger and the browser's popup setting must hold, and this runs from
      // mouseReleased.
      if (allDone || e.isPopupTrigger()) {
        if (allDone || settings.isPopupEnabled()) {
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    }
  }

  private void notifySettingsChanged()
  {
    settings.clearRemoteSelection();
  }

  // Accessors used by the helper classes of this panel.
  static JTable tableOf(FileTablePanel panel)
  {
    return panel.table;
  }

  static String thirdColumnTitleOf(FileTablePanel panel)
  {
    return panel.thirdColumnTitle;
  }

  static SizeCellRenderer selectionHandlerOf(FileTablePanel panel)
  {
    return panel.selectionHandler;
  }

  static String fourthColumnTitleOf(FileTablePanel panel)
  {
    return panel.fourthColumnTitle;
  }

  static DateCellRenderer dataModelOf(FileTablePanel panel)
  {
    return panel.dataModel;
  }

  static FtpBrowser settingsOf(FileTablePanel panel)
  {
    return panel.settings;
  }

  /**
   * Lets EnterDeleteKeyAdapter open the selection on Enter, passing the key event where a mouse
   * event would otherwise go.
   */
  static void openSelectedIn(FileTablePanel panel, AWTEvent event)
  {
    panel.openSelected(event);
  }

  /**
   * Returns the list from the latest setRows call, or null before any rows arrive and after
   * clearRows.
   */
  static Vector rowsOf(FileTablePanel panel)
  {
    return panel.rows;
  }

  static FileTableModel tableModelOf(FileTablePanel panel)
  {
    return panel.tableModel;
  }
}
