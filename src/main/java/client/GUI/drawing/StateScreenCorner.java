/*
 * Fills a scroll-pane corner with one centred, bold label whose text setText can replace later.
 */
package client.GUI.drawing;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StateScreenCorner extends JPanel {
	private JLabel label = null;

	public StateScreenCorner(String text) {
		super();
		setLayout(new BorderLayout());
		label = new JLabel(text, SwingConstants.CENTER);
		Font font = new Font("dialog", Font.BOLD, 11);
		label.setFont(font);
		add(label, BorderLayout.CENTER);
	}

	public void setText(String s) {
		label.setText(s);
	}
}
