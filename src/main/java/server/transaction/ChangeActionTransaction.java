package server.transaction;

import server.object.transactionI.TAction;
import server.object.transactionI.TState;

public class ChangeActionTransaction extends Transaction{
	
	private final int state_id ;
	private final int action_id ;
	
	public ChangeActionTransaction(Integer transaction_id,
			long timestamp, boolean priority,
			boolean is_user_trigged, String client, 
			int state_id, int action_id){
		
		super(transaction_id, timestamp , priority, is_user_trigged, client) ;
		this.state_id = state_id ;
		this.action_id = action_id ;
	}
	
	public void run(){
		
		// action_id -1 clears the state's action.
		if(action_id >= -1 && state_id > -1){
			unsafeLock(4, state_id) ;
			if(action_id != -1)
				unsafeLock(0, action_id) ;
			TAction oldAction = null ;
			
			if(store.isInStore(4, state_id) && 
					(store.isInStore(0, action_id) ||
							action_id == -1)){
				
				// The old action is read before the change so that its clients can be notified
				// too.
				oldAction = ((TState) store.getFromStore(
						4, state_id)).tGetActionAsg() ;
				store.changeAction(transactionId, state_id, action_id) ;
				if(action_id != -1)
					clientManager.notification(1,
							0,action_id) ;
				if(oldAction != null)
					clientManager.notification(1,
							0, oldAction.getId()) ;
				clientManager.notification(1,
						4, state_id) ;
				
			}
			unlock(4, state_id) ;
			if(action_id != -1)
				unlock(0, action_id) ;
		}
		finished(true) ;
	}
	
}
