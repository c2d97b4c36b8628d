/*
 * Client-facing view of an event, with its code and description, their setters, and the
 * transitions that use it; Transition refers to its event only by an int id through getEvmnt.
 */
package server.object.clientInterface;

import java.util.Enumeration;

/**
 * Interface d'un evenement
 */
public interface IEvenement extends IASGObject {
        //-----------
        //get methodes
        //------------
        public String getCode();
        public String getDescritpion();
        //------------
        //Set methodes
        //------------
        public void setCode(String code);
        public void setDescription(String description);
        //-----------------
        //Relation methodes
        //-----------------
        public Enumeration getUsingTransitions();
}
