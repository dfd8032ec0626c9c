package net.solvivan.converttosculpt.datainputpanel;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * An entry typed into a text field. Subclasses turn the text into the value.
 */
abstract class DIPInfoTextField implements DIPInfo {
	private String label;
	private String defaultText;
	private JTextField field;

	public DIPInfoTextField(String label, String defaultText) {
		this.label = label;
		this.defaultText = defaultText;
		field = new JTextField(defaultText);
	}

	protected abstract Object parse(String text) throws NumberFormatException;

	/**
	 * Returns null when the text does not parse.
	 */
	public Object getValue() {
		try {
			return parse(field.getText());
		} catch(NumberFormatException e) {
			return null;
		}
	}

	public String getLabel() {
		return label;
	}

	public JComponent getComponent() {
		return field;
	}

	public void makeDefault() {
		field.setText(defaultText);
	}

	public boolean isEnable() {
		return field.isEnabled();
	}

	public void setEnable(boolean enable) {
		field.setEnabled(enable);
	}
}
