package server.transaction;

import server.object.transactionI.TState;

public class AddRdvToStateTransaction extends Transaction{

	private final int rdv_id ;
	private final int state_id ;
	
	public AddRdvToStateTransaction(Integer transaction_id,
			long timestamp, boolean priority,
			boolean is_user_trigged, String client, 
			int rdv_id, int state_id) {
		
		super(transaction_id, timestamp, priority, is_user_trigged, client);
		this.rdv_id = rdv_id ;
		this.state_id = state_id ;
	}
	
	
	public void run(){
		
		if(rdv_id > -1 && state_id > -1){
			unsafeLock(4, state_id) ;
			unsafeLock(2, rdv_id) ;
			
			boolean ok = true ;
			// The change is skipped if the rendezvous or state is missing, or if the link already
			// exists, so running the request twice has no further effect.
			if(!store.isInStore(2, rdv_id))
				ok = false ;
			TState state= ((TState) store.getFromStore(4, state_id)) ;
			if(state == null)
				ok = false ;
			else if(state.hasRdv(rdv_id))
				ok = false ;
			if(ok){
				store.addRdvToState(transactionId, state_id, rdv_id) ;
				clientManager.notification(1,
						4, state_id) ;
				clientManager.notification(1,
						2, rdv_id) ;
			}
			unlock(4, state_id) ;
			unlock(2, rdv_id) ;
		}
		finished(true) ;
	}
}
