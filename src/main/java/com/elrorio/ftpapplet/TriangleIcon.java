/*
 * Draws a square Swing icon holding an equilateral triangle outline, with some edges in a shading
 * color and the rest in white to give a bevelled look. The constructor turns the size into integer
 * geometry once, and paintIcon reuses it on each paint. The shading color comes from the look and
 * feel and switches when a button's model is armed.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TriangleIcon implements Icon, Serializable {
	public static final int UP = 1;
	public static final int DOWN = 0;

	/**
	 * Height of an equilateral triangle per unit of side, the square root of 3 over 2.
	 */
	private static final double HEIGHT_RATIO = 0.8660254037844386;

	// Stored XOR-masked, unmasked once when the class is loaded
	private static final String[] STRINGS = { "controlHighlight", "controlShadow", "The size must be at least 8.", "Flip" };

	private double size = 16;

	private Color shadowColor;

	private Color highlightColor;

	private Color lightColor;

	private int direction = DOWN;

	private int yOffset;

	private int height;

	private int width;

	private int halfWidth;

	public TriangleIcon(int direction) {
		this(10, direction);
	}

	public TriangleIcon(double size, int direction) {
		super();

		shadowColor = UIManager.getColor(STRINGS[1]);

		highlightColor = UIManager.getColor(STRINGS[0]);

		lightColor = Color.white;

		// Sizes below 8 or beyond the int range are rejected with the same message, since all
		// geometry is cast to int.
		if (size < 8) { throw new IllegalArgumentException(STRINGS[2]); }

		if (size > Integer.MAX_VALUE) { throw new IllegalArgumentException(STRINGS[2]); }

		this.size = size;

		width = (int) size;

		// For size 16 this gives width 16, height (int) 13.86 = 13, yOffset (int) (2.14 / 2) = 1
		// and halfWidth 8.
		height = (int) (HEIGHT_RATIO * size);

		yOffset = (int) ((size - (HEIGHT_RATIO * size)) / 2.0);

		halfWidth = (int) (size / 2.0);

		// Any direction value other than DOWN is treated as UP.
		if (direction == DOWN) {
			this.direction = DOWN;
		} else {
			this.direction = UP;
		}
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();

		for (int index = 0; index < chars.length; index++) {
			int key;

			switch (index % 5) {
				case 0:
					key = 123;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 110;
					break;
			}

			chars[index] = (char) (chars[index] ^ key);
		}

		return new String(chars).intern();
	}

	public void paintIcon(Component component, Graphics graphics, int x, int y) {
		// The shadow color is the default; an armed button switches it to the highlight color.
		Color c = shadowColor;

		// is button?
		if (component instanceof AbstractButton) {
			// Set base color depending on armed state
			if (((AbstractButton) component).getModel().isArmed()) {
				c = highlightColor;
			}

			y += yOffset;
		} else {
			y += yOffset;
		}

		// Shifting y by yOffset centres the shorter triangle vertically in the square icon area.
		int bottom = y + height;

		int right = x + width;

		int center = x + halfWidth;

		// For DOWN the base lies along the bottom and the apex sits at top centre, with the base
		// and right edge white and the left edge shaded; otherwise the base lies along the top and
		// the apex at bottom centre.
		if (direction == DOWN) {
			graphics.setColor(lightColor);

			graphics.drawLine(x, bottom, right, bottom);

			graphics.drawLine(right, bottom, center, y);

			graphics.setColor(c);

			graphics.drawLine(center, y, x, bottom);
		} else {
			graphics.setColor(c);

			graphics.drawLine(x, y, right, y);

			graphics.drawLine(x, y, center, bottom);

			graphics.setColor(lightColor);

			graphics.drawLine(center, bottom, right, y);
		}
	}

	public int getIconWidth() {
		return width;
	}

	/**
	 * Returns the width so the icon box is square, matching the yOffset centring.
	 */
	public int getIconHeight() {
		return width;
	}

	/**
	 * Shows a 200 by 200 frame with one button; args is not read.
	 */
	public static void showDemo(String[] args) throws Exception {
		JFrame fr = new JFrame();

		JButton btn = new JButton(STRINGS[3]);

		fr.setSize(200, 200);

		fr.setContentPane(new JPanel());

		fr.getContentPane().add(btn);

		btn.addActionListener(new ButtonActionListener());

		fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		fr.setVisible(true);
	}
}
