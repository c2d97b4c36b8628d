package server.transaction;

import server.object.transactionI.TTransition;

public class AddRdvToTransitionTransaction extends Transaction{

	private final int trans_id ;
	private final int rdv_id ;
	
	public AddRdvToTransitionTransaction(Integer transaction_id,
			long timestamp, boolean priority,
			boolean is_user_trigged, String client,
			int trans_id, int rdv_id){
		
		super(transaction_id, timestamp, priority, is_user_trigged, client) ;
		this.trans_id = trans_id ;
		this.rdv_id = rdv_id ;
	}
	
	
	public void run(){
		if(trans_id > -1 && rdv_id > -1){
			unsafeLock(5, trans_id) ;
			unsafeLock(2, rdv_id) ;
			boolean ok = true ;
			// The change is skipped if the rendezvous or transition is missing, or if the link
			// already exists, so a repeated request adds nothing.
			if(!store.isInStore(2, rdv_id))
				ok = false ;
			TTransition trans= (TTransition) store.getFromStore(
					5, trans_id) ;
			if(trans == null)
				ok = false ;
			else if(trans.hasRdv(rdv_id))
				ok = false ;
			
			if(ok){
				
				store.addRdvToTransition(transactionId, trans_id, rdv_id) ;
				clientManager.notification(1,
						5, trans_id) ;
				clientManager.notification(1,
						2, rdv_id) ;
			}
			unlock(5, trans_id) ;
			unlock(2, rdv_id) ;
		}
		finished(true) ;
	}
}
