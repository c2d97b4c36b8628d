package server.daemon.exception;

import java.io.Serializable;

/**
 * Exeption déclenché quand un client demmande l'ouverture d'un projet.<br>
 * Le serveur figurant dans l'adresse du daemon est inconnu...?<br>
 *
 */
public class URLNotValidException extends Exception implements Serializable {
	//entre parenthèses, le message à afficher à l'écran
	public URLNotValidException (String message){
		// Like the other daemon exceptions, it holds nothing beyond its display message.
		super(message);
		}
}
