/*
 * Removes a resource's declaration from the state that declares it, together with every use of
 * that resource by states. run calls hasAllLocks until it succeeds. That method locks the state
 * and the resource and, when the resource belongs to that state, each using state in ascending id
 * order. If any state uses the resource, the client must confirm; then deleteUsingStates removes
 * each use, removeDeclaredRessource drops the declaration and every changed object is notified.
 * unlockAll then releases the state, the resource and the recorded using states.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

import server.object.transactionI.TRessource;
import server.object.transactionI.TState;

public class RemoveDeclaredRessourceTransaction extends Transaction {

    private final int state_id;
    private final int ress_id;

    private TRessource ressource;

    /**
     * Using-state ids in the order they were locked, which is ascending because they come from a
     * TreeSet.
     */
    private LinkedList lockedStates;

    public RemoveDeclaredRessourceTransaction(Integer transactionId, long timeout, boolean abort, boolean confirm, String client, int ress_id, int state_id) {
        super(transactionId, timeout, abort, confirm, client);

        this.state_id = state_id;
        this.ress_id = ress_id;
    }

    public void run() {

        if (state_id > -1 && ress_id > -1) {

            lockedStates = null;

            ressource = null;

            while (!hasAllLocks()) ;

            // Re-checks ownership: a missing resource, or one declared by another state, leaves
            // everything unchanged.
            if (ressource != null && ressource.getState() == state_id) {

                //delete link used ressource <--> state
                Enumeration used = ressource.getUsingStates();

                // With no users the question is skipped; a refusal stops both deleteUsingStates
                // and the declaration removal. The question warns that every usage declaration
                // will be removed as well. The same enumeration is then consumed by
                // deleteUsingStates, since hasMoreElements does not advance it.
                if ((!used.hasMoreElements() || confirm("Cette ressource est utilisée par un ou plusieurs états. Si vous supprimez sa déclaration, toutes les déclarations d'utilisation seront supprimées aussi. Voulez-vous continuer ?", true)) && deleteUsingStates(used)) {

                    //delete link declared
                    store.removeDeclaredRessource(transactionId, state_id, ress_id);

                    clientManager.notification(NOTIF_MODIF, STORE_STATE, state_id);
                    clientManager.notification(NOTIF_MODIF, STORE_RESS, ress_id);

                }
            }
            unlockAll();
        }

        finished(true);
    }

    /**
     * The state and the resource are released in every case, the using states only as far as
     * hasAllLocks recorded them.
     */
    private void unlockAll() {

        unlock(STORE_STATE, state_id);
        unlock(STORE_RESS, ress_id);

        Iterator i = lockedStates.iterator();

        while (i.hasNext()) unlock(STORE_STATE, ((Integer) i.next()).intValue());

    }


    private boolean deleteUsingStates(Enumeration used) {

        while (used.hasMoreElements()) {

            int id = ((TState) used.nextElement()).getId();

            store.removeUsedRessource(transactionId, id, ress_id);

            clientManager.notification(NOTIF_MODIF, STORE_STATE, id);
        }

        return true; //return true si ok
    }


    private boolean hasAllLocks() {

        // A fresh list on each attempt, so unlockAll after a conflict releases only this round's
        // states.
        lockedStates = new LinkedList();//sorted list

        unsafeLock(STORE_STATE, state_id);

        unsafeLock(STORE_RESS, ress_id);

        ressource = ((TRessource) store.getFromStore(STORE_RESS, ress_id));

        //nothing more to lock, run checks the ressource again
        if (ressource == null) {

            return true;
        } else if (ressource.getState() != state_id) {

            return true;
        }

        //Locking Used States's transactions
        Enumeration used = ressource.getUsingStates();

        // Ids are collected into a TreeSet to drop duplicates and to lock in ascending order.
        SortedSet set = new TreeSet();

        while (used.hasMoreElements()) {

            set.add(new Integer(((TState) used.nextElement()).getId()));
        }

        Iterator i = set.iterator();

        Enumeration loc;

        while (i.hasNext()) {

            Integer id = (Integer) i.next();

            // The id is recorded before lock is called, so unlockAll releases it even when this
            // lock attempt conflicts.
            lockedStates.addLast(id);

            loc = lock(STORE_STATE, id.intValue());

            while (loc.hasMoreElements()) {

                // A lock result entry whose first value is a resource is treated as a deadlock: all locks
                // are released and run retries.
                if (((int[]) loc.nextElement())[0] == STORE_RESS) {//Deadlock

                    unlockAll();

                    return false;
                }
            }
        }

        return true;
    }

}
