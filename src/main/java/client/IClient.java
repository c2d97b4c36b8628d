package client;

/** Define the interface to noyaux from client.
 */
public interface IClient {

	/** operation identifier used to ask for user confirmation.
	 */
	public final static int CONFIRM = 1;

	/** operation identifier used to notify the user about something.
	 */
	public final static int NOTIFICATION = 2;



	/**
	 * Méthode appelée par le serveur de groupe pour demander une
	 * confirmation à l'utilisateur.
	 * @param message message de confirmation
	 * @param delay timeout en secondes, 0 si pas de timeout
	 * @param abort indique si le serveur demande de l'annulation en cas de
	 * non réponse
	 */
	public int confirm(String message, int delay, boolean abort);



	/**
	 * Méthode appelée par le moteur pour notifier l'utilisteur d'un
	 * chgt d'état.
	 * @param etat le nouvel état
	 * @param reference l'id du noyau qui change d'état
	 * @param typeNoyau type du noyau
	 */
	public int notification(int etat, int reference, int typeNoyau);
}
