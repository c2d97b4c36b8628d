/*
 * Deletes one transition and detaches it from everything that refers to it. run calls hasAllLocks
 * until it returns true. That method locks the transition, then the rendezvous listed on it in
 * ascending id order, then its event and its source and destination states. On a conflicting lock
 * result it releases everything through unlockAll and reports failure. With all locks held,
 * deleteTrans unlinks the transition, deletes it and notifies clients; every lock is then released
 * and finished(true) is reported. hasAllLocks fills the fields that unlockAll reads, so it must
 * run first.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import server.clientManager.ClientManager;
import server.object.ASGObject;
import server.object.transactionI.TTransition;

public class DeleteTransitionTransaction extends Transaction {

    /**
     * Id of the transition to delete; a negative value makes run skip all work and only report
     * finished.
     */
    private final int trans_id;

    private TTransition trans = null;
    /**
     * Lock bookkeeping rebuilt on each hasAllLocks attempt: event, fromState and toState hold -1
     * when nothing of that kind was locked, which is how unlockAll knows to skip them.
     */
    private Integer event = null;
    private Integer fromState = null;
    private Integer toState = null;
    /**
     * Rendezvous ids kept in a TreeSet, so duplicates are dropped and locks are taken in ascending
     * id order.
     */
    private SortedSet lockedRdvs = null;

    public DeleteTransitionTransaction(Integer transactionId, long timeout, boolean abort, boolean confirm, String client, int trans_id) {
        super(transactionId, timeout, abort, confirm, client);
        this.trans_id = trans_id;
    }

    public void run() {

        // When the transition is missing, hasAllLocks returns true holding only the transition
        // lock, so deletion is skipped and only that lock is released.
        if (trans_id > -1) {
            while (!hasAllLocks()) ;

            if (trans != null) {
                deleteTrans();
            }

            unlockAll();

        }
        finished(true);
    }

    private boolean hasAllLocks() {
        // Reset on every attempt, so a retry after a failed round starts from empty bookkeeping
        // and unlockAll never releases ids from an earlier round.
        lockedRdvs = new TreeSet();
        event = new Integer(-1);
        fromState = new Integer(-1);
        toState = new Integer(-1);

        // The transition is locked through unsafeLock, whose result is not checked, before it is
        // read from the store.
        unsafeLock(STORE_TRANS, trans_id);
        trans = (TTransition) store.getFromStore(STORE_TRANS, trans_id);

        if (trans == null) return true;

        //Locking rdvs' transactions
        Enumeration lst = trans.getRdvlst();

        while (lst.hasMoreElements()) {
            lockedRdvs.add((Integer) lst.nextElement());
        }

        Iterator i = lockedRdvs.iterator();

        Enumeration loc;

        while (i.hasNext()) {

            loc = lock(ASGObject.RDV, ((Integer) i.next()).intValue());

            while (loc.hasMoreElements()) {

                // A lock result holding an entry whose first value is a transition is treated as a deadlock:
                // all locks are dropped and the caller's loop retries.
                if (((int[]) loc.nextElement())[0] == STORE_TRANS) {//Deadlock

                    unlockAll();

                    return false;

                }
            }
        }

        //Locking Event's transaction
        int evmnt = trans.getEvmnt();
        // -1 means the transition has no event; event then stays -1 and is never unlocked.
        if (evmnt != -1) {

            event = new Integer(evmnt);

            loc = lock(STORE_EVMNT, evmnt);

            while (loc.hasMoreElements()) {

                if (((int[]) loc.nextElement())[0] == STORE_STATE) {//Deadlock

                    unlockAll();

                    return false;
                }
            }
        }

        //Locking Source State's transaction
        int id = trans.tGetFromState() == null ? -1 : trans.tGetFromState().getId();

        if (id != -1) {

            fromState = new Integer(id);

            loc = lock(STORE_STATE, id);
            while (loc.hasMoreElements()) {

                if (((int[]) loc.nextElement())[0] == STORE_STATE) {//Deadlock

                    unlockAll();

                    return false;
                }
            }

        }

        //Locking Destination State's transaction
        int id2 = trans.tGetToState() == null ? -1 : trans.tGetToState().getId();

        // The id != id2 test keeps a self-loop from locking its state twice; toState then stays
        // -1, so unlockAll releases that state only once, through fromState. At this step any
        // entry at all in the lock result counts as failure.
        if (id2 != -1 && id != id2) {

            toState = new Integer(id2);
            loc = lock(STORE_STATE, id2);

            if (loc.hasMoreElements()) {

                unlockAll();

                return false;
            }

        }

        return true;
    }

    /**
     * Each rendezvous link is removed and that rendezvous notified. The event and both endpoints
     * are then cleared by setting them to -1, each with a modification notice for the object that
     * lost the link. Only then is the transition deleted and its suppression broadcast.
     */
    private void deleteTrans() {

        //DELETE TRANS
        Enumeration lst = trans.getRdvlst();
        int id;
        while (lst.hasMoreElements()) {
            id = ((Integer) lst.nextElement()).intValue();
            store.removeRdvFromTransition(transactionId, trans_id, id);
            clientManager.notification(NOTIF_MODIF, ASGObject.RDV, id);
        }

        if (trans.getEvmnt() != -1) {

            id = trans.getEvmnt();
            store.setEvent(transactionId, trans_id, -1);

            clientManager.notification(NOTIF_MODIF, STORE_EVMNT, id);
        }
        // The state id is read from the transition before changeFromTransition clears the link, so
        // the notice goes to the former source.
        if (trans.tGetFromState() != null) {

            id = trans.tGetFromState().getId();
            store.changeFromTransition(transactionId, trans_id, -1);

            clientManager.notification(NOTIF_MODIF, STORE_STATE, id);
        }
        if (trans.tGetToState() != null) {

            id = trans.tGetToState().getId();
            store.changeToTransition(transactionId, trans_id, -1);

            clientManager.notification(NOTIF_MODIF, STORE_STATE, id);
        }

        store.deleteTransition(transactionId, trans_id);

        clientManager.notification(ClientManager.SUPPRESSION, STORE_TRANS, trans_id);

    }

    /**
     * Releases the rendezvous, the event, the source, the destination and finally the transition.
     * It reads the fields set by hasAllLocks, so it depends on that method having run first.
     */
    private void unlockAll() {

        Iterator i = lockedRdvs.iterator();

        while (i.hasNext()) unlock(ASGObject.RDV, ((Integer) i.next()).intValue());

        if (event.intValue() != -1)
            unlock(STORE_EVMNT, event.intValue());
        if (fromState.intValue() != -1) unlock(STORE_STATE, fromState.intValue());
        if (toState.intValue() != -1) unlock(STORE_STATE, toState.intValue());
        unlock(STORE_TRANS, trans_id);
    }

}
