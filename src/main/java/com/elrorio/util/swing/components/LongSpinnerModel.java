package com.elrorio.util.swing.components;

import javax.swing.SpinnerNumberModel;

/**
* Simple extension to {@link javax.swing.SpinnerNumberModel} that wraps around to the minimum or maximum
* when stepping past the bounds.
*/
public class LongSpinnerModel extends SpinnerNumberModel {

  public LongSpinnerModel(Long value, Long minimum, Long maximum, Long stepSize) {
    super(value, minimum, maximum, stepSize);
  }

  @Override
  public Object getNextValue() {
    Object value = super.getNextValue();
    if (value == null) {
      value = getMinimum();
    }
    return value;
  }

  @Override
  public Object getPreviousValue() {
    Object value = super.getPreviousValue();
    if (value == null) {
      value = getMaximum();
    }
    return value;
  }
}
