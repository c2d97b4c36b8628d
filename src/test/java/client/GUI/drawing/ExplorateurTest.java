/*
 * Drives the explorer tab through the Dessin helper. Each test opens its own project, draws shapes
 * by calling the ActionPerformer and by dispatching synthetic mouse and key events inside
 * Editeur.swing, then checks geometry, selection, painted pixels or what the store gives back
 * after a close and reopen. graphe builds the common layout, and most transitions start on A's
 * border, take one intermediate click and close inside B. The two tests that apply new options put
 * the old text back in a finally block, because Editeur.options returns the static
 * MenuEdition.dialog, which outlives a test.
 */
package client.GUI.drawing;

import static client.GUI.mainFrame.Editeur.composants;
import static client.GUI.mainFrame.Editeur.swing;
import static org.junit.Assert.*;

import client.GUI.mainFrame.Editeur;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;

import org.junit.Test;

import server.object.clientInterface.ITransition;

/** L'onglet Explorateur : les états dessinés dans une racine, les transitions entre eux. */
public class ExplorateurTest {

	/** Une racine et deux états A et B côte à côte, A avec un enfant. */
	static StateShape[] graphe(Dessin t) {
		// Each etat call starts a state at (x, y) in its parent and clicks at (x + l, y + h):
		// (440, 320) on the screen for the root, (150, 210) and (370, 210) in the root for A and
		// B, and (60, 100) in A for its child.
		StateShape racine = t.etat(t.ecran, 20, 20, 420, 300);
		StateShape a = t.etat(racine, 30, 60, 120, 150);
		StateShape b = t.etat(racine, 250, 60, 120, 150);
		StateShape a1 = t.etat(a, 10, 60, 50, 40);
		return new StateShape[] {racine, a, b, a1};
	}

	/**
	 * Copies the points into a Vector and returns the Point held at index 0 of the second entry,
	 * the layout Editeur.transition uses for each Object[] entry; the tests expect it to be the
	 * intermediate click, such as (40, 30). Fewer than two entries makes Vector.get throw.
	 */
	static Point milieu(ITransition t) {
		Vector points = new Vector();
		for (java.util.Enumeration e = t.getPoints(); e.hasMoreElements();) points.add(e.nextElement());
		return (Point) ((Object[]) points.get(1))[0];
	}

	/**
	 * The timeout fails the test after 10 seconds instead of letting a hang in the selection logic
	 * block the run.
	 */
	@Test(timeout = 10000)
	public void selectionnerDeuxEtatsDeBranchesDifferentes() throws Exception {
		Dessin t = new Dessin("branches");
		StateShape[] g = new StateShape[2], petitsFils = new StateShape[2];
		swing(() -> {
			StateShape racine = t.etat(t.ecran, 20, 20, 440, 360);
			for (int i = 0; i < 2; i++) {
				g[i] = t.etat(racine, 30 + 210 * i, 60, 180, 260);
				// The inner etat makes a child of g[i] and the outer one a shape inside that
				// child, so each petitsFils sits three levels below the root.
				petitsFils[i] = t.etat(t.etat(g[i], 10, 50, 150, 150), 10, 50, 60, 40);
			}
			t.ap.select(petitsFils[0]);
			t.ap.select(petitsFils[1]);
		});
		// Les deux arrière-petits-enfants de la racine sont remplacés par leurs ancêtres frères.
		assertTrue(g[0].isSelected());
		assertTrue(g[1].isSelected());
	}

	@Test
	public void uneTransitionParUnPointDuFondSeFermeEtSeRelit() throws Exception {
		Dessin t = new Dessin("fond");
		ITransition[] tr = new ITransition[1];
		swing(() -> {
			StateShape[] g = graphe(t);
			// Starts on A's border point nearest (120, 100), adds a point by a click at (40, 30)
			// on the screen outside every state, and closes with a click at (0, 100) inside B;
			// getTransition is read only after the closing click.
			tr[0] = t.transition(g[1], 120, 100, t.ecran, 40, 30, g[2], 0, 100).getTransition();
		});
		assertNotNull(tr[0]);
		assertEquals(new Point(40, 30), milieu(tr[0]));
		t.editeur.fermer();
		t.editeur.ouvrir("fond");
		// relire takes d, conteneur, ecran and ap from the frame again, so t no longer uses the
		// ones read before the close.
		t.relire();
		// The transition is looked up again by its id, with the same first argument
		// Editeur.transition passes to getFromStore.
		ITransition relue = (ITransition) t.d.getStore().getFromStore(5, tr[0].getId());
		assertEquals(new Point(40, 30), milieu(relue));
		assertNotNull(t.d.getTransitionShape(relue));
	}

	@Test
	public void leZoomPendantUnTraceLeMetALaNouvelleEchelle() throws Exception {
		Dessin t = new Dessin("zoom");
		swing(() -> {
			// createState alone leaves an unfinished HollowRectangle at (20, 20); '+' moves it to
			// (40, 40) and '-' back to (20, 20), so the outline follows each scale change while
			// the drawing is in progress.
			t.ap.createState(t.ecran, new Point(20, 20));
			t.touche(KeyStroke.getKeyStroke('+'));
			Dessin.souris(t.ecran, MouseEvent.MOUSE_MOVED, 100, 90, 0);
			assertEquals(new Point(40, 40), composants(t.ecran, HollowRectangle.class).get(0).getLocation());
			t.touche(KeyStroke.getKeyStroke('-'));
			assertEquals(new Point(20, 20), composants(t.ecran, HollowRectangle.class).get(0).getLocation());
			// abort ends the pending state creation before graphe draws the layout.
			t.ap.abort();

			StateShape[] g = graphe(t);
			t.ap.createTransition(g[1], g[1].getClosestBorderPoint(new Point(120, 100)));
			TransitionShape tr = t.enCours();
			// avec sa seule origine, puis avec un point intermédiaire
			t.touche(KeyStroke.getKeyStroke('+'));
			// With only the origin, realPoint(0) must equal the reference point converted by
			// absoluteConverting at the new scale, and must lie inside the shape's bounds so it is
			// not clipped.
			assertEquals(tr.absoluteConverting((TransitionControlPoint) tr.getReferencePoints().get(0)), tr.realPoint(0));
			assertTrue(tr.getBounds().contains(tr.realPoint(0)));
			// This click adds the intermediate point, so after zooming out the loop checks indexes
			// 0 and 1.
			Dessin.clic(t.ecran, 80, 60);
			t.touche(KeyStroke.getKeyStroke('-'));
			for (int i = 0; i < 2; i++)
				assertEquals(tr.absoluteConverting((TransitionControlPoint) tr.getReferencePoints().get(i)), tr.realPoint(i));
		});
	}

	@Test
	public void glisserUnEtatParSaZoneInterneLeDeplaceDuGlissement() throws Exception {
		Dessin t = new Dessin("glisser");
		Point[] avant = new Point[1];
		StateShape[] g = new StateShape[4];
		swing(() -> {
			System.arraycopy(graphe(t), 0, g, 0, 4);
			t.ap.select(g[2]);
			avant[0] = g[2].getLocation();
			// Press at (60, 100) inside B and drag to (69, 100): a move of 9 pixels right with y
			// unchanged, which B's location must follow exactly.
			Dessin.souris(g[2], MouseEvent.MOUSE_PRESSED, 60, 100, InputEvent.BUTTON1_DOWN_MASK);
			Dessin.souris(g[2], MouseEvent.MOUSE_DRAGGED, 69, 100, InputEvent.BUTTON1_DOWN_MASK);
		});
		assertEquals(new Point(avant[0].x + 9, avant[0].y), g[2].getLocation());
	}

	@Test
	public void unPointDeTransitionGlisseEstSauve() throws Exception {
		Dessin t = new Dessin("point");
		ITransition[] tr = new ITransition[1];
		Point[] glisse = new Point[1];
		swing(() -> {
			StateShape[] g = graphe(t);
			TransitionShape ts = t.transition(g[1], 120, 100, t.ecran, 40, 30, g[2], 0, 100);
			tr[0] = ts.getTransition();
			t.ap.select(ts);
			// Handle index 1 of the selected transition; the drag from (3, 3) to (18, 13) moves it
			// by 15 horizontally and 10 vertically.
			TransitionSelectionHandle h = composants(ts, TransitionSelectionHandle.class).get(1);
			Dessin.souris(h, MouseEvent.MOUSE_PRESSED, 3, 3, InputEvent.BUTTON1_DOWN_MASK);
			Dessin.souris(h, MouseEvent.MOUSE_DRAGGED, 18, 13, InputEvent.BUTTON1_DOWN_MASK);
			Dessin.souris(h, MouseEvent.MOUSE_RELEASED, 18, 13, InputEvent.BUTTON1_DOWN_MASK);
			glisse[0] = new Point(h.getPoint());
		});
		// Only x is checked, within 1 pixel: 40 from the click plus 15 from the drag gives 55.
		assertEquals(new Point(40 + 15, 30 + 15).x, glisse[0].x, 1);
		t.editeur.fermer();
		t.editeur.ouvrir("point");
		t.relire();
		// After reopening, the stored middle point must equal the handle's point read before the
		// close, so the drag reached the store.
		assertEquals(glisse[0], milieu((ITransition) t.d.getStore().getFromStore(5, tr[0].getId())));
	}

	@Test
	public void laMarqueDAbandonEstSurLeSegmentDeSaPoignee() throws Exception {
		Dessin t = new Dessin("abandon");
		swing(() -> {
			StateShape[] g = graphe(t);
			// Here the intermediate click is at (200, 280) on the root, not on the screen, and
			// closing is still inside B.
			TransitionShape ts = t.transition(g[1], 120, 100, g[0], 200, 280, g[2], 0, 100);
			ts.getTransition().setAbort(true);
			BufferedImage image = new BufferedImage(t.ecran.getWidth(), t.ecran.getHeight(), BufferedImage.TYPE_INT_ARGB);
			ts.paint(image.getGraphics());
			Point[] marque = ts.rotateVectorAbort(ts.realPoint(0), ts.realPoint(1));
			Point a = ts.getAbortPoint();
			// The sampled pixel is halfway between the abort point and the first end of the mark
			// from rotateVectorAbort over the first segment; alpha, taken by the shift of 24, must
			// be non-zero there.
			int x = (a.x + marque[0].x) / 2, y = (a.y + marque[0].y) / 2;
			assertTrue(marque[0] + " " + a, (image.getRGB(x, y) >>> 24) != 0);
		});
	}

	/** L'image de ts, peinte seule. */
	static int[] pixels(Dessin t, TransitionShape ts) {
		// Returns the row-major ARGB pixels of a transparent image on which only ts was painted;
		// several tests call it only so that ts paints before its points are read.
		BufferedImage image = new BufferedImage(t.ecran.getWidth(), t.ecran.getHeight(), BufferedImage.TYPE_INT_ARGB);
		ts.paint(image.getGraphics());
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void laMarqueDAbandonNApparaitPasHorsDuSegmentTrace() throws Exception {
		Dessin t = new Dessin("partiel");
		TransitionShape[] ts = new TransitionShape[1];
		swing(() -> {
			StateShape[] g = graphe(t);
			ts[0] = t.transition(g[1], 120, 100, g[0], 200, 280, g[2], 0, 100);
			ts[0].getTransition().setAbort(true);
			// A en maître : seule l'origine est à l'écran, le premier segment n'est pas tracé
			t.conteneur.setMasterState(g[1]);
		});
		// A separate invokeAndWait, run after the first has returned, so relire picks up the
		// explorer components after setMasterState.
		swing(() -> {
			t.relire();
			// In GOING_MODE, turning the abort flag off must change no pixel, which shows the
			// abort mark is not painted when its segment is not drawn.
			assertEquals(TransitionShape.GOING_MODE, ts[0].updateDrawMode());
			int[] avecMarque = pixels(t, ts[0]);
			ts[0].getTransition().setAbort(false);
			assertArrayEquals(pixels(t, ts[0]), avecMarque);
		});
	}

	/** Le bouton « Appliquer » d'Edition > Options. */
	static JButton appliquer() {
		// First button labelled Appliquer in the dialog; get throws NoSuchElementException if
		// there is none.
		return composants(Editeur.options(), JButton.class).stream()
				.filter(b -> "Appliquer".equals(b.getText())).findFirst().get();
	}

	@Test
	public void lesOptionsAppliqueesPortentLesBoutsDesTransitionsSurLesNouveauxBords() throws Exception {
		Dessin t = new Dessin("options");
		// Edition > Options, au niveau 1 : celui de A et B sous la racine
		List<JTextField> champs = composants(Editeur.options(), JTextField.class);
		JButton appliquer = appliquer();
		swing(() -> {
			StateShape[] g = graphe(t);
			TransitionShape ts = t.transition(g[1], 120, 100, t.ecran, 40, 30, g[2], 0, 100);
			// Radio button 1 picks level 1, whose field 1 is then set to 20; its previous text is
			// kept in avant for the finally block.
			composants(Editeur.options(), JRadioButton.class).get(1).doClick();
			String avant = champs.get(1).getText();
			try {
				champs.get(1).setText("20");
				appliquer.doClick();
				pixels(t, ts);
				Vector points = ts.getReferencePoints();
				// i steps by size - 1, so only the first and last reference points are compared:
				// with three points, i takes 0 then 2 and stops at 4.
				for (int i = 0; i < points.size(); i += points.size() - 1)
					assertEquals(ts.absoluteConverting((TransitionControlPoint) points.get(i)), ts.realPoint(i));
			} finally {
				champs.get(1).setText(avant);
				appliquer.doClick();
			}
		});
	}

	@Test
	public void lesOptionsAppliqueesAvecUnSousEtatMaitrePortentSesMoignonsALaNouvelleTaille() throws Exception {
		Dessin t = new Dessin("moignons");
		JButton appliquer = appliquer();
		JTextField bord = composants(Editeur.options(), JTextField.class).get(1);
		StateShape[] g = new StateShape[4];
		TransitionShape[] ts = new TransitionShape[2];
		swing(() -> {
			System.arraycopy(graphe(t), 0, g, 0, 4);
			// ts[0] runs from A to B and ts[1] from B back to A, both through a click on the root,
			// so each has one end on A, which becomes master below.
			ts[0] = t.transition(g[1], 60, 150, g[0], 200, 280, g[2], 0, 100);
			ts[1] = t.transition(g[2], 0, 20, g[0], 200, 40, g[1], 120, 20);
			t.conteneur.setMasterState(g[1]);
			// le niveau 0, celui du maître
			composants(Editeur.options(), JRadioButton.class).get(0).doClick();
		});
		String avant = bord.getText();
		Point[][] bouts = new Point[2][];
		try {
			swing(() -> {
				bord.setText("20");
				appliquer.doClick();
				for (int i = 0; i < 2; i++) {
					pixels(t, ts[i]);
					// P1 and P2 of each transition are copied after painting at the new size.
					bouts[i] = new Point[] {ts[i].P1, ts[i].P2};
				}
			});
			// Setting the same master again and repainting must leave P1 and P2 as recorded right
			// after applying the options.
			swing(() -> t.conteneur.setMasterState(g[1]));
			swing(() -> {
				for (int i = 0; i < 2; i++) {
					pixels(t, ts[i]);
					assertArrayEquals(new Point[] {ts[i].P1, ts[i].P2}, bouts[i]);
				}
			});
		} finally {
			// Puts the old text back and applies it again, even when an assertion failed.
			swing(() -> {
				bord.setText(avant);
				appliquer.doClick();
			});
		}
	}

	@Test
	public void unTexteNonNombrePuisUnAutreNiveauLaisseSesValeurs() throws Exception {
		List<JRadioButton> niveaux = composants(Editeur.options(), JRadioButton.class);
		JTextField taille = composants(Editeur.options(), JTextField.class).get(0);
		// Typing a non-number in level 0's size field and then switching levels must keep both
		// levels' stored values: going back shows the texts first read, un for level 1 and zero
		// for level 0.
		swing(() -> {
			niveaux.get(1).doClick();
			String un = taille.getText();
			niveaux.get(0).doClick();
			String zero = taille.getText();
			taille.setText("grand");
			niveaux.get(1).doClick();
			assertEquals(un, taille.getText());
			niveaux.get(0).doClick();
			assertEquals(zero, taille.getText());
		});
	}

	@Test
	public void unClicDroitPendantUnTraceDansUnProjetOuvertApresUnAutreRetireLeDernierPoint() throws Exception {
		// A first project is drawn and closed before the second is opened, so the tracing below
		// happens in a project opened after another.
		Dessin t = new Dessin("premier");
		swing(() -> graphe(t));
		t.editeur.fermer();
		t.editeur.ouvrir("second");
		t.relire();
		swing(() -> {
			StateShape[] g = graphe(t);
			t.ap.createTransition(g[1], g[1].getClosestBorderPoint(new Point(120, 100)));
			TransitionShape tr = t.enCours();
			Dessin.clic(t.ecran, 40, 30);
			// clic droit dans le titre de B
			Dessin.souris(g[2], MouseEvent.MOUSE_PRESSED, 60, 10, InputEvent.BUTTON3_DOWN_MASK);
			Dessin.souris(g[2], MouseEvent.MOUSE_CLICKED, 60, 10, InputEvent.BUTTON3_DOWN_MASK);
			// After one intermediate click and a right press and click in B's title, the count
			// must be 1 and enCours must still return tr, so the right click did not end the
			// trace.
			assertEquals(1, tr.getControlPointNumber());
			assertSame(tr, t.enCours());
		});
	}

	@Test
	public void deplacerDeuxEtatsLiesEmporteLesPointsIntermediaires() throws Exception {
		Dessin t = new Dessin("groupe");
		swing(() -> {
			StateShape[] g = graphe(t);
			TransitionShape ts = t.transition(g[1], 120, 100, g[0], 200, 280, g[2], 0, 100);
			Point avant = ts.realPoint(1);
			t.ap.select(g[1]);
			t.ap.select(g[2]);
			// With A and B both selected, pressing at (60, 20) in A and dragging to (60, 10) moves
			// both up by 10, and the intermediate point between them must move too.
			Dessin.souris(g[1], MouseEvent.MOUSE_PRESSED, 60, 20, InputEvent.BUTTON1_DOWN_MASK);
			Dessin.souris(g[1], MouseEvent.MOUSE_DRAGGED, 60, 10, InputEvent.BUTTON1_DOWN_MASK);
			// à un pixel près, les points étant relus par leurs échelles
			assertEquals(avant.y - 10, ts.realPoint(1).y, 1);
			// The stored middle point was clicked at y 280 on the root and must now read 280 - 10.
			assertEquals(270, milieu(ts.getTransition()).y, 1);
		});
	}

	@Test
	public void agrandirUnEtatParSaPoigneeRedessineSaTransitionSortante() throws Exception {
		Dessin t = new Dessin("poignee");
		swing(() -> {
			StateShape[] g = graphe(t);
			TransitionShape ts = t.transition(g[1], 120, 100, g[0], 200, 280, g[2], 0, 100);
			t.ap.select(g[1]);
			StateSelectionHandle h = null;
			for (StateSelectionHandle p : composants(t.ecran, StateSelectionHandle.class))
				if (p.position == StateSelectionHandle.SOUTH_EAST) h = p;
			// Marking the transition clean first means any dirty region afterwards comes from the
			// drag of A's south-east handle by (40, 30) alone.
			RepaintManager.currentManager(ts).markCompletelyClean(ts);
			Dessin.souris(h, MouseEvent.MOUSE_PRESSED, 3, 3, InputEvent.BUTTON1_DOWN_MASK);
			Dessin.souris(h, MouseEvent.MOUSE_DRAGGED, 43, 33, InputEvent.BUTTON1_DOWN_MASK);
			// la transition, tracée entière, est à redessiner depuis le nouveau bord de A
			assertEquals(new Rectangle(ts.getSize()), RepaintManager.currentManager(ts).getDirtyRegion(ts));
		});
	}

	@Test
	public void echapDeselectionneToutesLesTransitions() throws Exception {
		Dessin t = new Dessin("echap");
		TransitionShape[] ts = new TransitionShape[2];
		swing(() -> {
			StateShape[] g = graphe(t);
			// ts[0] goes from A's top to a click on the root and closes on the root; ts[1] starts
			// and ends on B. Selecting the root must select both, and Escape must clear both.
			ts[0] = t.transition(g[1], 60, 0, g[0], 90, 250, g[0], 0, 250);
			ts[1] = t.transition(g[2], 60, 150, g[0], 300, 280, g[2], 0, 100);
			t.ap.select(g[0]);
			assertTrue(ts[0].isSelected() && ts[1].isSelected());
			t.touche(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		});
		assertFalse(ts[0].isSelected());
		assertFalse(ts[1].isSelected());
	}

	@Test
	public void lesPoigneesDUneComposanteMaitreSuiventToutesSonAgrandissement() throws Exception {
		Dessin t = new Dessin("composante");
		swing(() -> {
			StateShape[] g = graphe(t);
			// createParaDecomposition is called on B with 2 and a 50 by 100 dimension; component
			// 1's shape then becomes the master and is selected.
			t.ap.createParaDecomposition(g[2], 2, new java.awt.Dimension(50, 100));
			StateShape comp = t.d.getCompShape(g[2].AsgState, 1);
			t.conteneur.setMasterState(comp);
			t.ap.select(comp);
			StateSelectionHandle coin = null, bas = null;
			for (StateSelectionHandle p : composants(t.ecran, StateSelectionHandle.class)) {
				if (p.position == StateSelectionHandle.SOUTH_EAST) coin = p;
				if (p.position == StateSelectionHandle.SOUTH) bas = p;
			}
			// The south handle's location is read before the south-east drag and must differ right
			// after it, within the same event-thread task.
			Point avant = bas.getLocation();
			Dessin.souris(coin, MouseEvent.MOUSE_PRESSED, 3, 3, InputEvent.BUTTON1_DOWN_MASK);
			Dessin.souris(coin, MouseEvent.MOUSE_DRAGGED, 43, 33, InputEvent.BUTTON1_DOWN_MASK);
			// la poignée du bas a suivi le bord agrandi, sans attendre l'événement de taille
			assertNotEquals(avant, bas.getLocation());
		});
	}

	@Test
	public void copierPuisCollerUnEtatEnFaitUnFrereQuiPorteSesValeurs() throws Exception {
		Dessin t = new Dessin("copier");
		// Menu index 1 of the frame's menu bar holds the Copier and Coller items found by item.
		javax.swing.JMenu edition = t.editeur.frame.getJMenuBar().getMenu(1);
		swing(() -> {
			StateShape[] g = graphe(t);
			g[2].AsgState.setname("marche");
			g[2].AsgState.setMinvt(5);
			t.ap.select(g[2]);
			item(edition, "Copier").doClick();
			t.ap.select(g[0]);
			item(edition, "Coller").doClick();
		});
		// The pasted state is taken as the one with the highest id, the rule Dessin.etat also uses
		// for a newly drawn state.
		server.object.clientInterface.IState colle = null;
		for (java.util.Enumeration e = t.d.getStore().getStates(); e.hasMoreElements();) {
			server.object.clientInterface.IState s = (server.object.clientInterface.IState) e.nextElement();
			if (colle == null || s.getId() > colle.getId()) colle = s;
		}
		assertEquals("marche", colle.getName());
		assertEquals(5, colle.getMivt());
		assertEquals(t.d.getRootState(), colle.getFather());
		// posé dans la racine, comme un état dessiné
		assertSame(t.d.getStateShape(t.d.getRootState()), t.d.getStateShape(colle).getParent());
	}

	/**
	 * Returns the first item whose text matches, skipping null entries, which JMenu.getItem gives
	 * for separators, or null when none matches.
	 */
	static javax.swing.JMenuItem item(javax.swing.JMenu menu, String texte) {
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) != null && texte.equals(menu.getItem(i).getText())) return menu.getItem(i);
		return null;
	}
}
