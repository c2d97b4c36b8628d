package server.transaction;

import server.backupManager.BackupManager;
import server.clientManager.ClientManager;
import server.object.transactionI.TState;
import server.util.Semaphore;

/**
 * Transaction de creation d' un état.
 * 
 * 2 cas différents :
 * 	- creation d'un état qui doit avoir un père et doit etre créé dans une
 * composante du père ;
 * - creation de l'état racine, qui a comme identifiant 0.
 *
 * Le père est verrouillé avant de vérifier qu'il est présent dans
 * l'arbre ; sa présence est donc vérifiée une fois le verrou obtenu.
 */
public class CreateStateTransaction extends Transaction{

	private final int father_id ; //identifiant du père
	private final int father_comp ; //composante du père
	private final int nb_comp ;	//nombre de composantes de cet état
	private final Semaphore sem1 ; //sémaphore libéré une fois la création traitée
	private final Semaphore sem2 ; //sémaphore libéré par getStateId
	
	private int state_id = -1 ; //identifiant du nouvel état
	
	private int lockedState = -1 ; //état verrouillé par la transaction, -1 si aucun
	
	public CreateStateTransaction(BackupManager backup, Integer transactionId,
			long timeout, boolean abort, boolean confirm, 
			String client, int father_id, int father_comp, int nb_comp, 
			Semaphore sem1){
		
		super(backup, transactionId, timeout, abort, 
				confirm, client) ;
		this.father_id = father_id ;
		this.father_comp = father_comp ;
		this.nb_comp = nb_comp ;
		this.sem1 = sem1 ;
		// Starting at -1, P blocks until getStateId signals, so the transaction does not finish
		// before its caller has read the id.
		this.sem2 = new Semaphore(-1) ;

	}
	
	
	
	public void run(){
		
		// father_comp starts at 1 and must not exceed the father's number of components.
		if(father_id > -1 && father_comp > 0 && nb_comp > 0){
			lockedState = father_id ;
			unsafeLock(STORE_STATE, father_id) ;
			
			TState father = (TState) 
					store.getFromStore(STORE_STATE, father_id) ;
			if(father != null){
				if(father.getNbComp() >= father_comp){
					state_id = store.CreateState(transactionId, 
							father_id, nb_comp, father_comp) ;
					clientManager.notification(
							ClientManager.CREATION, STORE_STATE, state_id) ;
					clientManager.notification(
							NOTIF_MODIF, STORE_STATE, father_id) ;
				}
			}
		}
		
		/* aucun état fils de -1 est autorisé. Ce qui suit gère le seul cas 
		 * où la création d'un état sans père est autorisé. */
		else if(father_id == -1){ 
			// The root is always id 0, so locking state 0 makes two concurrent root creations
			// exclusive.
			lockedState = 0 ;
			unsafeLock(STORE_STATE, 0) ;
			if(!store.isInStore(STORE_STATE, 0)){
				state_id = store.CreateState(transactionId, -1, nb_comp, -1) ;
				clientManager.notification(ClientManager.CREATION, 
						STORE_STATE, state_id) ;
			}
		}
		if(lockedState != -1)
			unlock(STORE_STATE, lockedState) ;
		
		// The creator is woken whether or not a state was created; state_id stays -1 on failure.
		sem1.V() ;
		sem2.P() ;
		finished(true) ;
		
	}
	
	
	/**
	 * This must be called exactly once per transaction, otherwise run stays blocked on sem2.
	 */
	public int getStateId(){
		sem2.V() ;
		return state_id ;
	}

}
