/*
 * Import handler whose drop action opens the owner's selected file. Dropping is on by default and,
 * outside debug mode, can be switched by the dropEnabled parameter.
 */
package com.elrorio.ftpapplet;

import javax.swing.JComponent;

public class OptionsPanel extends AbstractImportHandler {

    private static final String stringKey = "dropEnabled";
    
    public OptionsPanel(FtpBrowser app) {
        super(app);
        boolean enabled = true;
        if (!FtpBrowser.debugFlag) {
            if (this.app.getParameterOrProperty(stringKey) != null) {
                // Boolean.valueOf is true only for "true" in any case, so any other value that is
                // set turns drop off.
                enabled = (Boolean.valueOf(app.getParameterOrProperty(stringKey))).booleanValue();
            }
        }
        setImportEnabled(enabled);
    }


    @Override
    protected void doImport(JComponent callerComponent) {
        app.openSelectedFile();
    }
}
