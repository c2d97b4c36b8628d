/*
 * Sets or clears the action attached to a state. The state is locked, and the new action too
 * unless action_id is -1. The change happens when the state exists and the action exists or is -1.
 * Clients are then notified of the new action, the previous action and the state.
 */
package server.transaction;

import server.object.ASGObject;
import server.object.transactionI.TAction;
import server.object.transactionI.TState;

public class ChangeActionTransaction extends Transaction{
	
	private final int state_id ;
	private final int action_id ;
	
	public ChangeActionTransaction(Integer transactionId,
			long timeout, boolean abort,
			boolean confirm, String client, 
			int state_id, int action_id){
		
		super(transactionId, timeout , abort, confirm, client) ;
		this.state_id = state_id ;
		this.action_id = action_id ;
	}
	
	public void run(){
		
		// -1 is accepted as action_id and clears the action; lower values are ignored.
		if(action_id >= -1 && state_id > -1){
			unsafeLock(STORE_STATE, state_id) ;
			if(action_id != -1)
				unsafeLock(ASGObject.ACTION, action_id) ;
			TAction oldAction = null ;
			
			if(store.isInStore(STORE_STATE, state_id) && 
					(store.isInStore(ASGObject.ACTION, action_id) ||
							action_id == -1)){
				
				// The previous action is read before the change so it can still be notified
				// afterwards.
				oldAction = ((TState) store.getFromStore(
						STORE_STATE, state_id)).tGetActionAsg() ;
				store.changeAction(transactionId, state_id, action_id) ;
				if(action_id != -1)
					clientManager.notification(NOTIF_MODIF,
							ASGObject.ACTION,action_id) ;
				if(oldAction != null)
					clientManager.notification(NOTIF_MODIF,
							ASGObject.ACTION, oldAction.getId()) ;
				clientManager.notification(NOTIF_MODIF,
						STORE_STATE, state_id) ;
				
			}
			unlock(STORE_STATE, state_id) ;
			if(action_id != -1)
				unlock(ASGObject.ACTION, action_id) ;
		}
		finished(true) ;
	}
	
}
