/*
 * Deletes one state while treating the states listed in a caller's Hashtable as already held.
 * Those ids are seeded into lockedStates so the lock chain counts them as locked. They are
 * stripped out again before unlocking, so this transaction never releases those locks. The removal
 * detaches the state's action, resources, transitions and rendezvous, deletes the state and
 * notifies clients of each change. The semaphore's V is then called, whether or not the state was
 * found.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Hashtable;

import server.clientManager.ClientManager;
import server.object.ASGObject;
import server.object.transactionI.TState;
import server.object.transactionI.TTransition;
import server.transactionServer.TransactionServer;
import server.util.Semaphore;

public class DeleteChildTransaction extends AbstractDeleteStateTransaction
{
	private final Semaphore sem;
	/**
	 * Only read in this class, through elements(); it is never modified here.
	 */
	private final Hashtable alreadyLockedStates;
	
	public DeleteChildTransaction(Integer xact_id,String message,int state_id,Semaphore sem,TransactionServer ts,Hashtable as)
	{
		super(xact_id,0,false,false,message,state_id,ts);
		this.sem=sem;
		this.alreadyLockedStates=as;
	}
	
	public void run()
	{
		lockedStates=null;
		lockedRessources=null;
		lockedTransitions=null;
		lockedRdvs=null;
		
		while (! tryToLockAll());
		if (state!=null)
			tryToDeleteState();
		unlockAll();
		// V is signalled only after every lock this transaction recorded has been released.
		sem.V();
		finished(false);
	}
	
	private boolean tryToLockAll()
	{
		lockedStates=new Hashtable();
		lockedRessources=new Hashtable();
		lockedTransitions=new Hashtable();
		lockedRdvs=new Hashtable();
		// -1 marks that no action lock is held; unlockAll and tryToDeleteState both test for it
		// before using the id.
		lockedAction=new Integer(-1);

		Enumeration enumeration=alreadyLockedStates.elements();
		while (enumeration.hasMoreElements())
		{
			Object i=enumeration.nextElement();
			lockedStates.put(i,i);
		}
		unsafeLock(STORE_STATE,state_id);
		lockedStates.put(new Integer(state_id),new Integer(state_id));	

		state=(TState) store.getFromStore(STORE_STATE,state_id);
		if (state!=null)
			if (! tryToDeleteChildren((Hashtable) lockedStates.clone()) || ! tryToLockTransitions() || ! tryToLockRessources() || ! tryToLockAction() || ! tryToLockRdvs())
			{
				unlockAll();
				return false;	
			}
		return true;
	}
	
	
	private boolean unlockAll()
	{	
		Enumeration enumeration=alreadyLockedStates.elements();
		while (enumeration.hasMoreElements())
			lockedStates.remove(enumeration.nextElement());		
		
		enumeration=lockedStates.keys();
		while (enumeration.hasMoreElements())
		{
			Integer id=(Integer) enumeration.nextElement();
			unlock(STORE_STATE,id.intValue());
		}
		enumeration=lockedRessources.keys();
		while (enumeration.hasMoreElements())
		{
			Integer id=(Integer) enumeration.nextElement();
			unlock(STORE_RESS,id.intValue());
		}
		enumeration=lockedTransitions.keys();
		while (enumeration.hasMoreElements())
		{
			Integer id=(Integer) enumeration.nextElement();
			unlock(STORE_TRANS,id.intValue());
		}
		enumeration=lockedRdvs.keys();
		while (enumeration.hasMoreElements())
		{
			Integer id=(Integer) enumeration.nextElement();
			unlock(ASGObject.RDV,id.intValue());
		}
		if (lockedAction.intValue()!=-1)
			unlock(ASGObject.ACTION,lockedAction.intValue());
		return true;
	}
	
	private void tryToDeleteState()
	{
		if (state!=null)
		{
			store.changeAction(transactionId,state_id,-1);
			if (lockedAction.intValue()!=-1)
				clientManager.notification(NOTIF_MODIF,ASGObject.ACTION,lockedAction.intValue());
			Enumeration enumeration=state.getUsedRessources();
			while (enumeration.hasMoreElements())
			{
				// Each used resource comes as an int array whose element 0 is the resource id.
				int rid=((int[]) enumeration.nextElement())[0];
				store.removeUsedRessource(transactionId,state_id,rid);
				clientManager.notification(NOTIF_MODIF,STORE_RESS,rid);
			}
			enumeration=state.getDeclaredRessources();
			while (enumeration.hasMoreElements())
			{
				int rid=((Integer) enumeration.nextElement()).intValue();
				store.removeDeclaredRessource(transactionId,state_id,rid);
				clientManager.notification(NOTIF_MODIF,STORE_RESS,rid);
			}
			enumeration=state.getInTransitions();
			while (enumeration.hasMoreElements())
			{
				TTransition t=(TTransition) enumeration.nextElement();
				int tid=t.getId();
				int fromId=t.tGetFromState().getId();
				// Both ends are cleared before the transition is deleted, and the state at the
				// other end is notified because it lost a transition.
				store.changeFromTransition(transactionId,tid,-1);
				store.changeToTransition(transactionId,tid,-1);			
				store.deleteTransition(transactionId,tid);
				clientManager.notification(ClientManager.SUPPRESSION,STORE_TRANS,tid);
				clientManager.notification(NOTIF_MODIF,STORE_STATE,fromId);
			}
			enumeration=state.getOutTransitions();
			while (enumeration.hasMoreElements())
			{
				TTransition t=(TTransition) enumeration.nextElement();
				int tid=t.getId();
				int toId=t.tGetToState().getId();
				store.changeFromTransition(transactionId,tid,-1);
				store.changeToTransition(transactionId,tid,-1);
				store.deleteTransition(transactionId,tid);
				clientManager.notification(ClientManager.SUPPRESSION,STORE_TRANS,tid);
				clientManager.notification(NOTIF_MODIF,STORE_STATE,toId);
			}
			enumeration=state.getRdvs();
			while (enumeration.hasMoreElements())
			{
				int rid=((Integer) enumeration.nextElement()).intValue();
				store.removeRdvFromState(transactionId,state_id,rid);
				clientManager.notification(NOTIF_MODIF,ASGObject.RDV,rid);
			}
			
			store.deleteState(transactionId,state_id);
			clientManager.notification(ClientManager.SUPPRESSION,STORE_STATE,state_id);
		}
	}
}
