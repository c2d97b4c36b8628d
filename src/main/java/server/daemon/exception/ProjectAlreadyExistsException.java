package server.daemon.exception;

import java.io.Serializable;

/**
 * Exeption déclenché quand un client demmande l'ouverture d'un projet.<br>
 * Parmis la liste des projets à ouvrir, on trouve une occurence de ce projet.<br>
 * Donc sa place sur le serveur existe déjà...!<br>
 *
 */
public class ProjectAlreadyExistsException extends Exception implements Serializable {
	//entre parenthèses, le message à afficher à l'écran
	public ProjectAlreadyExistsException(String message){
		// Only the message is stored; the exception carries no project id of its own.
		super(message);
		}

}
