package server.transaction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import server.object.ASGObject;
import server.object.transactionI.TAction;
import server.object.transactionI.TState;
import server.object.transactionI.TTransition;
import server.transactionServer.TransactionServer;
import server.util.Semaphore;

public abstract class AbstractDeleteStateTransaction extends Transaction{
	
	protected final int state_id ;
	protected TState state = null ;
	protected Integer newInitialState = null ;
	protected Integer lockedAction = null ;
	protected Hashtable lockedRessources ;
	protected Hashtable lockedRdvs ; 
	protected Hashtable lockedTransitions ;
	protected Hashtable lockedStates ;
	private final TransactionServer server ;
	private final String client ;
	
	
	/**
	 * The subclass fills state and lockedStates before the tryTo* helpers run, since they
	 * dereference both.
	 */
	public AbstractDeleteStateTransaction(Integer transactionId,
			long timeout, boolean abort,
			boolean confirm, String client, 
			int state_id, TransactionServer server){
		
		super(transactionId, timeout, abort, confirm, 
				client);
		this.state_id = state_id ;
		this.client = client ;
		this.server = server ;
	}
	
	
	
	/**
	 * Si l'état est initial, choisit un autre état de la même composante
	 * comme nouvel état initial et essaie de le verrouiller.
	 * @return faux si ce nouvel état initial est bloqué (liste d'attente
	 * non vide)
	 */
	protected boolean tryToSolveInitial(){
		// -1 means no new initial state was chosen, either because the state is not initial or
		// because it has no sibling in its component.
		newInitialState = new Integer(-1) ;
		if(state.isInitial()){
			
			Enumeration children = state.tGetFather().getChildrenInComp(
					state.getInComp()) ;
			while(children.hasMoreElements()){
				TState child = (TState) children.nextElement() ;
				if(state.getId() != child.getId()){
					
					newInitialState = new Integer(child.getId()) ;
					lockedStates.put(newInitialState, newInitialState) ;
					// A non-empty queue from lock means the state is waited on, so the caller must
					// give up; the id stays in lockedStates so it can still be released.
					if(lock(STORE_STATE, newInitialState).hasMoreElements())
						return false ;
					
					// Only the first sibling found becomes the new initial state.
					break ;
				}
			}
		}
		return true ;
	}
	
	
	
	
	/**
	 * Essaie de verouiller tout les rdv associés à l'état state_id .
	 * @return faux si la file d'attente d'un de ces rdv contient une
	 * demande d'un autre type d'objet, true sinon
	 */
	protected boolean tryToLockRdvs(){
		
		lockedRdvs = new Hashtable() ;
		// The TreeSet drops duplicate ids and sorts them, so every transaction locks rendezvous in
		// ascending id order, which keeps two transactions from waiting on each other.
		SortedSet set = new TreeSet() ;
		Enumeration rdvs = state.getRdvs() ;
		while(rdvs.hasMoreElements())
			set.add(rdvs.nextElement()) ;
		Iterator it = set.iterator() ;
		while(it.hasNext()){
			Integer rdv_id = (Integer) it.next() ;
			// The id is recorded before locking so that a failed attempt still leaves it in
			// lockedRdvs to be unlocked.
			lockedRdvs.put(rdv_id, rdv_id) ;
			Enumeration q = lock(ASGObject.RDV, rdv_id) ;
			while(q.hasMoreElements()){
				int queueValue[] = (int[]) q.nextElement() ;
				// Only rendezvous waiters can share the queue; any other kind makes the attempt
				// fail.
				if(queueValue[0] != ASGObject.RDV){
					return false ;
				}
			}
		}
		return true ;
	}
	
	
	
	
	
	/**
	 * Essaie d'acquérir l'action associée à l'état.
	 * @return faux si l'action est bloquée
	 */
	protected boolean tryToLockAction(){
		
		TAction action = state.tGetActionAsg() ;
		// With no action, -1 stands for none and no lock is taken.
		if(action != null)
			lockedAction = new Integer(action.getId()) ;
		else
			lockedAction = new Integer(-1) ;
		
		if(lockedAction.intValue() != -1){
			if(lock(ASGObject.ACTION, lockedAction).hasMoreElements())
				return false ;
		}
		return true ;
	}
	
	
	/**
	 * Essaie d'acquérir toutes les ressources utilisées ou déclarées par
	 * cet état.
	 * @return faux si la file d'attente d'une de ces ressources contient
	 * une demande d'un autre type d'objet
	 */
	protected boolean tryToLockRessources(){
		
		lockedRessources = new Hashtable() ;
		SortedSet set = new TreeSet() ;
		Enumeration usedRessources = state.getUsedRessources() ;
		while(usedRessources.hasMoreElements()){
			int used[] = (int[]) usedRessources.nextElement() ;
			// Only the first element of each used entry is the resource id.
			set.add(new Integer(used[0])) ;
		}
		Enumeration declaredRessources = state.getDeclaredRessources() ;
		while(declaredRessources.hasMoreElements())
			set.add(declaredRessources.nextElement()) ;
		
		// Resources are locked in ascending id order, after merging used and declared ids without
		// duplicates.
		Iterator it = set.iterator() ;
		while(it.hasNext()){
			Integer r = (Integer) it.next() ;
			lockedRessources.put(r,r) ;
			Enumeration q = lock(STORE_RESS, r) ;
			while(q.hasMoreElements()){
				int queueValue[] = (int[]) q.nextElement() ;
				if(queueValue[0] != STORE_RESS){
					return false ;
				}
			}
		}
		return true ;
	}
	
	
	
	
	/**
	 * Essaie d'acquérir toutes les transitions associées avec cet état.
	 * Essaie également d'acquérir tout les états auxquels ces transitions
	 * sont connectés.
	 * @return faux si une de ces transitions est attendue par un état ou
	 * si un de ces états est bloqué.
	 */
	protected boolean tryToLockTransitions(){
		
		lockedTransitions = new Hashtable() ;
		SortedSet trans = new TreeSet() ;
		SortedSet states = new TreeSet() ;
		Enumeration inTransitions = state.getInTransitions() ;
		while(inTransitions.hasMoreElements()){
			TTransition in = (TTransition) inTransitions.nextElement() ;
			trans.add(new Integer(in.getId())) ;
		}
		Enumeration outTransitions = state.getOutTransitions() ;
		while(outTransitions.hasMoreElements()){
			TTransition out = (TTransition) outTransitions.nextElement() ;
			trans.add(new Integer(out.getId())) ;
		}
		Iterator it = trans.iterator() ;
		while(it.hasNext()){
			int t = ((Integer) it.next()).intValue() ;
			lockedTransitions.put(new Integer(t), new Integer(t)) ;
			Enumeration q = lock(STORE_TRANS, t) ;
			while(q.hasMoreElements()){
				int queueValue[] = (int[]) q.nextElement() ;
				// Only a state waiting on the transition fails the attempt; other waiters
				// are tolerated.
				if(queueValue[0] == STORE_STATE){
					return false ;
				}
			}
		}
		
		
		inTransitions = state.getInTransitions() ;
		while(inTransitions.hasMoreElements()){
			TTransition in = (TTransition) inTransitions.nextElement() ;
			Integer s = new Integer(in.tGetFromState().getId()) ;
			// put returns null only for ids not already held, so a state is never locked twice.
			if(lockedStates.put(s,s) == null)
				states.add(s) ;
		}
		outTransitions = state.getOutTransitions() ;
		while(outTransitions.hasMoreElements()){
			TTransition out = (TTransition) outTransitions.nextElement() ;
			Integer s = new Integer(out.tGetToState().getId()) ;
			if(lockedStates.put(s,s) == null)
				states.add(s) ;
		}
		// States are locked in ascending id order.
		it = states.iterator() ;
		while(it.hasNext()){
			if(lock(STORE_STATE, (Integer) it.next()).hasMoreElements()){
				// States not yet locked are removed from lockedStates so that the caller releases
				// only those actually locked.
				while(it.hasNext()){
					Integer s = (Integer) it.next() ;
					lockedStates.remove(s) ;
				}
				return false ;
			}
		}
		
		return true ;
	}
	
	
	
	
	/**
	 * Supprime tout les enfants de cet état, l'enfant initial en dernier,
	 * et attend la fin de toutes ces suppressions.
	 */
	protected boolean tryToDeleteChildren(Hashtable lockedStates){
		
		Enumeration children = state.getAllChildren() ;
		int nbChildren = 0 ;
		while(children.hasMoreElements()){
			children.nextElement() ;
			nbChildren ++ ;
		}
		if(nbChildren > 0){
			children = state.getAllChildren() ;
			// Starting at minus the number of children, the semaphore lets P pass only after each
			// deleteChild has signalled once, for example -3 and then three signals.
			Semaphore sem2 = new Semaphore(0 - nbChildren) ;
			// Un état parallèle a un enfant initial par composante.
			Vector initialChildren = new Vector() ;
			while(children.hasMoreElements()){
				TState child = (TState) children.nextElement() ;
				if(child.isInitial()){
					initialChildren.add(child) ;
				}
				else{
					server.deleteChild(sem2, child.getId(), client, 
							lockedStates) ;
				}
			}
			// The initial children are deleted last, after their siblings.
			for(int i = 0; i < initialChildren.size(); i++)
				server.deleteChild(sem2, ((TState) initialChildren.get(i)).getId(), client, 
						lockedStates) ;
			// Blocks until every child deletion has finished.
			sem2.P() ;
		}
		return true ;
	}
	
}
