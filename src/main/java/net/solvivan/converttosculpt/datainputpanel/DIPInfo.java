/*
 * Describes one entry of a data input panel: its value, label, Swing component, default reset and
 * enabled state.
 */
package net.solvivan.converttosculpt.datainputpanel;

import javax.swing.JComponent;

public interface DIPInfo {
	public Object getValue();

	public String getLabel();

	public JComponent getComponent();

	public void makeDefault();

	public boolean isEnable();

	public void setEnable(boolean enable);
}
