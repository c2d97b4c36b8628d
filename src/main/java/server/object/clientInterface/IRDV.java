package server.object.clientInterface;

import java.util.Enumeration;

/**
 * Interface d'un point de rendez vous
 */
public interface IRDV extends IASGObject {
    //-----------------
    //Relation methodes
    //-----------------
    public Enumeration getDeclaringStates();
    /**
     * Lists the transitions that carry this rendezvous.
     */
    public Enumeration getDeclaringTransitions();
}
