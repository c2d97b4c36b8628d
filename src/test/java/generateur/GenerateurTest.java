/*
 * Runs the generator as a separate Java process on a project saved by the editor and checks what
 * it writes or prints. The helper writes a configuration file into a temporary working directory,
 * starts the generator there, and returns its output. A second helper then reads the tables.h file
 * that the generator produced. The tests check the generated tables for a small machine, and the
 * message for an unknown project.
 */
package generateur;

import static org.junit.Assert.*;

import client.Dispatcher;
import client.GUI.mainFrame.Editeur;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import server.object.clientInterface.IEvenement;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;

public class GenerateurTest {

	/** Lance « generateur.Generateur projet » dans dir, dont la configuration vise les projets de l'éditeur ; rend ce qu'il affiche. */
	static String lancer(Editeur editeur, String projet, File dir) throws Exception {
		// The configuration points projectsPath at the editor's projects and targetDirectory at
		// dir, with a trailing separator, so the output lands in dir.
		Files.write(Paths.get(dir.getPath(), "asg-editor.conf"),
				("projectsPath " + editeur.projets() + "\ntargetDirectory " + dir.getPath() + File.separator + "\n").getBytes());
		// The child JVM uses the compiled main classes and dir as its working directory, and
		// stderr is merged into stdout so one stream carries all messages.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/classes").getAbsolutePath(), "generateur.Generateur", projet)
				.directory(dir).redirectErrorStream(true).start();
		// Output is read fully before waitFor, because an undrained pipe could block the child and
		// the wait would never end.
		String sortie = new String(p.getInputStream().readAllBytes());
		// A nonzero exit fails the test with the generator's output as the message; this also
		// applies to the unknown-project case.
		assertEquals(sortie, 0, p.waitFor());
		return sortie;
	}

	static String generer(Editeur editeur, String projet) throws Exception {
		File dir = Files.createTempDirectory("gen").toFile();
		lancer(editeur, projet, dir);
		return new String(Files.readAllBytes(new File(dir, "tables.h").toPath()));
	}

	@Test
	public void leGenerateurEcritLesTablesDUnProjetSauve() throws Exception {
		Editeur editeur = new Editeur();
		Dispatcher d = editeur.ouvrir("machine");
		IState racine = editeur.etat(null, 0);
		IState a = editeur.etat(racine, 1);
		IState b = editeur.etat(racine, 1);
		IState c = editeur.etat(a, 1);
		ITransition t = editeur.transition(a, b);
		IEvenement ev = (IEvenement) d.getStore().getFromStore(1, d.createEvent());
		ev.setname("bouton");
		d.setEvent(t, ev);
		d.setActionToState(c, d.createAction("allumer", "led = 1;", "allume la led"));
		// Closing the project before generating lets the separate process read the saved project.
		editeur.fermer();

		String tables = generer(editeur, "machine");
		// Four states were created (racine, a, b, c), so entries E1 to E4 are expected.
		for (int i = 1; i <= 4; i++)
			assertTrue(tables, tables.contains("etat E" + i + " = {"));
		assertTrue(tables, tables.contains("#define EVENEMENT"));
		assertTrue(tables, tables.contains("led = 1;"));
	}

	@Test
	public void unProjetInconnuEstSignaleSansCreerSonRepertoire() throws Exception {
		Editeur editeur = new Editeur();
		String sortie = lancer(editeur, "inconnu", Files.createTempDirectory("gen").toFile());
		assertTrue(sortie, sortie.contains("Le projet n'existe pas"));
		// Reporting the missing project must not leave a directory for it under the projects path.
		assertFalse(new File(editeur.projets(), "inconnu").exists());
	}
}
