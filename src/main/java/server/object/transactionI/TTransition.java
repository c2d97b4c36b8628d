/*
 * Transaction-side view of a transition; Transition implements it and returns both endpoints cast
 * to TState.
 */
package server.object.transactionI;

import java.util.Enumeration;

public interface TTransition extends TASGObject {

	public boolean isAbort();
	public int getEvmnt();
	public int getPriority();
	public Enumeration getRdvlst();
	public boolean hasRdv(int rdvId);

	public TState tGetFromState();
	public TState tGetToState();

}
