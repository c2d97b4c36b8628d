/*
 * Attaches a rendezvous to a transition while both are locked. The change is stored, and clients
 * are notified of both objects, only if the rendezvous exists, the transition exists and the
 * transition does not already hold it.
 */
package server.transaction;

import server.object.ASGObject;
import server.object.transactionI.TTransition;

public class AddRdvToTransitionTransaction extends Transaction{

	private final int trans_id ;
	private final int rdv_id ;
	
	public AddRdvToTransitionTransaction(Integer transactionId,
			long timeout, boolean abort,
			boolean confirm, String client,
			int trans_id, int rdv_id){
		
		super(transactionId, timeout, abort, confirm, client) ;
		this.trans_id = trans_id ;
		this.rdv_id = rdv_id ;
	}
	
	
	public void run(){
		// Ids below zero skip locking entirely; finished(true) is still reached.
		if(trans_id > -1 && rdv_id > -1){
			unsafeLock(STORE_TRANS, trans_id) ;
			unsafeLock(ASGObject.RDV, rdv_id) ;
			boolean ok = true ;
			if(!store.isInStore(ASGObject.RDV, rdv_id))
				ok = false ;
			TTransition trans= (TTransition) store.getFromStore(
					STORE_TRANS, trans_id) ;
			if(trans == null)
				ok = false ;
			else if(trans.hasRdv(rdv_id))
				ok = false ;
			
			if(ok){
				
				store.addRdvToTransition(transactionId, trans_id, rdv_id) ;
				clientManager.notification(NOTIF_MODIF,
						STORE_TRANS, trans_id) ;
				clientManager.notification(NOTIF_MODIF,
						ASGObject.RDV, rdv_id) ;
			}
			// Both locks are released whether or not the change was made.
			unlock(STORE_TRANS, trans_id) ;
			unlock(ASGObject.RDV, rdv_id) ;
		}
		finished(true) ;
	}
}
