/*
 * A queue-backed Enumeration that is filled from other enumerations or single objects; reading
 * removes elements, so it can be walked only once.
 */
package server.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class MyEnumeration implements Enumeration, Serializable {

    LinkedList list = new LinkedList();

    public MyEnumeration(){}

    /**
     * Drains e completely, leaving it exhausted.
     */
    public MyEnumeration(Enumeration e){

        while(e.hasMoreElements()){
            list.addLast(e.nextElement());
        }
    }

    public void addEnumeration(Enumeration e){
        while(e.hasMoreElements()){
            list.addLast(e.nextElement());
        }
    }

    public void addElement(Object o){

        list.addLast(o);

    }

    public Object nextElement(){

        // On an empty list, removeFirst itself throws NoSuchElementException.
        Object obj = list.removeFirst();

        if(obj != null)

            return obj;

        else
            throw new NoSuchElementException();
    }

    public boolean hasMoreElements(){

        return !list.isEmpty();
    }

}
