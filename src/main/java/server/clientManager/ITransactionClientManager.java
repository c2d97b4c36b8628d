package server.clientManager;

/**Interface du client manager pour le transactionProvider
 * Services :
 * Notification (N) : vers le transactionProvider avec le modèle
 * Le code type permet d'identifier les objets de façon cohérente.
 * Assure :
 * Confirmation (C) : informe les clients intéressés par ce type d'objet, par l'objet en question ou par son graphe de scénario, ou encore T les clients éligibles pour recevoir la confirmation (synchronisé) de la modification.
 * Informe le client dont le stub est contenu dans IClient que son ordre a bien été pris en compte
 */
public interface ITransactionClientManager {
	/**
	 * Cette méthode permet de recevoir une demande du TransactionManager pour envoyer la confirmation à un client
	 * sans avoir à ouvrir de connexion particulières sur le client, ni à charger les informations du clients
	 * à part pour ces données (principe de multi-couches). Elle est donc supposée appelée par le TransactionManager
	 * après validation des données et écriture dans le Store.
	 */
	public void confirm(String message, String clientName, int resultNb, boolean succes);
	
	/**
	 * Cette méthode est la notification émise par le <code>TransactionClientManager</code>
	 */
	public void notification(int type, int objectTypeName, int objectID);
}
