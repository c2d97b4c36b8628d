/*
 * Sets the source state of a transition, or clears it when state_id is -1. The loop locks the new
 * source state, if there is one, and the transition, then the transition's target state. If the
 * target's lock reports waiters, all three are released and the attempt restarts. The change is
 * applied when the store accepts the source for this transition, and clients are notified of the
 * old source, the new source and the transition.
 */
package server.transaction;

import java.util.Enumeration;

import server.object.transactionI.TState;
import server.object.transactionI.TTransition;

public class ChangeFromTransitionTransaction extends Transaction{

	private final int state_id ;
	private final int trans_id ;
	
	public ChangeFromTransitionTransaction(Integer transactionId,
			long timeout, boolean abort,
			boolean confirm, String client, 
			int trans_id, int state_id){
		
		super(transactionId, timeout, abort, confirm, client) ;
		
		this.state_id = state_id ;
		this.trans_id = trans_id ;
	}
	
	public void run(){
		
		// -1 means no source state; values below -1 are ignored.
		if(trans_id > -1 && state_id > -2){
			
			TState toState = null ;
			TState newFromState = null ;
			
			TTransition trans = null ;
			
			while(true){
				if(state_id > -1)
					unsafeLock(STORE_STATE, state_id) ;
				unsafeLock(STORE_TRANS, trans_id) ;
				
				newFromState = (TState) store.getFromStore(
						STORE_STATE, state_id) ;
				trans = (TTransition) store.getFromStore(
						STORE_TRANS, trans_id) ;
				
				// A missing transition, or a missing new state other than -1, ends the loop
				// without locking the target.
				if(trans == null || (newFromState == null && state_id != -1))
					break ;
				toState = trans.tGetToState() ;
				if(toState == null)
					break ;
				Enumeration q = lock(STORE_STATE, toState.getId()) ;
				if(!q.hasMoreElements())
					break ;
				// état bloqué : tout relâcher et recommencer
				unlock(STORE_STATE, toState.getId()) ;
				toState = null ;
				unlock(STORE_STATE, state_id) ;
				unlock(STORE_TRANS,trans_id) ;
			}
			// The correctness check is skipped for -1, because clearing the source needs none.
			if(trans != null && (state_id == -1 || 
					store.isCorrectFromTransition(state_id, trans_id))){
				TState oldFromState = trans.tGetFromState() ;
				store.changeFromTransition(transactionId, trans_id, 
						state_id) ;
				if(oldFromState != null)
					clientManager.notification(NOTIF_MODIF,
							STORE_STATE, oldFromState.getId()) ;
				if(state_id != -1)
					clientManager.notification(NOTIF_MODIF,
							STORE_STATE, state_id) ;
				clientManager.notification(NOTIF_MODIF, 
						STORE_TRANS, trans_id) ;
			}
			unlock(STORE_STATE, state_id) ;
			unlock(STORE_TRANS, trans_id) ;
			
			// toState is null here unless its lock was kept, so it is released only when it was
			// held.
			if(toState != null)
				unlock(STORE_STATE, toState.getId()) ;
		}
		finished(true) ;
	}
}
