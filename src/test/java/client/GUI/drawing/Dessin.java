package client.GUI.drawing;

import static client.GUI.mainFrame.Editeur.composants;

import client.Dispatcher;
import client.GUI.mainFrame.Editeur;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.KeyStroke;

import server.object.clientInterface.IState;

/** Dessine dans l'explorateur d'un projet ouvert, par les événements que reçoivent ses composants. */
public class Dessin {

	final Editeur editeur;
	Dispatcher d;
	StateScreenContainer conteneur;
	StateScreen ecran;
	ActionPerformer ap;

	public Dessin(String projet) throws Exception {
		editeur = new Editeur();
		editeur.ouvrir(projet);
		relire();
	}

	/** Reprend l'explorateur, après l'ouverture du projet. */
	void relire() {
		d = editeur.frame.getDispatcher();
		conteneur = editeur.frame.getStateExplorer().getStateScreenContainer();
		ecran = composants(conteneur, StateScreen.class).get(0);
		ap = ecran.actionPerformer;
	}

	static void souris(Component c, int id, int x, int y, int modifiers) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
				(modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0 ? MouseEvent.BUTTON1
						: (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.NOBUTTON));
	}

	static void clic(Component c, int x, int y) {
		souris(c, MouseEvent.MOUSE_CLICKED, x, y, InputEvent.BUTTON1_DOWN_MASK);
	}

	/** « Ajouter un état » au point (x, y) de parent, la souris menée en (x + l, y + h), puis un clic. */
	StateShape etat(Container parent, int x, int y, int l, int h) {
		ap.createState(parent, new Point(x, y));
		souris(parent, MouseEvent.MOUSE_MOVED, x + l, y + h, 0);
		clic(parent, x + l, y + h);
		IState dernier = null;
		for (Enumeration e = d.getStore().getStates(); e.hasMoreElements();) {
			IState s = (IState) e.nextElement();
			if (dernier == null || s.getId() > dernier.getId()) dernier = s;
		}
		return d.getStateShape(dernier);
	}

	/** Une transition partie du bord de de le plus proche de (x, y), par un clic en (x1, y1) de c1, fermée par un clic en (x2, y2) sur vers. */
	TransitionShape transition(StateShape de, int x, int y, Component c1, int x1, int y1, StateShape vers, int x2, int y2) {
		ap.createTransition(de, de.getClosestBorderPoint(new Point(x, y)));
		TransitionShape t = enCours();
		clic(c1, x1, y1);
		clic(vers, x2, y2);
		return t;
	}

	/** La transition en cours de tracé. */
	TransitionShape enCours() {
		for (TransitionShape t : composants(ecran, TransitionShape.class))
			if (t.getTransition() == null) return t;
		return null;
	}

	void touche(KeyStroke touche) {
		conteneur.getActionForKeyStroke(touche).actionPerformed(new ActionEvent(conteneur, ActionEvent.ACTION_PERFORMED, ""));
	}
}
