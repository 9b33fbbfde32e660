/*
 * Implements Refreshable by disabling the first, second and third buttons of the owning
 * ButtonPanel each time refresh is called.
 */
package com.elrorio.ftpapplet;

class ButtonDisabler implements Refreshable {
    ButtonDisabler(ButtonPanel panel) {
        owner = panel;
    }

    public void refresh() {
        ButtonPanel.getFirstButton(owner).setEnabled(false);
        ButtonPanel.getSecondButton(owner).setEnabled(false);
        ButtonPanel.getThirdButton(owner).setEnabled(false);
    }

    final ButtonPanel owner;
}
