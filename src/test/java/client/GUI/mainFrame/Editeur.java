package client.GUI.mainFrame;

import client.Client;
import client.Dispatcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import server.clientManager.ClientManager;
import server.daemon.Daemon;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;
import server.util.MyEnumeration;
import server.store.Store;

/**
 * Démarre l'éditeur comme TestFrame.main, sur un répertoire de projets temporaire, et ouvre ou
 * ferme les projets comme le menu Fichier.
 */
public class Editeur {

	/** La fenêtre est unique, comme dans le programme : les menus et les onglets sont statiques. */
	private static MainFrame fenetre;

	public final MainFrame frame;

	public Editeur() throws Exception {
		TestFrame.projectsPath = Files.createTempDirectory("asg").toString() + File.separator;
		TestFrame.daemon = new Daemon();
		TestFrame.client = new Client(null);
		TestFrame.clientManager = new ClientManager();
		TestFrame.sStore = new Store();
		if (fenetre == null)
			SwingUtilities.invokeAndWait(() -> fenetre = new MainFrame("ASG Editor"));
		frame = fenetre;
	}

	/** Fichier > Ouvrir... puis OK avec ce nom ; rend le dispatcher du projet ouvert. */
	public Dispatcher ouvrir(String nom) throws Exception {
		final MenuFichier.OpenProjectActionAdapter ouvrir = MenuBar.menufichier.new OpenProjectActionAdapter();
		ouvrir.daemon = TestFrame.daemon;
		frame.daemon = TestFrame.daemon;
		SwingUtilities.invokeAndWait(() -> ouvrir.openProject(nom));
		return frame.getDispatcher();
	}

	/** Fichier > Fermer, une fois la fermeture confirmée. */
	public void fermer() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame.getDispatcher().closeProject();
			MenuBar.menufichier.closefile.setEnabled(false);
			MenuBar.menufichier.openfile.setEnabled(true);
			frame.removeProject();
			frame.modifierTitre("Editeur Asg (pas de projet ouvert)");
		});
	}

	/** Crée un état par le dispatcher, placé comme le fait l'explorateur. */
	public IState etat(IState pere, int comp) {
		IState etat = frame.getDispatcher().createState(pere, comp);
		etat.setStateRefinmentDimension(new Dimension());
		etat.setStateTransformation(new Point(10, 10), 0.5f, 0.5f);
		return etat;
	}

	/** Crée une transition par le dispatcher, ancrée comme le fait l'explorateur. */
	public ITransition transition(IState de, IState vers) {
		int id = frame.getDispatcher().createTransition(de, vers);
		if (id < 0) return null;
		ITransition t = (ITransition) frame.getStore().getFromStore(5, id);
		MyEnumeration points = new MyEnumeration();
		points.addElement(new Object[] {new Point(20, 20), new Integer(de.getId()), new Double(1), new Double(1)});
		points.addElement(new Object[] {new Point(0, 20), new Integer(vers.getId()), new Double(1), new Double(1)});
		t.setPoints(points);
		return t;
	}

	/** Les composants de ce type contenus dans c, dans l'ordre de l'arbre. */
	public static <T> List<T> composants(Container c, Class<T> type) {
		List<T> liste = new ArrayList<T>();
		for (Component f : c.getComponents()) {
			if (type.isInstance(f)) liste.add(type.cast(f));
			if (f instanceof Container) liste.addAll(composants((Container) f, type));
		}
		return liste;
	}

	/** Exécute r sur le thread de Swing, comme le fait un clic. */
	public static void swing(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** La fenêtre d'Edition > Options. */
	public static Container options() {
		return MenuEdition.dialog;
	}

	public String projets() {
		return TestFrame.projectsPath;
	}
}
