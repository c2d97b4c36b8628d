package server.transaction;

/**
 * Creation needs no locks, since the new id cannot be known to anyone else yet; clients are
 * notified with event 0.
 */
public class CreateASGObjectTransaction {
	
	public static int createAction() {

		int action_id = Transaction.store.createAction() ;
		Transaction.clientManager.notification(0, 
				0, action_id) ;
		return action_id ;
	}
	
	
	
	
	public static int createEvent() {

		int event_id = Transaction.store.createEvent() ;
		Transaction.clientManager.notification(0,
				1,event_id) ;
		return event_id ;
	}
	
	
	
	public static int createRDV(){
		
		int rdv_id = Transaction.store.createRdv() ;
		Transaction.clientManager.notification(0,
				2,rdv_id) ;

		return rdv_id ;
	}
	
	
	
	public static int createRessource(){
		
		int ress_id = Transaction.store.createRessource() ;
		Transaction.clientManager.notification(0, 
				3, ress_id) ;
		return ress_id ;
	}
	
	
	
	public static int createTransition(){
		int trans_id = Transaction.store.createTransition() ;
		Transaction.clientManager.notification(0,
				5, trans_id) ;
		return trans_id ;
	}

}
