package server.object;

import java.util.Enumeration;
import java.util.Hashtable;

import server.clientManager.ClientManager;
import server.object.clientInterface.IAction;
import server.object.transactionI.TAction;

/**
 * Class définissant un objet métier "Action".
 *
 */
public class Action extends ASGObject implements IAction, TAction {

	//methodes constants
	public static final int setName			= 0;
	/**
	 * Method codes recorded by the backup manager and matched in redoMethod; renumbering breaks
	 * replay of saved logs.
	 */
	public static final int setCode			= 1;
	public static final int setDescription	= 2;

	/**
	 * Code definissant le compartement de l'action.
	 */
	private String code;
	
	/**
	 * Description du compartement du l'action.
	 */
	private String description;
	
	/*
	 * Table listant les états utilisant l'action dans un de leurs
	 * paramètres.
	 * Clef : integer (identifiant de l'objet)
	 * Valeur : l'objet
	 */
	private Hashtable stateList;
 
	/**
	 * Consructeur cas générale.
	 * @param id Identifiant unique de l'action.
	 * @param name Nom de l'action.
	 */
	public Action(int id, String name) {
		super(id, name);
		this.stateList = new Hashtable();
	}

	/**
	 * Constructeur
	 * @param id Identifiant unique de l'action.
	 */
	public Action(int id) {
		super(id);
		this.stateList = new Hashtable();
	}

	/**
	 * Ajoute un état à la liste.
	 * @param local le nouvel état à ajouter.
	 */
	public void addUsingState(State local){
		// Keyed on the state id, so adding the same state twice keeps one entry.
		this.stateList.put(new Integer(local.getId()), local);
	}
	
	/**
	 * Supprime un état à la liste.
	 * @param state l'état à supprimer.
	 */
	public void removeUsingState(State state){
		this.stateList.remove(new Integer(state.getId()));
	}
	
	/**
	 * Verifie que l'état donné utilise cette action
	 * @param state
	 * @return true si state utilise l'action, faux sinon.
	 */
	public boolean isUsingState(State state){
		return this.stateList.containsKey(new Integer(state.getId()));
	}
	
	/**
	 * Liste les états utilisant l'action.
	 * @return l'enumération des états utilisant l'action.
	 */
	public Enumeration getUsingStates(){
		return this.stateList.elements();
	}
	
	/**
	 *Retourne le code du compartement de l'action.
	 * @return code.
	 */
	public String getCode(){
		return this.code;
	}
	
	/**
	 * Retournes une description du compartement de l'action.
	 * @return description.
	 */
	public String getDescritption(){
		return this.description;
	}
	
	/**
	 * Affecte un code au compartement de l'action.
	 * @param description3
	 */
	public void setCode(String description3){
		// Logged before the change and notified after it; the notification is a modification.
		backupManager.registerMethod(ASGObject.ACTION,id,setCode, new String[]{description3});
		this.code = description3;
		//1 : modification
		clientManager.notification(ClientManager.MODIFICATION,ASGObject.ACTION,this.id);
	}
	
	/**
	 * Affecte une description au compartement de l'action.
	 * @param description4
	 */
	public void setDescriptions(String description4){
		backupManager.registerMethod(ASGObject.ACTION,id,setDescription, new String[]{description4});
		this.description = description4;
		clientManager.notification(ClientManager.MODIFICATION,ASGObject.ACTION,this.id);
	}
		
	/**
	 * Redo d'une opèration par le BackupManager.
	 * @param method identifiant de la méthode effectuer.
	 * @param param les paramètres nécessaires à son execution.
	 */
	public void redoMethod(int method, String[] param){
		// Replay writes fields directly, without logging or notifying again, so redo does not
		// record new entries.
		switch(method){
			// An unknown method code is silently ignored.
			case setName:
				this.name = param[0];
				break;
			case setCode:
				this.code = param[0];
				break;
			case setDescription:
				this.description = param[0];
				break;
		}
	}

	/**
	 * Modifie le nom de l'action.
	 * @param name Nouveau nom de l'action.
	 */
	public void setname(String name) {
		backupManager.registerMethod(ASGObject.ACTION,id,setName, new String[]{name});
		this.name = name;
		clientManager.notification(ClientManager.MODIFICATION,ASGObject.ACTION,this.id);
	}
	
}
