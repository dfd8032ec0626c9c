/*
 * A Swing panel for entering one 3D vector through X, Y and Z text fields, with a checkbox that
 * turns the option off. The panel keeps one BVector3d that mirrors the fields. setVector3d loads
 * it and getVector3d parses the fields back into it. While the checkbox is selected, the fields
 * are read-only and getVector3d returns null.
 */
package net.solvivan.converttosculpt.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.solvivan.converttosculpt.data.BVector3d;

public class InputVector3dPanel extends JPanel {
	private JCheckBox checkDisableOption;
	private JTextField fieldX;
	private JTextField fieldY;
	private JTextField fieldZ;

	/**
	 * Initialized before the constructor body runs, so resetFields in makeLayout can already
	 * display it.
	 */
	private BVector3d vector3d = new BVector3d();

	public InputVector3dPanel(String title, String strDisableOption) {
		makeLayout(title, strDisableOption);
		updateFieldsEnable();
	}

	private void makeLayout(String title, String strDisableOption) {
		fieldX = new JTextField();
		fieldY = new JTextField();
		fieldZ = new JTextField();

		JLabel labelTitle = new JLabel(title);
		JLabel labelFieldX = new JLabel("X");
		JLabel labelFieldY = new JLabel("Y");
		JLabel labelFieldZ = new JLabel("Z");

		checkDisableOption = new JCheckBox(strDisableOption);
		checkDisableOption.setSelected(true);
		checkDisableOption.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				updateFieldsEnable();
			}
		});

		// Two columns: labels at x 0 and fields at x 1. The title and checkbox span both columns
		// in rows 0 and 1, and X, Y and Z take rows 2 to 4.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbl.setConstraints(labelTitle, gbc);

		gbc.gridy++;
		gbl.setConstraints(checkDisableOption, gbc);

		gbc.gridy++;
		gbc.gridwidth = 1;
		gbl.setConstraints(labelFieldX, gbc);
		gbc.gridy++;
		gbl.setConstraints(labelFieldY, gbc);
		gbc.gridy++;
		gbl.setConstraints(labelFieldZ, gbc);
		gbc.gridy++;

		gbc.weightx = 1d;
		gbc.gridx++;
		// gridy is 5 at this point, so subtracting 3 puts fieldX back on row 2 beside its label.
		gbc.gridy-=3;
		gbl.setConstraints(fieldX, gbc);
		gbc.gridy++;
		gbl.setConstraints(fieldY, gbc);
		gbc.gridy++;
		gbl.setConstraints(fieldZ, gbc);
		gbc.gridy++;

		setLayout(gbl);
		add(labelTitle);
		add(checkDisableOption);
		add(labelFieldX);
		add(labelFieldY);
		add(labelFieldZ);
		add(fieldX);
		add(fieldY);
		add(fieldZ);

		resetFields();
	}

	/**
	 * Uses setEditable rather than setEnabled, so disabled values stay readable but cannot be
	 * typed into.
	 */
	private void updateFieldsEnable() {
		boolean f = !checkDisableOption.isSelected();
		fieldX.setEditable(f);
		fieldY.setEditable(f);
		fieldZ.setEditable(f);
	}

	private void resetFields() {
		fieldX.setText(String.valueOf(vector3d.x));
		fieldY.setText(String.valueOf(vector3d.y));
		fieldZ.setText(String.valueOf(vector3d.z));
	}

	public void setVector3d(BVector3d src) {
		vector3d.set(src);
		resetFields();
	}

	public BVector3d getVector3d() {
		if (checkDisableOption.isSelected()) {
			return null;
		} else {

			double x;
			double y;
			double z;
			// All three values are parsed before vector3d is touched, so invalid input leaves the
			// stored vector unchanged.
			try {
				x = Double.parseDouble(fieldX.getText());
				y = Double.parseDouble(fieldY.getText());
				z = Double.parseDouble(fieldZ.getText());
			} catch(NumberFormatException e) {
				throw new NumberFormatException("Inputed data is invalid.");
			}
			vector3d.x = x;
			vector3d.y = y;
			vector3d.z = z;
			// Rewrites the fields in canonical double form, so typing "1" shows "1.0" afterwards.
			resetFields();

			return new BVector3d(vector3d);
		}
	}
}
