/*
 * Shows a bounding box as six read-only text fields under a "Size info" title, filled from a
 * SizeInfo. The constructor builds the grid through makeLayout, and setSizeInfo writes into that
 * grid, so it relies on the fields array holding one field for each entry of LABELS, in the same
 * order.
 */
package net.solvivan.converttosculpt.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.solvivan.converttosculpt.data.SizeInfo;

/**
 * Shows a six-value bounding box, read-only, laid out as InputSizeInfoPanel: min labels and fields
 * in columns 0 and 1, max labels and fields in columns 2 and 3, one row an axis.
 */
public class DisplaySizeInfoPanel extends JPanel {
	private static final String[] LABELS = {"Min X", "Max X", "Min Y", "Max Y", "Min Z", "Max Z"};

	// In the order of LABELS.
	private JTextField[] fields = new JTextField[LABELS.length];

	public DisplaySizeInfoPanel() {
		makeLayout();
	}

	private void makeLayout() {
		JLabel labelSizeInfo = new JLabel("Size info");

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		// Components stretch across their cells. weighty 0 gives them no extra height when the
		// panel is taller than needed.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0d;
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The title spans all four columns of row 0. gridwidth goes back to 1 before the loop, so
		// each label and field takes one cell.
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.WEST;
		gbl.setConstraints(labelSizeInfo, gbc);
		setLayout(gbl);
		add(labelSizeInfo);

		gbc.gridwidth = 1;
		for(int i=0; i<LABELS.length; i++) {
			JLabel label = new JLabel(LABELS[i]);
			fields[i] = new JTextField();
			fields[i].setEditable(false);
			// Index i goes to row 1 + i / 2, with its label in column (i % 2) * 2. For example
			// "Max Y" (i = 3) lands in row 2, with its label in column 2 and its field in column
			// 3.
			gbc.gridy = 1 + i / 2;
			gbc.gridx = (i % 2) * 2;
			// Labels get weightx 0 and fields get 1, so any extra width goes only to the fields.
			gbc.weightx = 0d;
			gbl.setConstraints(label, gbc);
			// One GridBagConstraints object is reused. setConstraints stores a copy, so changing
			// gbc afterwards does not move components that are already placed.
			gbc.gridx++;
			gbc.weightx = 1d;
			gbl.setConstraints(fields[i], gbc);
			add(label);
			add(fields[i]);
		}
	}

	/**
	 * Each getter feeds the field at the matching LABELS index. String.valueOf of a double always
	 * shows a decimal point, so 2 is shown as "2.0".
	 */
	public void setSizeInfo(SizeInfo sizeInfo) {
		fields[0].setText(String.valueOf(sizeInfo.getMinX()));
		fields[1].setText(String.valueOf(sizeInfo.getMaxX()));
		fields[2].setText(String.valueOf(sizeInfo.getMinY()));
		fields[3].setText(String.valueOf(sizeInfo.getMaxY()));
		fields[4].setText(String.valueOf(sizeInfo.getMinZ()));
		fields[5].setText(String.valueOf(sizeInfo.getMaxZ()));
	}
}
