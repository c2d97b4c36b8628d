package server.object;

import java.io.Serializable;

import server.backupManager.BackupManager;
import server.clientManager.IObjectClientManager;
import server.object.clientInterface.IASGObject;
import server.object.transactionI.TASGObject;

/**
 * Super classe définissant un objet métier.
 *
 */
public abstract class ASGObject implements IASGObject, TASGObject, Serializable {

	/**
	 * transient parce quelle nas besoin de se sérilaliser
	 */
	
	public static transient BackupManager backupManager;

	/**
	 * Left null by the id-only constructor; getName turns that into "", while toString returns it
	 * as null.
	 */
	protected String name;

	/**
	 * identifiant unique de l'objet
	 */
	protected final int id;

	/**
	 * transient parce quelle nas besoin de se sérilaliser 
	 */
	
	public static transient IObjectClientManager clientManager;
	
	//constants
	public static final int ACTION			= 0;	
	/**
	 * Object type codes passed to registerMethod and notification, so each value must stay unique
	 * and fixed.
	 */
	public static final int EVENEMENT 		= 1;	
	public static final int RDV				= 2;	
	public static final int RESSOURCE		= 3;	
	public static final int STATE			= 4;	
	public static final int TRANSITION		= 5;

	/**
	 * Constructeur de la classe.
	 * @param id Identifiant unique de l'objet.
	 * @param name Nom de l'objet.
	 */
	public ASGObject(int id, String name) {
		this.id = id;
		this.name = name;
	}
 
	/**
	 * Constructeur de la classe.<br>
	 * Nom de l'objet à null.
	 * @param id Identifiant unique de l'objet.
	 */
	public ASGObject(int id){
		// The name stays null here until setname or a replay assigns it.
		this.id = id;
	}
 
	/**
	 * Retourne l'identifiant de l'objet
	 * @return Identifiant de l'objet.
     */
	 public int getId() {
		return this.id;
	}

	/**
	 * Retourne le nom de l'objet.
	 * @return
	 * Nom de l'objet si il a déja été définii.<br>
	 * Chaine vide "" dans les autres cas.
	 */
	public String getName() {
		if(this.name!=null)
			return this.name;
		else
			return "";
	}
	
	/**
	 * Definit le nom de l'objet
	 * @param name Nom de l'objet.
	 */
	public abstract void setname( String name );
	
	/**
	 *Retourne une représentation Stringifiée de l'objet<br>
	 * Permet l'affichage du nom de l'objet dans l'arbre du client.
	 * @return Nom de l'objet.
	 */
	public String toString(){
		// Unlike getName, this returns null for an unnamed object.
		return this.name;
	}

	/**
	 * Permet au backup manager de faire d'effectuer une opération.<br/>
	 * Classe appellée lors du redo d'opération par le BackupManager.
	 * @param method identifiant de la méthode à appliquer.
	 * @param param les paramètres nécessaires à son execution.
	 */
	public abstract void redoMethod(int method, String[] param);

}
