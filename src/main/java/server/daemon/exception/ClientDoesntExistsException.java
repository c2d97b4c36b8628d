package server.daemon.exception;

import java.io.Serializable;

/**
  * Exeption déclenché quand un client demmande l'ouverture d'un projet.
 *
 */
public class ClientDoesntExistsException extends Exception implements Serializable {
	//entre parenthèses, le message à afficher à l'écran
	public ClientDoesntExistsException(String message){
		// The message is kept by Exception and returned by getMessage.
		super(message);
		}
}
