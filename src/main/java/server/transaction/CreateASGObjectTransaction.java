/*
 * Static helpers that create an action, event, rendezvous, resource or transition in the shared
 * store, broadcast a creation notification carrying the new id, and return that id. They use the
 * static store and clientManager of Transaction, so no Transaction instance is needed.
 */
package server.transaction;

import server.clientManager.ClientManager;
import server.object.ASGObject;

/**
 * Creation needs no locks, since the new id cannot be known to anyone else yet; clients are
 * notified of a creation.
 */
public class CreateASGObjectTransaction {
	
	/**
	 * Each helper creates the object first and notifies afterwards, so clients only hear of ids
	 * already present in the store.
	 */
	public static int createAction() {

		int action_id = Transaction.store.createAction() ;
		Transaction.clientManager.notification(ClientManager.CREATION, 
				ASGObject.ACTION, action_id) ;
		return action_id ;
	}
	
	
	
	
	public static int createEvent() {

		int event_id = Transaction.store.createEvent() ;
		Transaction.clientManager.notification(ClientManager.CREATION,
				ASGObject.EVENEMENT,event_id) ;
		return event_id ;
	}
	
	
	
	public static int createRDV(){
		
		int rdv_id = Transaction.store.createRdv() ;
		Transaction.clientManager.notification(ClientManager.CREATION,
				ASGObject.RDV,rdv_id) ;

		return rdv_id ;
	}
	
	
	
	public static int createRessource(){
		
		int ress_id = Transaction.store.createRessource() ;
		Transaction.clientManager.notification(ClientManager.CREATION, 
				ASGObject.RESSOURCE, ress_id) ;
		return ress_id ;
	}
	
	
	
	public static int createTransition(){
		int trans_id = Transaction.store.createTransition() ;
		Transaction.clientManager.notification(ClientManager.CREATION,
				ASGObject.TRANSITION, trans_id) ;
		return trans_id ;
	}

}
