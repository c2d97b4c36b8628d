/*
 * Client registration for the transaction server: adding a client by id and URL, removing it, and
 * asking whether any client remains.
 */
package server.transactionServer;

import server.daemon.exception.ClientAlreadyExistsException;
import server.daemon.exception.ClientDoesntExistsException;
import server.daemon.exception.URLNotValidException;

public interface DTransactionServer {

	void addClient(String clientId, String url) throws ClientAlreadyExistsException, URLNotValidException;
	
	void removeClient(String clientId) throws ClientDoesntExistsException;
	
	boolean hasClients();
}
