/*
 * A text field entry whose value is the typed text parsed as an Integer; text such as "1.5", or a
 * number out of int range, gives null.
 */
package net.solvivan.converttosculpt.datainputpanel;

/**
 * An entry read as an Integer.
 */
public class DIPInfoInteger extends DIPInfoTextField {
	public DIPInfoInteger(String label, String defaultText) {
		super(label, defaultText);
	}

	protected Object parse(String text) throws NumberFormatException {
		return Integer.valueOf(text);
	}
}
