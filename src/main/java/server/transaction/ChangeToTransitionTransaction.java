package server.transaction;

import java.util.Enumeration;

import server.object.transactionI.TState;
import server.object.transactionI.TTransition;

public class ChangeToTransitionTransaction extends Transaction{

	private final int state_id ;
	private final int trans_id ;
	
	public ChangeToTransitionTransaction(Integer transaction_id,
			long timestamp, boolean priority,
			boolean is_user_trigged, String client, 
			int trans_id, int state_id){
		
		super(transaction_id, timestamp, priority, is_user_trigged, client) ;
		
		this.state_id = state_id ;
		this.trans_id = trans_id ;
	}
	
	public void run(){
		
		// state_id -1 detaches the transition's target, and no state lock is taken for it.
		if(trans_id > -1 && state_id > -2){
			
			TState fromState = null ;
			TState newToState = null ;
			
			TTransition trans = null ;
			
			while(true){
				if(state_id > -1)
					unsafeLock(4, state_id) ;
				unsafeLock(5, trans_id) ;
				
				newToState = (TState) store.getFromStore(
						4, state_id) ;
				trans = (TTransition) store.getFromStore(
						5, trans_id) ;
				
				// When state_id is -1, a missing state is expected.
				if(trans == null || (newToState == null && state_id != -1))
					break ;
				fromState = trans.tGetFromState() ;
				if(fromState == null)
					break ;
				// The source state must also be locked; if it has waiters, everything is released
				// and the loop starts again.
				Enumeration q = lock(4, fromState.getId()) ;
				if(!q.hasMoreElements())
					break ;
				// état bloqué : tout relâcher et recommencer
				unlock(4, fromState.getId()) ;
				fromState = null ;
				unlock(4, state_id) ;
				unlock(5,trans_id) ;
			}
			if(trans != null && (state_id == -1 || 
					store.isCorrectToTransition(state_id, trans_id))){
				TState oldToState = trans.tGetToState() ;
				store.changeToTransition(transactionId, trans_id, 
						state_id) ;
				if(oldToState != null)
					clientManager.notification(1,
							4, oldToState.getId()) ;
				if(state_id != -1)
					clientManager.notification(1,
							4, state_id) ;
				clientManager.notification(1, 
						5, trans_id) ;
			}
			unlock(4, state_id) ;
			unlock(5, trans_id) ;
			
			// fromState is null only when it was never locked or was already released.
			if(fromState != null)
				unlock(4, fromState.getId()) ;
		}
		finished(true) ;
	}
}
