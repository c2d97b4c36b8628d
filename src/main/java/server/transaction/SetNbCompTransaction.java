/*
 * Changes the number of components of a state. Raising the count or keeping it always applies;
 * lowering it applies only when every component being dropped has no children, as isCorrectState
 * checks.
 */
package server.transaction;

import java.util.Enumeration;

import server.object.transactionI.TState;

public class SetNbCompTransaction extends Transaction {

	private final int state_id;
	private final int nb_comp;
	private TState state;
	

	public SetNbCompTransaction(Integer transactionId, long timeout, boolean abort, boolean confirm, String client, int state_id, int nb_comp) {
		super(transactionId,timeout,abort,confirm,client);
		this.state_id = state_id;
		this.nb_comp = nb_comp;
	}

	public void run() {
		if (state_id > -1 && nb_comp > 0) {
			unsafeLock(STORE_STATE,state_id);
			state = (TState) store.getFromStore(STORE_STATE,state_id);
			if (state != null) {
				int old_nb_comp = state.getNbComp();
				if (old_nb_comp <= nb_comp || isCorrectState(old_nb_comp)) {
					store.setNbComp(transactionId, state_id, nb_comp);
					clientManager.notification(NOTIF_MODIF, STORE_STATE,state_id);
				}
			}
			unlock(STORE_STATE,state_id);
		}
		finished(true);
	}

	/**
	 * Checks components nb_comp+1 through old_nb_comp, e.g. going from 4 to 2 checks components 3
	 * and 4, and fails on the first one that has a child.
	 */
	private boolean isCorrectState(int old_nb_comp) {
		int comp_id = nb_comp+1;
		while (comp_id <= old_nb_comp) {
			Enumeration e = state.getChildrenInComp(comp_id);
			if (e.hasMoreElements())
				return false;
			comp_id++;
		}
		return true;
	}
}
