/*
 * Drives the main window's tabs, panels and menus through Editeur. Most tests open a project with
 * projet, act inside Editeur.swing on the components MainFrame builds, reached through static
 * fields such as MainFrame.mainPanel and MenuBar.menufichier, then check the store or the
 * displayed component. Focus changes are simulated by calling each FocusListener directly through
 * saisir and perdre, with no real keyboard focus involved. Windows opened by a test are found by
 * scanning Window.getWindows.
 */
package client.GUI.mainFrame;

import static client.GUI.mainFrame.Editeur.composants;
import static client.GUI.mainFrame.Editeur.swing;
import static org.junit.Assert.*;

import client.Dispatcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.Test;

import server.object.clientInterface.IAction;
import server.object.clientInterface.IRessource;
import server.object.clientInterface.IState;

/** Onglets et menus de la fenêtre principale, construits par MainFrame. */
public class OngletsTest {

	/** Ouvre un projet fait d'une racine et de deux enfants, sauvé puis rouvert pour que l'explorateur les dessine. */
	static IState[] projet(Editeur editeur, String nom) throws Exception {
		// The states are created through the dispatcher, then the project is closed and reopened
		// so the explorer draws them.
		editeur.ouvrir(nom);
		IState racine = editeur.etat(null, 0);
		editeur.etat(racine, 1);
		editeur.etat(racine, 1);
		editeur.fermer();
		Dispatcher d = editeur.ouvrir(nom);
		IState[] etats = new IState[3];
		// Reads back ids 0, 1 and 2; the tests use etats[0] as the root and etats[1], etats[2] as
		// its children.
		for (int i = 0; i < 3; i++) etats[i] = (IState) d.getStore().getFromStore(4, i);
		return etats;
	}

	/** Le champ prend le focus, reçoit le texte, puis perd le focus. */
	static void saisir(JTextComponent champ, String texte) {
		// Each FocusListener gets focusGained, the text is set, then perdre sends focusLost, so
		// handlers that commit on focus loss see the new text.
		for (FocusListener l : champ.getFocusListeners()) l.focusGained(new FocusEvent(champ, FocusEvent.FOCUS_GAINED));
		champ.setText(texte);
		perdre(champ);
	}

	static void perdre(Component c) {
		for (FocusListener l : c.getFocusListeners()) l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
	}

	@Test
	public void laQuantiteTapeeDansUneRessourceEstStockee() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("quantite");
		editeur.etat(null, 0);
		d.createRessource("bus", 2);
		IRessource bus = (IRessource) d.getStore().getRessources().nextElement();
		swing(() -> {
			// The resource line is built directly by createLigne; its second text field receives
			// 7, which must then be read back from the store as the quantity.
			JPanel ligne = ((ResDataPanel) MainFrame.mainPanel.panelDesRessources).createLigne(bus, editeur.frame);
			saisir(composants(ligne, JTextField.class).get(1), "7");
		});
		assertEquals(7, ((IRessource) d.getStore().getFromStore(3, bus.getId())).getQuantity());
	}

	@Test
	public void aucuneOteLActionDeLEtat() throws Exception {
		Editeur editeur = new Editeur();
		IState[] etats = projet(editeur, "aucune");
		Dispatcher d = editeur.frame.getDispatcher();
		IAction action = d.createAction("allumer", "led = 1;", null);
		d.setActionToState(etats[1], action);
		swing(() -> {
			MainFrame.displayStateProperties(etats[1]);
			// Every combo box showing allumer is switched to Aucune, which must leave the state
			// without an action.
			for (JComboBox choix : composants(MainFrame.mainPanel.panelDesEtats, JComboBox.class))
				if ("allumer".equals(choix.getSelectedItem())) choix.setSelectedItem("Aucune");
		});
		assertNull(etats[1].getAction());
	}

	@Test
	public void unNomVideNOuvreRienEtLaisseLeProjetPrecedentFerme() throws Exception {
		Editeur editeur = new Editeur();
		projet(editeur, "premier");
		editeur.fermer();
		// Opening with an empty name after a close must leave no project: mainPanel and project
		// stay null, Open stays enabled and the title no longer names the closed project.
		editeur.ouvrir("");
		assertNull(MainFrame.mainPanel);
		assertNull(editeur.frame.project);
		assertTrue(MenuBar.menufichier.openfile.isEnabled());
		assertFalse(editeur.frame.getTitle().contains("premier"));
	}

	@Test
	public void lOngletEvenementsSeQuitteEtSeRetrouveSansEvenement() throws Exception {
		Editeur editeur = new Editeur();
		projet(editeur, "evenements");
		swing(() -> {
			// Tabs 5 and 6 are each left and entered again in a project with no event; the
			// sequence must end on tab 6 without an exception.
			MainFrame.mainPanel.setSelectedIndex(5);
			MainFrame.mainPanel.setSelectedIndex(0);
			MainFrame.mainPanel.setSelectedIndex(5);
			MainFrame.mainPanel.setSelectedIndex(6);
			MainFrame.mainPanel.setSelectedIndex(0);
			MainFrame.mainPanel.setSelectedIndex(6);
		});
		assertEquals(6, MainFrame.mainPanel.getSelectedIndex());
	}

	@Test
	public void supprimerLEtatSelectionneOteLEtatEtSaForme() throws Exception {
		Editeur editeur = new Editeur();
		IState[] etats = projet(editeur, "selection");
		Dispatcher d = editeur.frame.getDispatcher();
		swing(() -> {
			MainFrame.displayStateProperties(etats[2]);
			// Deletes the state while its properties are displayed: the store entry, the shape's
			// parent link and the right panel's S must all stop referring to it.
			d.getStateShape(etats[2]).getActionPerformer().deleteState(etats[2]);
		});
		assertNull(d.getStore().getFromStore(4, etats[2].getId()));
		assertNull(d.getStateShape(etats[2]).getParent());
		assertNotSame(etats[2], MainFrame.mainPanel.panelDesEtats.panelDroit.S);
	}

	@Test
	public void laLigneSelectionneeDeLArbreEstLEtatAffiche() throws Exception {
		Editeur editeur = new Editeur();
		IState[] etats = projet(editeur, "arbre");
		swing(() -> MainFrame.displayStateProperties(etats[2]));
		JTree arbre = MainFrame.mainPanel.panelDesEtats.panelGauche.getTree();
		// The selected row is taken as the lowest selected index and must hold the state just
		// displayed.
		TreePath ligne = arbre.getPathForRow(arbre.getMinSelectionRow());
		assertSame(etats[2], ((TreeNodeImpl) ligne.getLastPathComponent()).getState());
	}

	@Test
	public void uneTransitionVersLaRacineSAfficheEtSeRouvre() throws Exception {
		Editeur editeur = new Editeur();
		IState[] etats = projet(editeur, "racine");
		// A transition from a child to the root, then tab 2 shown; reopening the project must
		// still build an explorer.
		assertNotNull(editeur.transition(etats[1], etats[0]));
		swing(() -> MainFrame.mainPanel.setSelectedIndex(2));
		assertEquals(2, MainFrame.mainPanel.getSelectedIndex());
		editeur.fermer();
		editeur.ouvrir("racine");
		assertNotNull(editeur.frame.getStateExplorer());
	}

	@Test
	public void apresUnRenommageLeChampOuLOnPasseGardeCeQuOnYTape() throws Exception {
		Editeur editeur = new Editeur();
		IState[] etats = projet(editeur, "renommer");
		swing(() -> {
			MainFrame.displayStateProperties(etats[1]);
			List<JTextField> champs = composants((Container) MainFrame.mainPanel.panelDesEtats.getRightComponent(), JTextField.class);
			saisir(champs.get(0), "Attente");
			// le MINVT, cliqué juste après le nom, est encore celui du panneau affiché
			assertTrue(SwingUtilities.isDescendingFrom(champs.get(1), MainFrame.mainPanel.panelDesEtats));
			// Saving the name must not rebuild the panel under the next field, so the value typed
			// in field 1 still reaches etats[1].
			saisir(champs.get(1), "10");
		});
		assertEquals("Attente", etats[1].getName());
		assertEquals(10, etats[1].getMivt());
	}

	@Test
	public void uneValeurTapeeVaALEtatDeSonPanneauQuandLArbreEnChoisitUnAutre() throws Exception {
		Editeur editeur = new Editeur();
		IState[] etats = projet(editeur, "autre");
		int minvt = etats[2].getMivt();
		swing(() -> {
			MainFrame.displayStateProperties(etats[1]);
			JTextField champ = composants((Container) MainFrame.mainPanel.panelDesEtats.getRightComponent(), JTextField.class).get(1);
			// Focus is gained and 5 typed before the tree switches to etats[2], and focusLost
			// comes only after; the value must go to etats[1], the state shown when typing began,
			// and etats[2] keep its MINVT.
			for (FocusListener l : champ.getFocusListeners()) l.focusGained(new FocusEvent(champ, FocusEvent.FOCUS_GAINED));
			champ.setText("5");
			// un clic dans l'arbre sur l'autre état, avant que le MINVT ne perde le focus
			JTree arbre = MainFrame.mainPanel.panelDesEtats.panelGauche.getTree();
			for (int i = 0; i < arbre.getRowCount(); i++)
				if (((TreeNodeImpl) arbre.getPathForRow(i).getLastPathComponent()).getState() == etats[2])
					arbre.setSelectionRow(i);
			perdre(champ);
		});
		assertEquals(5, etats[1].getMivt());
		assertEquals(minvt, etats[2].getMivt());
	}

	@Test(timeout = 10000)
	public void sansEvenementLaZoneDeTexteAvertitSansErreur() throws Exception {
		Editeur editeur = new Editeur();
		projet(editeur, "avertir");
		JTextArea zone = composants(MainFrame.mainPanel.panelDesEvenements, JTextArea.class).get(0);
		Throwable[] erreur = new Throwable[1];
		// L'avertissement montré, il prend le focus à la zone, puis l'utilisateur répond OK.
		Thread reponse = new Thread(() -> {
			// Busy-waits over all windows until a showing JDialog appears; any Throwable from the
			// second focusLost is stored in erreur, since an exception on the event thread would
			// not reach the test, and join makes the assertions wait for this thread.
			while (true)
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						SwingUtilities.invokeLater(() -> {
							try {
								perdre(zone);
							} catch (Throwable e) {
								erreur[0] = e;
							}
							w.dispose();
						});
						return;
					}
		});
		reponse.start();
		swing(() -> {
			for (FocusListener l : zone.getFocusListeners()) l.focusGained(new FocusEvent(zone, FocusEvent.FOCUS_GAINED));
			// puis le focus passe au composant suivant
			perdre(zone);
		});
		reponse.join();
		assertNull(erreur[0]);
		// No event may have been created by the warning path.
		assertFalse(editeur.frame.getStore().getEvents().hasMoreElements());
	}

	@Test
	public void lesProprietesDUneTransitionSOuvrentDansUneFenetre() throws Exception {
		Editeur editeur = new Editeur();
		IState[] etats = projet(editeur, "proprietes");
		server.object.clientInterface.ITransition t = editeur.transition(etats[1], etats[2]);
		t.setname("aller");
		// The properties window is found as a showing JFrame titled with the transition's name,
		// aller, and disposed so it does not stay open for later tests.
		swing(() -> MainFrame.displayTransitionProperties(t));
		Window fenetre = null;
		for (Window w : Window.getWindows())
			if (w instanceof javax.swing.JFrame && "aller".equals(((javax.swing.JFrame) w).getTitle()) && w.isShowing()) fenetre = w;
		assertNotNull(fenetre);
		fenetre.dispose();
	}

	@Test
	public void leOkDeLOuvertureSActiveAuClavier() throws Exception {
		Editeur editeur = new Editeur();
		// Calls the first action listener of the Open item directly, then finds the showing
		// SelectionFrame.
		swing(() -> MenuBar.menufichier.openfile.getActionListeners()[0].actionPerformed(null));
		javax.swing.JFrame choix = null;
		for (Window w : Window.getWindows())
			if (w instanceof client.GUI.selectionFrame.SelectionFrame && w.isShowing()) choix = (javax.swing.JFrame) w;
		javax.swing.JFrame selection = choix;
		// Typing clavier and clicking OK must open that project and hide the selection frame.
		swing(() -> {
			composants(selection, JTextField.class).get(0).setText("clavier");
			// la barre d'espace sur le bouton qui a le focus
			for (javax.swing.JButton ok : composants(selection, javax.swing.JButton.class))
				if ("OK".equals(ok.getText())) ok.doClick();
		});
		assertEquals("clavier", editeur.frame.project);
		assertFalse(selection.isShowing());
		editeur.fermer();
	}

	@Test
	public void lePanneauDeLEtatChoisiEstCeluiQueLOnRafraichit() throws Exception {
		Editeur editeur = new Editeur();
		IState[] etats = projet(editeur, "rafraichir");
		swing(() -> MainFrame.displayStateProperties(etats[1]));
		StatePanel etatsPanel = MainFrame.mainPanel.panelDesEtats;
		// The right component must be the panelDroit field itself, so refreshing panelDroit
		// refreshes what is shown.
		assertSame(etatsPanel.getRightComponent(), etatsPanel.panelDroit);
		// sans état, puis de nouveau avec un état : ses vues reviennent
		swing(() -> {
			// A refresh with null and then with a state must bring the text fields back.
			etatsPanel.panelDroit.myRefresh(null);
			etatsPanel.panelDroit.myRefresh(etats[1]);
		});
		assertFalse(composants(etatsPanel.panelDroit, JTextField.class).isEmpty());
	}
}
