/*
 * Base for transactions that move a state, holding the moved state's id, the target father
 * component and, when the moved state is initial, the sibling chosen to become the new initial
 * state. lockInitial picks that sibling from the same component and locks it, recording it in the
 * caller's table of locked states so it is locked at most once.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Hashtable;

import server.object.transactionI.TState;

public class AbstractMoveStateTransaction extends Transaction{

	protected final int state_id ;
	protected final int new_father_comp ;
	protected TState state ; 
	protected Integer newInitialState ;
	
	
	public AbstractMoveStateTransaction(Integer transactionId,
			long timeout, boolean abort,
			boolean confirm, String client, 
			int state_id, int new_father_comp){
		
		super(transactionId, timeout, abort, confirm, client) ;
		
		this.state_id = state_id ;
		this.new_father_comp = new_father_comp ;
		
	}
	
	
	
	
	
	/**
	 * The state field must be set before the call. It returns true when the state is not initial,
	 * when no sibling shares its component, or when the first matching sibling was already in
	 * lockedStates or locks with an empty queue. It returns false only when that lock reports
	 * waiters.
	 */
	protected boolean lockInitial(Hashtable lockedStates){
		
		if(!state.isInitial())
			return true ;
		Enumeration children = state.tGetFather().getAllChildren() ;
		while(children.hasMoreElements()){
			TState child = (TState) children.nextElement() ;
			if(child.getId() != state_id && 
					child.getInComp() == state.getInComp()){ 
				newInitialState = new Integer(child.getId()) ;
				if(lockedStates.put(new Integer(child.getId()),
						new Integer(child.getId())) == null){
					Enumeration q = lock(STORE_STATE, child.getId()) ;
					if(q.hasMoreElements())
						return false ;
				}
				return true ;
			}
		}
		return true ;
	}
}
