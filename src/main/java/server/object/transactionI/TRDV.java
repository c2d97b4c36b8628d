/*
 * Transaction-side view of a rendezvous, listing the states and transitions that declare it.
 */
package server.object.transactionI;

import java.util.Enumeration;

public interface TRDV extends TASGObject {

	public Enumeration getDeclaringStates();
	public Enumeration getDeclaringTransitions();

}
