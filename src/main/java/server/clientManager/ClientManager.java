package server.clientManager;

import client.IClient;

import java.util.LinkedList;
import java.util.Map;

import server.daemon.exception.ClientAlreadyExistsException;
import server.daemon.exception.ClientDoesntExistsException;
import server.daemon.exception.URLNotValidException;
import server.object.ASGObject;
import server.util.ClientCommandExecuter;

/**
 * Cette classe gère les différents clients du serveur et s'occupe d'exécuter les méthodes des clients
 * sur demande du serveur. Son attribut a une clé (<code>String</code>) correspondant au nom au sein du Store de
 * chaque client et auquel est associé un stub sur son interface IClient (cf. interface client).
 * Cette classe doit gérer les listes d'attentes des clients qui sont différentes pour chaque type de notification
 * (créations, modifications, suppressions, toutes), et pour les objets précis, ont leur propre liste par id
 * d'objet à laquelle on affecte une liste des clients intéressés.
 * Le client a une liste des clients à notifier dans le cas des scénarios qui permettent de savoir quel
 * client doit recevoir une notification lorsqu'une modification est faite dans un sous graph de scénario.
 * @see ITransactionClientManager
 */

public class ClientManager implements ITransactionClientManager, ITransactionServerClientManager, IDaemonClientManager, IObjectClientManager{

	//////////////////////////////
	///// Types des différentes listes :
	// utiliser dans tout le code
	//////////////////////////////
	/* 0 : créations 1 : modifications 2 : suppressions, 3 : toutes (union des 3 précédentes) 4 : modifications d'un objet, 5 suppressions d'un objet, 6 toutes les notifications d'un objet
	 */

	/**
	 * Constantes pour le type d'intérêt.
	 */
	public static final int C_TYPE = 0 ;
	/**
	 * Interest types 0 to 3 index LinkedLists in objectNotifs. Types 4 to 6 index Hashtables keyed
	 * by object id, and M_SS_GRAPH uses graphNotifs instead.
	 */
	public static final int M_TYPE = 1 ;
	public static final int S_TYPE = 2 ;
	public static final int A_TYPE = 3 ;
	public static final int M_OBJ = 4 ;
	public static final int S_OBJ = 5 ;
	public static final int A_OBJ = 6 ;
	public static final int M_SS_GRAPH = 7;
	
	/**
	 * Constantes pour la notification.
	 */
	public static final int CREATION=0;
	public static final int MODIFICATION=1;
	public static final int SUPPRESSION=2;

	/**
	 * Table des correspondances clé/<code>IClient</code> où la clé est le nom au sein du Store du
	 * client attaché, et qui contient les informations nécessaires
	 * (dont le stub du <code>IClient</code> permettant d'utiliser leurs méthodes à distance)
	 * pour l'utilisation des clients.
	 */
	private Map clients = new java.util.Hashtable();

	/**
	 * Le Store pour pouvoir retrouver les informations nécessaires aux clients.
	 */
	public static server.store.IClientManagerStore store;

	/**
	 * Listes d'attente objets pour les clients.<code>Object[] (0 : créations 1 : modifications 2 : suppressions, 3 : toutes (union des 3 précédentes) 4 : modifications d'un objet, 5 suppressions d'un objet, 6 toutes les notifications d'un objet)</code><br>
	 * Pour les types 0 à 3, une <code>LinkedList</code> des clients par type d'objet<br>
	 * Pour les types 4 à 6, une <code>hashtable</code> par type d'objet associant à l'id (<code>Integer</code>) de l'objet une <code>LinkedList</code> de clients.<br>
	 * Cela permet de savoir rapidement quels clients doivent être notifiés.
	 */
	private Object[] objectNotifs={
	new Object[]{new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList()},
		new Object[]{new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList()},
		new Object[]{new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList()},
		new Object[]{new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList(), new java.util.LinkedList()},
		new Object[]{new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable()},
		new Object[]{new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable()},
		new Object[]{new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Hashtable()}
	};

	/**
	 * Hashtable associant au nom du client un <code>Object[]</code> (stub du client (<code>IClient</code>), id du scénario référence) pour les clients qui sont intéressés par les sous graphs
	 * Ceci permet de savoir si des objets sont inclus dans un sous graph particulier.
	 */
	private java.util.Hashtable graphNotifs=new java.util.Hashtable();

	
	// ========== Fonctions du ClientManager ==========
	// Ces méthodes ne doivent surtout pas throw d'exceptions !

	/**
	 * Cette méthode permet de recevoir une demande du TransactionManager pour envoyer la confirmation à un client
	 * sans avoir à ouvrir de connexion particulières sur le client, ni à charger les informations du clients
	 * à part pour ces données (principe de multi-couches). Elle est donc supposée appelée par le TransactionManager
	 * après validation des données et écriture dans le Store. Si le ClientManager ne dispose pas du client
	 * correspondant à l'identification clientName, rien ne se passe et aucun message d'erreur n'est renvoyé.
	 * @param message une description de la modification apportée au Store pour savoir si le client
	 * qui a envoyé la demande est celui qui l'a exécutée dans la transaction
	 * @param clientName le nom au sein du Store du client auquel envoyer la confirmation
	 * @param resultNb code de la transaction (à définir selon le TransactionManager).
	 * @param succes <code>true</code> si la transaction a réussi, <code>false</code> si elle requiert une modification
	 * (même contradictoire) de l'initiateur de celle-ci.
	 */
	// TODO toutes les valeurs de resultNb doivent être répertoriées
	public void confirm(String message, String clientName, int resultNb, boolean succes){
		// An unknown name is ignored silently, as the contract requires, and nothing is thrown.
		IClient client=(IClient)clients.get(clientName);

		// ce client est-il disponible ?
		if(client==null){
			return;
		}
		
		// run() is called directly, so the client call executes on the caller's thread before
		// confirm returns.
		new ClientCommandExecuter(client, IClient.CONFIRM, new Object[]{message, new Integer(resultNb), new Boolean(succes)}).run();
	}

	/**
	 * Cette méthode est un setter pour avertir le client désigné par <code>clientName</code>
	 * qu'un objet est en modification par une autre transaction. Le client est ensuite susceptible d'être avertit
	 * (via un appel de classe à distance) quand cet objet est en suppression ou est modifié ou supprimé, pour
	 * automatiser sa base de données selon les nouvelles valeurs et actions à exécuter sur cet objet, sans avoir à
	 * refaire un &lt;fetch&gt; général. Faire une demande non satisfaite ne déclenche aucun message d'erreur.
	 * @param clientName nom du client au sein du Store
	 * @param interestType type d'intérêt, à choisir parmi C_TYPE, M_TYPE, S_TYPE, A_TYPE, M_OBJ, S_OBJ, A_OBJ, ou M_SS_GRAPH si l'un de ses sous-scénarios est modifié
	 * @param objectTypeName le type d'objet (de 0 à 5) si TYPE ne vaut pas M_SS_GRAPH.
	 * @param idScScenario l'id de l'objet si TYPE vaut M_OBJ, S_OBJ ou A_OBJ, l'id du scénario référence si TYPE vaut M_SS_GRAPH.
	 */
	// TODO Si le scénario est le scénario racine, il sera notifié si on ne spécifie pas un autre scénario, si on spécifie un autre scénario pareil on notifiera aussi le principal client qui l'a spécifié.
	// est-ce que l'exception n'est pas plus utile pour avoir des message d'erreur précis ? 
	// TODO actions clientes si pas réussi
	public void setInterest(String clientName, int interestType, int objectTypeName, int idScScenario){
		if(clientName==null)
			return;
		IClient client=(IClient)clients.get(clientName);
		// ce client est-il reconnu par le ClientManager ?
		if(client==null)
			return;
		switch(interestType){
			case C_TYPE:	// Ajouter client entier à la liste des clients intéressés par les créations
				// objectTypeName selects one of the six object-type slots (0 to 5). Anything outside
				// that range would index past the array.
				if(objectTypeName <0 || objectTypeName >5 )	// erreur avec l'id
					return;
				// avons-nous  déjà ajouté ce client ?
				if(!((java.util.LinkedList)((Object[])objectNotifs[C_TYPE])[objectTypeName]).contains(client)){
					synchronized(((Object[])objectNotifs[C_TYPE])[objectTypeName]){
						((java.util.LinkedList)((Object[])objectNotifs[C_TYPE])[objectTypeName]).addLast(client);
					}
				}
				break;
			case M_TYPE:	// Ajouter client entier à la liste des clients intéressés par les modifications
				if(objectTypeName <0 || objectTypeName >5 )	// erreur avec l'id
					return;
				// avons-nous  déjà ajouté ce client ?
				if(!((java.util.LinkedList)((Object[])objectNotifs[M_TYPE])[objectTypeName]).contains(client)){
					synchronized(((Object[])objectNotifs[M_TYPE])[objectTypeName]){
						((java.util.LinkedList)((Object[])objectNotifs[M_TYPE])[objectTypeName]).addLast(client);
					}
				}
				break;
			case S_TYPE:	// Ajouter client entier à la liste des clients intéressés par les suppressions
				if(objectTypeName <0 || objectTypeName >5 )	// erreur avec l'id
					return;
				// avons-nous  déjà ajouté ce client ?
				if(!((java.util.LinkedList)((Object[])objectNotifs[S_TYPE])[objectTypeName]).contains(client)){
					synchronized(((Object[])objectNotifs[S_TYPE])[objectTypeName]){
						((java.util.LinkedList)((Object[])objectNotifs[S_TYPE])[objectTypeName]).addLast(client);
					}
				}
				break;
			case A_TYPE:	// Ajouter client entier à la liste des clients intéressés par toutes les notifications
				if(objectTypeName <0 || objectTypeName >5 )	// erreur avec l'id
					return;
				// avons-nous  déjà ajouté ce client ?
				if(!((java.util.LinkedList)((Object[])objectNotifs[A_TYPE])[objectTypeName]).contains(client)){
					synchronized(((Object[])objectNotifs[A_TYPE])[objectTypeName]){
						((java.util.LinkedList)((Object[])objectNotifs[A_TYPE])[objectTypeName]).addLast(client);
					}
				}
				break;
			case M_SS_GRAPH:
				// Ajouter client entier à la liste des clients intéressés par le graph
				// vérifier que ce scénario est intéressant
				if(!(store.isInStore(ASGObject.STATE, idScScenario))){	// erreur avec l'id
					return;
				}
				// Keyed by client name, so a client holds a single graph interest. A new call
				// replaces the earlier scenario.
				graphNotifs.put(clientName, new Object[]{client, new Integer(idScScenario)});
				break;
			case M_OBJ:
			case S_OBJ:
			case A_OBJ:
				// vérifier que cet objet est dans le store
				// TODO vérifier aussi que l'objet est bien dans la source adéquate
				if(!(store.isInStore(objectTypeName, idScScenario))){	// erreur avec l'id
					return;
				}
				// In this branch idScScenario is the object id, boxed as an Integer key in the
				// Hashtable for this interest and object type.
				java.util.LinkedList linkedList= (java.util.LinkedList)((java.util.Hashtable)((Object[])objectNotifs[interestType])[objectTypeName]).get(new Integer(idScScenario));
				if( linkedList == null){// pas encore de liste pour cet objet : la créer
					linkedList= new java.util.LinkedList();
					((java.util.Hashtable)((Object[])objectNotifs[interestType])[objectTypeName]).put(new Integer(idScScenario), linkedList);
				}
				else if(linkedList.contains(client)){	// client déjà enregistré
					return;
				}
				synchronized(linkedList){
					linkedList.addLast(client);				// enregistrer l'intérêt
				}
				break;
		}
	}

	/**
	 * Cette méthode est un setter pour d "annuler la demande mis par le client désigné par <code>clientName</code>
	 * @param clientName nom du client au sein du Store
	 * @param interestType type d'intérêt, à choisir parmi C_TYPE, M_TYPE, S_TYPE, A_TYPE, M_OBJ, S_OBJ, A_OBJ, ou M_SS_GRAPH si l'un de ses sous-scénarios est modifié
	 * @param objectTypeName le type d'objet (de 0 à 5) si TYPE ne vaut pas M_SS_GRAPH.
	 * @param idScScenario l'id de l'objet si TYPE vaut M_OBJ, S_OBJ ou A_OBJ.
	 */
	// TODO factoriser première partie avec setInterest
	public void removeInterest(String clientName, int interestType, int objectTypeName, int idScScenario){
		// Unlike setInterest, there is no explicit null check on clientName. A null key is handed
		// straight to Hashtable.get.
		IClient client=(IClient)clients.get(clientName);
		// ce client est-il reconnu par le ClientManager ?
		if(client==null)
			return;
		switch(interestType){
			case C_TYPE:	// Enlever client entier à la liste des clients intéressés par les créations
				if(objectTypeName <0 || objectTypeName >5 )	// erreur avec l'id
					return;
				synchronized(((Object[])objectNotifs[C_TYPE])[objectTypeName]){
					((java.util.LinkedList)((Object[])objectNotifs[C_TYPE])[objectTypeName]).remove(client);
				}
				break;
			case M_TYPE:	// Enlever client entier à la liste des clients intéressés par les modifications
				if(objectTypeName <0 || objectTypeName >5 )	// erreur avec l'id
					return;
				synchronized(((Object[])objectNotifs[M_TYPE])[objectTypeName]){
					((java.util.LinkedList)((Object[])objectNotifs[M_TYPE])[objectTypeName]).remove(client);
				}
				break;
			case S_TYPE:	// Enlever client entier à la liste des clients intéressés par les suppressions
				if(objectTypeName <0 || objectTypeName >5 )	// erreur avec l'id
					return;
				synchronized(((Object[])objectNotifs[S_TYPE])[objectTypeName]){
					((java.util.LinkedList)((Object[])objectNotifs[S_TYPE])[objectTypeName]).remove(client);
				}
				break;
			case A_TYPE:	// Enlever client entier à la liste des clients intéressés par toutes les notifications
				if(objectTypeName <0 || objectTypeName >5 )	// erreur avec l'id
					return;
				synchronized(((Object[])objectNotifs[A_TYPE])[objectTypeName]){
					((java.util.LinkedList)((Object[])objectNotifs[A_TYPE])[objectTypeName]).remove(client);
				}
				break;
			case M_SS_GRAPH:
				// Removal is by name only, so the scenario argument is not consulted.
				graphNotifs.remove(clientName);
				break;
			case M_OBJ:
			case S_OBJ:
			case A_OBJ:
				// vérifier que ce numero est valide.
				if(!(store.isInStore(objectTypeName, idScScenario))){
					return;
				}
				java.util.LinkedList linkedList= (java.util.LinkedList)((java.util.Hashtable)((Object[])objectNotifs[interestType])[objectTypeName]).get(new Integer(idScScenario));
				// aucun intérêt enregistré pour cet objet
				if(linkedList==null)
					return;
				// Empty per-object lists are dropped, so the Hashtable holds only objects that
				// someone watches.
				synchronized(linkedList){
					linkedList.remove(client);
				}
				// vérifier si la liste associée est vide. Si elle l'est, alors on supprime l'objet d'id idScScenario.
				if(linkedList.isEmpty())
					((java.util.Hashtable)((Object[])objectNotifs[interestType])[objectTypeName]).remove(new Integer(idScScenario));
				break;
		}
	}

	// ========== Fonctions utilisées par le ClientManager ==========
	
	/**
	 * Cette méthode permet de savoir si un client est enregistré sur la liste.
	 * @return <code>true</code> si un client avec ce nom est enregistré, <code>false</code> sinon.
	 * @param clientName un nom de client
	 */
	public boolean isClient(String clientName){
		return (null != (clients.get(clientName)));
	}

	/** Le code suivant permet d'ajouter un objet qui est client, c'est-à-dire qui implémente l'interface <code>IClient</code>.
	 * @param clientName le nom du client dans le Store à enregistrer
	 * @param client un client qui implénte l'interface <code>IClient</code> (concerne donc un stub sur <code>IClient</code>), sur lequel ne sera
	 * pas effectué de test d'appartenance, car si ce n'était pas le cas, une exception serait déjà déclenchée.
	 * @throws ClientAlreadyExistsException si le client spécifié est déjà enregistré en tant que client du <code>ClientManager</code>
	 */
	public void addClient(String clientName, IClient client) throws ClientAlreadyExistsException, URLNotValidException{
		// vérifier l'appartenance donc c'est déjà fait par la déclaration de la classe.
		if(clientName==null){
			throw (new URLNotValidException("Le démon a demandé d'ajouter un client avec des champs mis à null"));
		}
		if(clients.containsKey(clientName)){	// Déjà enregistré
			throw (new ClientAlreadyExistsException("Le client existe déjà."));
		}
		// rien n'a posé problème lors de la conversion des champs : le stub fonctionne
		// TODO peut-être la communication ne fonctionnera pas. Comment le vérifier ???
		try{
			clients.put(clientName, client);
		}
		catch(Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw (new URLNotValidException("L'url envoyée par le démon ne semble pas correcte" +
					"Il est donc impossible d'ajouter ce client au ClientManager."));
		}
	}

	/**
	 *  enlève le client - est-ce qu'on appelle unregister ou pas ?
	 * @param clientName le nom du client dans le Store à supprimer
	 * @throws ClientDoesntExistsException si le client spécifié ne correspond à aucun client du
	 * ClientManager
	 */
	public void removeClient(String clientName) throws ClientDoesntExistsException{
		// vérifier l'appartenance donc c'est déjà fait par la déclaration de la classe.
		if(clientName==null){
			throw (new ClientDoesntExistsException("Le client spécifié est null."));
		}
		// remove both unregisters the name and returns the stub used to purge every interest list
		// below.
		IClient client=(IClient)clients.remove(clientName); // 1) enlever des clients   2) récupérer le stub
		if(client==null){
			throw (new ClientDoesntExistsException("Le client spécifié n'est pas enregistré dans ce ClientManager"));
		}
		// suppression des listes par type d'objet
		for(int i=0; i<4 ; i++){
			for(int j=0 ; j<6 ; j++){
	  			synchronized(((Object[])objectNotifs[i])[j]){
		  			((java.util.LinkedList)((Object[])objectNotifs[i])[j]).remove(client);
	  			}
			}
		}
		// suppression des listes par objet
		for(int i=4; i<7 ; i++){
			for(int j=0 ; j <6 ; j++){
	  			java.util.Hashtable refNotify=((java.util.Hashtable)((Object[])objectNotifs[i])[j]);
	  			java.util.Enumeration enumeration=refNotify.keys();
	  			while(enumeration.hasMoreElements()){
	  				Object o=enumeration.nextElement();
	  				// regarde pour chaque liste associée s'il n'y a pas le client est le
	  				// supprimer si c'est le cas.
	  				java.util.LinkedList linkedList=(java.util.LinkedList)refNotify.get(o);
					synchronized(linkedList){
						linkedList.remove(client);
					}
	  				if(linkedList.isEmpty()){	// si ne contient rien, on la supprime
	  					refNotify.remove(o);
	  				}
	  			}
	  		}
	  	}

	  	// suppression des clients intéressés par les graphs de scénarios
	  	graphNotifs.remove(clientName);
	}

	/**
	 * Permet de savoir s'il reste des clients enregistrés
	 * @return <code>true</code> s'il reste des clients, <code>false</code> sinon
	 */
	public boolean hasClients(){
		return !(clients.isEmpty());
	}

	/**
	 * Function which call the notify method with the correct parameters.
	 */
	public void notification(int type, int objectTypeName, int objectID){
		LinkedList list=null;
		switch(type){
			case CREATION:
				// Creation notifies the creation list and the all-events list for this object
				// type. A client registered in both is called twice.
				notify((LinkedList)((Object[])objectNotifs[C_TYPE])[objectTypeName], CREATION, objectTypeName, objectID);
				notify((LinkedList)((Object[])objectNotifs[A_TYPE])[objectTypeName], CREATION, objectTypeName, objectID);
				// Subgraph listeners are consulted on creation only for a state.
				if(ASGObject.STATE==objectTypeName){
					notify(store.inSubGraph(graphNotifs.elements(), objectTypeName, objectID), CREATION, objectTypeName, objectID);
				}
			break;
			case MODIFICATION:
				notify((LinkedList)((Object[])objectNotifs[M_TYPE])[objectTypeName], MODIFICATION, objectTypeName, objectID);
				notify((LinkedList)((Object[])objectNotifs[A_TYPE])[objectTypeName], MODIFICATION, objectTypeName, objectID);
				// Per-object lists may be absent, since they are created lazily and dropped when
				// empty, hence the null checks.
				list=(LinkedList)((java.util.Hashtable)((Object[])objectNotifs[M_OBJ])[objectTypeName]).get(new Integer(objectID));
				if(list!=null){
					notify(list, MODIFICATION, objectTypeName, objectID);
				}
				list=(LinkedList)((java.util.Hashtable)((Object[])objectNotifs[A_OBJ])[objectTypeName]).get(new Integer(objectID));
				if(list!=null){
					notify(list, MODIFICATION, objectTypeName, objectID);
				}
				
				// Clients whose watched scenario graph contains the object, as decided by the
				// store from graphNotifs entries.
				notify(store.inSubGraph(graphNotifs.elements(), objectTypeName, objectID), MODIFICATION, objectTypeName, objectID);
			break;
			case SUPPRESSION:
				notify((LinkedList)((Object[])objectNotifs[S_TYPE])[objectTypeName], SUPPRESSION, objectTypeName, objectID);
				notify((LinkedList)((Object[])objectNotifs[A_TYPE])[objectTypeName], SUPPRESSION, objectTypeName, objectID);
				list=(LinkedList)((java.util.Hashtable)((Object[])objectNotifs[S_OBJ])[objectTypeName]).get(new Integer(objectID));
				if(list!=null){
					notify(list, SUPPRESSION, objectTypeName, objectID);
				}
				list=(LinkedList)((java.util.Hashtable)((Object[])objectNotifs[A_OBJ])[objectTypeName]).get(new Integer(objectID));
				if(list!=null){
					notify(list, SUPPRESSION, objectTypeName, objectID);
				}
				
				notify(store.inSubGraph(graphNotifs.elements(), objectTypeName, objectID), SUPPRESSION, objectTypeName, objectID);
			break;
		}
	}

	/**
	 * Cette fonction appelle le <code>IClient.notification</code> de tous les clients de la liste, l'un après
	 * l'autre, via un <code>ClientCommandExecuter</code>.
	 * 
	 * @param list les clients à notifier
	 */
	private void notify(java.util.LinkedList list, int type, int objectTypeName, int objectID){
		IClient client=null;
		// Locks the list during iteration, and each client call runs synchronously in turn. A slow
		// client therefore delays the rest of the list.
		synchronized(list){
			java.util.Iterator iterator=list.iterator();
			while(iterator.hasNext()){
				client=(IClient)iterator.next();
				new ClientCommandExecuter(client, IClient.NOTIFICATION, new Object[]{new Integer(type), new Integer(objectTypeName), new Integer(objectID)}).run();
			}
		}
	}
	
	/**
	 * Ajoute un client sans aucune vérification ; utilisée pour tester le remplissage
	 * de la table des correspondances
	 * @param clientName le nom du client
	 * @param client le stub du client
	 */
	public void testAddClient(String clientName, IClient client){
		// Bypasses addClient's null and duplicate checks and overwrites any existing entry.
		clients.put(clientName, client);
	}
}
