/*
 * A text field entry whose value is the typed text parsed as a Double, or null when the text does
 * not parse.
 */
package net.solvivan.converttosculpt.datainputpanel;

/**
 * An entry read as a Double.
 */
public class DIPInfoDouble extends DIPInfoTextField {
	public DIPInfoDouble(String label, String defaultText) {
		super(label, defaultText);
	}

	protected Object parse(String text) throws NumberFormatException {
		return Double.valueOf(text);
	}
}
