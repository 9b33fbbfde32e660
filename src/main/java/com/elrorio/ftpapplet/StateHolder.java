package com.elrorio.ftpapplet;

 public class StateHolder {
  private boolean enabled = false;
  private String value = null;

  public StateHolder(boolean enabled, String value) {
    this.enabled = enabled;
    this.value = value;
  }

  /**
   * @param enabled The enabled to set.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * @return Returns the enabled.
   */
  public boolean isEnabled() {
    return this.enabled;
  }

  /**
   * @param value The value to set.
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * @return Returns the value.
   */
  public String getValue() {
    return this.value;
  }
}
