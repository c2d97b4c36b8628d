/*
 * Attaches a rendezvous to a state while both are locked. The change, and the notifications for
 * both objects, happen only if the rendezvous exists, the state exists and the state does not
 * already hold it. Negative ids skip the work, but finished(true) is still called.
 */
package server.transaction;

import server.object.ASGObject;
import server.object.transactionI.TState;

public class AddRdvToStateTransaction extends Transaction{

	private final int rdv_id ;
	private final int state_id ;
	
	public AddRdvToStateTransaction(Integer transactionId,
			long timeout, boolean abort,
			boolean confirm, String client, 
			int rdv_id, int state_id) {
		
		super(transactionId, timeout, abort, confirm, client);
		this.rdv_id = rdv_id ;
		this.state_id = state_id ;
	}
	
	
	public void run(){
		
		if(rdv_id > -1 && state_id > -1){
			unsafeLock(STORE_STATE, state_id) ;
			unsafeLock(ASGObject.RDV, rdv_id) ;
			
			// ok gathers the three checks so one branch applies the change and the unlocks below
			// run on every path.
			boolean ok = true ;
			if(!store.isInStore(ASGObject.RDV, rdv_id))
				ok = false ;
			TState state= ((TState) store.getFromStore(STORE_STATE, state_id)) ;
			if(state == null)
				ok = false ;
			else if(state.hasRdv(rdv_id))
				ok = false ;
			if(ok){
				store.addRdvToState(transactionId, state_id, rdv_id) ;
				clientManager.notification(NOTIF_MODIF,
						STORE_STATE, state_id) ;
				clientManager.notification(NOTIF_MODIF,
						ASGObject.RDV, rdv_id) ;
			}
			unlock(STORE_STATE, state_id) ;
			unlock(ASGObject.RDV, rdv_id) ;
		}
		finished(true) ;
	}
}
