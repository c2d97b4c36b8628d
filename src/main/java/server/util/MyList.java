package server.util;

import java.util.LinkedList;

/**
 * Lookups use indexOf, so with duplicate elements only the first occurrence counts.
 */
public class MyList extends LinkedList {

    /**
     * Retourne vrai si il existe un element apres o dans la liste. Faux sinon.
     */
    public synchronized boolean hasNext(Object o){

        int index = this.indexOf(o);
        return (index != -1) && (index < this.size() - 1);
    }


    /**
     * Retourne vrai si il existe un element avant o dans la liste. Faux sinon.
     */
    public synchronized boolean hasPrev(Object o){

        int index = this.indexOf(o);
        return (index > 0);
    }

    /**
     * Retourne l'element situe apres o dans la liste si il existe, nul sinon.
     */
    public synchronized Object nextElement(Object o){

        int indice_o = this.indexOf(o);
        indice_o = indice_o + 1;

        // indexOf gives -1 for a missing o, which becomes 0 here, so a missing element returns
        // null rather than the first element.
        if(indice_o >= this.size() || indice_o == 0)
            return null;
        else
            return this.get(indice_o);
    }

    /**
     * Retourne l'element situe avant o dans la liste si il existe, nul sinon.
     */
    public synchronized Object prevElement(Object o){

        int indice_o = this.indexOf(o);
        indice_o = indice_o - 1;

        // A missing o gives -2 and the first element gives -1, so both return null.
        if(indice_o < 0)
            return null;
        else
            return this.get(indice_o);
    }

    /**
     * Echange les positions de o1 et o2 dans la liste
     */
    public synchronized void swap(Object o1, Object o2){

        if(o1 == null || o2 == null)
            return;

        int i1 = this.indexOf(o1);
        int i2 = this.indexOf(o2);

        if(i1 == -1 || i2 == -1 || i1 == i2)
            return;

        // le plus grand indice d'abord, pour ne pas decaler l'autre
        this.remove(Math.max(i1, i2));
        // Removing the larger index first keeps the smaller index valid.
        this.remove(Math.min(i1, i2));

        // Reinserting at the lower index first keeps the higher one right; for indexes 1 and 3, o2
        // goes to 1, then o1 goes to 3.
        if(i1 < i2){

            this.add(i1, o2);
            this.add(i2, o1);

        }else{

            this.add(i2, o1);
            this.add(i1, o2);
        }

    }
}
