/*
 * Moves a state and its subtree under another father state, into component new_father_comp. run
 * calls tryToLockAll until it holds every needed lock: the state, the new father and the current
 * father first, then every descendant, then whatever lockInitial takes. After that come each
 * transition crossing the subtree boundary with its outside endpoint, and each resource used in
 * the subtree but declared outside it with its declaring state. The move happens only if both
 * states exist, the new father differs from the current one, has at least new_father_comp
 * components and passes the isAncestor test. moveState then calls store.moveState and cuts
 * resource uses and crossing transitions; unlockAll releases everything recorded in the three lock
 * tables.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Hashtable;

import server.clientManager.ClientManager;
import server.object.transactionI.TRessource;
import server.object.transactionI.TState;
import server.object.transactionI.TTransition;

public class MoveStateTransaction extends AbstractMoveStateTransaction {

    /**
     * Target father id; run requires it to be non-negative and different from state_id.
     */
    private final int new_father_id;

    /**
     * Ids of the moved state and all its descendants, used as a set; filled by lockChildren and
     * read by lockOtherElements and moveState.
     */
    private Hashtable subGraph;

    /**
     * Resource ids declared by any state of the subtree; lockOtherElements does not lock these, so
     * moveState never cuts their uses.
     */
    private Hashtable declaredRessources;

    /**
     * Int - state id
     */
    private Hashtable lockedStates;

    /**
     * Int - Ressource id
     */
    private Hashtable lockedRessources;

    /**
     * Int - Transitions id
     */
    private Hashtable lockedTransitions;


    //Hashtable of Integer - Transitions id <---  ENTERING TRANSITIONS -- SUBG ---> LEAVING TRANS
    private Hashtable enteringTransitions;

    //Hashtable of Integer - Transitions id <--- SUBG --- LEAVING TRANSITIONS ---> ENTERING TRANS
    private Hashtable leavingTransitions;

    //TState
    private TState newFather;

    public MoveStateTransaction(Integer transactionId, long timeout, boolean abort, boolean confirm, String client, int state_id, int new_father_id, int new_father_comp) {
        super(transactionId, timeout, abort, confirm, client, state_id, new_father_comp);

        this.new_father_id = new_father_id;
    }

    public void run() {

        // state_id must be above zero, and a state cannot be made its own father.
        if (state_id > 0 && new_father_id > -1 && new_father_id != state_id) {

            state = null;
            newFather = null;
            lockedStates = null;
            newInitialState = null;
            lockedRessources = null;
            lockedTransitions = null;
            enteringTransitions = null;
            leavingTransitions = null;
            subGraph = null;

            //Locking phase
            while (!tryToLockAll()) ;


            // Same checks as in tryToLockAll, made again now that the objects are locked.
            if (state != null && newFather != null && state.tGetFather().getId() != new_father_id && newFather.getNbComp() >= new_father_comp) {

                //state ancestor of newFather
                if (!store.isAncestor(state_id, new_father_id)) {

                    moveState();
                }
            }

            //unlocking phase
            unlockAll();

        }

        finished(true);
    }

    /**
     * Uses the tables from the last successful tryToLockAll. After the hierarchy update it walks
     * lockedRessources: for each resource, every using state inside subGraph drops that use, and
     * both objects are notified. Crossing transitions that isCorrectTransition rejects are then
     * disconnected and deleted.
     */
    private void moveState() {

        //comp 2 comp
        if (newInitialState.intValue() != -1) {

            //set the initial state
            store.setInitial(transactionId, newInitialState);
            clientManager.notification(NOTIF_MODIF, STORE_STATE, newInitialState.intValue());

        }

        store.moveState(transactionId, state_id, new_father_id, new_father_comp);

        //Now the state has a new father
        clientManager.notification(NOTIF_MODIF, STORE_STATE, state_id);

        int id;
        int stateId;

        //state 2 state : couper les ressources
        for (Enumeration e = lockedRessources.elements(); e.hasMoreElements(); ) {

            // The resource id is assigned inside this expression and reused below for
            // removeUsedRessource and the notifications.
            Enumeration e2 = ((TRessource) store.getFromStore(STORE_RESS, (id = ((Integer) e.nextElement()).intValue()))).getUsingStates(); //Ressource id

            while (e2.hasMoreElements()) {

                TState s = (TState) e2.nextElement();

                // Only uses from inside the moved subtree are removed; states outside it keep
                // using the resource.
                if (subGraph.containsKey(new Integer(s.getId()))) {//si l'etat utilisateur fait partie du sous-graphe

                    stateId = s.getId();  //state id
                    store.removeUsedRessource(transactionId, stateId, id);

                    clientManager.notification(NOTIF_MODIF, STORE_RESS, id);
                    clientManager.notification(NOTIF_MODIF, STORE_STATE, stateId);
                }
            }
        }

        //state 2 state : couper les transitions entrantes
        for (Enumeration e = enteringTransitions.elements(); e.hasMoreElements(); ) {

            id = ((Integer) e.nextElement()).intValue();

            if (!store.isCorrectTransition(id)) {

                // The source is the outside endpoint of an entering transition. Its id is read
                // before the ends are cleared, then the transition is deleted and that state
                // notified.
                stateId = ((TTransition) store.getFromStore(STORE_TRANS, id)).tGetFromState().getId();
                store.changeToTransition(transactionId, id, -1);
                store.changeFromTransition(transactionId, id, -1);

                store.deleteTransition(transactionId, id);

                clientManager.notification(NOTIF_MODIF, STORE_STATE, stateId);
                clientManager.notification(ClientManager.SUPPRESSION, STORE_TRANS, id);

            }
        }

        //state 2 state : couper les transitions sortantes
        for (Enumeration e = leavingTransitions.elements(); e.hasMoreElements(); ) {

            id = ((Integer) e.nextElement()).intValue();

            if (!store.isCorrectTransition(id)) {

                // For leaving transitions the destination is the outside endpoint to notify.
                stateId = ((TTransition) store.getFromStore(STORE_TRANS, id)).tGetToState().getId();
                store.changeToTransition(transactionId, id, -1);
                store.changeFromTransition(transactionId, id, -1);

                store.deleteTransition(transactionId, id);

                clientManager.notification(NOTIF_MODIF, STORE_STATE, stateId);
                clientManager.notification(ClientManager.SUPPRESSION, STORE_TRANS, id);

            }
        }

    }

    /**
     * Starts every attempt from empty tables. Returns true when all locks are held, and also when
     * the state is missing or a check fails; then only the states from lockState are locked and
     * run skips the move. lockChildren must precede lockOtherElements because it fills subGraph
     * and declaredRessources, which decide what counts as outside.
     */
    private boolean tryToLockAll() {
        //lock phase
        lockedStates = new Hashtable();
        newInitialState = new Integer(-1);

        lockedRessources = new Hashtable();
        lockedTransitions = new Hashtable();
        enteringTransitions = new Hashtable();
        leavingTransitions = new Hashtable();

        subGraph = new Hashtable();

        declaredRessources = new Hashtable();

        //Trying to lock the state and its new father
        if (!lockState()) {

            unlockAll();

            return false;
        }


        if (state != null && newFather != null && state.tGetFather().getId() != new_father_id && newFather.getNbComp() >= new_father_comp) {

            //state ancestor of newFather
            if (!store.isAncestor(state_id, new_father_id)) {

                //Trying to lock all children states
                if (lockChildren(state) && lockInitial(lockedStates) && lockOtherElements(state)) { //Trying to lock parallel's elements

                    return true;

                } else {

                    unlockAll();

                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Releases the states, resources and transitions recorded in the tables, including ids whose
     * lock attempt just reported a conflict.
     */
    private void unlockAll() {
        //unlock all locked States
        for (Enumeration e = lockedStates.elements(); e.hasMoreElements(); ) {

            unlock(STORE_STATE, ((Integer) e.nextElement()).intValue());
        }
        //unlock all locked Ressources
        for (Enumeration e = lockedRessources.elements(); e.hasMoreElements(); ) {

            unlock(STORE_RESS, ((Integer) e.nextElement()).intValue());
        }
        //unlock all locked Transitions
        for (Enumeration e = lockedTransitions.elements(); e.hasMoreElements(); ) {

            unlock(STORE_TRANS, ((Integer) e.nextElement()).intValue());
        }
    }

    /**
     * Recursive over the subtree. A put returning non-null means the id was already recorded and
     * locked, so each id is locked at most once per attempt. Any non-empty lock result returns
     * false at once.
     */
    private boolean lockOtherElements(TState state) {

        Enumeration e;
        Integer ressId, stateId, transId;

        //Locking the transitions which enter the sub-tree and their source states
        for (e = state.getInTransitions(); e.hasMoreElements(); ) {

            TTransition trans = (TTransition) e.nextElement();

            transId = new Integer(trans.getId());
            stateId = new Integer(trans.tGetFromState().getId());

            if (!subGraph.containsKey(stateId)) {

                enteringTransitions.put(transId, transId);

                //Locking phase
                if (lockedTransitions.put(transId, transId) == null) {//if not already locked

                    Enumeration l = lock(STORE_TRANS, trans.getId());

                    if (l.hasMoreElements()) return false;
                }
                if (lockedStates.put(stateId, stateId) == null) {//if not already locked
                    Enumeration l = lock(STORE_STATE, stateId.intValue());

                    if (l.hasMoreElements()) return false;
                }
            }
        }

        //Locking the transitions which leave the sub-tree and their destination states
        for (e = state.getOutTransitions(); e.hasMoreElements(); ) {

            TTransition trans = (TTransition) e.nextElement();

            transId = new Integer(trans.getId());
            stateId = new Integer(trans.tGetToState().getId());

            if (!subGraph.containsKey(stateId)) {
                leavingTransitions.put(transId, transId);

                //Locking phase
                if (lockedTransitions.put(transId, transId) == null) {//if not already locked
                    Enumeration l = lock(STORE_TRANS, trans.getId());
                    if (l.hasMoreElements()) return false;
                }

                if (lockedStates.put(stateId, stateId) == null) {//if not already locked
                    Enumeration l = lock(STORE_STATE, stateId.intValue());

                    if (l.hasMoreElements()) return false;
                }

            }
        }

        //Locking the ressources used by the sub-tree and not declared in it
        for (e = state.getUsedRessources(); e.hasMoreElements(); ) {

            // Each used-resource entry is an int array whose first value is the resource id.
            ressId = new Integer(((int[]) e.nextElement())[0]);

            // Example: if child 6 uses resource 12 declared by outside state 3, resource 12 and
            // state 3 are locked. If 12 were declared by state 5 inside the subtree, nothing would
            // be locked for it.
            if (!declaredRessources.containsKey(ressId)) {

                //Locking phase
                if (lockedRessources.put(ressId, ressId) == null) {//if not already locked

                    Enumeration l = lock(STORE_RESS, ressId.intValue());

                    if (l.hasMoreElements()) return false;
                }

                // The state declaring the resource is locked too.
                stateId = new Integer(((TRessource) store.getFromStore(STORE_RESS, ressId.intValue())).getState());

                if (lockedStates.put(stateId, stateId) == null) {//if not already locked
                    Enumeration l = lock(STORE_STATE, stateId.intValue());

                    if (l.hasMoreElements()) return false;
                }
            }
        }

        for (e = state.getAllChildren(); e.hasMoreElements(); ) {

            if (!lockOtherElements((TState) e.nextElement())) return false;
        }

        return true;

    }

    /**
     * Records and unsafe-locks both the state and the new father before reading them, so the new
     * father's lock is released even if it turns out missing. The current father is locked only
     * when it differs from the new father.
     */
    private boolean lockState() {

        lockedStates.put(new Integer(state_id), new Integer(state_id));
        lockedStates.put(new Integer(new_father_id), new Integer(new_father_id));

        //lock state
        unsafeLock(STORE_STATE, state_id);
        //lock newFather
        unsafeLock(STORE_STATE, new_father_id);

        state = (TState) store.getFromStore(STORE_STATE, state_id);
        newFather = (TState) store.getFromStore(STORE_STATE, new_father_id);
        // With no state there is nothing more to lock; the checks in run then skip the move.
        if (state == null) return true;

        //lock if it not newFather
        Integer id = new Integer(state.tGetFather().getId());
        // The state already sits under the new father, which is locked; the father check in run
        // then skips the move.
        if (id.intValue() == new_father_id) {

            return true;
        }
        lockedStates.put(id, id);
        Enumeration e = lock(STORE_STATE, id.intValue());
        if (e.hasMoreElements()) return false;

        return true;
    }


    /**
     * Depth-first: adds each visited state to subGraph and its declared resources to
     * declaredRessources, then records, locks and recurses into each child. The root is locked by
     * lockState instead.
     */
    protected boolean lockChildren(TState state) {

        subGraph.put(new Integer(state.getId()), new Integer(state.getId()));

        for (Enumeration e = state.getDeclaredRessources(); e.hasMoreElements(); ) {

            Integer id = (Integer) e.nextElement();

            this.declaredRessources.put(id, id);
        }

        for (Enumeration e = state.getAllChildren(); e.hasMoreElements(); ) {

            TState s = (TState) e.nextElement();

            lockedStates.put(new Integer(s.getId()), new Integer(s.getId()));

            Enumeration l = lock(STORE_STATE, s.getId());

            if (l.hasMoreElements()) return false;

            if (!lockChildren(s)) return false;
        }

        return true;
    }


}
