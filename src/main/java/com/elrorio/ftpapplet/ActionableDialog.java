/*
 * Button whose exit action opens the browser's about dialog, using the browser reference inherited
 * from BaseButton.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ActionableDialog extends BaseButton implements Exitable {
    public ActionableDialog(ActionListener listener, FtpBrowser context, String name)
    {
        super(listener, context, name);
    }

    public void exit()
    {
        browser.showAboutDialog();
    }
}
