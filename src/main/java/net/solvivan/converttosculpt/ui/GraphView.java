package net.solvivan.converttosculpt.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows an image stretched over the whole component.
 */
public class GraphView extends JComponent {
	private BufferedImage image;

	public GraphView() {
		// Four screen pixels a texture pixel for a 64 by 64 texture.
		setPreferredSize(new Dimension(256, 256));
	}

	public void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image != null) {
			g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
		}
	}
}
