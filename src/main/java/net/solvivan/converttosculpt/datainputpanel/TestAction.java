/*
 * Debug listener for a DataInputPanel. On the approve command it prints each collected value with
 * its class, or null, when the panel's data is valid; otherwise it asks the panel to validate.
 */
package net.solvivan.converttosculpt.datainputpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestAction implements ActionListener {
	private DataInputPanel dip;

	public TestAction(DataInputPanel dip) {
		this.dip = dip;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("approve")) {
			if (dip.isValidData()) {
				Object[] objs = dip.getValues();
				for(int i=0; i<objs.length; i++) {
					if (objs[i]!=null) {
						System.out.println(objs[i].getClass() + ":" + objs[i]);
					} else {
						System.out.println("null");
					}
				}
			} else {
				dip.validateData();
			}
		}
	}
}
