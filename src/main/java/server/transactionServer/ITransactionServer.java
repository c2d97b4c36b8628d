package server.transactionServer;

import server.store.IClientStore;

/**
 * Entry points that start transactions. Each mutating call takes a timeout, a modify flag and a
 * confirm flag ahead of the object ids, then a second modify flag.
 */
public interface ITransactionServer {

	void addDeclaredRessource(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	void addRdvToState(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	void addRdvToTransition(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	/**
	 * Takes three ids or values, like setUsedRessourceQty.
	 */
	void addUsedRessource(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2,
			int anIntVar3, boolean modify2);

	void changeAction(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	/**
	 * Creation calls return the new object's id.
	 */
	int createAction();

	int createEvenement();

	int createRdv();

	int createRessource();

	/**
	 * Takes three integers, unlike the other creation calls, which take none.
	 */
	int createState(int anIntVar, int anIntVar2, int anIntVar3);

	int createTransition();

	void deleteAction(long timeOut, boolean modify, boolean confirm, int anIntVar, boolean modify2);

	void deleteEvent(long timeOut, boolean modify, boolean confirm, int anIntVar, boolean modify2);

	void deleteRdv(long timeOut, boolean modify, boolean confirm, int anIntVar, boolean modify2);

	void deleteRessource(long timeOut, boolean modify, boolean confirm, int anIntVar, boolean modify2);

	void deleteState(long timeOut, boolean modify, boolean confirm, int anIntVar, boolean modify2);

	void deleteTransition(long timeOut, boolean modify, boolean confirm, int anIntVar, boolean modify2);

	void moveComp(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	void moveState(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, int anIntVar3,
			boolean modify2);

	void removeDeclaredRessource(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2,
			boolean modify2);

	void removeRdvFromState(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	void removeRdvFromTransition(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2,
			boolean modify2);

	void removeUsedRessource(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	/**
	 * In the matching transaction an event id of -1 clears the transition's event.
	 */
	void setEvent(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	void setInitial(long timeOut, boolean modify, boolean confirm, int anIntVar, boolean modify2);

	/**
	 * In the matching transaction a lower count is applied only when the dropped components have
	 * no children.
	 */
	void setNbComp(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	void setUsedRessourceQty(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2,
			int anIntVar3, boolean modify2);

	/**
	 * Interest calls take no timeout or confirmation flags.
	 */
	void setInterest(int anIntVar, int anIntVar2, int anIntVar3);

	void removeInterest(int anIntVar, int anIntVar2, int anIntVar3);

	void changeFromTransition(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	void changeToTransition(long timeOut, boolean modify, boolean confirm, int anIntVar, int anIntVar2, boolean modify2);

	/**
	 * Gives access to the store through its client-side interface.
	 */
	IClientStore getStore();
}
