package com.elrorio.ftpapplet;

/**
 * Holds a string value together with a boolean flag.
 */
public class FlaggedValue {
	/**
	 * Value
	 */
	private String value = null;

	/**
	 * Flag
	 */
	private boolean flag = false;

	/**
	 * Create object
	 * 
	 * @param valueIn
	 *            Value
	 * @param flagIn
	 *            Flag
	 */
	public FlaggedValue(String valueIn, boolean flagIn) {
		value = valueIn;
		flag = flagIn;
	}

	/**
	 * Get value
	 * 
	 * @return Value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Get flag
	 * 
	 * @return Flag
	 */
	public boolean getFlag() {
		return flag;
	}
}
