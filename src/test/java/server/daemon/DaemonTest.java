/*
 * Checks how the daemon attaches clients to projects, through the static client manager set up by
 * the test frame. One test follows the editor attaching on open, detaching on close, and attaching
 * again. The other opens a project for the generator client from a separate Daemon on the same
 * projects path.
 */
package server.daemon;

import static org.junit.Assert.*;

import client.GUI.mainFrame.Editeur;
import client.GUI.mainFrame.TestFrame;

import org.junit.Test;

import server.daemon.exception.ProjectDoesntExistsException;

public class DaemonTest {

	@Test
	public void lEditeurEstAttacheALOuvertureEtDetacheALaFermeture() throws Exception {
		Editeur editeur = new Editeur();
		editeur.ouvrir("attache");
		assertTrue(TestFrame.clientManager.hasClients());
		// Closing detaches the only client, and reopening the same project attaches again.
		editeur.fermer();
		assertFalse(TestFrame.clientManager.hasClients());
		editeur.ouvrir("attache");
		assertTrue(TestFrame.clientManager.hasClients());
	}

	@Test
	public void unAutreClientSansServeurEnOuvreUnOuEchoueEnLeDisant() throws Exception {
		new Editeur();
		Daemon daemon = new Daemon(TestFrame.projectsPath);
		// le client du générateur n'existe pas dans ce processus : l'attacher échoue
		try {
			daemon.openProject("autre", "generateur");
			fail();
		} catch (ProjectDoesntExistsException e) {
		}
		// Even though attaching failed, the transaction server was created.
		assertNotNull(daemon.transactionServer);
		// Once the generator's static client is set, the same call succeeds and a client is
		// attached.
		generateur.Generateur.client = new generateur.Client();
		daemon.openProject("autre", "generateur");
		assertTrue(TestFrame.clientManager.hasClients());
	}
}
