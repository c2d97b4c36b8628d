/*
 * Deletes one resource when its id is non-negative. It locks the resource and then every state
 * that uses it in ascending id order, and retries the whole pass whenever a state lock comes back
 * tied to a resource. State locks from the current attempt are kept in a LinkedList, so unlockAll
 * releases them before the resource. Deletion runs only after a full pass succeeds. When using
 * states exist, the client must confirm, and a refusal leaves the resource in place.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

import server.clientManager.ClientManager;
import server.object.ASGObject;
import server.object.transactionI.TRessource;
import server.object.transactionI.TState;

/**
 * Deletes a resource, removing it from every state that uses it once the client confirms, and
 * from the state that declares it.
 */
public class DeleteRessourceTransaction extends Transaction
{
	private final int ress_id;
	private TRessource ress;
		
	public DeleteRessourceTransaction(Integer transactionId,long timeout,boolean abort,boolean confirm,String client,int ress_id)
	{
		super(transactionId,timeout,abort,confirm,client);
		this.ress_id=ress_id;
	}
	
	public void run()
	{
		if (ress_id>-1)
		{
			LinkedList list=new LinkedList();
			while(! tryToLockAll(list));
			if (ress!=null)
				tryToDeleteRessource();
			unlockAll(list);
		}
		finished(true);
	}
	
	private boolean tryToLockAll(LinkedList list)
	{
		unsafeLock(STORE_RESS,ress_id);
		ress=(TRessource) store.getFromStore(STORE_RESS,ress_id);
		if (ress!=null)
		{
			Iterator states=getStatesToLock();
			while (states.hasNext())
			{ 	Integer i=(Integer) states.next();
				if (! tryToLockState(i.intValue(),list))
				{	
					unlockAll(list);
					return false;
				}
			}
		}
		return true;
	}

	private boolean tryToLockState(int state_id,LinkedList list)
	{
		Enumeration locked=lock(STORE_STATE,state_id);
		// The id is listed before the check, so a failed attempt still unlocks this state.
		list.addLast(new Integer(state_id));
		while (locked.hasMoreElements())
		{
			int[] couple=(int[]) locked.nextElement();
			// A couple whose first element is a resource fails this attempt; the caller unlocks everything
			// and tries again.
			if (couple[0]==STORE_RESS)
				return false;
		}
		return true;
	}
	
	private Iterator getStatesToLock()
	{
		Enumeration states=ress.getUsingStates();
		SortedSet set=new TreeSet();
		// Ascending, duplicate-free ids keep the state lock order the same on every pass.
		while (states.hasMoreElements())
			set.add(new Integer(((TState) states.nextElement()).getId()));
		return set.iterator();
	}

	
	private void tryToDeleteRessource()
	{
		Enumeration states=ress.getUsingStates();
		
		if (!states.hasMoreElements() || 
		(confirm("Cette ressource est utilisés par un ou plusieurs états. Si vous continuez, ces états n'auront plus de ressource associée. Voulez-vous continuer ?",true) && deleteFromStates(states)))
		{
				// A declaring id of -1 skips the declaration removal, so only the resource itself
				// is deleted and announced.
				int declaring=ress.getState();
				if (declaring!=-1)
				{
					store.removeDeclaredRessource(transactionId,declaring,ress_id);
					clientManager.notification(NOTIF_MODIF,STORE_STATE,declaring);
				}
				store.deleteRessource(transactionId,ress_id);
				clientManager.notification(ClientManager.SUPPRESSION,STORE_RESS,ress_id);
		}
	}
	
	
	private void unlockAll(LinkedList list)
	{
		while (! list.isEmpty())
			unlock(STORE_STATE,((Integer) list.removeFirst()).intValue());
		unlock(STORE_RESS,ress_id);
	}
	
	private boolean deleteFromStates(Enumeration states)
	{
		while (states.hasMoreElements())
		{
			int state_id=((ASGObject) states.nextElement()).getId();
			store.removeUsedRessource(transactionId,state_id,ress_id);
			clientManager.notification(NOTIF_MODIF,STORE_STATE,state_id);
		}
		return true;
	}
}
