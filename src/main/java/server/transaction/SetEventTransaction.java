/*
 * Assigns an event to a transition, or clears it when the event id is -1. It locks the transition
 * and any real event, checks that both exist, updates the store, and notifies clients of the
 * transition, the new event and the event it replaced.
 */
package server.transaction;

import server.object.transactionI.TTransition;

public class SetEventTransaction extends Transaction {
	
	// Event id meaning "no event".
	private final static int DELETE_VALUE = -1;

	private final int event_id,trans_id;

	public SetEventTransaction(Integer transactionId, long timeout, boolean abort, boolean confirm, String client, int trans_id, int event_id) {
		super(transactionId,timeout,abort,confirm,client);
		this.event_id = event_id;
		this.trans_id = trans_id;
	}
	
	public void run() {
		// -1 passes this test so a clear request goes through; a lower event id or a negative
		// transition id skips straight to finished.
		if (trans_id > -1 && event_id > -2) {
		unsafeLock(STORE_TRANS,trans_id);
		if (event_id != DELETE_VALUE)
			unsafeLock(STORE_EVMNT,event_id);
// If the event or the transition doesn't exist in the store, do nothing.
		if ((event_id == DELETE_VALUE || store.isInStore(STORE_EVMNT,event_id)) && store.isInStore(STORE_TRANS,trans_id)) {
			// The old event is read before setEvent so it is still known, e.g. moving a transition
			// from event 7 to 3 notifies the transition, 3 and 7.
			int evmnt = ((TTransition)store.getFromStore(STORE_TRANS,trans_id)).getEvmnt();
			store.setEvent(transactionId,trans_id,event_id);
			clientManager.notification(NOTIF_MODIF, STORE_TRANS,trans_id);
			if (event_id != DELETE_VALUE)
				clientManager.notification(NOTIF_MODIF, STORE_EVMNT,event_id);
			if (evmnt != DELETE_VALUE)
				clientManager.notification(NOTIF_MODIF, STORE_EVMNT,evmnt);
		}
		unlock(STORE_TRANS,trans_id);
		if (event_id != DELETE_VALUE)
			unlock(STORE_EVMNT,event_id);
		}
		finished(true);
	}
	
}
