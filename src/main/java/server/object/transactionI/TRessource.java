package server.object.transactionI;

import java.util.Enumeration;

/**
 * Transaction view of a resource.
 */
public interface TRessource extends TASGObject {

	// Data
	public int getQuantity();
	// get the id of the state where it is declared
	public int getState();

	// Transaction
	public Enumeration getUsingStates();

}
