package server.daemon;

import java.util.Enumeration;

import server.daemon.exception.ProjectDoesntExistsException;

/**
 * Interface du Daemon destiné au client.<br>
 * Etablie une liste des projets disponible, puis permet d'en ouvrir/fermer un.<br>
 *
 */
public interface IDaemon{

	/**
	 * retourne la liste des projets disponibles
	 * @return une enumeration des projets disponibles
	 */
	public Enumeration getProjects();
	
	/**
	 * ouvre le projet pour le client donné
	 * @throws ProjectDoesntExistsException
	 * @param projectID
	 */
	public void openProject(String projectID,String clientName) throws ProjectDoesntExistsException;

	/**
	 * Détruis l'interface sur l'editeur du projet
	 * @param projectID
	 */
	public void closeProject(String projectID,String clientName);

}
