/*
 * Store gateway for a transaction handler. Every edit to states, ressources, transitions, actions,
 * rendezvous and events takes a transaction id first. The create methods other than CreateState
 * take no transaction id and return an int. getFromStore returns objects through the client-facing
 * IASGObject interface.
 */
package server.store;

import java.util.Enumeration;
import java.util.LinkedList;

import server.object.clientInterface.IASGObject;

/**
 * Transaction Handler's gateway to the Store.
 * Specific to a transaction
 */
public interface ITransactionStore {

	//
	// Transactional Methods
	//

	// States


	public int CreateState(int transactionId, int refStateId, int typeComposante, int comp);
	public void deleteState(int transactionId, int stateId);

	public void setNbComp(int transactionId, int stateId, int nbComp);
	/**
	 * Takes the new father id and the component within that father.
	 */
	public void moveState(int transactionId, int stateId, int father, int comp);
	public void moveComp(int transactionId, int stateId, int compRatio);
	public void setInitial(int transactionId, int stateId);

	/**
	 * Rendezvous links exist on both states and transitions; addRdvToTransition below is the
	 * transition counterpart.
	 */
	public void addRdvToState(int transactionId, int stateId, int rdvId);
	public void removeRdvFromState(int transactionId, int stateId, int rdvId);

	/**
	 * A used ressource carries a quantity, which setUsedRessourceQty can change later; a declared
	 * ressource carries none.
	 */
	public void addUsedRessource(int transactionId, int stateId, int ressourceId, int qty);
	public void addDeclaredRessource(int transactionId, int stateId, int ressourceId);
	public void setUsedRessourceQty(int transactionId, int stateId, int ressourceId, int qty);
	public void removeUsedRessource(int transactionId, int stateId, int ressourceId);
	public void removeDeclaredRessource(int transactionId, int stateId, int ressourceId);
	public void changeAction(int transactionId, int stateId, int actionId);

	// Ressources

	public int createRessource();
	public void deleteRessource(int transactionId, int ressourceId);


	// Transitions

	public int createTransition();
	public void deleteTransition(int transactionId, int transitionId);

	/**
	 * Moves one end of a transition to another state; isCorrectFromTransition and
	 * isCorrectToTransition test a state for each end.
	 */
	public void changeFromTransition(int transactionId, int transitionId, int stateId);
	public void changeToTransition(int transactionId, int transitionId, int stateId);
	public void setEvent(int transactionId, int transitionId, int eventId);
	/**
	 * Transition keeps rendezvous ids in a table keyed by id, so adding the same id twice leaves a
	 * single entry.
	 */
	public void addRdvToTransition(int transactionId, int transitionId, int rdvId);
	public void removeRdvFromTransition(int transactionId, int transitionId, int rdvId);


	// Actions

	public int createAction();
	public void deleteAction(int transactionId, int actionId);

	// RDV

	public int createRdv();
	public void deleteRdv(int transactionId, int rdvId);


	// Event

	public int createEvent();
	public void deleteEvent(int transactionId, int eventId);




	//
    // Non-Transactional Methods
    //




	// miscelleneous


	public boolean isInStore(int transactionId, int objectId);

	/**
	 * Same signature as IClientManagerStore.inSubGraph, so one store class can serve both gateways
	 * with a single method.
	 */
	public LinkedList inSubGraph(Enumeration enumObjects, int stateId, int objectId);

	public boolean isCorrectFromTransition(int transactionId, int stateId);
	public boolean isCorrectToTransition(int transactionId, int stateId);
	public boolean isCorrectTransition(int transactionId);
	public boolean isAncestor(int ancestorId, int stateId); // True if ancestorId is the father of stateId
	public boolean isUsedRessource(int transactionId, int ressourceId);

	// General Methodes

	public IASGObject getFromStore(int transactionId, int id);



}
