/*
 * Client-facing view of a state in the graph: its action, its deadline, timeout and minvt values,
 * its declared and used ressources, its father and children, its component layout, and its in and
 * out transitions. Transition holds both of its endpoints as IState, and its getName casts them to
 * State to print their names.
 */
package server.object.clientInterface;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Interface d'un etat
 */
public interface IState extends IASGObject {
    //-----------
    //get methodes
    //------------
    public IAction getAction();
    public int getDeadline();
    public Enumeration getDeclaredRessources();
    public Enumeration getUsedRessources();
    public IState getFather();
    public int getInComp();
    public Enumeration getInTransitions();
    public Enumeration getOutTransitions();
    public int getMivt();
    public int getNbComp();
    public int getTimeout();
    public boolean isinitial();
    //------------
    //Set methodes
    //------------
    public void setDeadline(int deadline);
    public void setTimeout(int timeout);
    public void setMinvt(int minvt);
    //-----------------
    //Query methodes
    //-----------------
    public boolean isBrother(int sId);
    /**
     * Looks up the quantity of one used ressource by its ressource id; TState declares the same
     * query for the transaction side.
     */
    public int getUsedRessourceQty(int rId);
    /**
     * Permet au serveur de chercher les donnees necessaire pour ecrire le fichier ASG
     */
    public Dimension getStateRefinmentDimension() ;
    /**
     * Pairs with getStateRefinmentDimension, which the server reads back when it writes the ASG
     * file.
     */
    public void setStateRefinmentDimension(Dimension d);
    /**
     * Permet au serveur de stocker l'information de asGraphi
     */
    public void setStateTransformation(Point point, float tx, float ty);
    /**
     * Returns what setStateTransformation stored as an untyped array, so callers must cast each
     * entry.
     */
    public Object[] getStateTransformation();
    //-----------------
    //Get utilitaire methodes
    //-----------------
    public int getProfondeur();
    public String getRessourceString();
    public String getRdvString();
    public IState copySelf();
    public Vector getFilsList();
    public Vector getTrsOut();
    public Vector getTrsIn();
    public boolean isPara();
    public boolean estRaffine(int sId);
    public Vector getResList();
    public Vector getRdvList();

        public int getChildCount();
        public Enumeration getAllChildren();
        public Enumeration getChildrenInComp(int compId);
        public boolean hasDeclaredRessource(int ressId);
        public boolean haveLeftComp(int compId);
        public boolean haveRightComp(int compId);


        /**
         * Both take a state id, unlike haveLeftComp and haveRightComp, which take a component id.
         */
        public int getLeftCompId(int sId);
        public int getRightCompId(int sId);

    public Enumeration getComposantes();

    /**
     * Per-component versions of the state-level dimension and transformation methods above,
     * addressed by component id.
     */
    public void setCompRefinmentDimension(int compid, Dimension d);
    public void setCompTransformation(int compId, Point point, float tx, float ty);
    public Dimension getCompRefinmentDimension(int compid);
    public Object[] getCompTransformation(int compId);
}
