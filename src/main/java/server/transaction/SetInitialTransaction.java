/*
 * Marks a state as the initial one in its component of the father state. The state and its father
 * are locked together by retrying hasAllLocks until it stops returning -1. The father's children
 * in that component are then searched for the current initial state, so that both the new and the
 * old initial state get notified.
 */
package server.transaction;

import java.util.Enumeration;

import server.object.transactionI.TState;

public class SetInitialTransaction extends Transaction {

	private final int state_id;
	private TState state;

	public SetInitialTransaction(Integer transactionId, long timeout, boolean abort, boolean confirm, String client, int state_id) {
		super(transactionId,timeout,abort,confirm,client);
		this.state_id = state_id;
	}

	public void run() {
		if (state_id > 0) {
		state = null;
		int father_id = -1;
		while ((father_id=hasAllLocks())==-1);
		if (father_id!=-2 && state!=null && !state.isInitial()) {
			int init_state_id = -1;
			TState init_state = null;
			TState father = (TState)store.getFromStore(STORE_STATE,father_id);
			if (father != null) {
				int inComp = state.getInComp();
				Enumeration e = father.getChildrenInComp(inComp);
				while (e.hasMoreElements() && (init_state_id == -1)) {
					init_state = (TState)e.nextElement();
					if (init_state.isInitial())
						init_state_id = init_state.getId();
				}
			}
			store.setInitial(transactionId,state_id);
			clientManager.notification(NOTIF_MODIF, STORE_STATE,state_id);
			if (init_state_id != -1)
				clientManager.notification(NOTIF_MODIF, STORE_STATE,init_state_id);
		}
		// After -2 only the state lock was taken, so there is no father to unlock.
		if (father_id != -2) {
			unlock(STORE_STATE, father_id);
		}
		unlock(STORE_STATE, state_id);
		}
		finished(true);
	}
					
				
	/**
	 * Returns -2 with only the state locked if the state is missing, and -1 after releasing both
	 * locks when lock returns a non-empty enumeration. Otherwise it returns the father id with
	 * both locks held.
	 */
	private int hasAllLocks() {
		unsafeLock(STORE_STATE,state_id);
		state = (TState) store.getFromStore(STORE_STATE,state_id);
		if (state == null)
			return -2;
		TState father = state.tGetFather();
		int father_id = father.getId();
		Enumeration e = lock(STORE_STATE,father_id);
		if (e.hasMoreElements()) {
			unlock(STORE_STATE,state_id);
			unlock(STORE_STATE,father_id);
			return -1;
		} else
			return father_id;
	}
}
