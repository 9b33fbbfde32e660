package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * The FileChooserListener class listens to the JFileChooser and assigns the
 * value to the JTextField.
 * 
 * @see ActionListener
 */
class FileChooserListener implements ActionListener
{
  /**
   * FileChooser object
   */
  final JFileChooser chooser;

  /**
   * TextField object
   */
  final JTextField field;

  /**
   * BrowsePanel object
   */
  final BrowsePanel owner;

  /**
   * Creates the listener.
   * 
   * @param owner
   *          of the file chooser
   * @param chooser
   *          to display and listen to
   * @param field
   *          to update on selection
   */
  FileChooserListener( BrowsePanel owner, JFileChooser chooser, JTextField field )
  {
    this.owner = owner;
    this.chooser = chooser;
    this.field = field;
  }

  /**
   * Shows the open dialog and writes the absolute path of the selected file
   * into the text field.
   * 
   * @param event
   * 
   * @see ActionEvent
   * @see File
   */
  public void actionPerformed( ActionEvent event )
  {
    int result = chooser.showOpenDialog( owner );

    if ( result == JFileChooser.APPROVE_OPTION )
    {
      File f = chooser.getSelectedFile();

      field.setText( f.getAbsolutePath() );
    }
  }
}
