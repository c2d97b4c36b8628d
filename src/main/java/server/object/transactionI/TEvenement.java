/*
 * Transaction-side view of an event, listing the transitions that use it.
 */
package server.object.transactionI;

import java.util.Enumeration;

public interface TEvenement extends TASGObject {

	public Enumeration getUsingTransitions();

}
