package server.daemon;

import client.GUI.mainFrame.TestFrame;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import server.backupManager.BackupManager;
import server.daemon.exception.ProjectDoesntExistsException;
import server.transaction.Transaction;
import server.transactionServer.DTransactionServer;
import server.transactionServer.TransactionServer;
import server.util.MyEnumeration;
import server.util.MyFileNameFilter;

/**
 * Publishes a project directory listing to clients and attaches each client to the transaction
 * server of the project it opens.
 */
public class Daemon implements IDaemon {

	private String path =  TestFrame.projectsPath;
	//Nom du projet et serveur de transactions associés
	private Hashtable openedProjects = new Hashtable();
	private Properties properties;
	private String classPath;
	public static BackupManager myBackupManager;
	
	public TestFrame testFrame;
	
	public DTransactionServer transactionServer;
	
	
	public Daemon(String path) {
		this.path = path;
	}
	public Daemon() {
		super();
	}
	
	public Daemon(String path,DTransactionServer transactionServer) {
		this.path = path;
		this.transactionServer = transactionServer;
	}
	
	/**
	 * retourne la liste des projets disponibles
	 */
	public Enumeration getProjects(){
		//Le vecteur contenant les identifiants des projets
		File dir = new File(this.path);
		MyEnumeration projectsList = new MyEnumeration();

		// When the path is not a directory the enumeration comes back empty rather than null.
		if (dir.isDirectory()){
			String[] projects = dir.list (new MyFileNameFilter());
			int i=0;
			while (i < projects.length){
				projectsList.addElement(projects[i]);
				i++;
			}
		}
		return projectsList;
	}

	/**
	 * ouvre le projet pour le client donné
	 */
	public synchronized void openProject(String projectID,String clientName) throws ProjectDoesntExistsException{
		//On trie les cas nuls
		if ((projectID!=null) && (!projectID.equals("")) && (projectID.lastIndexOf("/")==-1) && (projectID.lastIndexOf("\\")==-1)){
			// Also rejects names with a newline or a space and requires a leading letter; any
			// rejected id throws, so that the caller keeps no project open.
			if (projectID.lastIndexOf("\n")==-1 && projectID.lastIndexOf(" ")==-1 && Character.isLetter(projectID.charAt(0))){
				
				// Only the client named "editeur" replaces the shared static backup manager, the
				// one used by Transaction, and the transaction server.
				if (clientName.equals("editeur")){
					myBackupManager=new BackupManager(testFrame.projectsPath,projectID);
					Transaction.backupManager= myBackupManager;
					transactionServer = new TransactionServer(myBackupManager,testFrame.sStore,testFrame.clientManager);
				}
					
					try{
						// Every client is recorded with the project's server and attached to it. Other
						// clients reuse the server built for the editor; if none exists yet, one is
						// built on the project's own backup manager.
						if (transactionServer==null){
							System.out.println("Should THIS happen ? Anselme");
							
							BackupManager myBackupManager=new BackupManager(this.path,projectID);
							transactionServer = new TransactionServer(myBackupManager,testFrame.sStore,testFrame.clientManager);
							
							String classPathUrl = "file:"+classPath;						
						}
						//On stocke le serveur de transaction dans la table
						openedProjects.put(projectID,transactionServer);
						
						transactionServer.addClient(projectID,clientName);
					}catch(Throwable e){
						System.out.println("Problème lors du lancement d'un projet (Daemon.openProject)");
						e.printStackTrace();
						throw new ProjectDoesntExistsException("Impossible d'ouvrir le projet : "+projectID);
					}
					
			}
			else throw new ProjectDoesntExistsException("Nom de projet invalide : "+projectID);
		}
		else throw new ProjectDoesntExistsException("Nom de projet invalide : "+projectID);
	}

	/**
	 * Détruis l'interface sur l'editeur du projet
	 */
	public void closeProject(String projectID,String clientName){
		// Saves through the static backup manager left by the last editor opening, whatever
		// project is closed; a client that opened no editor has none, and saves nothing.
		try{
			//On recherche le serveur de transactions associé au projet
			DTransactionServer tS = (DTransactionServer) openedProjects.get(projectID);
			//On stocke les informations contenu dans le back manager
			if (myBackupManager!=null)
				myBackupManager.saveStore();
			
			tS.removeClient(clientName);
		}catch(Exception e){
			System.out.println("Problème lors de la fermeture d'un projet (Daemon.closeProject)");
			e.printStackTrace();
		}
	}

}
