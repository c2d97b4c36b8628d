package server.transaction;

import java.util.Enumeration;

import server.backupManager.BackupManager;
import server.clientManager.ITransactionClientManager;
import server.store.ITransactionStore;
import server.transactionServer.TransactionServer;
import server.util.LogSystem;
import server.util.MyEnumeration;

/**
 * Classe abstraite dont hérite tous les déclencheurs d'actions de la classes.
 * Une transaction possède un identifiant, un booléen qui indique si les modifications
 * liées à cette requête seront appliquées par la suite, et un booléen qui indique
 * s'il l'on doit demander confirmation au client à chaque fois que des éléments doivent
 * être supprimés.
 * Une transaction contient également un délai d'attente, utilisé lors de l'attente
 * d'une confirmation du client.
 * L'identité du client est également stockée dans la transaction pour bien envoyer le message
 * de demande de confirmation au bon client.
 */
public abstract class Transaction extends Thread {
	
	/**
	 * Notification kind and store codes passed to the store and client manager; several
	 * transactions share them, so changing one value changes them all.
	 */
	final static int NOTIF_MODIF = 1;

	final static int STORE_RESS = 3;
	final static int STORE_STATE = 4;
	final static int STORE_TRANS = 5;
	final static int STORE_EVMNT = 1;
	
	/**
	 * These static references are shared by every transaction and must be set before any
	 * transaction is built, since both constructors register with backupManager.
	 */
	public static BackupManager backupManager;
		
	public static TransactionServer transactionServer;

	public static ITransactionStore store;
	
	public static ITransactionClientManager clientManager; 

	public final Integer transactionId;
	private boolean abort = true;
	private boolean confirm = true;

	protected final long timeout;
	private final String client;
	
	/**
	 * This constructor also replaces the shared backupManager for all transactions.
	 */
	public Transaction(BackupManager backupManager, Integer transactionId, long timeout, boolean abort, boolean confirm, String client) {
		this.transactionId = transactionId;
		Transaction.backupManager = backupManager;
		this.timeout = timeout;
		this.abort = abort;
		this.client  = client;
		this.confirm = confirm;
		Transaction.backupManager.registerTransaction(transactionId);
	}

	public Transaction(Integer transactionId, long timeout, boolean abort, boolean confirm, String client) {
		this.transactionId = transactionId;
		this.timeout = timeout;
		this.abort = abort;
		this.client  = client;
		this.confirm = confirm;
		backupManager.registerTransaction(transactionId);		
	}

// Les méthodes de gestion des verrous suivantes ne font rien ici ; les méthodes
// non privées peuvent être redéfinies dans les classes filles.

	protected Enumeration lock(int store, int id) {
		// Returning an empty enumeration means no waiter, so a caller such as
		// SetInitialTransaction gets the locks on its first try.
		return new MyEnumeration();
	}
	
	private void lock(int store, int id, MyEnumeration lock) {
		return;
	}
	
	protected void unsafeLock(int store, int id) {
		return;
	}
	
	protected void unlock(int store, int id) {
		return;
	}
	
	public void setAction(boolean abort) {
		this.abort = abort;
	}
	
	/**
	 * Cette méthode choisit d'envoyer un message de demande de confirmation au client
	 * (si le booléen confirm vaut true) et d'attendre une réponse de sa part ou si une
	 * confirmation manuelle est requise.
	 * La fonction retourne true si l'attribut abort vaut false à la fin de l'attente
	 * (il peut être modifié par setAction()), false sinon.
	 *
	 * Pour envoyer un message au bon client, la méthode clientManager.confirm() est appelée.
	 *
	 * Le second argument de cette méthode permet de demander si la transaction doit attendre la réponse du client ou non.
	 *
	 */

	protected boolean confirm(String message, boolean fullTransaction) {
		// With confirm false, no message is sent and the current abort value is returned at once.
		if (confirm) {
			// The waiting thread must hold the transactionId monitor to wait, and whoever answers
			// must notify on the same Integer object, not an equal one.
			synchronized (transactionId) {
				clientManager.confirm(message,client,transactionId,fullTransaction);
				if (fullTransaction) {
					try {
						// A negative timeout waits with no limit; zero also waits with no limit
						// under Object.wait.
						if (timeout >= 0)
						transactionId.wait(timeout);
						else
							transactionId.wait();
					} catch (InterruptedException e) {
						LogSystem.log("Problème lors de l'attente d'une confirmation dans une transaction :",0);
						String msg = e.getMessage();
						if (msg == null)
							msg = "aucun.";
						String s = "";
						StackTraceElement[] st = e.getStackTrace();
						for (int i = 0; i < st.length; i++)
							s += st[i].toString();
						LogSystem.log("ERREUR : Une InterruptedException est générée dans Transaction.confirm()" +
							"Tous les locks que possèdent la transaction concernée seront libérés." +
							"Il serait probablement utile de vérifier l'intégrité du graphe ASG.",0);
						LogSystem.log("MESSAGE : " + msg,0);
						LogSystem.log("PILE : " + s,0);
						// Restores the interrupt flag, which catching the exception cleared, so
						// later code on this thread still sees the interrupt.
						Thread.currentThread().interrupt();						
					}	
				}
			}
			// abort may have been changed through setAction while this thread waited, so it is
			// read after the wait.
			return !abort;
		}
		return !abort;
	}


	/**
		* Méthode qui informe le serveur que l'exécution de la transaction est terminée.
		* Le booléen permet de ne pas informer le TransactionServer quand cela est inutile.
		*
		*/
protected void finished(boolean broadcast) {
	// Unregisters from the backup manager every time, even when the server is not told.
	backupManager.unregisterTransaction(transactionId);
	if (broadcast)
		transactionServer.finished(transactionId);
	}
}
