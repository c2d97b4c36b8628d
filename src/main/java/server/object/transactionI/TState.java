/*
 * Transaction-side read-only view of a state: its data values, rendezvous, ressources, father and
 * children, and in and out transitions, with lookups either by id or by object.
 */
package server.object.transactionI;

import java.util.Enumeration;

public interface TState extends TASGObject {

    // Data
    public TAction tGetActionAsg();

    public int getDeadline();
    public boolean isInitial();

    public int getNbComp();
    public int getInComp();

    // Transaction
    public Enumeration getRdvs();
    /**
     * Takes a rendezvous id, like TTransition.hasRdv(int).
     */
    public boolean hasRdv(int rdvId);

    public Enumeration getUsedRessources();
    public Enumeration getDeclaredRessources();
    public boolean hasUsedRessource(int ressourceId);
    public boolean hasDeclaredRessource(int ressourceId);
    public int getUsedRessourceQty(int ressourceId);

    public int getTimeout();
    public int getMinvt();

    // Transaction
    public TState tGetFather();
    public Enumeration getChildrenInComp(int comp);
    public Enumeration getAllChildren();

    // Transaction
    public Enumeration getInTransitions();
    public Enumeration getOutTransitions();

    // Transaction
    public boolean isChild(int sId);
    public boolean isChild(TState state);
    public TState tGetChild(int sId);

    public boolean isInTransition(int transitionId);
	public boolean isInTransition(TTransition transition);
    public TTransition tGetInTransition(int transitionId);

    public boolean isOutTransition(int transitionId);
	public boolean isOutTransition(TTransition transition);
    public TTransition tGetOutTransition(int transitionId);
}
