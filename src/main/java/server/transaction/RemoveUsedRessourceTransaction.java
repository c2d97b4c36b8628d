/*
 * Removes a resource from the resources a state uses, after locking both objects; the link is
 * dropped only when the state exists, the resource exists and the state really uses it. Clients
 * are then notified of both objects, both are unlocked, and completion is reported.
 */
package server.transaction;

import server.object.transactionI.TState;

public class RemoveUsedRessourceTransaction extends Transaction {

	private final int state_id, ress_id;

	public RemoveUsedRessourceTransaction(Integer transactionId, long timeout, boolean abort, boolean confirm, String client, int state_id, int ress_id) {
		super(transactionId,timeout,abort,confirm,client);
		this.state_id = state_id;
		this.ress_id = ress_id;
	}

	public void run() {
		// State id 0 is rejected but resource id 0 is accepted; a rejected pair skips the locks
		// yet still reaches finished.
		if (state_id > 0 && ress_id > -1) {
		unsafeLock(STORE_STATE, state_id);
		unsafeLock(STORE_RESS, ress_id);
		TState state = (TState) store.getFromStore(STORE_STATE,state_id);
		if (state != null && store.isInStore(STORE_RESS,ress_id) && state.hasUsedRessource(ress_id)) {
			store.removeUsedRessource(transactionId, state_id, ress_id);
			clientManager.notification(NOTIF_MODIF, STORE_RESS,ress_id);
			clientManager.notification(NOTIF_MODIF, STORE_STATE,state_id);
		}
		unlock(STORE_STATE, state_id);
		unlock(STORE_RESS, ress_id);
		}
		finished(true);
	}
}
