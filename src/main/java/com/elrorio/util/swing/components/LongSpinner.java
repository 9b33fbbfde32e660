/*
 * JSpinner backed by LongSpinnerModel, so stepping past either bound wraps to the other. The int
 * and long accessors both box values as Long, and the bound setters cast to long, so every value
 * the model compares stays a Long.
 */
package com.elrorio.util.swing.components;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
* Simple extension to {@link javax.swing.JSpinner} that provides a long based implementation of the
* {@link javax.swing.SpinnerModel} interface.
*/
public class LongSpinner extends JSpinner {

  private static final int DEFAULT_STEP = 1;

  public LongSpinner(long min, long max) {
    this(min, max, DEFAULT_STEP);
  }

  public LongSpinner(long min, long max, long stepSize) {
    // Without an explicit value, the spinner starts at the minimum.
    super(new LongSpinnerModel(new Long(min), new Long(min), new Long(max), new Long(stepSize)));
    // The "0" pattern shows whole numbers without grouping separators.
    setEditor(new NumberEditor(this, "0"));
  }

  public LongSpinner(long min, long max, long stepSize, long value) {
    super(new LongSpinnerModel(new Long(value), new Long(min), new Long(max), new Long(stepSize)));
    setEditor(new NumberEditor(this, "0"));
  }

  public int getIntValue() {
    // A value outside int range keeps only its low 32 bits.
    return ((Long) getValue()).intValue();
  }

  public void setIntValue(int value) {
    setValue(new Long(value));
  }

  public long getLongValue() {
    return ((Long) getValue()).longValue();
  }

  public void setLongValue(long value) {
    setValue(new Long(value));
  }

  public void setMinimum(int min) {
    SpinnerNumberModel model = (SpinnerNumberModel) getModel();
    // The cast boxes the bound as Long; an Integer bound could not be compared with the Long
    // values and would throw ClassCastException.
    model.setMinimum((long) min);
  }

  public void setMaximum(int max) {
    SpinnerNumberModel model = (SpinnerNumberModel) getModel();
    model.setMaximum((long) max);
  }

  public void setEditorColumns(int columns) {
    // The cast relies on the NumberEditor installed by the constructors still being in place.
    NumberEditor editor = (NumberEditor) getEditor();
    JFormattedTextField textField = editor.getTextField();
    textField.setColumns(columns);
  }
}
