/*
 * Deletes a state together with its children after asking the client once, before any lock is
 * taken; a refusal or a negative id just finishes. Locking follows a fixed chain: the state, its
 * father, its children, the initial-state step, then transitions, resources, action and
 * rendezvous, each recorded in the inherited tables. Any failing step releases everything
 * recorded, and the run loop starts over with fresh tables. Once all locks are held,
 * tryToDeleteState strips the state's declarations, may move the initial mark, removes every
 * transition touching the state and deletes it, notifying clients at each step.
 */
package server.transaction;

import java.util.Enumeration;
import java.util.Hashtable;

import server.clientManager.ClientManager;
import server.object.ASGObject;
import server.object.transactionI.TState;
import server.object.transactionI.TTransition;
import server.transactionServer.TransactionServer;

public class DeleteStateTransaction extends AbstractDeleteStateTransaction
{
	public DeleteStateTransaction(Integer transactionId,long timeout,boolean abort,boolean confirm, String client,int state_id,TransactionServer ts)
	{
		super(transactionId,timeout,abort,confirm,client,state_id,ts);
	}
	
	public void run()
	{
		if ((state_id>-1) && (hasConfirmed()))
		{
			while (! tryToLockAll());
			if (state!=null)
				tryToDeleteState(newInitialState);
			unlockAll();
		}
		finished(true);
	}
	
	private boolean tryToLockAll()
	{
		lockedStates=new Hashtable();
		lockedRessources=new Hashtable();
		lockedTransitions=new Hashtable();
		lockedRdvs=new Hashtable();
		// -1 in lockedAction means there is no action to unlock; -1 in newInitialState means there
		// is no new initial state to set.
		lockedAction=new Integer(-1);
		newInitialState=new Integer(-1);
		
		unsafeLock(STORE_STATE,state_id);
		lockedStates.put(new Integer(state_id),new Integer(state_id));	
		state=(TState) store.getFromStore(STORE_STATE,state_id);
		if (state!=null)
			if (! tryToLockFather() || ! tryToDeleteChildren((Hashtable) lockedStates.clone()) || ! tryToSolveInitial() || ! tryToLockTransitions() || ! tryToLockRessources() || ! tryToLockAction() || ! tryToLockRdvs())
			{
				unlockAll();
				return false;
			}
		return true;
	}
	
	private boolean tryToLockFather()
	{
		// For state id 0, no father lock is taken.
		if (state_id!=0)
		{
			TState father=state.tGetFather();
			Enumeration locked=lock(STORE_STATE,father.getId());
			// The father is recorded before the check, so unlockAll releases it even when the
			// attempt fails. Unlike the other lock helpers, any returned element fails this step.
			lockedStates.put(new Integer(father.getId()),new Integer(father.getId()));
			if (locked.hasMoreElements())
				return false;
		}
		return true;
	}

	private boolean hasConfirmed()
	{
		return confirm("Cette méthode, en plus de supprimer l'état, supprimera aussi tous ses fils ainsi que les différentes déclarations faites dans ses fils et dans l'état lui-même. Etes vous sûr de vouloir continuer ?",true);
	}
	
	private boolean unlockAll()
	{	
		Enumeration enumeration=lockedStates.keys();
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
	
	private void tryToDeleteState(int newInitial)
	{
		store.changeAction(transactionId,state_id,-1);
		if (lockedAction.intValue()!=-1)
			clientManager.notification(NOTIF_MODIF,ASGObject.ACTION,lockedAction.intValue());
		Enumeration enumeration=state.getUsedRessources();
		while (enumeration.hasMoreElements())
		{
			// Element 0 of each used-resource array is the resource id.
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
		if (newInitial!=-1)
		{
			// The new initial state is set before the transitions are removed, and that state is
			// notified as modified.
			store.setInitial(transactionId,newInitial);
			clientManager.notification(NOTIF_MODIF,STORE_STATE,newInitial);
		}
		enumeration=state.getInTransitions();
		while (enumeration.hasMoreElements())
		{
			TTransition t=(TTransition) enumeration.nextElement();
			int tid=t.getId();
			int fromId=t.tGetFromState().getId();
			// Both endpoints are cleared before the transition is deleted, and the state at the
			// far end is notified because it lost a transition.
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
