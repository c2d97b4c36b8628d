/*
 * Tests for deletions made through the dispatcher: each case builds a project with the editor
 * helper, deletes a state, creates a refused transition, or deletes a resource, and then checks
 * the dispatcher's store and the linked states. The checks cover deleted objects disappearing from
 * the store, the remaining state and transition counts, and links on surviving states being
 * cleared. The static counter walks the store's enumerations.
 */
package client;

import static org.junit.Assert.*;

import client.GUI.mainFrame.Editeur;

import java.util.Enumeration;

import org.junit.Test;

import server.object.clientInterface.IRessource;
import server.object.clientInterface.IState;
import server.store.IClientStore;

/** Suppressions faites par le serveur de transactions, demandées par le dispatcher. */
public class SuppressionTest {

	/**
	 * Counts elements by advancing the enumeration until it is exhausted, so the enumeration is
	 * used up and each count needs a fresh one from the store.
	 */
	static int compte(Enumeration e) {
		int n = 0;
		for (; e.hasMoreElements(); e.nextElement()) n++;
		return n;
	}

	/**
	 * The timeout makes a deletion that loops over the state tree fail the test instead of hanging
	 * it.
	 */
	@Test(timeout = 10000)
	public void supprimerUnEtatParalleleSupprimeSesDescendants() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("parallele");
		IState racine = editeur.etat(null, 0);
		IState para = editeur.etat(racine, 1);
		IState autre = editeur.etat(racine, 1);
		// After para is given two components, a1 and a2 are created with argument 1 and b1 and b2
		// with argument 2, so the deleted subtree spans both.
		d.setNbComp(para, 2);
		IState a1 = editeur.etat(para, 1), a2 = editeur.etat(para, 1);
		IState b1 = editeur.etat(para, 2), b2 = editeur.etat(para, 2);
		editeur.transition(a1, a2);
		editeur.transition(b2, b1);
		editeur.transition(a2, autre);

		// Seven states exist before this call; removing para and its four descendants should leave
		// only racine and autre.
		d.deleteState(para);

		IClientStore store = d.getStore();
		for (IState s : new IState[] {para, a1, a2, b1, b2})
			assertNull(store.getFromStore(4, s.getId()));
		assertEquals(2, compte(store.getStates()));
		// All three transitions touch a deleted state, including a2 to autre, so none may survive
		// and autre loses its incoming link.
		assertEquals(0, compte(store.getTransitions()));
		assertFalse(autre.getInTransitions().hasMoreElements());
	}

	@Test(timeout = 10000)
	public void supprimerUnEtatDontLesEnfantsSontLiesParDesTransitions() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("lies");
		IState racine = editeur.etat(null, 0);
		IState pere = editeur.etat(racine, 1);
		// Thirty children joined in a ring (child 29 leads back to child 0) give every child an
		// incoming and an outgoing transition at deletion time.
		IState[] enfants = new IState[30];
		for (int i = 0; i < enfants.length; i++)
			enfants[i] = editeur.etat(pere, 1);
		for (int i = 0; i < enfants.length; i++)
			editeur.transition(enfants[i], enfants[(i + 1) % enfants.length]);

		d.deleteState(pere);

		// Only racine remains: pere and its 30 children are gone, along with all 30 ring
		// transitions.
		assertEquals(1, compte(d.getStore().getStates()));
		assertEquals(0, compte(d.getStore().getTransitions()));
	}

	@Test
	public void uneTransitionRefuseeNeLaisseRienDerriereElle() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("refus");
		IState racine = editeur.etat(null, 0);
		IState a = editeur.etat(racine, 1);

		// The dispatcher signals the refused transition with -1, and the assertions after it check
		// that no partial transition stays in the store or on a.
		assertEquals(-1, d.createTransition(racine, a));

		assertEquals(0, compte(d.getStore().getTransitions()));
		assertFalse(a.getInTransitions().hasMoreElements());
	}

	@Test
	public void supprimerUneRessourceDeclareeEtUtilisee() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("ressource");
		IState racine = editeur.etat(null, 0);
		IState declarant = editeur.etat(racine, 1);
		IState utilisateur = editeur.etat(racine, 1);
		d.createRessource("bus", 2);
		// bus is the only resource in the project, so the first element of the enumeration is the
		// one just created.
		IRessource bus = (IRessource) d.getStore().getRessources().nextElement();
		d.setDeclaringState(bus, declarant);
		d.setUsedRessource(bus, utilisateur, 1);

		d.deleteRes(bus);

		assertNull(d.getStore().getFromStore(3, bus.getId()));
		assertFalse(declarant.getDeclaredRessources().hasMoreElements());
		assertFalse(utilisateur.getUsedRessources().hasMoreElements());
		// Besides the link enumerations, the dispatcher's text of declared resources for the
		// former declaring state must be empty.
		assertEquals("", d.getDeclaredRessourceString(declarant));
	}
}
