/*
 * Records that a state uses a quantity of a resource. tryToLockAll locks the state and the
 * resource, then the resource's declaring state. If that state's queue holds a resource-kind
 * waiter, everything is released and run tries again. The use is stored only when a declaring
 * state exists, is an ancestor of the using state and is not that state itself.
 */
package server.transaction;

import java.util.Enumeration;

import server.object.transactionI.TRessource;

public class AddUsedRessourceTransaction extends Transaction{

	private final int ress_id ;
	private final int state_id ;
	private final int ress_qty ;
	private TRessource ressource = null ;
	private Integer declaringState = null ;
	
	public AddUsedRessourceTransaction(Integer transactionId,
			long timeout, boolean abort,
			boolean confirm, String client, int state_id,
			int ress_id, int ress_qty){
		
		super(transactionId, timeout, abort, confirm, client);
		this.ress_id = ress_id ;
		this.state_id = state_id ;
		this.ress_qty = ress_qty ;
	}
	
	
	public void run(){
		
		// state_id must be above 0, so state 0 cannot use a resource. A quantity of zero or less
		// is refused.
		if(ress_id > -1 && state_id > 0 && ress_qty > 0){
			
			// Retries at once until tryToLockAll returns true.
			while(!tryToLockAll()){
				;
			}
			if(ressource != null && store.isInStore(STORE_STATE, state_id)){
				if(declaringState.intValue() != -1 && 
						store.isAncestor(declaringState, state_id) &&
						declaringState.intValue() != state_id){
					store.addUsedRessource(transactionId, state_id, ress_id, 
							ress_qty) ;
					clientManager.notification(NOTIF_MODIF, 
							STORE_STATE, state_id) ;
					clientManager.notification(NOTIF_MODIF, 
							STORE_RESS, ress_id) ;
				}
			}
			unlockAll() ;
		}
		finished(true) ;
	}
	
	
	/**
	 * Mirrors tryToLockAll: the declaring state is unlocked only when it was locked there, meaning
	 * it is set, not -1 and different from state_id.
	 */
	private void unlockAll(){
		if(declaringState != null && declaringState.intValue() != -1 &&
				declaringState.intValue() != state_id)
			unlock(STORE_STATE, declaringState) ;
		unlock(STORE_STATE, state_id) ;
		unlock(STORE_RESS, ress_id) ;
	}
	
	private boolean tryToLockAll(){
		
		unsafeLock(STORE_STATE, state_id) ;
		unsafeLock(STORE_RESS, ress_id) ;
		ressource =(TRessource) store.getFromStore(
				STORE_RESS, ress_id) ;
		// A missing resource returns true holding only the first two locks; run then skips the
		// change because ressource is null.
		if(ressource == null)
			return true ;
		declaringState = new Integer(ressource.getState()) ;
		if(declaringState.intValue() != -1 && 
				declaringState.intValue() != state_id){
			Enumeration e = lock(STORE_STATE, declaringState) ;
			while(e.hasMoreElements()){
				int[] q = (int[]) e.nextElement() ;
				// A resource waiter on the declaring state is waiting on this resource, so every
				// lock is released to let it through.
				if(q[0] == STORE_RESS){
					unlockAll() ;
					return false ;
				}
			}
		}
		return true ;
	}

}
