/*
 * Starts the application: builds a window titled with the build number, puts one
 * ConvertToSculptPanel in it, sizes the window to fit and ends the program when it closes.
 */
package net.solvivan.converttosculpt;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import net.solvivan.converttosculpt.logic.VersionBundle;
import net.solvivan.converttosculpt.ui.ConvertToSculptPanel;

/**
 * Opens the main window.
 */
public class ConvertToSculpt {
	public static void main(String[] args) {
		JFrame frame = new JFrame("ConvertToSculpt build " + VersionBundle.getBuildNumber());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(new ConvertToSculptPanel(new JFileChooser()));
		frame.pack();
		frame.setVisible(true);
	}
}
