/*
 * Checks that reopening a project through a new BackupManager restores the editor's work. The
 * first test saves nothing, so every change must come back from the log. The second checks that
 * changes made before a save and after it are each restored once. Each test edits through the
 * dispatcher, then reads the project back and compares objects by id.
 */
package server.backupManager;

import static org.junit.Assert.*;

import client.Dispatcher;
import client.GUI.mainFrame.Editeur;

import java.util.Enumeration;

import org.junit.Test;

import server.object.clientInterface.IAction;
import server.object.clientInterface.IEvenement;
import server.object.clientInterface.IRessource;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;
import server.store.Store;

public class BackupManagerTest {

	/** Relit le projet comme le fait le démon à l'ouverture suivante. */
	static Store relire(Editeur editeur, String projet) {
		return new BackupManager(editeur.projets(), projet).getLastStore();
	}

	@Test
	public void lesModificationsNonSauveesSontRejoueesDepuisLeLog() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("journal");
		IState racine = editeur.etat(null, 0);
		IState a = editeur.etat(racine, 1);
		IState b = editeur.etat(racine, 1);
		a.setname("attente");
		ITransition t = editeur.transition(a, b);
		IEvenement ev = (IEvenement) d.getStore().getFromStore(1, d.createEvent());
		ev.setname("bouton appuyé");
		d.setEvent(t, ev);
		d.createRessource("bus", 1);
		IRessource bus = (IRessource) d.getStore().getRessources().nextElement();
		bus.setname("bus I2C");
		// The quantity given at creation is 1 and is later set to 3, so the reread value shows the
		// later change replayed after the creation.
		bus.setQuantity(3);
		IAction action = d.createAction("allumer", "led = 1;\n  attendre(10);\n", null);
		d.setActionToState(b, action);

		// Nothing was saved or closed here, so all of these objects must be rebuilt from logged
		// changes.
		Store store = relire(editeur, "journal");

		IState racine2 = (IState) store.getFromStore(4, racine.getId());
		assertEquals(2, racine2.getChildCount());
		IState a2 = (IState) store.getFromStore(4, a.getId());
		assertEquals("attente", a2.getName());
		ITransition t2 = (ITransition) a2.getOutTransitions().nextElement();
		assertEquals(b.getId(), t2.getToState().getId());
		assertEquals("bouton appuyé", store.getTransitionEvent(t2.getId()).getName());
		IRessource bus2 = (IRessource) store.getFromStore(3, bus.getId());
		assertEquals("bus I2C", bus2.getName());
		assertEquals(3, bus2.getQuantity());
		IAction action2 = ((IState) store.getFromStore(4, b.getId())).getAction();
		assertEquals("allumer", action2.getName());
		// The multi-line action code must come back with its newlines and indentation unchanged.
		assertEquals("led = 1;\n  attendre(10);\n", action2.getCode());
		// The root's first transformation point is expected to be 10,10 after reading back.
		assertEquals(new java.awt.Point(10, 10), racine2.getStateTransformation()[0]);
	}

	@Test
	public void lesModificationsAvantEtApresUneSauvegardeReviennentUneSeuleFois() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("deux");
		IState racine = editeur.etat(null, 0);
		editeur.etat(racine, 1);
		// Closing saves the root and its first child; the child added after reopening exists only
		// in the log.
		editeur.fermer();
		d = editeur.ouvrir("deux");
		editeur.etat(d.getRootState(), 1);

		Store store = relire(editeur, "deux");

		IState racine2 = (IState) store.getFromStore(4, racine.getId());
		assertEquals(2, racine2.getChildCount());
		int n = 0;
		for (Enumeration e = store.getStates(); e.hasMoreElements(); e.nextElement()) n++;
		// Three states in total (root plus two children) shows that the saved changes were not
		// replayed a second time from the log.
		assertEquals(3, n);
	}
}
