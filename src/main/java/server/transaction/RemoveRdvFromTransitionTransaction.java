package server.transaction;

/**
 * Update the transition concerned
 * Update Rendez-Vous concerned
 */
public class RemoveRdvFromTransitionTransaction extends Transaction {

    private final int trans_id;
    private final int rdv_id;

    public RemoveRdvFromTransitionTransaction(Integer ipClient, long time,
                                              boolean ro, boolean poss, String name, int rdv_id, int trans_id) {
        super(ipClient, time, ro, poss, name);

        this.trans_id = trans_id;
        this.rdv_id = rdv_id;

    }

    /**
     * Both are locked before the existence check, and released whether or not the link was
     * removed.
     */
    public void run() {

        // Negative ids skip everything except finished(true).
        if (trans_id > -1 && rdv_id > -1) {

            //Locking phase
            unsafeLock(5, trans_id);
            unsafeLock(2, rdv_id);

            if (store.isInStore(5, trans_id) && store.isInStore(2, rdv_id)) {

                store.removeRdvFromTransition(transactionId, trans_id, rdv_id);

                clientManager.notification(1, 2, rdv_id);
                clientManager.notification(1, 5, trans_id);
            }
            //Unlocking phase
            unlock(5, trans_id);
            unlock(2, rdv_id);
        }
        finished((true));
    }

}
