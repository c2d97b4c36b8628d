/*
 * Per-client store gateway that fetches objects by transaction and id, enumerates each kind of
 * object, and answers queries about transitions.
 */
package server.store;

import java.util.Enumeration;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IEvenement;

/**
 * Client's gateway to the Store.
 * Specific to one client
 */
public interface IClientStore {


    //
    // Transactional Methods
    //
	public IASGObject getFromStore(int transactionId, int objectId);
	public boolean isInStore(int transactionId, int objectId);


    //
    // Avoiding object allocation for
    // ServerProperties
	//
    public Enumeration getRessources();
    public Enumeration getRdvs();
    public Enumeration getTransitions();
    public Enumeration getEvents();
    public Enumeration getActions();
	public Enumeration getCorrectToStates(int transitionId);
	public Enumeration getRdvsFromState(int stateId);
    /**
     * Returns the event as an IEvenement for a given transition id, whereas Transition itself
     * exposes only an int id through getEvmnt.
     */
    public IEvenement getTransitionEvent(int transitionId);
    public Enumeration getStates();




    ///////////////////
    //Backup Callback//
    ///////////////////
    public void saveStoreToDisk();

}
