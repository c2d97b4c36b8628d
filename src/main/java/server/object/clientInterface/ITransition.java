/*
 * Client-facing view of a transition; in Transition, each setter logs the call with the backup
 * manager and notifies clients of the modification.
 */
package server.object.clientInterface;

import java.util.Enumeration;

/**
 * Interface d'une transition
 */
public interface ITransition extends IASGObject {
        //------------
        //get methodes
        //------------
        public IState getFromState();
        public IState getToState();
        public int getPriority();
        public Enumeration getRdvs();
        public boolean isAbort();
        //------------
        //Set methodes
        //------------
        public void setAbort(boolean abort);
        public void setPriority(int priority);
        //-----------------
        //Relation methodes
        //-----------------
        public boolean hasRdv(IRDV irdv);
        /**
         * Each element must be an Object[] holding a Point, an Integer, a Double and a Double;
         * Transition keeps them in order and logs five strings per point for replay.
         */
        public void setPoints(Enumeration v);
        public Enumeration getPoints();
        public void setAbortScale(double d);
        public double getAbortScale();
}
