package server.transaction;

/**
 * Removes one rendez-vous from a state while both are locked.
 */
public class RemoveRdvFromStateTransaction extends Transaction {

    private final int state_id;
    private final int rdv_id;

    public RemoveRdvFromStateTransaction(Integer ipClient, long time,
                                         boolean ro, boolean poss, String name, int rdv_id, int state_id) {
        super(ipClient, time, ro, poss, name);

        this.state_id = state_id;
        this.rdv_id = rdv_id;

    }

    public void run() {

        if (rdv_id > -1 && state_id > -1) {

            //Locking phase
            unsafeLock(4, state_id);
            unsafeLock(2, rdv_id);

            // Both must still exist once locked; otherwise nothing changes, but the locks are
            // still released.
            if (store.isInStore(4, state_id) && store.isInStore(2, rdv_id)) {

                store.removeRdvFromState(transactionId, state_id, rdv_id);

                clientManager.notification(1, 2, rdv_id);
                clientManager.notification(1, 4, state_id);
            }
            //Unlocking phase
            unlock(4, state_id);
            unlock(2, rdv_id);
        }

        finished((true));
    }

}
