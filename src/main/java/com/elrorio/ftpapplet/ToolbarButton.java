/*
 * Icon button for a Toolbar whose exit hook maps its integer command, 0 to 8, to an action on the
 * toolbar's owner. Five commands have two forms, chosen by Toolbar.hasOwner: current picks the
 * password or overwrite dialog, next the local or remote listing refresh, previous previousLocal
 * or previousRemote, option the login or proxy dialog, and filter filterLocal or filterRemote. The
 * other four call the owner directly: start download, stop transfer, upload from temp file and
 * open URL. Clicks go to the listener passed to the constructor.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

class ToolbarButton extends JButton implements Exitable {
   final Toolbar toolbar;
   /**
    * Set in the constructor with no range check; exit interprets it.
    */
   private int command;

   public ToolbarButton(Toolbar toolbar, ActionListener listener, int command, ImageIcon icon, String toolTip) {
      super(icon);
      this.toolbar = toolbar;
      this.command = command;
      this.addActionListener(listener);
      this.setToolTipText(toolTip);
   }

   /**
    * With debugFlag false the mapping is 0 current, 1 previous, 2 option, 3 next, 4 filter, 5
    * stop, 6 start, 7 uploadFromTempFile and 8 openUrlForSelected. Any other value throws
    * IllegalArgumentException, so a bad command shows up only when exit is called, not at
    * construction.
    */
   public void exit() {
      boolean debug = FtpBrowser.debugFlag;
      if (!debug) {
         switch(this.command) {
         case 0:
            this.applyCurrent();
            return;
         case 1:
            this.applyPrevious();
            return;
         case 2:
            this.applyOption();
            return;
         case 3:
            this.applyNext();
            return;
         case 4:
            this.applyFilter();
            return;
         case 5:
            this.applyStop();
            return;
         case 6:
            this.applyStart();
            return;
         case 7:
            this.applyPause();
            return;
         case 8:
            this.applyReset();
            return;
         default:
            throw new IllegalArgumentException();
         }
      }

      this.applyCurrent();
      this.applyNext();
      this.applyPrevious();
      this.applyOption();
      this.applyFilter();
      this.applyStart();
      this.applyStop();
      this.applyPause();
      this.applyReset();
      throw new IllegalArgumentException();
   }

   /**
    * With hasOwner true the owner shows the password dialog, and with it false the overwrite
    * dialog. Both branches call getOwner, so hasOwner selects a variant rather than guarding
    * against a missing owner.
    */
   private void applyCurrent() {
      boolean debug = FtpBrowser.debugFlag;
      Toolbar target = this.toolbar;
      if (!debug) {
         if (!Toolbar.hasOwner(target)) {
            target = this.toolbar;
            Toolbar.getOwner(target).showOverwriteDialog();
            return;
         }

         Toolbar.getOwner(this.toolbar).showPasswordDialog();
         if (!debug) {
            return;
         }

         target = this.toolbar;
      }

      Toolbar.getOwner(target).showOverwriteDialog();
   }

   /**
    * hasOwner true refreshes the local listing; false refreshes the remote one.
    */
   private void applyNext() {
      boolean debug = FtpBrowser.debugFlag;
      Toolbar target = this.toolbar;
      if (!debug) {
         if (!Toolbar.hasOwner(target)) {
            target = this.toolbar;
            Toolbar.getOwner(target).refreshRemoteListing();
            return;
         }

         Toolbar.getOwner(this.toolbar).refreshLocalListing();
         if (!debug) {
            return;
         }

         target = this.toolbar;
      }

      Toolbar.getOwner(target).refreshRemoteListing();
   }

   /**
    * hasOwner true calls previousLocal; false calls previousRemote.
    */
   private void applyPrevious() {
      boolean debug = FtpBrowser.debugFlag;
      Toolbar target = this.toolbar;
      if (!debug) {
         if (!Toolbar.hasOwner(target)) {
            target = this.toolbar;
            Toolbar.getOwner(target).previousRemote();
            return;
         }

         Toolbar.getOwner(this.toolbar).previousLocal();
         if (!debug) {
            return;
         }

         target = this.toolbar;
      }

      Toolbar.getOwner(target).previousRemote();
   }

   /**
    * hasOwner true calls filterLocal; false calls filterRemote.
    */
   private void applyFilter() {
      boolean debug = FtpBrowser.debugFlag;
      Toolbar target = this.toolbar;
      if (!debug) {
         if (!Toolbar.hasOwner(target)) {
            target = this.toolbar;
            Toolbar.getOwner(target).filterRemote();
            return;
         }

         Toolbar.getOwner(this.toolbar).filterLocal();
         if (!debug) {
            return;
         }

         target = this.toolbar;
      }

      Toolbar.getOwner(target).filterRemote();
   }

   /**
    * hasOwner true shows the login dialog; false shows the proxy dialog.
    */
   private void applyOption() {
      boolean debug = FtpBrowser.debugFlag;
      Toolbar target = this.toolbar;
      if (!debug) {
         if (!Toolbar.hasOwner(target)) {
            target = this.toolbar;
            Toolbar.getOwner(target).showProxyDialog();
            return;
         }

         Toolbar.getOwner(this.toolbar).showLoginDialog();
         if (!debug) {
            return;
         }

         target = this.toolbar;
      }

      Toolbar.getOwner(target).showProxyDialog();
   }

   private void applyStart() {
      // Command 6 does the same as ActionButton2's exit hook: it starts downloading the selected
      // entries.
      Toolbar.getOwner(this.toolbar).startDownloadSelected();
   }

   private void applyStop() {
      // Command 5 asks the owner to stop the transfer.
      Toolbar.getOwner(this.toolbar).stopTransfer();
   }

   private void applyPause() {
      // Command 7 runs uploadFromTempFile on the owner.
      Toolbar.getOwner(this.toolbar).uploadFromTempFile();
   }

   private void applyReset() {
      // Command 8 runs openUrlForSelected on the owner.
      Toolbar.getOwner(this.toolbar).openUrlForSelected();
   }
}
