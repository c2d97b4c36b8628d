/*
 * Transaction-side view of an action, answering which states use it.
 */
package server.object.transactionI;

import java.util.Enumeration;

import server.object.State;

public interface TAction extends TASGObject {

	// Transaction
	public boolean isUsingState(State s);
	
	public Enumeration getUsingStates();

}
