/*
 * Keeps an in-memory hierarchical graph of states, plus transitions, resources, rendezvous, events
 * and actions, each in a Hashtable keyed by an Integer id. Every public mutator is synchronized
 * and records an opcode and its string arguments with the static backupManager. Deletions and link
 * changes apply themselves through a private redo* method, while creations apply inline and record
 * the id they assigned. redo(opCode, args) later replays those records through the same redo*
 * methods, rebuilding an identical graph, and each replayed creation pushes its id counter past
 * the replayed id. The query methods walk the father/component/children hierarchy to decide which
 * transitions are legal and which subtrees contain a given object. backupManager must be assigned
 * before any mutator runs, and stateList stays null until a root state is created with fatherId
 * -1.
 */
package server.store;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import server.backupManager.BackupManager;
import server.object.ASGObject;
import server.object.Action;
import server.object.Evenement;
import server.object.RDV;
import server.object.Ressource;
import server.object.State;
import server.object.Transition;
import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IEvenement;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;
import server.util.LogSystem;
import server.util.MyEnumeration;

public class Store implements IClientManagerStore, IClientStore, ITransactionStore, Serializable {

	/**
	 * Static, so one manager is shared by every Store. Every creation and mutation calls it
	 * unconditionally, so it must be set before the first call. Being static, it is not written
	 * out when a Store is serialized.
	 */
	public static transient BackupManager backupManager;

	/*
		I N T E R N A L   D A T A   F O R   R E D O I N G   M E T H O D S :
	*/

	public final static int addDeclaredRessource = 0;
	/**
	 * These opcodes are what registerMethod receives and what redo switches on. Renumbering one
	 * changes how already recorded entries are replayed.
	 */
	public final static int addRdvToState = 1;
	public final static int addRdvToTransition = 2;
	public final static int changeAction = 3;
	public final static int changeFromTransition = 4;
	public final static int changeToTransition = 5;
	public final static int createAction = 6;
	public final static int createEvent = 7;
	public final static int createRDV = 8;
	public final static int createRessource = 9;
	public final static int createState = 10;
	public final static int createTransition = 11;
	public final static int deleteAction = 12;
	public final static int deleteEvent = 13;
	public final static int deleteRDV = 14;
	public final static int deleteRessource = 15;
	public final static int deleteState = 16;
	public final static int deleteTransition = 17;
	public final static int moveComp = 18;
	public final static int moveState = 19;
	public final static int removeDeclaredRessource = 20;
	public final static int removeRDVFromState = 21;
	public final static int removeRDVFromTransition = 22;
	public final static int removeUsedRessource = 23;
	public final static int setEvent = 24;
	public final static int setInitial = 25;
	public final static int setNbComp = 26;
	public final static int setUsedRessourceQty = 27;
	public final static int addUsedRessource = 28;

	/**
	 * Unlike the other maps, this one is not built by the constructor. It is created only when a
	 * root state is made and is set back to null when the root is deleted, which is why several
	 * readers test it for null.
	 */
	private Map stateList;
	private Map ressourceList;
	private Map transitionList;
	private Map rdvList;
	private Map eventList;
	private Map actionList;
	/**
	 * Each counter holds the next id to hand out for its kind. nbrStates has no initializer and
	 * starts at 0, but creating the root sets it to 1.
	 */
	private int nbrStates;
	private int nbrRess = 0;
	private int nbrTrans = 0;
	private int nbrRdvs = 0;
	private int nbrEvents = 0;
	private int nbrActions = 0;

	/**
	 * Builds every map except stateList. The getters cast these maps to Hashtable, so they must
	 * stay Hashtables.
	 */
	public Store() {
		ressourceList = new Hashtable();
		transitionList = new Hashtable();
		rdvList = new Hashtable();
		eventList = new Hashtable();
		actionList = new Hashtable();
	}

	/**
	 * Returns the new state's id. For a root the id is always 0 and nbrStates becomes 1; for a
	 * child the id is the current nbrStates, after which the counter is advanced. Example: the
	 * root gets 0, its first child gets 1, and nbrStates ends at 2.
	 */
	public synchronized int CreateState(int clientId, int fatherId, int nbComp, int comp) {
		State son;
		State father;
		int id;

		// Si c'est un état racine
		if (fatherId == -1) {
			// Creating a root replaces the whole state map, so any states created earlier are no
			// longer reachable through this store.
			stateList = new Hashtable();
			// L'id d'un état racine est toujours 0
			id = 0;
			try {
				son = new State(id, nbComp, false);
				stateList.put(new Integer(id), son);
			} catch (Exception e) {
				LogSystem.log(e, "Erreur lors de la création d'un état. Cette erreur ne devrait jamais survenir."
						+ " Le système est probablement instable. Il devrait être relancé. De plus, il serait utile de " +
						"vérifier la cohérence du graphe ASG ");
				// The exception is only logged and the thread's interrupt flag set; the method
				// goes on to record and return the id.
				Thread.currentThread().interrupt();
			}
			nbrStates = 1;
			// Arguments are recorded as fatherId, nbComp, comp, id, the same order in which redo
			// passes args[0..3] to redoCreateState.
			backupManager.registerMethod(clientId, createState, new String[]{String.valueOf(fatherId), String.valueOf(nbComp), String.valueOf(comp), String.valueOf(id)});
			return id;
		}

		//Si ce n'est pas un état racine
		else {
			// The father must already be in stateList, so a root must have been created first.
			father = (State) stateList.get(new Integer(fatherId));
			// L'état est initial si la composante du père où il se trouve ne contient pas d'autres états
			boolean initial = father.getChildrenInComp(comp).hasMoreElements();

			son = null;
			try {
				son = new State(this.nbrStates, nbComp, !initial);
			} catch (Exception e) {
				LogSystem.log(e, "Erreur lors de la création d'un état. Cette erreur ne devrait jamais survenir."
						+ " Le système est probablement instable. Il devrait être relancé. De plus, il serait utile de " +
						"vérfier la cohérence du graphe ASG ");
				Thread.currentThread().interrupt();
			}
			// The state is stored under nbrStates before the counter moves, so the map key, the
			// State's own id and the returned value all match.
			stateList.put(new Integer(this.nbrStates), son);
			// On lie l'état créé à son père
			father.setChild(son, comp);
			// Recording happens before the post-increment on the next line, so the logged id
			// equals the id returned to the caller.
			backupManager.registerMethod(clientId, createState, new String[]{String.valueOf(fatherId), String.valueOf(nbComp), String.valueOf(comp), String.valueOf(this.nbrStates)});
			return this.nbrStates++;
		}
	}

	/**
	 * Replays a creation using the id taken from the log instead of a counter, and logs nothing.
	 * Exceptions are swallowed, so a failed construction leaves no trace during replay.
	 */
	private void redoCreateState(int fatherId, int nbComp, int comp, int newId) {
		State son;
		State father;

		// Si c'est un état racine
		if (fatherId == -1) {
			stateList = new Hashtable();
			try {
				son = new State(newId, nbComp, false);
				stateList.put(new Integer(newId), son);
			} catch (Exception e) {
			}
		}
		//Si ce n'est pas un état racine
		else {
			father = (State) stateList.get(new Integer(fatherId));
			// L'état est initial si la composante du père où il se trouve ne contient pas d'autres états
			boolean initial = father.getChildrenInComp(comp).hasMoreElements();
			son = null;
			try {
				son = new State(newId, nbComp, !initial);
			} catch (Exception e) {
			}
			stateList.put(new Integer(newId), son);
			// On lie l'état créé à son père
			father.setChild(son, comp);
		}
		// Keeps the counter ahead of every replayed id. Example: replaying ids 0, 1 and 4 leaves
		// nbrStates at 5, so the next live creation gets 5.
		if (nbrStates <= newId) nbrStates = newId + 1;
	}

	/**
	 * Delegates persistence entirely to the backup manager.
	 */
	public void saveStoreToDisk() {
		backupManager.saveStore();
	}

	/**
	 * The change is applied first and recorded only afterwards, so an exception in redoDeleteState
	 * means nothing is logged.
	 */
	public synchronized void deleteState(int clientId, int stateId) {
		redoDeleteState(stateId);
		backupManager.registerMethod(clientId, deleteState, new String[]{String.valueOf(stateId)});
	}

	/**
	 * Id 0 is the root, and deleting it drops the entire state map. Any other id is taken out of
	 * the map, and the removed State is then used to find its father and unlink it, so the id must
	 * exist.
	 */
	private void redoDeleteState(int stateId) {
		if (stateId == 0) {
			stateList = null;
		} else {
			State son;
			State father;
			son = (State) stateList.remove(new Integer(stateId));
			//On défait le lien son-père
			father = (State) son.getFather();
			father.removeChild(stateId);
		}
	}

	public synchronized void setNbComp(int clientId, int stateId, int nbComp) {
		redoSetNbComp(stateId, nbComp);
		backupManager.registerMethod(clientId, setNbComp, new String[]{String.valueOf(stateId), String.valueOf(nbComp)});
	}

	/**
	 * The state must exist; the component count itself is handled by State.
	 */
	private void redoSetNbComp(int stateId, int nbComp) {
		State s = (State) stateList.get(new Integer(stateId));
		s.setNbComposantes(nbComp);
	}

	public synchronized void moveState(int clientId, int stateId, int father, int comp) {
		redoMoveState(stateId, father, comp);
		backupManager.registerMethod(clientId, moveState, new String[]{String.valueOf(stateId), String.valueOf(father), String.valueOf(comp)});
	}

	/**
	 * The initial flag is computed against the target father's component before the state is
	 * unlinked from its old father. The state becomes initial only if that component holds no
	 * children yet.
	 */
	private void redoMoveState(int stateId, int fatherId, int comp) {
		State s = (State) stateList.get(new Integer(stateId));
		State newFather = (State) stateList.get(new Integer(fatherId));
		s.setInitial(!newFather.getChildrenInComp(comp).hasMoreElements());
		// On défait le lien son-père
		((State) s.getFather()).removeChild(stateId);
		// On lie l'état au nouveau père
		newFather.setChild(s, comp);
	}

	public synchronized void moveComp(int clientId, int stateId, int comp) {
		redoMoveComp(stateId, comp);
		backupManager.registerMethod(clientId, moveComp, new String[]{String.valueOf(stateId), String.valueOf(comp)});
	}

	/**
	 * The new component's emptiness is checked under the same father before setInComp is called.
	 * The moved state is initial only when nothing else was already in that component.
	 */
	private void redoMoveComp(int stateId, int comp) {
		State s = (State) stateList.get(new Integer(stateId));
		State f = (State) s.getFather();
		boolean b = !f.getChildrenInComp(comp).hasMoreElements();
		s.setInComp(comp);
		s.setInitial(b);
	}

	public synchronized void setInitial(int clientId, int stateId) {
		redoSetInitial(stateId);
		backupManager.registerMethod(clientId, setInitial, new String[]{String.valueOf(stateId)});
	}

	/**
	 * Clears the first initial state found among the siblings in the same component, then marks
	 * this one. The break assumes at most one initial state per component, and this method
	 * preserves that rule.
	 */
	private void redoSetInitial(int stateId) {
		State previous;
		State s = (State) stateList.get(new Integer(stateId));
		int comp = s.getInComp();
		State father = (State) s.getFather();
		Enumeration e = father.getChildrenInComp(comp);
		// On cherche et on désélectionne l'éventuel état initial au niveau actuel
		while (e.hasMoreElements()) {
			previous = (State) e.nextElement();
			if (previous.isInitial()) {
				previous.setInitial(false);
				break;
			}
		}
		// On sélectionne l'état comme initial
		s.setInitial(true);
	}

	public synchronized void addRdvToState(int clientId, int s, int r) {
		redoAddRdvToState(s, r);
		backupManager.registerMethod(clientId, addRdvToState, new String[]{String.valueOf(s), String.valueOf(r)});
	}

	/**
	 * Links both directions: the state keeps the rendezvous id, while the rendezvous keeps the
	 * State object itself. Both ids must exist.
	 */
	private void redoAddRdvToState(int stateId, int rdvId) {
		State st = (State) stateList.get(new Integer(stateId));
		RDV rdv = (RDV) rdvList.get(new Integer(rdvId));

		st.addRdv(rdvId);
		rdv.addDeclaringState(st);
	}

	public synchronized void removeRdvFromState(int clientId, int s, int r) {
		redoRemoveRdvFromState(s, r);
		backupManager.registerMethod(clientId, removeRDVFromState, new String[]{String.valueOf(s), String.valueOf(r)});
	}

	/**
	 * Undoes both directions of redoAddRdvToState; the rendezvous side removes by state id rather
	 * than by object.
	 */
	private void redoRemoveRdvFromState(int stateId, int rdvId) {
		State st = (State) stateList.get(new Integer(stateId));
		RDV rdv = (RDV) rdvList.get(new Integer(rdvId));

		st.removeRdv(rdvId);
		rdv.removeDeclaringState(stateId);
	}

	public synchronized void addUsedRessource(int clientId, int stateId, int ressourceId, int qty) {
		redoAddUsedRessource(stateId, ressourceId, qty);
		backupManager.registerMethod(clientId, addUsedRessource, new String[]{String.valueOf(stateId), String.valueOf(ressourceId), String.valueOf(qty)});
	}

	/**
	 * The resource records the State object as a user, and the state records the resource id
	 * together with a quantity. Both ids must exist.
	 */
	private void redoAddUsedRessource(int stateId, int ressourceId, int qty) {
		State s = (State) stateList.get(new Integer(stateId));
		Ressource r = (Ressource) ressourceList.get(new Integer(ressourceId));
		r.addUsingState(s);
		s.addUsedRessource(ressourceId, qty);
	}

	public synchronized void addDeclaredRessource(int clientId, int stateId, int ressourceId) {
		redoAddDeclaredRessource(stateId, ressourceId);
		backupManager.registerMethod(clientId, addDeclaredRessource, new String[]{String.valueOf(stateId), String.valueOf(ressourceId)});
	}

	/**
	 * A resource stores a single declaring state id through setState, so declaring it in a second
	 * state replaces the first id on the resource side.
	 */
	private void redoAddDeclaredRessource(int stateId, int ressourceId) {
		State s = (State) stateList.get(new Integer(stateId));
		s.addDeclaredRessource(ressourceId);
		Ressource r = (Ressource) ressourceList.get(new Integer(ressourceId));
		r.setState(stateId);
	}

	public synchronized void setUsedRessourceQty(int clientId, int stateId, int ressourceId, int newQty) {
		redoSetUsedRessourceQty(stateId, ressourceId, newQty);
		backupManager.registerMethod(clientId, setUsedRessourceQty, new String[]{String.valueOf(stateId), String.valueOf(ressourceId), String.valueOf(newQty)});
	}

	/**
	 * Only the state's recorded quantity changes; the Ressource object is not touched.
	 */
	private void redoSetUsedRessourceQty(int stateId, int ressourceId, int newQty) {
		State s = (State) stateList.get(new Integer(stateId));
		s.setUsedRessourceQty(ressourceId, newQty);
	}

	public synchronized void removeUsedRessource(int clientId, int stateId, int ressourceId) {
		redoRemoveUsedRessource(stateId, ressourceId);
		backupManager.registerMethod(clientId, removeUsedRessource, new String[]{String.valueOf(stateId), String.valueOf(ressourceId)});
	}

	/**
	 * Undoes both sides of redoAddUsedRessource, removing by id on each.
	 */
	private void redoRemoveUsedRessource(int stateId, int ressourceId) {
		State s = (State) stateList.get(new Integer(stateId));
		Ressource r = (Ressource) ressourceList.get(new Integer(ressourceId));
		s.removeUsedRessource(ressourceId);
		r.removeUsingState(stateId);
	}

	public synchronized void removeDeclaredRessource(int clientId, int stateId, int ressourceId) {
		redoRemoveDeclaredRessource(stateId, ressourceId);
		backupManager.registerMethod(clientId, removeDeclaredRessource, new String[]{String.valueOf(stateId), String.valueOf(ressourceId)});

	}

	/**
	 * The resource side is cleared before the state side, and both ids must exist.
	 */
	private void redoRemoveDeclaredRessource(int stateId, int ressourceId) {
		Ressource r = (Ressource) ressourceList.get(new Integer(ressourceId));
		r.setState(-1); //-1 est un état fictif qui n'existera jamais
		State s = (State) stateList.get(new Integer(stateId));
		s.removeDeclaredRessource(ressourceId);
	}

	public synchronized void changeAction(int clientId, int stateId, int actionId) {
		redoChangeAction(stateId, actionId);
		backupManager.registerMethod(clientId, changeAction, new String[]{String.valueOf(stateId), String.valueOf(actionId)});
	}

	/**
	 * The state is first detached from its previous action, if any, before the new one is looked
	 * up. An id with no entry in actionList, for example -1, yields null, which leaves the state
	 * with no action and registers it nowhere.
	 */
	private void redoChangeAction(int stateId, int actionId) {
		State state = (State) stateList.get(new Integer(stateId));
		Action oldAction = (Action) state.getActionAsg();
		if (oldAction != null) oldAction.removeUsingState(state);
		Action action = (Action) actionList.get(new Integer(actionId));
		state.setActionAsg(action);
		if (action != null) action.addUsingState(state);
	}

	/**
	 * Creations of resources, transitions, actions, rendezvous and events take no client id and
	 * are recorded with -1. Each new resource is built with id nbrRess and a second argument of 0.
	 */
	public synchronized int createRessource() {
		try {
			ressourceList.put(new Integer(nbrRess), new Ressource(nbrRess, 0));
		} catch (Exception e) {
			LogSystem.log(e, "Erreur lors de la création d'une ressource. Cette erreur ne devrait jamais survenir."
					+ " Le système est probablement instable. Il devrait être relancé. De plus, il serait utile de " +
					"vérfier la cohérence du graphe ASG ");
			Thread.currentThread().interrupt();
		}
		// The id is recorded before the post-increment below, so the logged and returned ids
		// match.
		backupManager.registerMethod(-1, createRessource, new String[]{String.valueOf(nbrRess)});
		return nbrRess++;
	}

	/**
	 * Replays a resource creation under the logged id and pushes nbrRess past it, using the same
	 * rule as redoCreateState.
	 */
	private void redoCreateRessource(int ressourceId) {
		try {
			ressourceList.put(new Integer(ressourceId), new Ressource(ressourceId, 0));
		} catch (Exception e) {
		}
		if (nbrRess <= ressourceId) nbrRess = ressourceId + 1;
	}

	public synchronized void deleteRessource(int clientId, int ressourceId) {
		redoDeleteRessource(ressourceId);
		backupManager.registerMethod(clientId, deleteRessource, new String[]{String.valueOf(ressourceId)});
	}

	/**
	 * Only the map entry is removed here.
	 */
	private void redoDeleteRessource(int ressourceId) {
		ressourceList.remove(new Integer(ressourceId));
	}

	/**
	 * Follows the same counter, record-then-increment pattern as createRessource.
	 */
	public synchronized int createTransition() {
		try {
			transitionList.put(new Integer(nbrTrans), new Transition(nbrTrans));
		} catch (Exception e) {
			LogSystem.log(e, "Erreur lors de la création d'une transition. Cette erreur ne devrait jamais survenir."
					+ " Le système est probablement instable. Il devrait être relancé. De plus, il serait utile de " +
					"vérfier la cohérence du graphe ASG ");
			Thread.currentThread().interrupt();
		}
		backupManager.registerMethod(-1, createTransition, new String[]{String.valueOf(nbrTrans)});
		return nbrTrans++;
	}

	/**
	 * Replays a transition creation under the logged id and keeps nbrTrans ahead of it.
	 */
	private void redoCreateTransition(int transitionId) {
		try {
			transitionList.put(new Integer(transitionId), new Transition(transitionId));
		} catch (Exception e) {
		}
		if (nbrTrans <= transitionId) nbrTrans = transitionId + 1;
	}


	public synchronized void deleteTransition(int clientId, int transitionId) {
		redoDeleteTransition(transitionId);
		backupManager.registerMethod(clientId, deleteTransition, new String[]{String.valueOf(transitionId)});
	}

	private void redoDeleteTransition(int transitionId) {
		transitionList.remove(new Integer(transitionId));
	}

	// changeFromTransition permet de changer l'état d'origine de la transition
	// le paramètre stateId doit désigner un etat ou bien être égal à -1 si la transition
	// ne va partir d'aucun état, mais du null state.
	public synchronized void changeFromTransition(int clientId, int transitionId, int stateId) {
		redoChangeFromTransition(transitionId, stateId);
		backupManager.registerMethod(clientId, changeFromTransition, new String[]{String.valueOf(transitionId), String.valueOf(stateId)});
	}

	/**
	 * The transition is removed from its old source's outgoing set before it is attached anywhere,
	 * so it sits in at most one state's outgoing set. A non -1 stateId must name an existing
	 * state.
	 */
	private void redoChangeFromTransition(int transitionId, int stateId) {
		Transition transition = (Transition) transitionList.get(new Integer(transitionId));
		State oldState = (State) transition.getFromState();
		if (oldState != null) oldState.removeOutTransition(transitionId);

		if (stateId != -1) {
			State state = (State) stateList.get(new Integer(stateId));
			state.setOutTransition(transitionId, transition);
			transition.setFromState(state);
		} else {
			transition.setFromState(null);
		}
	}

	/**
	 * Mirrors changeFromTransition for the destination end, where -1 again means no state.
	 */
	public synchronized void changeToTransition(int clientId, int transitionId, int stateId) {
		redoChangeToTransition(transitionId, stateId);
		backupManager.registerMethod(clientId, changeToTransition, new String[]{String.valueOf(transitionId), String.valueOf(stateId)});
	}

	/**
	 * The old destination's incoming set is cleared first. After that the link is set on both the
	 * state and the transition, or the destination is set to null when -1 is given.
	 */
	private void redoChangeToTransition(int transitionId, int stateId) {
		Transition transition = (Transition) transitionList.get(new Integer(transitionId));
		State oldState = (State) transition.getToState();
		if (oldState != null) oldState.removeInTransition(transitionId);

		if (stateId != -1) {
			State state = (State) stateList.get(new Integer(stateId));
			state.setInTransition(transitionId, transition);
			transition.setToState(state);
		} else {
			transition.setToState(null);
		}
	}

	public synchronized void setEvent(int clientId, int transitionId, int eventId) {
		redoSetEvent(transitionId, eventId);
		backupManager.registerMethod(clientId, setEvent, new String[]{String.valueOf(transitionId), String.valueOf(eventId)});
	}

	/**
	 * The previous event is found through the event id currently stored on the transition. The new
	 * id is stored even when eventList has no entry for it, in which case no event records the
	 * transition as a user.
	 */
	private void redoSetEvent(int transitionId, int eventId) {
		Evenement event = (Evenement) eventList.get(new Integer(eventId));
		Transition transition = (Transition) transitionList.get(new Integer(transitionId));
		Evenement oldEvent = (Evenement) eventList.get(new Integer(transition.getEvmnt()));
		if (oldEvent != null) oldEvent.removeUsingTransition(transitionId);

		transition.setEvmnt(eventId);
		if (event != null) event.addUsingTransition(transition);
	}

	public synchronized void addRdvToTransition(int clientId, int t, int r) {
		redoAddRdvToTransition(t, r);
		backupManager.registerMethod(clientId, addRdvToTransition, new String[]{String.valueOf(t), String.valueOf(r)});
	}

	/**
	 * Links both directions: the transition keeps the rendezvous id, and the rendezvous keeps the
	 * Transition object.
	 */
	private void redoAddRdvToTransition(int transitionId, int rdvId) {
		Transition tran = (Transition) transitionList.get(new Integer(transitionId));
		RDV rdv = (RDV) rdvList.get(new Integer(rdvId));

		tran.addRdv(rdvId);
		rdv.addDeclaringTransition(tran);
	}

	public synchronized void removeRdvFromTransition(int clientId, int t, int r) {
		redoRemoveRdvFromTransition(t, r);
		backupManager.registerMethod(clientId, removeRDVFromTransition, new String[]{String.valueOf(t), String.valueOf(r)});
	}

	/**
	 * Undoes redoAddRdvToTransition on both sides; the rendezvous side removes by transition id.
	 */
	private void redoRemoveRdvFromTransition(int transitionId, int rdvId) {
		Transition trans = (Transition) transitionList.get(new Integer(transitionId));
		RDV rdv = (RDV) rdvList.get(new Integer(rdvId));
		trans.removeRdv(rdvId);
		rdv.removeDeclaringTransition(transitionId);
	}

	//Création d'une action
	public synchronized int createAction() {
		// Follows the same pattern as createRessource, with ids drawn from nbrActions.
		try {
			actionList.put(new Integer(nbrActions), new Action(nbrActions));
		} catch (Exception e) {
			LogSystem.log(e, "Erreur lors de la création d'une action. Cette erreur ne devrait jamais survenir."
					+ " Le système est probablement instable. Il devrait être relancé. De plus, il serait utile de " +
					"vérfier la cohérence du graphe ASG ");
			Thread.currentThread().interrupt();
		}
		backupManager.registerMethod(-1, createAction, new String[]{String.valueOf(nbrActions)});
		return nbrActions++;
	}

	/**
	 * Replays an action creation and keeps nbrActions above the replayed id.
	 */
	private void redoCreateAction(int actionId) {
		try {
			actionList.put(new Integer(actionId), new Action(actionId));
		} catch (Exception e) {
		}
		if (nbrActions <= actionId) nbrActions = actionId + 1;
	}

	//Suppression d'une action
	public synchronized void deleteAction(int clientId, int actionId) {
		redoDeleteAction(actionId);
		backupManager.registerMethod(clientId, deleteAction, new String[]{String.valueOf(actionId)});
	}

	private void redoDeleteAction(int actionId) {
		actionList.remove(new Integer(actionId));
	}

	//Création d'un rendez-vous
	public synchronized int createRdv() {
		// Follows the same pattern as the other creations, with ids drawn from nbrRdvs.
		try {
			rdvList.put(new Integer(nbrRdvs), new RDV(nbrRdvs));
		} catch (Exception e) {
			LogSystem.log(e, "Erreur lors de la création d'un rendez-vous. Cette erreur ne devrait jamais survenir."
					+ " Le système est probablement instable. Il devrait être relancé. De plus, il serait utile de " +
					"vérifier la cohérence du graphe ASG ");
			Thread.currentThread().interrupt();
		}
		backupManager.registerMethod(-1, createRDV, new String[]{String.valueOf(nbrRdvs)});
		return nbrRdvs++;
	}

	/**
	 * Replays a rendezvous creation and keeps nbrRdvs above the replayed id.
	 */
	private void redoCreateRdv(int rdvId) {
		try {
			rdvList.put(new Integer(rdvId), new RDV(rdvId));
		} catch (Exception e) {
		}
		if (nbrRdvs <= rdvId) nbrRdvs = rdvId + 1;
	}

	//Suppression d'un rendez-vous
	public synchronized void deleteRdv(int clientId, int rdvId) {
		redoDeleteRdv(rdvId);
		backupManager.registerMethod(clientId, deleteRDV, new String[]{String.valueOf(rdvId)});
	}

	private void redoDeleteRdv(int rdvId) {
		rdvList.remove(new Integer(rdvId));
	}

	//Création d'un évènement
	public synchronized int createEvent() {
		// Follows the same pattern as the other creations, with ids drawn from nbrEvents.
		try {
			eventList.put(new Integer(nbrEvents), new Evenement(nbrEvents));
		} catch (Exception e) {
			LogSystem.log(e, "Erreur lors de la création d'un évènement. Cette erreur ne devrait jamais survenir."
					+ " Le système est probablement instable. Il devrait être relancé. De plus, il serait utile de " +
					"vérfier la cohérence du graphe ASG ");
			Thread.currentThread().interrupt();
		}
		backupManager.registerMethod(-1, createEvent, new String[]{String.valueOf(nbrEvents)});
		return nbrEvents++;
	}

	/**
	 * Replays an event creation and keeps nbrEvents above the replayed id.
	 */
	private void redoCreateEvent(int eventId) {
		try {
			eventList.put(new Integer(eventId), new Evenement(eventId));
		} catch (Exception e) {
		}
		if (nbrEvents <= eventId) nbrEvents = eventId + 1;
	}

	//Suppression d'un évènement
	public synchronized void deleteEvent(int clientId, int eventId) {
		redoDeleteEvent(eventId);
		backupManager.registerMethod(clientId, deleteEvent, new String[]{String.valueOf(eventId)});
	}

	private void redoDeleteEvent(int eventId) {
		eventList.remove(new Integer(eventId));
	}

	// what : 0 action, 1 évènement, 2 rendez-vous, 3 ressource, 4 état, 5 transition
	public synchronized boolean isInStore(int what, int id) {
		// Only the state case guards against a null map, since stateList is the only map that can
		// be absent. An unrecognized kind falls through and returns false.
		switch (what) {
			case ASGObject.STATE:
				if (stateList == null) return false;
				return stateList.get(new Integer(id)) != null;
			case ASGObject.ACTION:
				return actionList.get(new Integer(id)) != null;
			case ASGObject.EVENEMENT:
				return eventList.get(new Integer(id)) != null;
			case ASGObject.RDV:
				return rdvList.get(new Integer(id)) != null;
			case ASGObject.RESSOURCE:
				return ressourceList.get(new Integer(id)) != null;
			case ASGObject.TRANSITION:
				return transitionList.get(new Integer(id)) != null;
		}
		return false;
	}

	/**
	 * Each element of ens must be an Object[] pair: element 1 is used directly as a stateList key,
	 * and element 0 is collected when that state's subtree contains the object of kind what with
	 * the given id. Pairs whose state is missing are skipped, and the result keeps the order of
	 * ens.
	 */
	public synchronized LinkedList inSubGraph(Enumeration ens, int what, int id) {
		LinkedList subSet = new LinkedList();
		if (stateList == null) return subSet;
		while (ens.hasMoreElements()) {
			Object[] couple = (Object[]) ens.nextElement();
			State s = (State) stateList.get(couple[1]);
			if (s != null && isInSubGraph(s, what, id))
                subSet.addLast(couple[0]);
		}
		return subSet;
	}

	/**
	 * Tells whether idState may become the source of a transition, given the transition's current
	 * destination. A transition with no destination accepts any source.
	 */
	public synchronized boolean isCorrectFromTransition(int idState, int idTransition) {
		Transition t = (Transition) transitionList.get(new Integer(idTransition));
		State toState = (State) t.getToState();
		if (toState == null) {
			return true; // aucun état de fin pour la transition, elle est donc forcément bonne !
		}
		State fromState = (State) stateList.get(new Integer(idState));
		return isCorrectTransition(fromState, toState);
	}

	/**
	 * The reverse check: whether idState may become the destination given the current source. A
	 * missing source accepts any destination.
	 */
	public synchronized boolean isCorrectToTransition(int idState, int idTransition) {
		Transition t = (Transition) transitionList.get(new Integer(idTransition));
		State fromState = (State) t.getFromState();
		if (fromState == null) {
			return true; // aucun état de départ, la transition est donc forcément bonne !
		}
		State toState = (State) stateList.get(new Integer(idState));
		return isCorrectTransition(fromState, toState);
	}

	/**
	 * Checks an existing transition; it counts as legal unless both ends are set and the hierarchy
	 * check fails.
	 */
	public synchronized boolean isCorrectTransition(int idTransition) {
		Transition transition = (Transition) getFromStore(ASGObject.TRANSITION, idTransition);
		State fromState = (State) transition.getFromState();
		State toState = (State) transition.getToState();
		if (fromState != null && toState != null) {
			return isCorrectTransition(fromState, toState);
		}
		return true;
	}

	/**
	 * Legal when the target is the source's father or one of the father's children in the source's
	 * component. Otherwise the same test is repeated from the father upward, and a state without a
	 * father, such as the root, ends the climb with false. Example: 3 sits in component 0 of 1,
	 * whose father is root 0, and 5 is a child of 3. Then 3→1 and 3→0 are legal, but 3→5 fails at
	 * 1, then at 0, then at the root's missing father, so moves into one's own descendants are
	 * refused.
	 */
	private boolean isCorrectTransition(State fromState, State toState) {
		State father = (State) fromState.getFather();
		if (father != null) {
			if (father.getId() == toState.getId()) return true;
			Enumeration e = father.getChildrenInComp(fromState.getInComp());
			while (e.hasMoreElements()) {
				State s = (State) e.nextElement();
				if (s.getId() == toState.getId()) return true;
			}
			if (isCorrectTransition(father, toState)) return true;
		}
		return false;
	}

	/**
	 * Also true when both ids are equal, since the STATE case matches the state itself.
	 */
	public synchronized boolean isAncestor(int idAncestor, int idPotentialDescendant) {
		State ancestor = (State) stateList.get(new Integer(idAncestor));
		return isInSubGraph(ancestor, ASGObject.STATE, idPotentialDescendant);
	}

	/**
	 * Depth-first search that tests this state for the kind asked, then recurses into all of its
	 * children across every component, returning at the first match. For events and rendezvous
	 * both incoming and outgoing transitions are examined. Used resources enumerate as int arrays
	 * whose element 0 is the resource id.
	 */
	private boolean isInSubGraph(State state, int what, int id) {
		switch (what) {
			case ASGObject.STATE:
				if (state.getId() == id) return true;
				break;
			case ASGObject.ACTION:
				Action action = (Action) state.getActionAsg();
				if (action != null) {
					if (action.getId() == id) return true;
				}
				break;
			case ASGObject.EVENEMENT:
				Enumeration enIn = state.getInTransitions();
				while (enIn.hasMoreElements()) {
					Transition t = (Transition) enIn.nextElement();
					if (t.getEvmnt() == id) return true;
				}
				Enumeration enOut = state.getOutTransitions();
				while (enOut.hasMoreElements()) {
					Transition t = (Transition) enOut.nextElement();
					if (t.getEvmnt() == id) return true;
				}
				break;
			case ASGObject.RDV:
				Enumeration enRdvs = state.getRdvs();
				while (enRdvs.hasMoreElements()) {
					Integer idRdv = (Integer) enRdvs.nextElement();
					if (idRdv.intValue() == id) return true;
				}
				enIn = state.getInTransitions();
				while (enIn.hasMoreElements()) {
					Transition t = (Transition) enIn.nextElement();
					if (t.hasRdv(id)) return true;
				}
				enOut = state.getOutTransitions();
				while (enOut.hasMoreElements()) {
					Transition t = (Transition) enOut.nextElement();
					if (t.hasRdv(id)) return true;
				}
				break;
			case ASGObject.RESSOURCE:
				Enumeration enDeclaredRessources = state.getDeclaredRessources();
				while (enDeclaredRessources.hasMoreElements()) {
					Integer idRessource = (Integer) enDeclaredRessources.nextElement();
					if (idRessource.intValue() == id) return true;
				}
				Enumeration enUsedRessources = state.getUsedRessources();
				while (enUsedRessources.hasMoreElements()) {
					int[] usedRess = (int[]) enUsedRessources.nextElement();
					if (usedRess[0] == id) return true;
				}
				break;
			case ASGObject.TRANSITION:
				if (state.isInTransition(id)) return true;
				if (state.isOutTransition(id)) return true;
				break;
		}
		Enumeration enChildren = state.getAllChildren();
		while (enChildren.hasMoreElements()) {
			State child = (State) enChildren.nextElement();
			if (isInSubGraph(child, what, id)) return true;
		}
		return false;
	}

	/**
	 * Returns null for an id that is absent, for any kind before a root exists, and for an
	 * unrecognized kind.
	 */
	public synchronized IASGObject getFromStore(int what, int id) {
		switch (what) {

			case ASGObject.STATE:
				if (stateList == null) return null;
				IState state = (IState) stateList.get(new Integer(id));
				if (state != null) return state;
				break;

			case ASGObject.ACTION:
				IASGObject action = (ASGObject) actionList.get(new Integer(id));
				if (action != null) return action;
				break;

			case ASGObject.EVENEMENT:
				IASGObject event = (ASGObject) eventList.get(new Integer(id));
				if (event != null) return event;
				break;

			case ASGObject.RDV:
				IASGObject rdv = (ASGObject) rdvList.get(new Integer(id));
				if (rdv != null) return rdv;
				break;

			case ASGObject.RESSOURCE:
				IASGObject ressource = (ASGObject) ressourceList.get(new Integer(id));
				if (ressource != null) return ressource;
				break;

			case ASGObject.TRANSITION:
				ITransition transition = (ITransition) transitionList.get(new Integer(id));
				if (transition != null) return transition;
				break;
		}

		return null;
	}

	/**
	 * Returns false instead of failing when there is no state map or no such state.
	 */
	public synchronized boolean isUsedRessource(int idState, int idRessource) {
		if (stateList == null) return false;
		State state = (State) stateList.get(new Integer(idState));
		if (state == null) return false;
		return state.hasUsedRessource(idRessource);
	}

	/**
	 * Each case parses args in exactly the order the matching public method recorded them. Unknown
	 * opcodes are ignored. Entries must be replayed in their recorded order, because links refer
	 * to ids that only their creation entries bring into being.
	 */
	public synchronized void redo(int opCode, String[] args) {
		switch (opCode) {
			case addDeclaredRessource:
				redoAddDeclaredRessource(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case addUsedRessource:
				redoAddUsedRessource(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
				break;
			case addRdvToState:
				redoAddRdvToState(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case addRdvToTransition:
				redoAddRdvToTransition(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case changeAction:
				redoChangeAction(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case changeFromTransition:
				redoChangeFromTransition(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case changeToTransition:
				redoChangeToTransition(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case createAction:
				redoCreateAction(Integer.parseInt(args[0]));
				break;
			case createEvent:
				redoCreateEvent(Integer.parseInt(args[0]));
				break;
			case createRDV:
				redoCreateRdv(Integer.parseInt(args[0]));
				break;
			case createRessource:
				redoCreateRessource(Integer.parseInt(args[0]));
				break;
			case createState:
				redoCreateState(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
				break;
			case createTransition:
				redoCreateTransition(Integer.parseInt(args[0]));
				break;
			case deleteAction:
				redoDeleteAction(Integer.parseInt(args[0]));
				break;
			case deleteEvent:
				redoDeleteEvent(Integer.parseInt(args[0]));
				break;
			case deleteRDV:
				redoDeleteRdv(Integer.parseInt(args[0]));
				break;
			case deleteRessource:
				redoDeleteRessource(Integer.parseInt(args[0]));
				break;
			case deleteState:
				redoDeleteState(Integer.parseInt(args[0]));
				break;
			case deleteTransition:
				redoDeleteTransition(Integer.parseInt(args[0]));
				break;
			case moveComp:
				redoMoveComp(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case moveState:
				redoMoveState(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
				break;
			case removeDeclaredRessource:
				redoRemoveDeclaredRessource(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case removeRDVFromState:
				redoRemoveRdvFromState(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case removeRDVFromTransition:
				redoRemoveRdvFromTransition(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case removeUsedRessource:
				redoRemoveUsedRessource(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case setEvent:
				redoSetEvent(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case setInitial:
				redoSetInitial(Integer.parseInt(args[0]));
				break;
			case setNbComp:
				redoSetNbComp(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				break;
			case setUsedRessourceQty:
				redoSetUsedRessourceQty(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
				break;
			default:
				break;
		}
	}

	/**
	 * Each of these getters wraps the Hashtable's element enumeration in a MyEnumeration. The cast
	 * works only because the constructor creates Hashtables.
	 */
	public synchronized Enumeration getRessources() {
		return new MyEnumeration(((Hashtable) ressourceList).elements());
	}

	public synchronized Enumeration getRdvs() {
		return new MyEnumeration(((Hashtable) rdvList).elements());
	}

	public synchronized Enumeration getTransitions() {
		return new MyEnumeration(((Hashtable) transitionList).elements());
	}

	public synchronized Enumeration getEvents() {
		return new MyEnumeration(((Hashtable) eventList).elements());
	}

	public synchronized Enumeration getActions() {
		return new MyEnumeration(((Hashtable) actionList).elements());
	}

	/**
	 * Starting from root 0, every state in the hierarchy is visited and collected when a
	 * transition from fromState to it passes isCorrectTransition.
	 */
	public synchronized Enumeration getCorrectToStates(int fromState) {
		State sourceState = (State) stateList.get(new Integer(fromState));
		MyEnumeration enumState = new MyEnumeration();
		synchronized (stateList) {
			if (stateList != null) {
				IState destinationState = (IState) stateList.get(new Integer(0));
				correctToStates(sourceState, destinationState, enumState);
			}
		}
		return enumState;
	}

	/**
	 * Tests the current destination, then recurses into all of its children, so the whole tree
	 * below the starting state is covered.
	 */
	private void correctToStates(IState sourceState, IState destinationState, MyEnumeration enumState) {
		if (isCorrectTransition((State) sourceState, (State) destinationState))
			enumState.addElement(destinationState);
		Enumeration enChildren = ((State) destinationState).getAllChildren();
		while (enChildren.hasMoreElements())
			correctToStates(sourceState, (State) enChildren.nextElement(), enumState);
	}

	/**
	 * Converts the state's stored rendezvous ids into the RDV objects held in rdvList.
	 */
	public synchronized Enumeration getRdvsFromState(int idState) {
		State s = (State) getFromStore(ASGObject.STATE, idState);
		Enumeration enRdvId = s.getRdvs();
		MyEnumeration enumRdv = new MyEnumeration();
		while (enRdvId.hasMoreElements())
			enumRdv.addElement(rdvList.get(enRdvId.nextElement()));
		return enumRdv;
	}

	/**
	 * Returns null when the transition's event id has no entry in eventList.
	 */
	public synchronized IEvenement getTransitionEvent(int idTransition) {
		Transition t = (Transition) getFromStore(ASGObject.TRANSITION, idTransition);
		return (IEvenement) eventList.get(new Integer(t.getEvmnt()));
	}

	/**
	 * Before a root exists, an empty enumeration is returned instead of failing on the null map.
	 */
	public synchronized Enumeration getStates() {
		if (stateList == null) return new MyEnumeration();
		return new MyEnumeration(((Hashtable) stateList).elements());
	}
}
