package server.clientManager;

/**Interface du client manager pour les objets.
 * Le principe est que lorsqu'une modification change un objet, tous les clients ayant fait
 * une demande particulière d'être informés sur cet objet soient avisés, et seulement eux pour 
 * pouvoir agir sur l'objet modifié correctement.
 */
public interface IObjectClientManager {
	/**
	 * Cette méthode est la notification émise par le <code>TransactionClientManager</code>
	 */
	public void notification(int type, int objectTypeName, int objectID);
}
