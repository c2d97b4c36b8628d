/*
 * Turns each requested change to the shared state-machine model into a transaction object and runs
 * it, keeping in-flight transactions by id so that confirm can pass a yes or no answer to one
 * until finished drops it. Actions, events, rendezvous, resources and transitions are created
 * straight through static CreateASGObjectTransaction calls that return the new id. State creation
 * instead starts a transaction and blocks until that transaction signals a semaphore. Client
 * registration and interest calls go to the static clientManager under fixed names. The
 * constructor is what fills the static fields the other classes share, so it has to run before any
 * of these methods.
 */
package server.transactionServer;

import client.GUI.mainFrame.TestFrame;

import generateur.Generateur;

import java.util.Hashtable;

import server.backupManager.BackupManager;
import server.clientManager.ClientManager;
import server.clientManager.ITransactionClientManager;
import server.clientManager.ITransactionServerClientManager;
import server.daemon.exception.ClientAlreadyExistsException;
import server.daemon.exception.ClientDoesntExistsException;
import server.daemon.exception.URLNotValidException;
import server.object.ASGObject;
import server.store.IClientStore;
import server.store.Store;
import server.transaction.AddDeclaredRessourceTransaction;
import server.transaction.AddRdvToStateTransaction;
import server.transaction.AddRdvToTransitionTransaction;
import server.transaction.AddUsedRessourceTransaction;
import server.transaction.ChangeActionTransaction;
import server.transaction.ChangeFromTransitionTransaction;
import server.transaction.ChangeToTransitionTransaction;
import server.transaction.CreateASGObjectTransaction;
import server.transaction.CreateStateTransaction;
import server.transaction.DeleteActionTransaction;
import server.transaction.DeleteChildTransaction;
import server.transaction.DeleteEventTransaction;
import server.transaction.DeleteRdvTransaction;
import server.transaction.DeleteRessourceTransaction;
import server.transaction.DeleteStateTransaction;
import server.transaction.DeleteTransitionTransaction;
import server.transaction.MoveCompTransaction;
import server.transaction.MoveStateTransaction;
import server.transaction.RemoveDeclaredRessourceTransaction;
import server.transaction.RemoveRdvFromStateTransaction;
import server.transaction.RemoveRdvFromTransitionTransaction;
import server.transaction.RemoveUsedRessourceTransaction;
import server.transaction.SetEventTransaction;
import server.transaction.SetInitialTransaction;
import server.transaction.SetNbCompTransaction;
import server.transaction.SetUsedRessourceQtyTransaction;
import server.transaction.Transaction;
import server.util.Semaphore;

/**
 * Entry point for every edit to the shared model. Each edit becomes a Transaction: it gets a fresh
 * id, is registered in transactions, and then runs either on the caller's thread or on its own
 * thread. The constructor wires this instance and the backup manager's last store into static
 * fields of Store, ASGObject, ClientManager and Transaction, so building a second server rewires
 * all of them.
 */
public class TransactionServer implements ITransactionServer, DTransactionServer {
	/**
	 * Static and public, so every instance and any outside code sees the manager from whichever
	 * server was built last; the interest and client methods below all go through it.
	 */
	public static ITransactionServerClientManager clientManager;
	/**
	 * Source of transaction ids, starting at 0; it is only read and bumped inside the synchronized
	 * newId.
	 */
	private int nextTrans = 0;
	/**
	 * Maps Integer id to Transaction. Every edit method except deleteChild adds an entry, and
	 * finished removes it. The direct create methods never use it. Hashtable synchronizes each
	 * call, so puts from callers and removes from transaction threads do not interleave inside the
	 * table.
	 */
	private Hashtable transactions;
	private final int maxTimeout = -1;
	
	private BackupManager backupManager;
	
	/**
	 * Assignment order matters only within the try: if an earlier step throws, none of the later
	 * statics are set.
	 */
	public TransactionServer(BackupManager backupManager, Store store, ClientManager manager) {
		transactions = new Hashtable();
		try {
			this.backupManager = backupManager;
			// The store is fetched once, and that one object goes into both ClientManager.store
			// and Transaction.store, so client-side views and transactions work on the same store.
			Store s = backupManager.getLastStore();
			
			clientManager = manager;
			
			Store.backupManager = this.backupManager;
			ASGObject.backupManager = this.backupManager;
			ASGObject.clientManager = manager;
			ClientManager.store = s;
			Transaction.store = s;
			
			ClientManager.store = s;
			
			// The cast throws ClassCastException if the manager does not implement
			// ITransactionClientManager; the catch below absorbs it, leaving Transaction's server
			// and backup fields unset.
			Transaction.clientManager = (ITransactionClientManager)clientManager;
			Transaction.transactionServer = this;
	
			Transaction.backupManager = this.backupManager;
           
			clientManager = clientManager;

		} catch(Exception e) {
			// A failure here only prints a message; the constructor still returns, with
			// transactions created and whichever fields were set before the exception.
			System.out.println("Problème lors de l'instanciation d'un nouveau TransactionServer");
		}
    }

	
	/**
	 * Once the id is removed, a later confirm for it finds nothing and does nothing. Removing an
	 * id that is not present, such as a deleteChild id, leaves the table unchanged.
	 */
	public void finished(Integer transactionID) {
		transactions.remove(transactionID);
	}
	
	/**
	 * The answer reaches the transaction only while it is still registered. An id that already
	 * finished, was never put, or was never issued gives a null lookup and is silently ignored.
	 */
	public void confirm(int transactionID, boolean ok) {
		String client = getClient();
		if(client!=null) {
			Transaction transaction = (Transaction)transactions.get(new Integer(transactionID));
			if(transaction!=null)
				transaction.setAction(ok);
		}
	}
	
	/**
	 * This transaction runs on the caller's thread and is never put in transactions, so confirm()
	 * cannot reach it. The locks of Transaction do nothing, so siblings are deleted one after the
	 * other; the caller's semaphore tells when they have all finished.
	 */
	public void deleteChild(Semaphore sem, int parentID, String childID, Hashtable comps) {
		// An id is still drawn from newId here, so deleteChild calls leave gaps in the ids seen in
		// transactions.
		DeleteChildTransaction transaction = new DeleteChildTransaction(
				newId(),
				childID,
				parentID,
				sem,
				this,
				comps);
		
		transaction.run();
	}
	
	/**
	 * Synchronized so that two threads never receive the same number. The post-increment returns
	 * the current value, giving 0, 1, 2 and so on; past Integer.MAX_VALUE the int wraps to
	 * negative values.
	 */
	private synchronized Integer newId() {
		return new Integer(nextTrans++);
	}
	
	// Always the same fixed client name
	private String getClient() {
		return "Test";
	}

	/**
	 * Folds every negative timeout to -1 and passes zero or positive values through unchanged: -5
	 * becomes -1, 0 stays 0, 3000 stays 3000.
	 */
	private long getTimeout(long timeout) {
		if(timeout>-1)
			return timeout;
		return -1;
	}
	
	/**
	 * Template for every edit method below: take the fixed client name, draw an id, build the
	 * matching transaction with the normalized timeout and the abort and confirm flags, register
	 * it, then run it.
	 */
	public void addDeclaredRessource(long timeout, boolean abort, boolean confirm, int stateId, int ressourceId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			Transaction transaction = new AddDeclaredRessourceTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					stateId,
					ressourceId);
			
			// Registering before run or start means confirm can reach the transaction from its
			// first moment, and any finished call for this id can only come after the put.
			transactions.put(id, transaction);

			// With sync, run executes the transaction on the caller's thread and this method
			// returns after it; otherwise start hands it to a new thread and returns at once.
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		} 
	}
	
	public void addRdvToState(long timeout, boolean abort, boolean confirm, int stateId, int rdvId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			// Passes rdvId before stateId, the reverse of this method's parameter order.
			Transaction transaction = new AddRdvToStateTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					rdvId,
					stateId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void addRdvToTransition(long timeout, boolean abort, boolean confirm, int transitionId, int rdvId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			// Passes transitionId before rdvId, matching this method's parameters.
			// removeRdvFromTransition passes them the other way round.
			Transaction transaction = new AddRdvToTransitionTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					transitionId,
					rdvId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void addUsedRessource(long timeout, boolean abort, boolean confirm, int stateId, int ressourceId, int qty, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new AddUsedRessourceTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					stateId,
					ressourceId,
					qty);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void changeAction(long timeout, boolean abort, boolean confirm, int stateId, int actionId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new ChangeActionTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					stateId,
					actionId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	/**
	 * Skips ids, registration and threads entirely: the value from the static factory call is
	 * returned as is.
	 */
	public int createAction() {
		String client = getClient();
		if(client!=null)
			return CreateASGObjectTransaction.createAction();
		return  -1;
	}
	
	public int createEvenement() {
		String client = getClient();
		if(client!=null)
			return CreateASGObjectTransaction.createEvent();
		return  -1;
	}
	
	public int createRdv() {
		String client = getClient();
		if(client!=null)
			return CreateASGObjectTransaction.createRDV();
		return  -1;
	}
	
	public int createRessource() {
		String client = getClient();
		if(client!=null)
			return CreateASGObjectTransaction.createRessource();
		return  -1;
	}
	
	/**
	 * Unlike the edit methods, this one takes no timeout or sync flag. It always starts its
	 * transaction on a new thread and then blocks the caller, so it behaves synchronously from
	 * outside.
	 */
	public int createState(int fatherId, int fatherComp, int nbComp) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			Semaphore sem = new Semaphore(-1);
			
			// Built with a zero timeout, abort and confirm both false, and the backup manager
			// passed directly rather than through the Transaction statics.
			CreateStateTransaction transaction = new CreateStateTransaction(
					backupManager,
					id, 
					0L,
					false,
					false,
					client,
					fatherId,
					fatherComp,
					nbComp,
					sem);
			
			transactions.put(id, transaction);
			
			transaction.start();
			// wait until the transaction has created the state
			sem.P();
			
			// Read only after P returns, so the transaction has had its chance to record the new
			// state's id.
			return transaction.getStateId();
		}
		return  -1;
	}
	
	public int createTransition() {
		String client = getClient();
		if(client!=null)
			return CreateASGObjectTransaction.createTransition();
		return  -1;
	}

	public void deleteAction(long timeout, boolean abort, boolean confirm, int actionId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new DeleteActionTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					actionId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void deleteEvent(long timeout, boolean abort, boolean confirm, int eventId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();

			Transaction transaction = new DeleteEventTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					eventId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void deleteRdv(long timeout, boolean abort, boolean confirm, int rdvId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new DeleteRdvTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					getClient(),
					rdvId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void deleteRessource(long timeout, boolean abort, boolean confirm, int ressourceId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();

			Transaction transaction = new DeleteRessourceTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					ressourceId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	

	public void deleteState(long timeout, boolean abort, boolean confirm, int stateId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			// Receives this server along with the state id, unlike the other edit transactions,
			// which get no server reference as an argument.
			Transaction transaction = new DeleteStateTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					stateId,
					this);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}

	public void deleteTransition(long timeout, boolean abort, boolean confirm, int transitionId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new DeleteTransitionTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					transitionId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void moveComp(long timeout, boolean abort, boolean confirm, int stateId, int newFatherComp, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new MoveCompTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					stateId,
					newFatherComp);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void moveState(long timeout, boolean abort, boolean confirm, int stateId, int newFatherId, int newFatherComp, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			// Carries both the new father id and the new father compartment; moveComp, above,
			// changes only the compartment.
			Transaction transaction = new MoveStateTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					stateId,
					newFatherId,
					newFatherComp);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void removeDeclaredRessource(long timeout, boolean abort, boolean confirm, int stateId, int ressourceId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			// The argument order is ressourceId, then stateId, the reverse of this method's
			// parameters. It must follow the constructor.
			Transaction transaction = new RemoveDeclaredRessourceTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					ressourceId,
					stateId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void removeRdvFromState(long timeout, boolean abort, boolean confirm, int stateId, int rdvId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			// As in addRdvToState, rdvId comes before stateId in the constructor call.
			Transaction transaction = new RemoveRdvFromStateTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					rdvId,
					stateId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void removeRdvFromTransition(long timeout, boolean abort, boolean confirm, int transitionId, int rdvId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			// rdvId comes before transitionId here, the opposite of the order in
			// addRdvToTransition.
			Transaction transaction = new RemoveRdvFromTransitionTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					rdvId,
					transitionId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}

	public void removeUsedRessource(long timeout, boolean abort, boolean confirm, int stateId, int ressourceId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new RemoveUsedRessourceTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					stateId,
					ressourceId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void setEvent(long timeout, boolean abort, boolean confirm, int transitionId, int eventId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new SetEventTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					transitionId,
					eventId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void setInitial(long timeout, boolean abort, boolean confirm, int stateId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new SetInitialTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					stateId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}

	public void setNbComp(long timeout, boolean abort, boolean confirm, int stateId, int nb, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new SetNbCompTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					stateId,
					nb);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void setUsedRessourceQty(long timeout, boolean abort, boolean confirm, int stateId, int ressourceId, int qty, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new SetUsedRessourceQtyTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					stateId,
					ressourceId,
					qty);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	} 

	/**
	 * Interest is recorded under the fixed client name from getClient(), so every caller shares
	 * one entry per interest type and object.
	 */
	public void setInterest(int interestType, int objectTypeName, int idScScenario) {
		String name = getClient();
		if(name!=null) {
			clientManager.setInterest(name, interestType, objectTypeName, idScScenario);
		}
	} 

	/**
	 * Because the name is fixed, a removal by any caller clears the entry that every caller
	 * shares.
	 */
	public void removeInterest(int interestType, int objectTypeName, int idScScenario) {
		String name = getClient();
		if(name!=null) {
			clientManager.removeInterest(name, interestType, objectTypeName, idScScenario);
		}
	}
	
	/**
	 * Returns the store that the constructor placed in Transaction.store, which is the backup
	 * manager's last store; if a later server is built, this follows that server's store.
	 */
	public IClientStore getStore() {
		return ((IClientStore)Transaction.store);
	}
	
	/**
	 * changeFromTransition and changeToTransition differ only in the transaction class they build;
	 * both pass transitionId before stateId.
	 */
	public void changeFromTransition(long timeout, boolean abort, boolean confirm, int transitionId, int stateId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new ChangeFromTransitionTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					transitionId,
					stateId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}
	
	public void changeToTransition(long timeout, boolean abort, boolean confirm, int transitionId, int stateId, boolean sync) {
		String client = getClient();
		if(client!=null) {
			Integer id = newId();
			
			Transaction transaction = new ChangeToTransitionTransaction(
					id, 
					getTimeout(timeout),
					abort,
					confirm,
					client,
					transitionId,
					stateId);
			
			transactions.put(id, transaction);
			if(sync) {
				transaction.run();
			} else {
				transaction.start();
			}
		}
	}


	/**
	 * Host is not used. The url picks which client implementation to register: exactly "editeur"
	 * selects TestFrame's client, and any other value, null included, selects Generateur's. Both
	 * are registered under the same name "client_unique".
	 */
	public void addClient(String host, String url) throws ClientAlreadyExistsException, URLNotValidException {
		if("editeur".equals(url))
			clientManager.addClient("client_unique",TestFrame.client.clientImpl);
		else
			clientManager.addClient("client_unique",Generateur.client.clientImpl);
	}
	


	/**
	 * Host is ignored, as in addClient: the entry removed is "client_unique".
	 */
	public void removeClient(String host) throws ClientDoesntExistsException {
		clientManager.removeClient("client_unique");
	}


	/**
	 * Answers from the static clientManager, so it reflects the manager set by the most recently
	 * built server.
	 */
	public boolean hasClients() {
		return clientManager.hasClients();
	}
}
