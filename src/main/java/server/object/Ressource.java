package server.object;

import java.util.Enumeration;
import java.util.Hashtable;

import server.clientManager.ClientManager;
import server.object.clientInterface.IRessource;
import server.object.transactionI.TRessource;

/**
 * Class définissant un objet métier "Ressource".
 *
 */
public class Ressource extends ASGObject implements IRessource, TRessource {

	/**
	 * Replay codes for this type; setQty stores its value as decimal text.
	 */
	public final static int setName = 0;
	public final static int setQty = 1;
	
	/*
	 * Table listant les états utilisant cette ressource dans leurs
	 * executions.
	 * Clef : integer (identifiant de l'objet)
	 * Valeur : l'objet
	 */
	private Hashtable usingStates;

	/*
	 * identifiant de l'état ayant réservé la ressource, -1 si aucun.
	 */
	private int state = -1;
	
	/*
	 * quantité de ressource allouée à chaque utilisation.
	 */
	private int quantity;
	
	/**
	 * Constructeur cas générale.
	 * @param id Identifiant unique de la ressource.
	 * @param name Nom de la ressource.
	 * @param quantity Quantité de ressource allouée par utilisation.
	 */
	public Ressource(int id,int quantity,String name) {
		super(id,name);
		this.quantity = quantity;
		this.usingStates = new Hashtable();
	}
	
	/**
	 * Constructeur
	 * @param id Identifiant unique de la ressource.
	 * @param quantity Quantité de ressource allouée par utilisation.
	 */
	public Ressource(int id, int quantity) {
		super(id);
		this.quantity = quantity;
		this.usingStates = new Hashtable();
	}
	
	/**
	 * Quantité de ressource allouée pour chaque implémentation
	 * @return 
	 * Cardinalité
	 */
	public int getQuantity() {
		return this.quantity;
	}
	
	/**
	 * Identifiant de l'état potentiellement réservant la ressource
	 * @return 
	 */
	public int getState() {
		return this.state;
	}
	
	/**
	 * Postionne l'état potentiellement bloquant la ressource
	 * @param state
	 */
	public void setState(int state){
		// Not logged or notified, so this change is lost on replay.
		this.state = state;
	}

	/**
	 * Ajoute un état à la liste.
	 * @param state l'état à ajouter.
	 */
	public void addUsingState(State state){
		this.usingStates.put(new Integer(state.getId()), state);
	}
	
	/**
	 * Supprime un état à la liste.
	 * @param stateId Identifiant de l'état à supprimer.
	 */
	public void removeUsingState(int stateId){
		this.usingStates.remove(new Integer(stateId));
	}

	/**
	 * Liste les états utilisant la ressource.
	 * @return l'enumération des états utilisant la ressource.
	 */
	public Enumeration getUsingStates(){
		return this.usingStates.elements();
	}
	
	/**
	 * Definis une nouvelle quantité de ressource consommée par action
	 * @param quantity
	 */
	public void setQuantity(int quantity) {
		// The quantity is logged as text, for example 5 is stored as "5", and parsed back in
		// redoMethod.
		backupManager.registerMethod(ASGObject.RESSOURCE,id,setQty, new String[]{String.valueOf(quantity)});
		this.quantity =  quantity;
		//1 : modification
		clientManager.notification(ClientManager.MODIFICATION,ASGObject.RESSOURCE,this.id);
	}

	/**
	 * retourne l'identifiant de l'état potentiellement réservant la ressource
	 * @return
	 */
	public int getDeclaringStateId() {
		// Gives the same value as getState, -1 when nothing is reserved.
		return this.state;
	}

	/**
	 * nom de la ressource.
	 * @param name Nouveau nom de la ressource.
	 */
	public void setname(String name) {
		backupManager.registerMethod(ASGObject.RESSOURCE,id,setName, new String[]{name});
		this.name = name;
		clientManager.notification(ClientManager.MODIFICATION,ASGObject.RESSOURCE,this.id);
	}

	
	/**
	 * Redo d'une opèration par le BackupManager.
	 * @param method identifiant de la méthode effectuer.
	 * @param param les paramètres nécessaires à son execution.
	 */
	public void redoMethod(int method, String[] param){
		switch(method){
		case setName:
			this.name = param[0];
			break;
		case setQty:
			// A parameter that is not a whole number throws NumberFormatException during replay.
			this.quantity = (Integer.parseInt(param[0]));
			break;
		}
	}
}
