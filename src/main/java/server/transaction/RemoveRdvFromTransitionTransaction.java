/*
 * Removes a rendezvous from a transition under locks on both objects, taking the transition lock
 * first and then the rendezvous lock. The store change and its two notifications happen only when
 * both objects are still present. Locks are released in the same order afterwards, and
 * finished(true) is reported even for negative ids.
 */
package server.transaction;

import server.object.ASGObject;

/**
 * Update the transition concerned
 * Update Rendez-Vous concerned
 */
public class RemoveRdvFromTransitionTransaction extends Transaction {

    private final int trans_id;
    private final int rdv_id;

    public RemoveRdvFromTransitionTransaction(Integer transactionId, long timeout,
                                              boolean abort, boolean confirm, String client, int rdv_id, int trans_id) {
        super(transactionId, timeout, abort, confirm, client);

        this.trans_id = trans_id;
        this.rdv_id = rdv_id;

    }

    public void run() {

        if (trans_id > -1 && rdv_id > -1) {

            //Locking phase
            unsafeLock(STORE_TRANS, trans_id);
            unsafeLock(ASGObject.RDV, rdv_id);

            // If the transition or rendezvous was deleted meanwhile, nothing changes and the locks
            // are simply released.
            if (store.isInStore(STORE_TRANS, trans_id) && store.isInStore(ASGObject.RDV, rdv_id)) {

                store.removeRdvFromTransition(transactionId, trans_id, rdv_id);

                clientManager.notification(NOTIF_MODIF, ASGObject.RDV, rdv_id);
                clientManager.notification(NOTIF_MODIF, STORE_TRANS, trans_id);
            }
            //Unlocking phase
            unlock(STORE_TRANS, trans_id);
            unlock(ASGObject.RDV, rdv_id);
        }
        finished(true);
    }

}
