package server.object.clientInterface;

import java.util.Enumeration;

/**
 * Interface de la ressource
 */
public interface IRessource extends IASGObject {
        //------------
        //get methodes
        //------------
        public int getQuantity();
        //------------
        //Set methodes
        //------------
        public void setQuantity(int quantity);
        //-----------------
        //Relation methodes
        //-----------------
        public Enumeration getUsingStates();
        /**
         * Returns the id of the state that declares this resource.
         */
        public int getDeclaringStateId();
}
