package net.solvivan.converttosculpt.datainputpanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A row for each entry, its label and its component, with OK and Cancel buttons below. The
 * buttons send the action commands "approve" and "cancel".
 */
public class DataInputPanel extends JPanel {
	private DIPInfo[] dipInfo;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

	public DataInputPanel(DIPInfo[] dipInfo) {
		this.dipInfo = dipInfo;
		makeLayout();
	}

	private void makeLayout() {
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		okButton.setActionCommand("approve");
		cancelButton.setActionCommand("cancel");
		buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		setLayout(gbl);
		for(int i=0; i<dipInfo.length; i++) {
			JLabel label = new JLabel(dipInfo[i].getLabel());
			gbc.gridx = 0;
			gbc.weightx = 0d;
			gbl.setConstraints(label, gbc);
			gbc.gridx++;
			gbc.weightx = 1d;
			gbl.setConstraints(dipInfo[i].getComponent(), gbc);
			gbc.gridy++;
			add(label);
			add(dipInfo[i].getComponent());
		}
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbl.setConstraints(buttonPanel, gbc);
		add(buttonPanel);
	}

	public void setShowButtons(boolean show) {
		buttonPanel.setVisible(show);
	}

	/**
	 * The listener hears both buttons.
	 */
	public void addActionListener(ActionListener l) {
		okButton.addActionListener(l);
		cancelButton.addActionListener(l);
	}

	/**
	 * Disabled entries are not checked.
	 */
	public boolean isValidData() {
		for(int i=0; i<dipInfo.length; i++) {
			if (dipInfo[i].isEnable() && dipInfo[i].getValue()==null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One value an entry, in the order of the constructor's array.
	 */
	public Object[] getValues() {
		Object[] values = new Object[dipInfo.length];
		for(int i=0; i<dipInfo.length; i++) {
			values[i] = dipInfo[i].getValue();
		}
		return values;
	}

	/**
	 * Puts every entry whose value does not parse back to its default.
	 */
	public void validateData() {
		for(int i=0; i<dipInfo.length; i++) {
			if (dipInfo[i].getValue()==null) {
				dipInfo[i].makeDefault();
			}
		}
	}

	public static void main(String[] args) {
		DIPInfo[] dipInfo = new DIPInfo[2];
		dipInfo[0] = new DIPInfoInteger("Integer", "10");
		dipInfo[1] = new DIPInfoDouble("Double", "0.5");
		DataInputPanel dip = new DataInputPanel(dipInfo);
		dip.addActionListener(new TestAction(dip));

		JFrame frame = new JFrame("DataInputPanel");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(dip);
		frame.pack();
		frame.setVisible(true);
	}
}
