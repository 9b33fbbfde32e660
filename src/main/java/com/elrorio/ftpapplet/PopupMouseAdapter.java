/*
 * Shows the session's popup menu at the pointer when a mouse release is the platform's popup
 * trigger.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMouseAdapter extends MouseAdapter {
   final FtpSession panel;

   public PopupMouseAdapter(FtpSession session) {
      this.panel = session;
   }

   public void mouseReleased(MouseEvent event) {
      // Only the release is checked, so on platforms that report the popup trigger on press this
      // adapter does not open the menu.
      if (event.isPopupTrigger()) {
         FtpSession.getPopupMenu(this.panel).show(event.getComponent(), event.getX(), event.getY());
      }

   }
}
