package server.object;

import java.util.Enumeration;
import java.util.Hashtable;

import server.clientManager.ClientManager;
import server.object.clientInterface.IEvenement;
import server.object.transactionI.TEvenement;

/**
 * Class définissant un objet métier "Evenement".
 *
 */
public class Evenement extends ASGObject implements IEvenement, TEvenement {

	//methodes constants
	public final static int setName = 1;
	/**
	 * These codes start at 1, unlike Action where setName is 0, so codes are only meaningful
	 * together with the object type.
	 */
	public final static int setCode = 2;
	public final static int setDescription = 3;
	
	/**
	 * Description du compartement de l'événement.
	 */
	private String description;
	
	/*
	 * Table listant les transitions utilisant cet évenement dans leurs
	 * execution.
	 * Clef : integer (identifiant de l'objet)
	 * Valeur : l'objet
	 */
	Hashtable transList;
	
	/**
	 * définition du compartement de l'evenement en code.
	 */
	private String code;
	
	/**
	 * Constructeur classique.
	 * @param id Identifiant unique de l'evènement.
	 * @param name Nom de l'evènement.
	 */
	public Evenement(int id, String name) {
		super(id,name);
		this.transList = new Hashtable();
	}
	
	/**
	 * Constructeur de l'objet.<br>
	 * Definis l'identifiant de l'objet si nécessaire.
	 * @param id Identifiant unique.
	 */
	public Evenement(int id){
		super(id);
		this.transList = new Hashtable();
	}
	
	/**
	 * Ajoute une transitions à la liste.
	 * @param transition La nouvelle transition à ajouter.
	 */
	public void addUsingTransition(Transition transition){
		// Keyed on the transition id; a second add of the same id replaces the first.
		this.transList.put(new Integer(transition.getId()), transition);
	}
	
	/**
	 * Supprime une transition de la liste.
	 * @param transitionId Identifiant de la transition à supprimer.
	 */
	public void removeUsingTransition(int transitionId){
		// Removing an id that is absent does nothing.
		this.transList.remove(new Integer(transitionId));
	}

	/**
	 * Liste les transitions utilisant l'événement.
	 * @return L'enumération des transtions utilisant l'événement.
	 */
	public Enumeration getUsingTransitions(){
		return this.transList.elements();
	}
	
	/**
	 * Returne la définition du compartement de l'événement.
	 * @return code.
	 */
	public String getCode(){
		return this.code;
	}

	public String getDescritpion(){
		return this.description;
	}
	
	
	/**
	 * Affecte un code à l'événement.
	 * @param description Le code à affecter.
	 */
	public void setCode(String description){
		// The value is logged before it is assigned, so a replay of the log rebuilds the same
		// field.
		backupManager.registerMethod(ASGObject.EVENEMENT, id, setCode, new String[]{description});
		this.code = description;
		//1 : modification
		clientManager.notification( ClientManager.MODIFICATION, ASGObject.EVENEMENT, this.id );
	}
	
	/**
	 * Affecte une description à l'événement.
	 * @param descriptions La description à affecter.
	 */
	public void setDescription(String descriptions){
		backupManager.registerMethod(ASGObject.EVENEMENT,id,setDescription, new String[]{descriptions});
		this.description = descriptions;
		clientManager.notification(ClientManager.MODIFICATION,ASGObject.EVENEMENT,this.id);
	}
	
	/**
	 * Redo d'une opèration par le BackupManager.
	 * @param method identifiant de la méthode effectuer.
	 * @param param les paramètres nécessaires à son execution.
	 */
	public void redoMethod(int method, String[] param){
		// Replay sets fields without logging or notifying; unknown codes are ignored.
		switch(method){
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
	 * Modiffie le nom de l'événement.
	 * @param name Nouveau nom de l'événement.
	 */
	public void setname(String name) {
		// setName is 1 here, so the backup manager must use the EVENEMENT type to choose this
		// switch.
		backupManager.registerMethod(ASGObject.EVENEMENT,id,setName, new String[]{name});
		this.name = name;
		clientManager.notification(ClientManager.MODIFICATION,ASGObject.EVENEMENT,this.id);
	}
	
}
