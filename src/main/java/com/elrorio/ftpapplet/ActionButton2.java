/*
 * A labelled action button built on ActionBase; when its exit hook runs, it asks the owning
 * browser to start downloading the selected entries.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ActionButton2 extends ActionBase implements Exitable {
   public ActionButton2(ActionListener listener, FtpBrowser owner, String label) {
      super(listener, owner, label);
      this.browser = owner;
   }

   public void exit() {
      this.browser.startDownloadSelected();
   }
}
