/*
 * Sets the target state of a transition, or clears it when state_id is -1. The loop locks the new
 * target state, if there is one, and the transition, then the transition's source state. If the
 * source's lock reports waiters, all three are released and the attempt restarts. The change is
 * applied when the store accepts the target for this transition, and clients are notified of the
 * old target, the new target and the transition.
 */
package server.transaction;

import java.util.Enumeration;

import server.object.transactionI.TState;
import server.object.transactionI.TTransition;

public class ChangeToTransitionTransaction extends Transaction{

	private final int state_id ;
	private final int trans_id ;
	
	public ChangeToTransitionTransaction(Integer transactionId,
			long timeout, boolean abort,
			boolean confirm, String client, 
			int trans_id, int state_id){
		
		super(transactionId, timeout, abort, confirm, client) ;
		
		this.state_id = state_id ;
		this.trans_id = trans_id ;
	}
	
	public void run(){
		
		// -1 means no target state; values below -1 are ignored.
		if(trans_id > -1 && state_id > -2){
			
			TState fromState = null ;
			TState newToState = null ;
			
			TTransition trans = null ;
			
			while(true){
				if(state_id > -1)
					unsafeLock(STORE_STATE, state_id) ;
				unsafeLock(STORE_TRANS, trans_id) ;
				
				newToState = (TState) store.getFromStore(
						STORE_STATE, state_id) ;
				trans = (TTransition) store.getFromStore(
						STORE_TRANS, trans_id) ;
				
				// A missing transition, or a missing new state other than -1, ends the loop
				// without locking the source.
				if(trans == null || (newToState == null && state_id != -1))
					break ;
				fromState = trans.tGetFromState() ;
				if(fromState == null)
					break ;
				Enumeration q = lock(STORE_STATE, fromState.getId()) ;
				if(!q.hasMoreElements())
					break ;
				// état bloqué : tout relâcher et recommencer
				unlock(STORE_STATE, fromState.getId()) ;
				fromState = null ;
				unlock(STORE_STATE, state_id) ;
				unlock(STORE_TRANS,trans_id) ;
			}
			// The correctness check is skipped for -1, because clearing the target needs none.
			if(trans != null && (state_id == -1 || 
					store.isCorrectToTransition(state_id, trans_id))){
				TState oldToState = trans.tGetToState() ;
				store.changeToTransition(transactionId, trans_id, 
						state_id) ;
				if(oldToState != null)
					clientManager.notification(NOTIF_MODIF,
							STORE_STATE, oldToState.getId()) ;
				if(state_id != -1)
					clientManager.notification(NOTIF_MODIF,
							STORE_STATE, state_id) ;
				clientManager.notification(NOTIF_MODIF, 
						STORE_TRANS, trans_id) ;
			}
			unlock(STORE_STATE, state_id) ;
			unlock(STORE_TRANS, trans_id) ;
			
			// fromState is null here unless its lock was kept, so it is released only when it was
			// held.
			if(fromState != null)
				unlock(STORE_STATE, fromState.getId()) ;
		}
		finished(true) ;
	}
}
