/*
 * Deletes one action, but only when its id is non-negative. The run loop retries locking the
 * action and every state that uses it until one pass gets them all, then deletes the action and
 * releases the locks. If states use the action, the client must confirm first. On consent, each of
 * those states is detached from the action, then the action is removed and clients are notified.
 * The LinkedList passed between the methods records the state locks taken in the current attempt,
 * so unlockAll releases exactly those and then the action.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

import server.clientManager.ClientManager;
import server.object.ASGObject;
import server.object.transactionI.TAction;
import server.object.transactionI.TState;

public class DeleteActionTransaction extends Transaction
{
	private final int action_id;
	private TAction action=null;
		
	public DeleteActionTransaction(Integer transactionId,long timeout,boolean abort,boolean confirm,String client,int action_id)
	{
		super(transactionId,timeout,abort,confirm,client);
		this.action_id=action_id;
	}
	
	public void run()
	{
		if (action_id>-1)
		{
			LinkedList list=new LinkedList();
			while(! tryToLockAll(list));
			if (action!=null)
				tryToDeleteAction();
			unlockAll(list);
		}
		finished(true);
	}
	
	private boolean tryToLockAll(LinkedList list)
	{
		unsafeLock(ASGObject.ACTION,action_id);
		action=(TAction) store.getFromStore(ASGObject.ACTION,action_id);
		if (action!=null)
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
		// The id is recorded before the check so unlockAll releases this lock even when the
		// attempt fails.
		list.addLast(new Integer(state_id));
		while (locked.hasMoreElements())
		{
			int[] couple=(int[]) locked.nextElement();
			// Any returned couple whose first element is an action makes this attempt fail; the caller
			// releases everything and retries.
			if (couple[0]==ASGObject.ACTION)
				return false;
		}
		return true;
	}
	
	private Iterator getStatesToLock()
	{
		Enumeration states=action.getUsingStates();
		// A TreeSet drops duplicate states and returns ids in ascending order, so the states are
		// locked in the same order on every pass.
		SortedSet set=new TreeSet();
		while (states.hasMoreElements())
			set.add(new Integer(((TState) states.nextElement()).getId()));
		return set.iterator();
	}

	
	private void tryToDeleteAction()
	{
		Enumeration states=action.getUsingStates();
		
		// With no using states the action is deleted at once; a refusal short-circuits and leaves
		// everything unchanged.
		if (!states.hasMoreElements() || 
		(confirm("Cette action est utilisés par un ou plusieurs états. Si vous continuez, ces étatc n'auront plus d'action associée. Voulez-vous continuer ?",true) && deleteFromStates(states)))
		{
				store.deleteAction(transactionId,action_id);
				clientManager.notification(ClientManager.SUPPRESSION,ASGObject.ACTION,action_id);
		}
	}
	
	
	private void unlockAll(LinkedList list)
	{
		while (! list.isEmpty())
			unlock(STORE_STATE,((Integer) list.removeFirst()).intValue());
		unlock(ASGObject.ACTION,action_id);
	}
	
	private boolean deleteFromStates(Enumeration states)
	{
		while (states.hasMoreElements())
		{
			int state_id=((ASGObject) states.nextElement()).getId();
			store.changeAction(transactionId,state_id,-1);
			clientManager.notification(NOTIF_MODIF,STORE_STATE,state_id);
		}
		return true;
	}
}
