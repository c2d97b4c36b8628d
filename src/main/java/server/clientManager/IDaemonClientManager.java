package server.clientManager;

import client.IClient;

import server.daemon.exception.ClientAlreadyExistsException;
import server.daemon.exception.ClientDoesntExistsException;
import server.daemon.exception.URLNotValidException;

/**Interface du client manager pour le Démon
 * Services :
 * * Cet interface permet d'ajouter (addClient) et de supprimer(removeClient) un client du <code>ClientManager</code>,
 * c'est-à-dire d'enregistrer ou de désinscrire un client du <code>ClientManager</code>.
 * TODO retirer les exceptions ?
 */
public interface IDaemonClientManager {
	/**
	 * Le code suivant permet d'ajouter un objet qui est client, c'est-à-dire qui implénte l'interface <code>IClient</code>.
	 * @throws ClientAlreadyExistsException si le client spécifié est déjà enregistré en tant que client
	 * du <code>ClientManager</code>
	 */
	public void addClient(String clientName, IClient client) throws ClientAlreadyExistsException, URLNotValidException;
	
	/**
	 * Permet d'enlever le client correspondant à l'identifiant clientName de la liste des clients.
	 * @throws ClientDoesntExistsException si le client spécifié ne correspond à aucun client du
	 * <code>ClientManager</code>
	 */
	public void removeClient(String clientName) throws ClientDoesntExistsException;
}
