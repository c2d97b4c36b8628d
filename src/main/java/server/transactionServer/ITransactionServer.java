/*
 * Declares the server operations on states, transitions, events, resources, rdv and actions, plus
 * interest registration and access to a client store.
 */
package server.transactionServer;

import server.store.IClientStore;

/**
 * Entry points that start transactions. Each mutating call takes a timeout, an abort flag and a
 * confirm flag ahead of the object ids, then sync, which runs the transaction on the caller's thread.
 */
public interface ITransactionServer {

	void addDeclaredRessource(long timeout, boolean abort, boolean confirm, int stateId, int ressourceId, boolean sync);

	void addRdvToState(long timeout, boolean abort, boolean confirm, int stateId, int rdvId, boolean sync);

	void addRdvToTransition(long timeout, boolean abort, boolean confirm, int transitionId, int rdvId, boolean sync);

	/**
	 * addUsedRessource takes a quantity like setUsedRessourceQty; SetUsedRessourceQtyTransaction
	 * applies only positive quantities.
	 */
	void addUsedRessource(long timeout, boolean abort, boolean confirm, int stateId, int ressourceId,
			int qty, boolean sync);

	void changeAction(long timeout, boolean abort, boolean confirm, int stateId, int actionId, boolean sync);

	/**
	 * The creation calls take no timeout, flags or sync argument and return an int, unlike the
	 * mutating calls.
	 */
	int createAction();

	int createEvenement();

	int createRdv();

	int createRessource();

	/**
	 * Besides the component count of the new state, the caller gives fatherId and fatherComp.
	 */
	int createState(int fatherId, int fatherComp, int nbComp);

	int createTransition();

	void deleteAction(long timeout, boolean abort, boolean confirm, int actionId, boolean sync);

	void deleteEvent(long timeout, boolean abort, boolean confirm, int eventId, boolean sync);

	void deleteRdv(long timeout, boolean abort, boolean confirm, int rdvId, boolean sync);

	void deleteRessource(long timeout, boolean abort, boolean confirm, int ressourceId, boolean sync);

	void deleteState(long timeout, boolean abort, boolean confirm, int stateId, boolean sync);

	void deleteTransition(long timeout, boolean abort, boolean confirm, int transitionId, boolean sync);

	void moveComp(long timeout, boolean abort, boolean confirm, int stateId, int newFatherComp, boolean sync);

	/**
	 * moveState takes both a new father and its component, while moveComp takes only a new father
	 * component.
	 */
	void moveState(long timeout, boolean abort, boolean confirm, int stateId, int newFatherId, int newFatherComp,
			boolean sync);

	void removeDeclaredRessource(long timeout, boolean abort, boolean confirm, int stateId, int ressourceId,
			boolean sync);

	void removeRdvFromState(long timeout, boolean abort, boolean confirm, int stateId, int rdvId, boolean sync);

	void removeRdvFromTransition(long timeout, boolean abort, boolean confirm, int transitionId, int rdvId,
			boolean sync);

	void removeUsedRessource(long timeout, boolean abort, boolean confirm, int stateId, int ressourceId, boolean sync);

	/**
	 * Takes transitionId before eventId, the same order as the constructor of SetEventTransaction,
	 * which reads an event id of -1 as clearing the event.
	 */
	void setEvent(long timeout, boolean abort, boolean confirm, int transitionId, int eventId, boolean sync);

	void setInitial(long timeout, boolean abort, boolean confirm, int stateId, boolean sync);

	void setNbComp(long timeout, boolean abort, boolean confirm, int stateId, int nb, boolean sync);

	void setUsedRessourceQty(long timeout, boolean abort, boolean confirm, int stateId, int ressourceId,
			int qty, boolean sync);

	/**
	 * Takes no timeout, flags or sync; an interest is given by interestType, objectTypeName (an
	 * int) and idScScenario.
	 */
	void setInterest(int interestType, int objectTypeName, int idScScenario);

	void removeInterest(int interestType, int objectTypeName, int idScScenario);

	/**
	 * changeFromTransition and changeToTransition share one signature: a transition id and then a
	 * state id.
	 */
	void changeFromTransition(long timeout, boolean abort, boolean confirm, int transitionId, int stateId, boolean sync);

	void changeToTransition(long timeout, boolean abort, boolean confirm, int transitionId, int stateId, boolean sync);

	IClientStore getStore();
}
