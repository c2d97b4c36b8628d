package server.object;

import java.util.Enumeration;
import java.util.Hashtable;

import server.clientManager.ClientManager;
import server.object.clientInterface.IRDV;
import server.object.transactionI.TRDV;

/**
 * Class définissant un objet métier "RDV".
 *
 */
public class RDV extends ASGObject implements IRDV, TRDV {

	//methodes constants
	public static final int setName = 0;

	/*
	 * Table listant les états déclarant ce RDV.
	 * Clef : integer (identifiant de l'objet)
	 * Valeur : l'objet
	 */
	private Hashtable stateList;
 
	/*
	 * Table listant les transitions déclarant ce RDV.
	 * Clef : integer (identifiant de l'objet)
	 * Valeur : l'objet
	 */
	private Hashtable transList;
	
	/**
	 * Consructeur cas générale.
	 * @param id Identifiant unique du RDV.
	 * @param name Nom du RDV.
	 */
	public RDV(int id, String name) {
		super(id, name);
		// Both tables are created in every constructor, so the getters never return a null
		// enumeration.
		this.stateList = new Hashtable();
		this.transList = new Hashtable();
	}

	/**
	 * Constructeur
	 * @param id Identifiant unique du RDV.
	 */
	public RDV(int id) {
		super(id);
		this.stateList = new Hashtable();
		this.transList = new Hashtable();
	}

	/**
	 * Ajoute un état à la liste.
	 * @param state le nouvel état à ajouter.
	 */
	public void addDeclaringState(State state){
		// Keyed on the state id, so declaring the same state twice keeps one entry.
		this.stateList.put(new Integer(state.getId()), state);
	}
	
	/**
	 * Ajoute une transition à la liste.
	 * @param transition La nouvelle transition à ajouter.
	 */
	public void addDeclaringTransition(Transition transition){
		this.transList.put(new Integer(transition.getId()), transition);
	}
	
	/**
	 * Supprime un état de la liste.
	 * @param stateId Identifiant de l'état à supprimer.
	 */
	public void removeDeclaringState(int stateId){
		// Removing an id that is absent does nothing.
		this.stateList.remove(new Integer(stateId));
	}
	
	/**
	 * Supprime une transition de la liste.
	 * @param transitionId Identifiant de la transition à supprimer.
	 */
	public void removeDeclaringTransition(int transitionId){
		this.transList.remove(new Integer(transitionId));
	}
	
	/**
	 * Liste les états déclarant le Rendez vous.
	 * @return l'enumération des états utilisant Le RDV.
	 */
	public Enumeration getDeclaringStates(){
		return this.stateList.elements();
	}
	
	/**
	 * Liste les transitions déclarant le Rendez vous.
	 * @return L'enumération des transtions utilisant le RDV.
	 */
	public Enumeration getDeclaringTransitions(){
		return this.transList.elements();
	}

	/**
	 * Redo d'une opèration par le BackupManager.
	 * @param method identifiant de la méthode effectuer.
	 * @param param les paramètres nécessaires à son execution.
	 */
	public void redoMethod(int method, String[] param){
		// Only the name can be replayed; every other code is ignored.
		switch(method){
		case setName:
			this.name = param[0];
			break;
		}
	}

	/**
	 * redefinis le nom du RDV.
	 * @param name Nouveau nom du RDV.
	 */
	public void setname(String name) {
		// Logged first, then assigned, then clients are told of the modification.
		backupManager.registerMethod(ASGObject.RDV,id,setName, new String[]{name});
		this.name = name;
		//1 : modification
		clientManager.notification(ClientManager.MODIFICATION,ASGObject.RDV,this.id);
	}
	
}
