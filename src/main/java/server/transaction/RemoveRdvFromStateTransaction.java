/*
 * Removes the link between a state and a rendezvous. The state is locked first, then the
 * rendezvous, both through unsafeLock. The link is removed and both objects notified only when
 * each still exists in the store; then both locks are released and finished(true) is reported.
 */
package server.transaction;

import server.object.ASGObject;

public class RemoveRdvFromStateTransaction extends Transaction {

    private final int state_id;
    private final int rdv_id;

    public RemoveRdvFromStateTransaction(Integer transactionId, long timeout,
                                         boolean abort, boolean confirm, String client, int rdv_id, int state_id) {
        super(transactionId, timeout, abort, confirm, client);

        this.state_id = state_id;
        this.rdv_id = rdv_id;

    }

    public void run() {

        // Negative ids skip all work but still report finished.
        if (rdv_id > -1 && state_id > -1) {

            //Locking phase
            unsafeLock(STORE_STATE, state_id);
            unsafeLock(ASGObject.RDV, rdv_id);

            if (store.isInStore(STORE_STATE, state_id) && store.isInStore(ASGObject.RDV, rdv_id)) {

                store.removeRdvFromState(transactionId, state_id, rdv_id);

                clientManager.notification(NOTIF_MODIF, ASGObject.RDV, rdv_id);
                clientManager.notification(NOTIF_MODIF, STORE_STATE, state_id);
            }
            //Unlocking phase
            unlock(STORE_STATE, state_id);
            unlock(ASGObject.RDV, rdv_id);
        }

        finished(true);
    }

}
