/*
 * Deletes one event when its id is non-negative. It locks the event, then every transition that
 * uses it in ascending id order, and retries the whole pass until no transition lock comes back
 * tied to an event. If any transition uses the event, the client must confirm. Each such
 * transition then has its event cleared to -1 and clients are told, before the event is deleted
 * and announced. The transition locks taken in an attempt are queued in a LinkedList, so unlockAll
 * releases them first and the event last.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

import server.clientManager.ClientManager;
import server.object.transactionI.TEvenement;
import server.object.transactionI.TTransition;

public class DeleteEventTransaction extends Transaction
{
	private final int event_id;
	private TEvenement event;
		
	public DeleteEventTransaction(Integer transactionId,long timeout,boolean abort,boolean confirm,String client,int event_id)
	{
		super(transactionId,timeout,abort,confirm,client);
		this.event_id=event_id;
	}
	
	public void run()
	{
		if (event_id>-1)
		{
			LinkedList list=new LinkedList();
			while(! tryToLockAll(list));
			if (event!=null)
				tryToDeleteEvent();
			unlockAll(list);
		}
		finished(true);
	}
	
	private boolean tryToLockAll(LinkedList list)
	{
		unsafeLock(STORE_EVMNT,event_id);
		event=(TEvenement) store.getFromStore(STORE_EVMNT,event_id);
		if (event!=null)
		{
			Iterator states=getTransitionsToLock();
			while (states.hasNext())
			{ 	Integer i=(Integer) states.next();
				if (! tryToLockTransition(i.intValue(),list))
				{	
					unlockAll(list);
					return false;
				}
			}
		}
		return true;
	}

	private boolean tryToLockTransition(int transition_id,LinkedList list)
	{
		Enumeration locked=lock(STORE_TRANS,transition_id);
		// The id is recorded before the check, so a failed attempt still releases this transition.
		list.addLast(new Integer(transition_id));
		while (locked.hasMoreElements())
		{
			int[] couple=(int[]) locked.nextElement();
			// A couple whose first element is an event fails the attempt, and the caller releases every
			// lock and loops.
			if (couple[0]==STORE_EVMNT)
				return false;
		}
		return true;
	}
	
	private Iterator getTransitionsToLock()
	{
		Enumeration trans=event.getUsingTransitions();
		// A TreeSet removes duplicate transitions and yields ascending ids, giving the same lock
		// order on every pass.
		SortedSet set=new TreeSet();
		while (trans.hasMoreElements())
			set.add(new Integer(((TTransition) trans.nextElement()).getId()));
		return set.iterator();
	}

	
	private void tryToDeleteEvent()
	{
		Enumeration trans=event.getUsingTransitions();
		
		// With no using transitions the event is deleted at once; a refusal short-circuits and
		// deletes nothing.
		if (!trans.hasMoreElements() || 
		(confirm("Cet événement est utilisé par une ou plusieurs transition. Si vous continuez, ces transitions n'auront plus d'événement associé. Voulez-vous continuer ?",true) && deleteFromTransitions(trans)))
		{
				store.deleteEvent(transactionId,event_id);
				clientManager.notification(ClientManager.SUPPRESSION,STORE_EVMNT,event_id);
		}
	}
	
	
	private void unlockAll(LinkedList list)
	{
		while (! list.isEmpty())
			unlock(STORE_TRANS,((Integer) list.removeFirst()).intValue());
		unlock(STORE_EVMNT,event_id);
	}
	
	private boolean deleteFromTransitions(Enumeration trans)
	{
		while (trans.hasMoreElements())
		{
			int transition_id=((TTransition) trans.nextElement()).getId();
			store.setEvent(transactionId,transition_id,-1);
			clientManager.notification(NOTIF_MODIF,STORE_TRANS,transition_id);
		}
		return true;
	}
}
