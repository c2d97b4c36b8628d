/*
 * Minimal id and name view that every transaction-side interface extends.
 */
package server.object.transactionI;

public interface TASGObject {

	public int getId();
	public String getName();

}
