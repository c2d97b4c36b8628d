/*
 * Round-trips a project through close and reopen. A root with two named children and one
 * transition between them are made through Editeur and the project is closed. The reopened
 * dispatcher must give back the two children, found by name, linked by exactly one outgoing
 * transition.
 */
package client;

import static org.junit.Assert.*;

import client.GUI.mainFrame.Editeur;

import java.util.Enumeration;

import org.junit.Test;

import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;

public class DispatcherTest {

	@Test
	public void unProjetFermePuisRouvertGardeSesEtatsEtTransitions() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("graphe");
		IState racine = editeur.etat(null, 0);
		IState a = editeur.etat(racine, 1);
		IState b = editeur.etat(racine, 1);
		a.setname("attente");
		b.setname("marche");
		assertNotNull(editeur.transition(a, b));
		editeur.fermer();

		d = editeur.ouvrir("graphe");
		assertNotNull(editeur.frame.getStateExplorer());
		racine = d.getRootState();
		assertEquals(2, racine.getChildCount());
		IState attente = null, marche = null;
		for (Enumeration e = racine.getAllChildren(); e.hasMoreElements();) {
			IState s = (IState) e.nextElement();
			if (s.getName().equals("attente")) attente = s;
			if (s.getName().equals("marche")) marche = s;
		}
		assertNotNull(attente);
		assertNotNull(marche);
		Enumeration sortantes = attente.getOutTransitions();
		// Only the first outgoing transition is read; the hasMoreElements check after it is what
		// proves there is no second one.
		ITransition t = (ITransition) sortantes.nextElement();
		assertSame(marche, t.getToState());
		assertFalse(sortantes.hasMoreElements());
	}
}
