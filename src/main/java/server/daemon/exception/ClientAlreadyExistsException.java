package server.daemon.exception;

import java.io.Serializable;

/**
 * Exeption déclenché quand un client demmande l'ouverture d'un projet auquel il prétend avoir déjà accédé.
 *
 */
public class ClientAlreadyExistsException extends Exception implements Serializable {
	//entre parenthèses, le message à afficher à l'écran
	public ClientAlreadyExistsException(String message){
		// Serializable is already inherited from Throwable, so this exception can cross a remote
		// call as is.
		super(message);
		}

}
