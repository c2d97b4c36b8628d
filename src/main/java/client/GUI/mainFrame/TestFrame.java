/*
 * Starts the editor on its own. It reads the projects directory from a config file in the working
 * directory, creates the daemon, client, client manager and store as static fields, then opens the
 * main frame. Any configuration problem ends the program through System.exit(0) before any of
 * these is built.
 */
package client.GUI.mainFrame;

import client.Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import server.clientManager.ClientManager;
import server.daemon.Daemon;
import server.store.Store;

public class TestFrame {
  
	public static Daemon daemon;
	public static Client client;
	public static ClientManager clientManager;
	public static Store sStore;
	public static String projectsPath;
	
	/**
	 *  Not part of an application (JPanel), but rather 
	 * an independant frame.
	 **/
	public static void main(String[] args) {

	    parseConfig();
		daemon =  new Daemon();
		client = new Client (null);
		clientManager = new ClientManager();
		sStore = new Store();

		new MainFrame("ASG Editor");
	}
	
	/**
	 * Fonction chargée de récupérer les parametres dans le fichier de conf qui se trouve dans le répertoire courant.
	 */
	private static void parseConfig() {
		
		File configFile = new File("./asg-editor.conf");
		if(!configFile.exists()) {
			System.out.println("Il n'y a pas de fichier de configuration dans "+System.getProperty("user.dir", "ah zut! Sûrement que la politique de sécurité ne m'autorise pas à connaître le répertoire courant!\n Revoyez peut-être votre fichier policy"));
			System.exit(0);
		}
		try (FileInputStream fis = new FileInputStream(configFile);
			 BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
			String line = br.readLine();
			boolean pp = false;
			while(line != null) {
				// Lines are split on single spaces, so "projectsPath /a b" yields "/a", and a
				// later projectsPath line replaces an earlier one.
				String[] tokens = line.split(" ");
				if (tokens[0].equals("projectsPath")) {
					// A line holding only "projectsPath" throws here on tokens[1]; the catch below
					// then exits with the reading-error message.
					projectsPath = tokens[1];
					pp = true;
				}
				line = br.readLine();
			}
			if (!pp) {
				System.err.println("Fichier de configuration doit contenir"
						+"projectsPath <chemin des projets>");
				System.exit(0);			
			}
		}catch (Exception e) {
			System.out.println("Problème lors de la lecture du fichier de configuration");
			System.exit(0);
		}
	}
}
