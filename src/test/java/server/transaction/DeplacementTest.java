/*
 * Moves states through the transaction server and checks the resulting tree. One test moves a
 * state with its child under another father, which also drops the child's use of a resource
 * declared outside the moved subtree. The other moves a state with its child into another
 * component of a parallel state. Each test uses a 10 second timeout.
 */
package server.transaction;

import static org.junit.Assert.*;

import client.Dispatcher;
import client.GUI.mainFrame.Editeur;

import org.junit.Test;

import server.object.clientInterface.IRessource;
import server.object.clientInterface.IState;

/** Déplacements faits par le serveur de transactions. */
public class DeplacementTest {

	@Test(timeout = 10000)
	public void unEtatEtSesEnfantsPassentSousUnAutrePere() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("deplacer");
		IState racine = editeur.etat(null, 0);
		IState a = editeur.etat(racine, 1);
		IState b = editeur.etat(racine, 1);
		IState a1 = editeur.etat(a, 1);
		d.createRessource("bus", 1);
		IRessource bus = (IRessource) d.getStore().getRessources().nextElement();
		d.setDeclaringState(bus, racine);
		d.setUsedRessource(bus, a1, 1);
		assertTrue(a1.getUsedRessources().hasMoreElements());

		// a is moved under b; the other arguments are passed exactly as shown.
		d.getTransactionServer().moveState(0, false, false, a.getId(), b.getId(), 1, true);

		assertSame(b, a.getFather());
		// The child keeps its father, so the whole subtree moves with a.
		assertSame(a, a1.getFather());
		// la ressource, déclarée hors du sous-arbre déplacé, ne lui est plus utilisée
		assertFalse(a1.getUsedRessources().hasMoreElements());
	}

	@Test(timeout = 10000)
	public void unEtatEtSesEnfantsPassentDansUneAutreComposante() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("composante");
		IState racine = editeur.etat(null, 0);
		IState para = editeur.etat(racine, 1);
		d.setNbComp(para, 2);
		IState c = editeur.etat(para, 1);
		IState c1 = editeur.etat(c, 1);

		// c moves to component 2 of para, which was given two components above.
		d.getTransactionServer().moveComp(0, false, false, c.getId(), 2, true);

		assertEquals(2, c.getInComp());
		// Only c changes component; its child stays attached to it.
		assertSame(c, c1.getFather());
	}
}
