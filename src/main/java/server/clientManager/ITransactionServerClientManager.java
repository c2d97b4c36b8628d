package server.clientManager;

import client.IClient;

import server.daemon.exception.ClientAlreadyExistsException;
import server.daemon.exception.ClientDoesntExistsException;
import server.daemon.exception.URLNotValidException;

/**Interface du client manager pour client-serveur
 * Exposé pour le client.
 */
public interface ITransactionServerClientManager {
	/**
	 * Cette méthode est un setter pour avertir le client désigné par <code>clientName</code>
	 * qu'un objet est en modification par une autre transaction. Le client est ensuite susceptible d'être avertit
	 * (via un appel de classe à distance) quand cet objet est en suppression par une autre transaction ou est modifié
	 * ou subit une création/suppression d'un acteur l'utilisant, pour automatiser sa base de données selon les 
	 * nouvelles valeurs et actions à exécuter sur cet objet, sans avoir à refaire un &lt;fetch&gt; général. 
	 * Faire une demande non satisfaite ne déclenche aucun message d'erreur.
	 * @param clientName nom du client au sein du Store
	 * @param interestType type d'intérêt
	 * @param objectTypeName le type d'objet (de 0 à 5) si le type d'intérêt ne vaut pas M_SS_GRAPH.
	 * @param idScScenario l'id de l'objet si le type d'intérêt vaut M_OBJ, S_OBJ ou A_OBJ, l'id du scénario
	 * référence s'il vaut M_SS_GRAPH.
	 */
	public void setInterest(String clientName, int interestType, int objectTypeName, int idScScenario);

	/**
	 * Cette méthode est un setter pour d "annuler la demande mis par le client désigné par <code>clientName</code>
	 * @param clientName nom du client au sein du Store
	 * @param interestType type d'intérêt, à choisir parmi C_TYPE, M_TYPE, S_TYPE, A_TYPE, M_OBJ, S_OBJ, A_OBJ, ou M_SS_GRAPH si l'un de ses sous-scénarios est modifié
	 * @param objectTypeName le type d'objet (de 0 à 5) si le type d'intérêt ne vaut pas M_SS_GRAPH.
	 * @param idScScenario l'id de l'objet si le type d'intérêt vaut M_OBJ, S_OBJ ou A_OBJ.
	 */
	public void removeInterest(String clientName, int interestType, int objectTypeName, int idScScenario);

	/**
	 * Permet de savoir si un client est enregistré sur la liste.
	 * @return <code>true</code> si le client avec ce nom est enregistré, <code>false</code> sinon.
	 * @param clientName le nom du client
	 */
	public boolean isClient(String clientName);

	/**
	 * Le code suivant permet d'ajouter un objet qui est client, c'est-à-dire qui implénte l'interface <code>IClient</code>.
	 * @throws ClientAlreadyExistsException si le client spécifié est déjà enregistré en tant que client du <code>ClientManager</code>
	 * @throws URLNotValidException si le client ne peut pas être ajouté
	 */
	public void addClient(String clientName, IClient client) throws ClientAlreadyExistsException, URLNotValidException;

	/**
	 *  enleve le client
	 * @throws ClientDoesntExistsException si le client spécifié ne correspond à aucun client du <code>ClientManager</code>
	 */
	public void removeClient(String clientName) throws ClientDoesntExistsException;

	/**
	 * Permet de savoir s'il reste des clients enregistrés
	 * @return <code>true</code> s'il reste des clients, <code>false</code> sinon
	 */
	public boolean hasClients();
}
