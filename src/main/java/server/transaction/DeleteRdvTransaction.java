/*
 * Deletes one rendezvous when its id is non-negative. It first locks the rendezvous, then every
 * state and then every transition that declares it. States and transitions are locked in ascending
 * id order and tracked in two lists, so unlockAll releases the states, then the transitions, then
 * the rendezvous. A pass that meets a lock tied to a rendezvous releases everything, and the run
 * loop retries. If any declaration exists the client must confirm; the rendezvous is then removed
 * from each transition and state before it is deleted and announced.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

import server.clientManager.ClientManager;
import server.object.ASGObject;
import server.object.Transition;
import server.object.transactionI.TRDV;
import server.object.transactionI.TState;
import server.object.transactionI.TTransition;

public class DeleteRdvTransaction extends Transaction
{
	private final int rdv_id;
	private TRDV rdv;
		
	public DeleteRdvTransaction(Integer transactionId,long timeout,boolean abort,boolean confirm,String client,int rdv_id)
	{
		super(transactionId,timeout,abort,confirm,client);
		this.rdv_id=rdv_id;
	}
	
	public void run()
	{
		if (rdv_id>-1)
		{
			LinkedList list1=new LinkedList();
			LinkedList list2=new LinkedList();
			while(! tryToLockAll(list1,list2));
			if (rdv!=null)
				tryToDeleteRdv();
			unlockAll(list1,list2);
		}
		finished(true);
	}
	
	private boolean tryToLockAll(LinkedList list1,LinkedList list2)
	{
		unsafeLock(ASGObject.RDV,rdv_id);
		rdv=(TRDV) store.getFromStore(ASGObject.RDV,rdv_id);
		if (rdv!=null)
		{
			Iterator states=getStatesToLock();
			while (states.hasNext())
			{ 	Integer i=(Integer) states.next();
				if (! tryToLockState(i.intValue(),list1))
				{	
					unlockAll(list1,list2);
					return false;
				}
			}
			// Transitions are locked only after every state lock has succeeded.
			Iterator trans=getTransitionsToLock();
			while (trans.hasNext())
			{ 	Integer i=(Integer) trans.next();
				if (! tryToLockTransition(i.intValue(),list2))
				{	
					unlockAll(list1,list2);
					return false;
				}
			}
		}
			
		return true;
	}

	private boolean tryToLockTransition(int transition_id,LinkedList list)
	{
		Enumeration locked=lock(STORE_TRANS,transition_id);
		// Recording the id first lets unlockAll release this transition even when the attempt
		// fails.
		list.addLast(new Integer(transition_id));
		while (locked.hasMoreElements())
		{
			int[] couple=(int[]) locked.nextElement();
			// A couple whose first element is a rendezvous fails the attempt, and the whole locking attempt
			// is retried.
			if (couple[0]==ASGObject.RDV)
				return false;
		}
		return true;
	}

	private boolean tryToLockState(int state_id,LinkedList list)
	{
		Enumeration locked=lock(STORE_STATE,state_id);
		// As for transitions, the state id is listed before the check, so a failed attempt still
		// releases it.
		list.addLast(new Integer(state_id));
		while (locked.hasMoreElements())
		{
			int[] couple=(int[]) locked.nextElement();
			if (couple[0]==ASGObject.RDV)
				return false;
		}
		return true;
	}

	private Iterator getTransitionsToLock()
	{
		Enumeration trans=rdv.getDeclaringTransitions();
		SortedSet set=new TreeSet();
		while (trans.hasMoreElements())
			set.add(new Integer(((TTransition) trans.nextElement()).getId()));
		return set.iterator();
	}

	private Iterator getStatesToLock()
	{
		Enumeration states=rdv.getDeclaringStates();
		// A TreeSet drops duplicate states and yields ascending ids.
		SortedSet set=new TreeSet();
		while (states.hasMoreElements())
			set.add(new Integer(((TState) states.nextElement()).getId()));
		return set.iterator();
	}

	
	private void tryToDeleteRdv()
	{
		Enumeration states=rdv.getDeclaringStates();
		Enumeration trans=rdv.getDeclaringTransitions();
		
		// Returns without deleting only when declarations exist and the client refuses. Both
		// removal helpers return true, so consent always leads to deletion, with transitions
		// cleaned before states in short-circuit order.
		if ((states.hasMoreElements() || trans.hasMoreElements()) && 
		(!confirm("Ce rendez-vous est utilisé par au moins une transition ou un état. Si vous continuez, toutes les déclarations de ce rendez-vous dans les différents états et transitions seront supprimées. Voulez-vous continuer ?",true)
		|| !deleteFromTransitions(trans) || !deleteFromStates(states)))
			return;
		else
		{
			store.deleteRdv(transactionId,rdv_id);
			clientManager.notification(ClientManager.SUPPRESSION,ASGObject.RDV,rdv_id);
		}	
	}
	
	
	private void unlockAll(LinkedList list1,LinkedList list2)
	{
		while (! list1.isEmpty())
			unlock(STORE_STATE,((Integer) list1.removeFirst()).intValue());
		while (! list2.isEmpty())
			unlock(STORE_TRANS,((Integer) list2.removeFirst()).intValue());
		unlock(ASGObject.RDV,rdv_id);
	}
	
	private boolean deleteFromTransitions(Enumeration trans)
	{
		while (trans.hasMoreElements())
		{
			int transition_id=((Transition) trans.nextElement()).getId();
			store.removeRdvFromTransition(transactionId,transition_id,rdv_id);
			clientManager.notification(NOTIF_MODIF,STORE_TRANS,transition_id);
		}
		return true;
	}
	
	private boolean deleteFromStates(Enumeration states)
	{
		while (states.hasMoreElements())
		{
			int state_id=((TState) states.nextElement()).getId();
			store.removeRdvFromState(transactionId,state_id,rdv_id);
			clientManager.notification(NOTIF_MODIF,STORE_STATE,state_id);
		}
		return true;
	}
}
