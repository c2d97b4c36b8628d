package server.daemon.exception;

import java.io.Serializable;

/**
  * Exeption déclenché quand un client demmande l'ouverture d'un projet.<br>
  * Parmis la liste des projets à ouvrir, il n'existe aucun projet ayant ce nom.<br>
  *
 */
public class ProjectDoesntExistsException extends Exception implements Serializable {
	//entre parenthèses, le message à afficher à l'écran
	public ProjectDoesntExistsException(String message){
		// Thrown by Daemon.openProject on a project name that it refuses.
		super(message);
		}
}
