/*
 * A Swing panel for entering the min/max bounds on X, Y and Z used for normalizing, or for
 * choosing automatic normalization instead. The panel keeps one SizeInfo as the values shown in
 * its six text fields. setSizeInfo pushes values into the fields, and getSizeInfo reads them back.
 * The checkbox decides whether the fields can be edited and whether getSizeInfo returns any bounds
 * at all.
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

import net.solvivan.converttosculpt.data.SizeInfo;

public class InputSizeInfoPanel extends JPanel{
	private JCheckBox checkEnableAuto;
	private JTextField fieldMinX;
	private JTextField fieldMaxX;
	private JTextField fieldMinY;
	private JTextField fieldMaxY;
	private JTextField fieldMinZ;
	private JTextField fieldMaxZ;

	/**
	 * Starts with every bound set to -1 or +1, and changes only through setSizeInfo or a
	 * successful updateValues.
	 */
	private SizeInfo sizeInfo;

	public InputSizeInfoPanel() {
		// makeLayout runs before sizeInfo exists, which works because the checkbox is selected
		// before its listener is attached, so updateFields is not called during layout.
		makeLayout();
		sizeInfo = new SizeInfo();
		sizeInfo.setMinX(-1d);
		sizeInfo.setMaxX(+1d);
		sizeInfo.setMinY(-1d);
		sizeInfo.setMaxY(+1d);
		sizeInfo.setMinZ(-1d);
		sizeInfo.setMaxZ(+1d);
		updateFields();
	}

	private void makeLayout() {
		checkEnableAuto = new JCheckBox("Enable auto normalize");
		checkEnableAuto.setSelected(true);
		checkEnableAuto.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				updateFields();
			}
		});

		fieldMinX = new JTextField();
		fieldMaxX = new JTextField();
		fieldMinY = new JTextField();
		fieldMaxY = new JTextField();
		fieldMinZ = new JTextField();
		fieldMaxZ = new JTextField();

		JLabel labelSizeInfo = new JLabel("Normalize option");
		JLabel labelMinX = new JLabel("Min X");
		JLabel labelMaxX = new JLabel("Max X");
		JLabel labelMinY = new JLabel("Min Y");
		JLabel labelMaxY = new JLabel("Max Y");
		JLabel labelMinZ = new JLabel("Min Z");
		JLabel labelMaxZ = new JLabel("Max Z");

		// Builds four columns: Min label, Min field, Max label, Max field. The title and checkbox
		// span all four columns in rows 0 and 1, and X, Y and Z take rows 2 to 4.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0d;
		gbc.weighty = 0d;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.WEST;
		gbl.setConstraints(labelSizeInfo, gbc);
		gbc.gridy++;
		gbl.setConstraints(checkEnableAuto, gbc);
		gbc.gridy++;
		gbc.gridwidth = 1;

		gbl.setConstraints(labelMinX, gbc);
		gbc.gridy++;
		gbl.setConstraints(labelMinY, gbc);
		gbc.gridy++;
		gbl.setConstraints(labelMinZ, gbc);

		gbc.gridy-=2;
		gbc.gridx+=2;
		gbl.setConstraints(labelMaxX, gbc);
		gbc.gridy++;
		gbl.setConstraints(labelMaxY, gbc);
		gbc.gridy++;
		gbl.setConstraints(labelMaxZ, gbc);

		gbc.gridy-=2;
		gbc.gridx--;
		// Only the text-field columns 1 and 3 get extra horizontal width. The label columns stay
		// at their preferred size.
		gbc.weightx = 1d;
		gbl.setConstraints(fieldMinX, gbc);
		gbc.gridy++;
		gbl.setConstraints(fieldMinY, gbc);
		gbc.gridy++;
		gbl.setConstraints(fieldMinZ, gbc);

		gbc.gridy-=2;
		gbc.gridx+=2;
		gbl.setConstraints(fieldMaxX, gbc);
		gbc.gridy++;
		gbl.setConstraints(fieldMaxY, gbc);
		gbc.gridy++;
		gbl.setConstraints(fieldMaxZ, gbc);

		setLayout(gbl);

		add(labelSizeInfo);
		add(checkEnableAuto);
		add(labelMinX);
		add(labelMaxX);
		add(labelMinY);
		add(labelMaxY);
		add(labelMinZ);
		add(labelMaxZ);
		add(fieldMinX);
		add(fieldMaxX);
		add(fieldMinY);
		add(fieldMaxY);
		add(fieldMinZ);
		add(fieldMaxZ);
	}

	public void setSizeInfo(SizeInfo src) {
		if (src == null) {
			throw new NullPointerException();
		}
		// Copies into the panel's own instance rather than keeping src, so later changes to src do
		// not show up here.
		sizeInfo.set(src);
		updateFields();
	}

	/**
	 * Every checkbox toggle comes through here and rewrites the text from sizeInfo, so edits that
	 * getSizeInfo has not yet parsed are lost.
	 */
	private void updateFields() {
		fieldMinX.setText(String.valueOf(sizeInfo.getMinX()));
		fieldMaxX.setText(String.valueOf(sizeInfo.getMaxX()));
		fieldMinY.setText(String.valueOf(sizeInfo.getMinY()));
		fieldMaxY.setText(String.valueOf(sizeInfo.getMaxY()));
		fieldMinZ.setText(String.valueOf(sizeInfo.getMinZ()));
		fieldMaxZ.setText(String.valueOf(sizeInfo.getMaxZ()));
		boolean f = !checkEnableAuto.isSelected();
		fieldMinX.setEnabled(f);
		fieldMaxX.setEnabled(f);
		fieldMinY.setEnabled(f);
		fieldMaxY.setEnabled(f);
		fieldMinZ.setEnabled(f);
		fieldMaxZ.setEnabled(f);
	}

	/**
	 * All six fields are parsed before any setter runs, so one bad number throws and leaves
	 * sizeInfo unchanged.
	 */
	private void updateValues() throws NumberFormatException {
		double minX = Double.parseDouble(fieldMinX.getText());
		double maxX = Double.parseDouble(fieldMaxX.getText());
		double minY = Double.parseDouble(fieldMinY.getText());
		double maxY = Double.parseDouble(fieldMaxY.getText());
		double minZ = Double.parseDouble(fieldMinZ.getText());
		double maxZ = Double.parseDouble(fieldMaxZ.getText());

		sizeInfo.setMinX(minX);
		sizeInfo.setMaxX(maxX);
		sizeInfo.setMinY(minY);
		sizeInfo.setMaxY(maxY);
		sizeInfo.setMinZ(minZ);
		sizeInfo.setMaxZ(maxZ);
	}

	public SizeInfo getSizeInfo() throws NumberFormatException {
		if (checkEnableAuto.isSelected()) {
			// Null tells the caller to normalize automatically. The typed fields are ignored.
			return null;
		} else {
			updateValues();
			// Returns a new SizeInfo built from the stored one, so callers do not hold the panel's
			// own instance.
			return new SizeInfo(sizeInfo);
		}
	}
}
