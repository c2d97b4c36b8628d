/*
 * Client-facing view of an action, exposing its code and description text with setters, and the
 * states that use it as an enumeration.
 */
package server.object.clientInterface;

import java.util.Enumeration;

/**
 * Interface de l'Action
 */
public interface IAction extends IASGObject {
    //-----------
    //get methodes
    //------------
    public String getCode();
    public String getDescritption();
    //------------
    //Set methodes
    //------------
    public void setCode(String code);
    public void setDescriptions(String descriptions);
    //-----------------
    //Relation methodes
    //-----------------
    public Enumeration getUsingStates();
}
