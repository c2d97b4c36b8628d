/*
 * Moves a state, with its whole subtree, into another component of its current father. run calls
 * tryToLockAll until it succeeds. That method locks the state and its father, then every
 * descendant through lockChildren, then calls lockInitial, and finally locks, through
 * lockOtherElements, each transition crossing the subtree boundary together with its outside
 * endpoint. When the state exists and the father has at least new_father_comp components,
 * moveState sets a new initial state if one was chosen, calls store.moveComp and deletes each
 * crossing transition the store no longer reports as correct. lockedStates and lockedTransitions
 * record every lock taken so that unlockAll can release them.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Hashtable;

import server.clientManager.ClientManager;
import server.object.transactionI.TState;
import server.object.transactionI.TTransition;

public class MoveCompTransaction extends AbstractMoveStateTransaction {

    /**
     * Father state
     */
    private TState father = null;

    //Hashtable of Integer - states id
    private Hashtable lockedStates;

    //Hashtable of Integer - Transitions id
    private Hashtable lockedTransitions;

    //Hashtable of Integer - Transitions id <---  ENTERING TRANSITIONS -- SUBG ---> LEAVING TRANS
    private Hashtable enteringTransitions;

    //Hashtable of Integer - Transitions id <--- SUBG --- LEAVING TRANSITIONS ---> ENTERING TRANS
    private Hashtable leavingTransitions;

    //Hashtable of Integer - States id
    private Hashtable subGraph;


    public MoveCompTransaction(Integer transactionId, long timeout, boolean abort, boolean confirm, String client, int state_id, int new_father_comp) {
        super(transactionId, timeout, abort, confirm, client, state_id, new_father_comp);
    }

    public void run() {

        // Only ids above zero are processed; the tables are cleared before the first attempt, and
        // tryToLockAll rebuilds them on every attempt.
        if (state_id > 0) {

            lockedStates = null;
            newInitialState = null;
            lockedTransitions = null;
            enteringTransitions = null;
            leavingTransitions = null;
            subGraph = null;

            //Locking phase
            while (!tryToLockAll()) ;


            // Same conditions as in tryToLockAll, checked again on the locked state.
            if (state != null && father.getNbComp() >= new_father_comp) {
                moveState();
            }

            //Unlocking phase
            unlockAll();
        }

        finished(true);
    }

    /**
     * Uses the tables left by the last successful tryToLockAll. The initial state is switched
     * before the hierarchy update, and the crossing transitions are checked with
     * isCorrectTransition only after moveComp has run.
     */
    private void moveState() {

        //comp 2 comp
        if (newInitialState.intValue() != -1) {

            //set the initial state
            store.setInitial(transactionId, newInitialState);
            clientManager.notification(NOTIF_MODIF, STORE_STATE, newInitialState.intValue());
        }


        //Update hierarchy
        store.moveComp(transactionId, state_id, new_father_comp);

        //Now the state has a new father
        clientManager.notification(NOTIF_MODIF, STORE_STATE, state_id);


        //comp 2 comp : couper les transitions entrantes
        int id;
        int stateId;

        // For a transition entering the subtree, the outside endpoint is its source. That id is
        // read before both ends are set to -1 and the transition is deleted, so the source state
        // can still be notified.
        for (Enumeration e = enteringTransitions.elements(); e.hasMoreElements(); ) {

            id = ((Integer) e.nextElement()).intValue();

            if (!store.isCorrectTransition(id)) {

                stateId = ((TTransition) store.getFromStore(STORE_TRANS, id)).tGetFromState().getId();
                store.changeToTransition(transactionId, id, -1);
                store.changeFromTransition(transactionId, id, -1);

                store.deleteTransition(transactionId, id);

                clientManager.notification(NOTIF_MODIF, STORE_STATE, stateId);
                clientManager.notification(ClientManager.SUPPRESSION, STORE_TRANS, id);

            }
        }

        //comp 2 comp : couper les transitions sortantes

        for (Enumeration e = leavingTransitions.elements(); e.hasMoreElements(); ) {

            id = ((Integer) e.nextElement()).intValue();

            // Same steps for leaving transitions, with the destination as the outside state to
            // notify.
            if (!store.isCorrectTransition(id)) {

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
     * Returns true both when all locks are held and when the move will not happen (missing state,
     * or a father with fewer than new_father_comp components); in the second case only the state
     * and its father are locked. The && chain stops at the first failure, and lockChildren must
     * come before lockOtherElements because it fills subGraph, which decides which transitions are
     * internal.
     */
    private boolean tryToLockAll() {

        lockedStates = new Hashtable();
        newInitialState = new Integer(-1);


        lockedTransitions = new Hashtable();
        enteringTransitions = new Hashtable();
        leavingTransitions = new Hashtable();

        subGraph = new Hashtable();


        //Trying to lock the state and its father
        if (!lockState()) {

            unlockAll();

            return false;
        }

        // state is tested first, since lockState returns before reading the father when the state
        // is missing.
        if (state != null && father.getNbComp() >= new_father_comp) {

            //Trying to lock all state's children
            if (lockChildren(state) && lockInitial(lockedStates) && lockOtherElements(state)) { //Trying to lock parallel's elements

                return true;
            } else {

                unlockAll();

                return false;
            }
        }

        return true;
    }

    /**
     * Releases every id recorded in the two tables. This includes an id whose lock attempt just
     * reported a conflict, since ids are recorded before the lock is tried.
     */
    private void unlockAll() {
        //unlock all locked States
        for (Enumeration e = lockedStates.elements(); e.hasMoreElements(); ) {

            unlock(STORE_STATE, ((Integer) e.nextElement()).intValue());
        }
        //unlock all locked Transitions
        for (Enumeration e = lockedTransitions.elements(); e.hasMoreElements(); ) {

            unlock(STORE_TRANS, ((Integer) e.nextElement()).intValue());
        }
    }

    /**
     * Walks the subtree recursively from state. A transition whose other end lies outside subGraph
     * is recorded as entering or leaving and is locked together with that outside state. A put
     * returning non-null means the id was already recorded, so it is not locked twice. Example:
     * with subtree {5, 6}, a transition from 3 to 6 is entering and locks state 3, while one from
     * 5 to 6 is internal and ignored. Any non-empty lock result returns false.
     */
    private boolean lockOtherElements(TState state) {

        Enumeration e;

        //Locking the transitions which enter the sub-tree and their source states
        for (e = state.getInTransitions(); e.hasMoreElements(); ) {

            TTransition trans = (TTransition) e.nextElement();

            Integer transId = new Integer(trans.getId());
            Integer stateId = new Integer(trans.tGetFromState().getId());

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

            Integer transId = new Integer(trans.getId());
            Integer stateId = new Integer(trans.tGetToState().getId());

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

        for (e = state.getAllChildren(); e.hasMoreElements(); ) {

            if (!lockOtherElements((TState) e.nextElement())) return false;


        }

        return true;

    }


    /**
     * Records state_id before the unconditional unsafeLock. The father is also recorded before
     * lock is called, so a conflict still leaves it in lockedStates for unlockAll.
     */
    private boolean lockState() {

        lockedStates.put(new Integer(state_id), new Integer(state_id));
        //lock state
        unsafeLock(STORE_STATE, state_id);
        state = (TState) store.getFromStore(STORE_STATE, state_id);
        // A missing state counts as success; tryToLockAll and run then skip the move.
        if (state == null) return true;
        //lock father
        Integer id = new Integer(state.tGetFather().getId());
        lockedStates.put(id, id);
        Enumeration e = lock(STORE_STATE, id.intValue());
        if (e.hasMoreElements()) return false;

        father = (TState) store.getFromStore(STORE_STATE, id);

        return true;
    }


    /**
     * Depth-first: adds state to subGraph, then records, locks and recurses into each child, so
     * the whole subtree ends up in subGraph and lockedStates. The root is added to subGraph here,
     * but it is locked and recorded by lockState.
     */
    protected boolean lockChildren(TState state) {

        subGraph.put(new Integer(state.getId()), new Integer(state.getId()));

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
