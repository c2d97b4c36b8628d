/*
 * Makes a state the declarer of a resource. The state and the resource are locked first, then the
 * resource's current declaring state and every state using it, in ascending id order. If any of
 * those has a resource-kind entry in its queue, every lock is released and the attempt repeats. If
 * another state already declares the resource, the user is asked to confirm, and the old
 * declaration and all its uses are removed before the new declaration is added.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

import server.object.transactionI.TRessource;
import server.object.transactionI.TState;

public class AddDeclaredRessourceTransaction extends Transaction{
	
	private final int state_id ;
	private final int ress_id ;
	
	public AddDeclaredRessourceTransaction(Integer transactionId,
			long timeout, boolean abort,
			boolean confirm, String client, 
			int state_id, int ress_id){
		
		super(transactionId, timeout, abort, confirm, client) ;
		this.state_id = state_id ;
		this.ress_id = ress_id ;
	}
	
	public void run(){
		
		// Negative ids skip all the work, but finished(true) is still called.
		if(state_id > -1 && ress_id > -1){
			TState state = null ;
			TRessource ress = null ;
			// done records each state locked inside the loop, so it can be released on a restart
			// or at the end.
			LinkedList done = new LinkedList() ;
			// The loop retries until the declaring and using states can be locked without a waiter
			// of resource kind, which would be waiting on this resource.
			while(true){
				
				unsafeLock(STORE_STATE, state_id) ;
				unsafeLock(STORE_RESS, ress_id) ;
				
				ress = (TRessource) store.getFromStore(
						STORE_RESS, ress_id) ;
				state = (TState) store.getFromStore(STORE_STATE, state_id) ;
				
				if(ress == null || state == null)
					break ;
				
				int declaringState_id = ress.getState() ;
				// A declaring id of -1 needs no further locks, so the loop exits still holding the
				// state and the resource.
				if(declaringState_id == -1)
					break ;
				// When the state already declares the resource, state is set to null so the final
				// step adds nothing.
				if(declaringState_id == state.getId()){
					state = null ;
					break ;
				}
				
				// The TreeSet sorts the ids and drops duplicates; for example, declarer 7 with
				// users 3 and 7 gives locks on 3 and then 7.
				SortedSet q = new TreeSet() ;
				q.add(new Integer(declaringState_id)) ;
				Enumeration e = ress.getUsingStates() ;
				while(e.hasMoreElements()){
					q.add(new Integer(((TState) e.nextElement()).getId())) ;
				}
				Iterator it = q.iterator() ;
				boolean restart = false ;
				while(it.hasNext()){
					int s = ((Integer) it.next()).intValue() ;
					Enumeration f = lock(STORE_STATE, s) ;
					done.add(new int[]{4, s}) ;
					while(f.hasMoreElements()){
						int p[] = (int []) f.nextElement() ;
						if(p[0] == STORE_RESS){
							// Releases the loop's locks in reverse order of taking them, then the
							// two first locks, before retrying.
							while(!done.isEmpty()){
								int element[] = (int[]) done.removeLast() ;
								unlock(element[0], element[1]) ;
							}
							unlock(STORE_STATE, state_id) ;
							unlock(STORE_RESS, ress_id) ;
							restart = true ;
							break ;
						}
					}
					if(restart)
						break ;
				}
				if(!restart)
					break ;
			}
			if(ress != null && state != null){
				// A resource with no declarer is declared directly; otherwise the change needs the
				// user's confirmation and the removal of the old declaration first.
				if(ress.getState() == -1 || 
						(confirm("Un autre état déclare déjà cette ressource."+
								" Voulez-vous continuer l'opération ? Dans"+
								" ce cas, l'ancienne déclaration de la "+
						"ressource sera supprimée et toutes les déclarations"+
						" d'utilisation de cette ressource seront elles "+
						"aussi supprimées.", true) &&
						deleteLastDeclaration(ress))){
					store.addDeclaredRessource(transactionId, state_id,
							ress_id) ;
					clientManager.notification(NOTIF_MODIF, 
							STORE_STATE, state_id) ;
					clientManager.notification(NOTIF_MODIF,
							STORE_RESS,ress_id) ;
				}
			}
			// Entries in done equal to state_id are skipped, because that state has just been
			// unlocked here.
			unlock(STORE_STATE, state_id) ;
			unlock(STORE_RESS, ress_id) ;
			while(!done.isEmpty()){
				int element = ((int[]) done.removeFirst())[1] ;
				if(element != state_id)
					unlock(STORE_STATE, element) ;
			}
		}
		finished(true) ;
	}
	
	
	
	/**
	 * Removes this resource from every state that uses it, notifying each, then removes the
	 * declaration from the old declaring state. The method always returns true.
	 */
	private boolean deleteLastDeclaration(TRessource oldRess){
		Enumeration e = oldRess.getUsingStates() ;
		while(e.hasMoreElements()){
			TState s = (TState) e.nextElement() ;
			store.removeUsedRessource(transactionId, s.getId(), ress_id) ;
			clientManager.notification(NOTIF_MODIF, STORE_STATE,
					s.getId()) ;
		}
		store.removeDeclaredRessource(transactionId, oldRess.getState(), 
				oldRess.getId()) ;
		return true ;
	}
	

}
