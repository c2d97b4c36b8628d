/*
 * Wraps a StateScreen in a scroll pane that has rulers along the top and left edges, a unit label
 * in the corner and a zoom readout underneath, and binds the +, -, Delete and Escape keys. Zoom is
 * held as a numerator and denominator pair that only doubles or halves. The zoom listeners change
 * that pair, pass the new factor to the screen and to both rulers, and then move the viewport so
 * the point that was centred stays centred. A resize listener on the screen keeps each ruler as
 * long as the screen.
 */
package client.GUI.drawing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class StateScreenContainer extends JPanel {

	// Set de panels repartis sur toute la surface
	StateScreenRule columnRule = null;
	StateScreenRule rowRule = null;
	JScrollPane scrollingArea = null;
	public StateScreen stateScreen = null;
	private JPanel infoPanel = null;
	JLabel zoomLabel = null;

	// le StateScreenContainer savant
	int zoomFactorNumerator = 1;
	/**
	 * The zoom listeners limit this pair to 1:4, 1:2, 1:1, 2:1, 4:1 and 8:1. Only one of the two
	 * is above 1 at a time.
	 */
	int zoomFactorDenominator = 1;

	ActionPerformer actionPerformer = null;

	public StateScreenContainer(ActionPerformer actionPerformer){

		super();

		setLayout(new BorderLayout());

		this.actionPerformer = actionPerformer;

		// set up graph components

		Dimension dim = new Dimension(1024, 768); // valeur qqcq

		// le StateScreen est la brique massive du container
		stateScreen = new StateScreen(actionPerformer);
		// No master state exists yet, so the StateScreen cannot size itself from one. This
		// arbitrary size gives the scroll pane something to show.
		stateScreen.setSize(dim); // car le masterState vide n'est pas encore cree

		// on regle les Rules
		columnRule = new StateScreenRule(StateScreenRule.HORIZONTAL);
		rowRule = new StateScreenRule(StateScreenRule.VERTICAL);
		columnRule.setPreferredWidth(dim.width);
		rowRule.setPreferredHeight(dim.height);

		scrollingArea = new JScrollPane(stateScreen); // cette ligne à elle seule
		// necessite le Scrollable Interface de StateScreen

		scrollingArea.setColumnHeaderView(columnRule); // la ruller
		scrollingArea.setRowHeaderView(rowRule);

		// le coin superieur gauche avec l'unite
		scrollingArea.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new StateScreenCorner("cm"));

		scrollingArea.setViewportBorder(BorderFactory.createLineBorder(GuiConstants.swingBlue));


		//Bloc consacré à l'affichage du niveau de zoom
		infoPanel = new JPanel();
		zoomLabel = new JLabel(" " + zoomFactorNumerator + ":" + zoomFactorDenominator + " ", SwingConstants.CENTER);
		zoomLabel.setFont(new Font("dialog", Font.BOLD, 11));
		zoomLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));
		infoPanel.add(new JLabel(" Zoom : "));
		// ajoute le cadrant
		infoPanel.add(zoomLabel);

		super.add(scrollingArea, BorderLayout.CENTER);

		super.add(infoPanel, BorderLayout.SOUTH);

		// quelques actions declenchees par des touches
		this.registerKeyboardAction(new ZoomInActionListener(), KeyStroke.getKeyStroke('+'),
				WHEN_IN_FOCUSED_WINDOW);
		// WHEN_IN_FOCUSED_WINDOW makes these keys fire while focus is anywhere in the enclosing
		// window, not only on this panel.
		this.registerKeyboardAction(new ZoomOutActionListener(), KeyStroke.getKeyStroke('-'),
				WHEN_IN_FOCUSED_WINDOW);

		this.registerKeyboardAction(new DeleteActionListener(), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),
				WHEN_IN_FOCUSED_WINDOW);

		this.registerKeyboardAction(new EscapeActionListener(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
				WHEN_IN_FOCUSED_WINDOW);

		// Setting the header views again hands the rulers, with their new preferred sizes, back to
		// the scroll pane after each screen resize.
		stateScreen.addComponentListener(new ComponentAdapter() {

			// les rules suivent la taille du stateScreen
			public void componentResized(ComponentEvent e) {
				if (e.getSource() instanceof StateScreen)
				{
					columnRule.setPreferredWidth(stateScreen.getWidth());
					rowRule.setPreferredHeight(stateScreen.getHeight());
					scrollingArea.setColumnHeaderView(columnRule);
					scrollingArea.setRowHeaderView(rowRule);
				}
			}
		});
	}

	public void setMasterState(StateShape master) {
		stateScreen.setMasterState(master);
		float f;
		// A null master leaves the screen, the zoom pair and the label unchanged. Otherwise the
		// pair is read back from the master's factor, truncated. For example, 0.25 gives 1:4, 4.0
		// gives 4:1 and 0.3 gives 1:3.
		if (master != null) {
			f = master.getZoomFactor();
			if (f < 1) {
				zoomFactorNumerator = 1;
				zoomFactorDenominator = (int) (1 / f);
			}
			else {
				zoomFactorNumerator = (int) f;
				zoomFactorDenominator = 1;
			}
			zoomLabel.setText(" " + zoomFactorNumerator + ":" + zoomFactorDenominator + " ");
		}
	}

	// utilisee pour savoir si un popup depasse de la zone visible
	public boolean isShowingPoint(Point p) {
		// The point must be in StateScreen coordinates, because the view rectangle is expressed in
		// the coordinates of the viewport's view.
		return scrollingArea.getViewport().getViewRect().contains(p);
	}

	// lecture du "zoom" actuel
	public float getCurrentZoomFactor() {
		return (float) zoomFactorNumerator / (float) zoomFactorDenominator;
	}

	// *****************************************************************
	//
	// CLASSES INTERNES
	//
	// *****************************************************************
	private class ZoomInActionListener implements ActionListener {

		// methode qui doit recadrer apres le zoom pour eviter les "dechalages"
		public void actionPerformed(ActionEvent evt) {
			boolean zoomNumerator = false;
			JViewport vp = scrollingArea.getViewport();
			// The view rectangle and the bounds are read before the zoom, so they describe the old
			// size of the screen.
			Rectangle r = vp.getViewRect();

			Rectangle bounds = stateScreen.getBounds();
			float x, y;

			// A reduction is undone first by halving the denominator. Only at a denominator of 1
			// does the numerator double. For example, 1:4 goes to 1:2, then 1:1, 2:1, 4:1 and 8:1.
			// At 8:1 the doubled value 16 fails the check and nothing changes.
			if ( (zoomNumerator = (zoomFactorDenominator > 1))) // juste avant un X 1
			zoomFactorDenominator /= 2;
			else {
				int z = 2 * zoomFactorNumerator;
				if ( (zoomNumerator = (z > 0) && (z < 9)))
				zoomFactorNumerator = z;
			}
			if (zoomNumerator) {
				// mise a jour du display et du deplacement
				zoomLabel.setText(" " + zoomFactorNumerator + ":" + zoomFactorDenominator + " ");
				float f = (float) zoomFactorNumerator / (float) zoomFactorDenominator;
				stateScreen.setZoomFactor(f);
				rowRule.setZoomFactor(f);
				columnRule.setZoomFactor(f);

				// Recentrage couteux mais necessaire
				if (r.contains(bounds)) {
					x = 0.5F;
					y = 0.5F;
				}
				else {
					x = (float) (r.x + r.width / 2) / (float) (bounds.width);
					y = (float) (r.y + r.height / 2) / (float) (bounds.height);
				}

				r.x = (int) (stateScreen.getWidth() * x) - r.width / 2;
				r.y = (int) (stateScreen.getHeight() * y) - r.height / 2;
				vp.setViewPosition(new Point(r.x, r.y));
			}
		}
	}

	private class ZoomOutActionListener implements ActionListener {

		public void actionPerformed(ActionEvent evt) {
			boolean zoomDenominator = false;
			JViewport vp = scrollingArea.getViewport();
			Rectangle r = vp.getViewRect();

			// The size is taken before setZoomFactor runs, so x and y become fractions of the old
			// size.
			Dimension size = stateScreen.getSize();
			float x, y;

			// This mirrors zoom-in: the numerator is halved first, and only at 1 does the
			// denominator double. For example, 8:1 goes to 4:1, then 2:1, 1:1, 1:2 and 1:4. At 1:4
			// the doubled value 8 fails the check below 5.
			if ( (zoomDenominator = (zoomFactorNumerator > 1)))
			zoomFactorNumerator /= 2;
			else {
				int z = 2 * zoomFactorDenominator;
				// limitation  au zoomOut x 1/4
				if ( (zoomDenominator = (z > 0) && (z < 5)))
				zoomFactorDenominator = z;
			}

			if (zoomDenominator) {
				// mise a jour du display et du deplacement
				zoomLabel.setText(" " + zoomFactorNumerator + ":" + zoomFactorDenominator + " ");
				float f = (float) zoomFactorNumerator / (float) zoomFactorDenominator;
				stateScreen.setZoomFactor(f);
				rowRule.setZoomFactor(f);
				columnRule.setZoomFactor(f);

				x = (float) (r.x + r.width / 2) / (float) (size.width);
				y = (float) (r.y + r.height / 2) / (float) (size.height);

				r.x = (int) (stateScreen.getWidth() * x) - r.width / 2;
				r.y = (int) (stateScreen.getHeight() * y) - r.height / 2;
				vp.setViewPosition(new Point(r.x, r.y));
			}
		}
	}

	private class DeleteActionListener implements ActionListener
	{
		public void actionPerformed (ActionEvent e)
		{
			// Because the action was registered on this container, the event source is this
			// container.
			if (e.getSource() instanceof StateScreenContainer)
				((StateScreenContainer)e.getSource()).actionPerformer.eraseSelection();
		}
	}
	private class EscapeActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() instanceof StateScreenContainer)
				((StateScreenContainer)e.getSource()).actionPerformer.abort();
		}
	}
}
