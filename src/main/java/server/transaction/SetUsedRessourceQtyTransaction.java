/*
 * Sets the quantity of a resource a state uses, only when the quantity is positive, both ids are
 * non-negative, both objects exist and the state already uses that resource. Both objects stay
 * locked around the check and the update, and clients are notified of both.
 */
package server.transaction;

public class SetUsedRessourceQtyTransaction extends Transaction {

	private final int ress_id, ress_qty, state_id;

	public SetUsedRessourceQtyTransaction(Integer transactionId, long timeout, boolean abort, boolean confirm, String client, int state_id, int ress_id, int ress_qty) {
		super(transactionId,timeout,abort,confirm,client);
		this.ress_id = ress_id;
		this.ress_qty = ress_qty;
		this.state_id = state_id;
	}

	public void run() {
		// A zero or negative quantity is ignored rather than treated as removal.
		if (ress_id > -1 && ress_qty > 0 && state_id > -1) {
		unsafeLock(STORE_STATE,state_id);
		unsafeLock(STORE_RESS,ress_id);
		if (store.isInStore(STORE_STATE,state_id) && store.isInStore(STORE_RESS,ress_id) && store.isUsedRessource(state_id, ress_id)) {
			store.setUsedRessourceQty(transactionId,state_id,ress_id,ress_qty);
			clientManager.notification(NOTIF_MODIF, STORE_STATE,state_id);
			clientManager.notification(NOTIF_MODIF, STORE_RESS,ress_id);
		}
		unlock(STORE_STATE,state_id);
		unlock(STORE_RESS,ress_id);
		}
		finished(true);
	}
}
