/*
 * Modal dialog that collects one line of text, with an optional S3 region choice, and hands it to
 * the FtpBrowser that built it. Each constructor puts a label and text field in the first row, a
 * region label and combo in the next row when the browser has S3 and region selection enabled, and
 * an ActionBarPanel below, all through one shared GridBagConstraints object. A DialogButton, Enter
 * in the field, or a released Enter sends the text through handleEvent, which disposes the dialog
 * before calling the browser; a ListenerButton only disposes it. The dialog is always modal; the
 * constructor's modal flag only picks which browser method receives the text.
 */
package com.elrorio.ftpapplet;

import com.amazonaws.services.s3.model.Region;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Generic dialog asking the user for information.
 */

@SuppressWarnings("serial")
public class InputDialog extends JDialog implements ActionListener, KeyListener {

    private FtpBrowser context;
    /**
     * Set from the constructor's modal argument; true sends text through submitInput or
     * submitInputWithRegion, false through acceptInput.
     */
    private boolean closeOnSubmit;
    private JLabel label;
    private JTextField textField;
    private JPanel contentPanel;
    private ActionBarPanel optionPanel;
    private JPanel extraPanel;
    private JLabel regionLabel;
    /**
     * Stays null unless addRegionSelector ran; handleEvent relies on that null check to choose
     * between submitInput and submitInputWithRegion.
     */
    private JComboBox regionCombo;
    private GridBagLayout layout = new GridBagLayout();
    /**
     * Reused for every add; GridBagLayout keeps its own copy per component, so each position must
     * be reassigned before the next add, and any value left unchanged, such as insets, carries
     * over to later rows.
     */
    private GridBagConstraints constraints = new GridBagConstraints();

    public InputDialog(FtpBrowser parent, boolean modal, JFrame parentFrame, String title) {
        super(parentFrame, title, true);

        context = parent;
        closeOnSubmit = modal;
        parent.registerDialog(this);

        setBackground(parent.getBackgroundColor());
        setLayout(layout);

        int gridY = 0;

        // The label text is the browser's translation of the folder.name key; its width is fixed
        // at 130 while it keeps its natural height.
        label = new JLabel(parent.translateMessage(lookupStrings[1]));
        label.setBackground(parent.getBackgroundColor());
        label.setPreferredSize(new Dimension(130, label.getPreferredSize().height));
        label.setForeground(parent.getForegroundColor());
        label.setHorizontalAlignment(JLabel.CENTER);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.3;
        constraints.gridx = 0;
        constraints.gridy = gridY;
        add(label, constraints);

        textField = new JTextField(30);
        textField.addActionListener(this);
        textField.setBackground(parent.getFieldBackground());
        textField.setForeground(parent.getFieldForeground());
        textField.addKeyListener(new KeyHandler(this, null));
        constraints.weightx = 0.7;
        constraints.gridx = 1;
        // Post-increment puts the field in row 0 and leaves gridY at 1, so the region row is 1 and
        // the action bar row is 2, or 1 when no region row is added.
        constraints.gridy = gridY++;
        add(textField, constraints);

        if (parent.isAmazonS3Enabled()) {
            if (parent.isRegionSelectionEnabled()) {
                addRegionSelector(gridY);
                gridY++;
            }
        }

        optionPanel = new ActionBarPanel(parent, this, this, textField.getPreferredSize(), false);
        constraints.weightx = 1f;
        constraints.gridx = 1;
        constraints.gridy = gridY;

        add(optionPanel, constraints);

        this.pack();
        // pack runs first so placement uses the final size; the dialog is centered over the root
        // container when that is a JFrame, otherwise FtpBrowser.centerWindow places it.
        if (parent.getRootContainer() instanceof JFrame) this.setLocationRelativeTo(parent.getRootContainer()); else FtpBrowser.centerWindow(this);
    }

    /**
     * Same layout as the other constructor, but the label shows message as given, without
     * translation.
     */
    public InputDialog(FtpBrowser parent, boolean modal, JFrame parentFrame, String title, String message) {
        super(parentFrame, title, true);

        context = parent;
        closeOnSubmit = modal;

        parent.registerDialog(this);

        setBackground(parent.getBackgroundColor());
        setLayout(layout);

        int gridY = 0;

        label = new JLabel(message);
        label.setBackground(parent.getBackgroundColor());
        label.setPreferredSize(new Dimension(130, label.getPreferredSize().height));
        label.setForeground(parent.getForegroundColor());
        label.setHorizontalAlignment(JLabel.CENTER);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.3;
        constraints.gridx = 0;
        constraints.gridy = gridY;
        add(label, constraints);

        textField = new JTextField(30);
        textField.addActionListener(this);
        textField.setBackground(parent.getFieldBackground());
        textField.setForeground(parent.getFieldForeground());
        textField.addKeyListener(new KeyHandler(this, null));
        constraints.weightx = 0.7;
        constraints.gridx = 1;
        constraints.gridy = gridY++;
        // Check to make sure top of textfield doesn't overwrite label
        constraints.insets = new Insets(2,0,0,0);
        // The 2-pixel top inset set here also stays in the shared constraints for the region row
        // and the action bar.
        add(textField, constraints);

        if (parent.isAmazonS3Enabled()){
            if (parent.isRegionSelectionEnabled()) {
                addRegionSelector(gridY);
                gridY++;
            }
        }

        optionPanel = new ActionBarPanel(parent, this, this, textField.getPreferredSize(), false);
        constraints.weightx = 1f;
        constraints.gridx = 1;
        constraints.gridy = gridY;

        add(optionPanel, constraints);

        this.pack();
        if (parent.getRootContainer() instanceof JFrame) this.setLocationRelativeTo(parent.getRootContainer()); else FtpBrowser.centerWindow(this);
    }

    /**
     * Adds a label and a combo box listing all S3 regions in the given row.
     */
    private void addRegionSelector(int y){
        constraints.weightx = 0.3;
        constraints.gridx = 0;
        constraints.gridy = y;
        regionLabel = new JLabel(context.translateMessage(lookupStrings[0]));
        regionLabel.setHorizontalAlignment(JLabel.CENTER);
        add(regionLabel, constraints);

        // Combo items are the Region enum constant names in declaration order; handleEvent later
        // turns the selected name back into a region with RegionUtil.parseRegion.
        Region[] regions = Region.values();
        String[] regionNames = new String[regions.length];

        for (int i = 0; i < regions.length; i++) {
            regionNames[i] = regions[i].name();
        }
        constraints.weightx = 0.7;
        constraints.gridx = 1;
        constraints.gridy = y;
        regionCombo = new JComboBox(regionNames);
        add(regionCombo, constraints);
    }

    public void actionPerformed(ActionEvent anEvent) {
        handleEvent(anEvent);
    }

    /**
     * The text is read before dispose, and every submitting branch disposes the dialog before
     * calling the browser; a source other than the three types checked does nothing.
     */
    private void handleEvent(AWTEvent evt) {
        Object src = evt.getSource();
        String text = textField.getText();

        // A DialogButton and the text field take the same path: with closeOnSubmit true the text
        // goes to submitInputWithRegion when a region combo exists and to submitInput otherwise;
        // with it false, acceptInput gets only the text and any region choice is ignored.
        if (src instanceof DialogButton) {
            if (closeOnSubmit) {
                dispose();
                if (regionCombo == null) {
                    context.submitInput(text);
                    return;
                }
                context.submitInputWithRegion(text, RegionUtil.parseRegion(regionCombo.getSelectedItem().toString()));
                return;
            }
            dispose();
            context.acceptInput(text);
            return;
        }
        // A ListenerButton closes the dialog without passing the text anywhere.
        if (src instanceof ListenerButton) {
            dispose();
            return;
        }
        if (src instanceof JTextField) {
            if (closeOnSubmit) {
                dispose();
                if (regionCombo == null) {
                    context.submitInput(text);
                    return;
                }
                context.submitInputWithRegion(text, RegionUtil.parseRegion(regionCombo.getSelectedItem().toString()));
                return;
            }
            dispose();
            context.acceptInput(text);
        }
    }

    
    /**
     * Enter on release goes through handleEvent like a submit, with the event's source picking the
     * branch; other keys are ignored.
     */
    public void keyReleased(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            handleEvent(keyEvent);
        }
    }

    public void keyPressed(KeyEvent keyEvent) {
    }

    public void keyTyped(KeyEvent keyEvent) {
    }

	/**
	 * Static accessors expose a given dialog's text field and action bar to other classes in the
	 * package.
	 */
	static JTextField getTextField(InputDialog inputDialog) {
		
		return inputDialog.textField;
	}

	static ActionBarPanel getOptionPanel(InputDialog inputDialog) {
		
		return inputDialog.optionPanel;
	}

	/**
	 * Translation keys: index 0 for the region label, index 1 for the name label, both passed to
	 * translateMessage.
	 */
	private static final String[] lookupStrings;
	
	static {
		String[] strings = new String[2];
		char[] chars = "".toCharArray();
		int i = 0;
		for (int len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ keyAt(i));
		}
		strings[0] = "folder.region";
		chars = "".toCharArray();
		i = 0;
		for (int len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ keyAt(i));
		}
		strings[1] = "folder.name";
		lookupStrings = strings;
	}

	/** XOR key of the string table, repeating every five characters. */
	private static int keyAt(int index) {
		switch (index % 5) {
			case 0:
				return 60;
			case 1:
				return 75;
			case 2:
				return 40;
			case 3:
				return 31;
			default:
				return 17;
		}
	}
    
}
