/*
 * Narrow store view for the client manager: an existence check per transaction and a subgraph
 * query.
 */
package server.store;

import java.util.Enumeration;
import java.util.LinkedList;

/**
 * ClientManager's gateway to the Store.
 */
public interface IClientManagerStore {


	public boolean isInStore(int transactionId, int objectId);

	public LinkedList inSubGraph(Enumeration enumObjects, int stateId, int objectId);

}
