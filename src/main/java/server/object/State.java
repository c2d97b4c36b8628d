package server.object;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import server.clientManager.ClientManager;
import server.object.clientInterface.IAction;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;
import server.object.transactionI.TAction;
import server.object.transactionI.TState;
import server.object.transactionI.TTransition;
import server.transaction.Transaction;
import server.util.MyEnumeration;
import server.util.MyList;

/**
 * La classe State represente un etat d'un automate.
 */
public class State extends ASGObject implements IState, TState {
    /**
     * Identifiant du redo et undo (setname).
     */
    public final static int setName = 0;
    /**
     * Identifiant du redo et undo (setDeadline).
     */
    public final static int setDeadLine = 1;
    /**
     * Identifiant du redo et undo (setTimeout).
     */
    public final static int setTimeout = 2;
    /**
     * Identifiant du redo et undo (setMinvt).
     */
    public final static int setMinvt = 3;
    /**
     * Identifiant du redo et undo (setCompRefinmentZoneSize).
     */
    public final static int setCompRefinmentZoneSize = 4;
    /**
     * Identifiant du redo et undo (setStateRefinmentZoneSize).
     */
    public final static int setStateRefinmentZoneSize = 5;
    /**
     * Identifiant du redo et undo (setStateTransformation).
     */
    public final static int setStateTransformation = 6;
    /**
     * Identifiant du redo et undo (setCompTransformation).
     */
    public final static int setCompTransformation = 7;
    /**
     * La composante de l'etat pere qui contient l'etat.
     */
    private Composante fatherComp = null;
    /**
     * Les composantes de l'etat.
     */
    private Hashtable composantes;
    /**
     * L'ensemble des composantes ordonne par leur numero.
     */
    private SortedSet composantesList;
    /**
     * Les transitions entrant.
     */
    private Hashtable inTransition;
    /**
     * Les transitions sortant.
     */
    private Hashtable outTransition;
    /**
     * Le delai minimum pour vivre dans l'etat.
     */
    private int minvt = -1;
    /**
     * Le timeout de l'etat.
     */
    private int timeout = -1;
    /**
     * Le deadline de l'etat.
     */
    private int deadline = -1;
    /**
     * A vrai si c'est l'etat initial de son pere.
     */
    private boolean initial = false;
    /**
     * L'action associee a l'etat.
     */
    private IAction actionAsg = null;
    /**
     * Les ressources declarees dans l'etat.
     */
    private Hashtable declaredRessources;
    /**
     * Les ressources utilisees dans d'etat.
     */
    private Hashtable usedRessources;
    /**
     * Les synchro associees a l'etat.
     */
    private Hashtable Rdvs;
    /**
     * Le nombre de composantes dans l'etat.
     */
    private int nbComposantes = 1;
    /**
     * La dimension de la petite image de l'arbre de raffinage.
     */
    private Dimension stateRefinmentDimension;
    /**
     * Les fils de l'etat dans l'ordre gauche a droite.
     */
    private MyList childrenList;
    /**
     * Coordonnees de l'origine du raffinage.
     */
    private Point point;

    /**
     * Facteur d'echelle en x du raffinage.
     */
    private float xScaling;

    /**
     * Facteur d'echelle en y du raffinage.
     */
    private float yScaling;


    /**
     * Constructeur de la classe.
     *
     * @param id   L'identifiant.
     * @param name Le nom de l'etat.
     */
    public State(int id, String name) {
        super(id, name);
        composantes = new Hashtable();
        composantesList = new TreeSet();
        // Every state starts with composante 1, which is why isPara is false until a second one is
        // added.
        composantes.put(new Integer(1), new Composante(this, 1));
        composantesList.add(new Integer(1));
        childrenList = new MyList();
    }

    /**
     * Constructeur de la classe.
     *
     * @param id L'identifiant.
     */
    public State(int id) {
        super(id);
        composantes = new Hashtable();
        composantesList = new TreeSet();
        composantes.put(new Integer(1), new Composante(this, 1));
        composantesList.add(new Integer(1));
        childrenList = new MyList();
    }

    /**
     * Constructeur de la classe.
     *
     * @param id          L'identifiant.
     * @param nbComposantes Le nombre de composantes.
     * @param initial     A vrai si c'est l'etat inital de son pere.
     */
    public State(int id, int nbComposantes, boolean initial) {
        super(id);
        this.nbComposantes = nbComposantes;
        this.initial = initial;
        composantes = new Hashtable();
        composantesList = new TreeSet();
        // Composantes are numbered 1 to nbComposantes; a count below 1 leaves the state with no
        // composante.
        for (int i = 1; i <= nbComposantes; i++) {
            composantes.put(new Integer(i), new Composante(this, i));
            composantesList.add(new Integer(i));
        }
        childrenList = new MyList();
    }

    // Acces - Acces

    /**
     * Retourne l'action de l'etat.
     *
     * @return L'action.
     */
    public IAction getActionAsg() {
        return actionAsg;
    }

    /**
     * Retourne l'action de l'etat.
     *
     * @return L'action.
     */
    public TAction tGetActionAsg() {
        return (TAction) actionAsg;
    }

    /**
     * Retourne le deadline de l'etat.
     *
     * @return Le deadline.
     */
    public int getDeadline() {
        return deadline;
    }

    /**
     * Retourne vrai si c'est l'etat initial de son pere.
     *
     * @return A vrai si c'est l'etat initial de son pere.
     */
    public boolean isInitial() {
        return initial;
    }

    /**
     * Retourne le nombre de composantes de l'etat.
     */
    public int getNbComp() {
        return nbComposantes;
    }

    /**
     * Retourne le numero de la composante qui contient l'etat.
     *
     * @return Le numero de composante.
     */
    public int getInComp() {
        // Throws NullPointerException on a state with no father, such as the root.
        return fatherComp.getComposanteNbr();
    }

    /**
     * Positionne le numero de la composante qui contient l'etat.
     *
     * @param idComp Le numero de composante.
     */
    public void setInComp(int idComp) {
        // Moves this state to another composante of the same father: removed from its current one,
        // then added to idComp. It goes to the end of the left-to-right order and fatherComp is
        // replaced. Throws if the state has no father.
        State father = fatherComp.getState();
        father.removeChild(this.getId());
        father.setChild(this, idComp);
    }

    /**
     * Retourne les synchro associees a l'etat.
     */
    public Enumeration getRdvs() {
        if (Rdvs == null) {
            return new MyEnumeration();
        }
        return Rdvs.elements();
    }

    /**
     * Retourne vrai si la synchro 'sChartId' est associee a l'etat.
     */
    public boolean hasRdv(int sChartId) {
        if (Rdvs == null) {
            return false;
        }
        return Rdvs.containsKey(new Integer(sChartId));
    }

    /**
     * Retourne les ressources utilisees dans l'etat.
     */
    public Enumeration getUsedRessources() {
        if (usedRessources == null) {
            return new MyEnumeration();
        }
        return usedRessources.elements();
    }

    /**
     * Retourne les ressources declarees dans l'etat.
     */
    public Enumeration getDeclaredRessources() {
        if (declaredRessources == null) {
            return new MyEnumeration();
        }
        return declaredRessources.elements();
    }

    /**
     * Retourne vrai si la ressource 'sChartId' est utilisee dans l'etat.
     */
    public boolean hasUsedRessource(int sChartId) {
        if (usedRessources == null) {
            return false;
        }
        return usedRessources.containsKey(new Integer(sChartId));
    }

    /**
     * Retourne vrai si la ressource 'sChartId' est declaree dans l'etat.
     */
    public boolean hasDeclaredRessource(int sChartId) {
        if (declaredRessources == null) {
            return false;
        }
        return declaredRessources.containsKey(new Integer(sChartId));
    }

    /**
     * Retourne la quantite utilisee de la ressource 'sChartId'.
     */
    public int getUsedRessourceQty(int sChartId) {
        // Throws if the resource is not used in this state: NullPointerException when no entry or
        // table exists.
        return ((int[]) usedRessources.get(new Integer(sChartId)))[1];
    }

    /**
     * Retourne le timeout de l'etat.
     *
     * @return Le timeout.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Retourne le delai minimum pour vivre dans l'etat.
     *
     * @return Le delai minimum pour vivre dans l'etat.
     */
    public int getMinvt() {
        return minvt;
    }

    /**
     * Positionne l'action de l'etat.
     *
     * @param newActionAsg L'action.
     */
    public void setActionAsg(IAction newActionAsg) {
        actionAsg = newActionAsg;
    }

    /**
     * Positionne si l'etat est initial.
     *
     * @param newInitial A vrai si l'etat est initial.
     */
    public void setInitial(boolean newInitial) {
        initial = newInitial;
    }

    /**
     * Ajoute ou enleve des composantes pour en avoir 'newNbComposantes'.
     */
    public void setNbComposantes(int newNbComposantes) {
        if (newNbComposantes == nbComposantes) {
            return;
        }
        if (newNbComposantes > nbComposantes) {
            // New composantes are numbered after the current last one, so numbers stay contiguous
            // from 1.
            for (int i = nbComposantes + 1; i <= newNbComposantes; i++) {
                composantes.put(new Integer(i), new Composante(this, i));
                composantesList.add(new Integer(i));
            }
        } else {
            // Removed composantes take their children with them; those children stay in
            // childrenList and keep their fatherComp pointing to the dropped composante.
            for (int i = newNbComposantes + 1; i <= nbComposantes; i++) {
                composantes.remove(new Integer(i));
                composantesList.remove(new Integer(i));
            }
        }
        nbComposantes = newNbComposantes;
    }

    /**
     * @param sChartId
     */
    public void addRdv(int sChartId) {
        if (Rdvs == null) {
            Rdvs = new Hashtable();
        }
        Rdvs.put(new Integer(sChartId), new Integer(sChartId));
    }

    /**
     * @param sChartId
     */
    public void removeRdv(int sChartId) {
        // The table is created lazily and reset to null when it empties, so the getters test for
        // null. Removing before any add throws NullPointerException.
        Rdvs.remove(new Integer(sChartId));
        if (Rdvs.isEmpty()) {
            Rdvs = null;
        }
    }

    /**
     * @param sChartId
     * @param ressourceQte
     */
    public void addUsedRessource(int sChartId, int ressourceQte) {
        if (usedRessources == null) {
            usedRessources = new Hashtable();
        }
        // Each entry holds {sChartId, quantity}; the quantity is at index 1, read and written by
        // the quantity accessors.
        usedRessources.put(new Integer(sChartId), new int[]{sChartId, ressourceQte});
    }

    /**
     * @param sChartId
     */
    public void addDeclaredRessource(int sChartId) {
        if (declaredRessources == null) {
            declaredRessources = new Hashtable();
        }
        declaredRessources.put(new Integer(sChartId), new Integer(sChartId));
    }

    /**
     * @param sChartId
     */
    public void removeUsedRessource(int sChartId) {
        // Same lazy-null rule as the Rdvs; calling this when no resource was ever added throws.
        usedRessources.remove(new Integer(sChartId));
        if (usedRessources.isEmpty()) {
            usedRessources = null;
        }
    }

    /**
     * @param sChartId
     */
    public void removeDeclaredRessource(int sChartId) {
        declaredRessources.remove(new Integer(sChartId));
        if (declaredRessources.isEmpty()) {
            declaredRessources = null;
        }
    }

    /**
     * @param sChartId
     * @param ressourceQte
     */
    public void setUsedRessourceQty(int sChartId, int ressourceQte) {
        ((int[]) usedRessources.get(new Integer(sChartId)))[1] = ressourceQte;
    }

    // Acces - Etat
    // Fils

    /**
     * Retourne l'etat pere.
     *
     * @return L'etat pere.
     */
    public IState getFather() {
        if (fatherComp == null) {
            return null;
        }
        return fatherComp.getState();
    }

    /**
     * Retourne l'etat pere.
     *
     * @return L'etat pere.
     */
    public TState tGetFather() {
        if (fatherComp == null) {
            return null;
        }
        return fatherComp.getState();
    }

    /**
     * Retourne la liste des fils de la composante d'id 'idComp'.
     *
     * @return La liste des fils de la composante.
     */
    public Enumeration getChildrenInComp(int idComp) {
        return ((Composante) composantes.get(new Integer(idComp))).children();
    }

    /**
     * Retourne la liste des tous les fils de l'etat peut importe leur composante.
     *
     * @return La liste des tous les fils de l'etat peut importe leur composante.
     */
    public Enumeration getAllChildren() {
        // Children are grouped composante by composante, in Hashtable order, not in left-to-right
        // order; use childrenList for that.
        MyEnumeration childrenList = new MyEnumeration();
        Enumeration e = composantes.elements();
        while (e.hasMoreElements()) {
            childrenList.addEnumeration(((Composante) e.nextElement()).children());
        }
        return childrenList;
    }

    /**
     * Retourne la liste des transitions entrant dans l'etat.
     *
     * @return La liste des transitions entrant dans l'etat.
     */
    public Enumeration getInTransitions() {
        if (inTransition == null) {
            return new MyEnumeration();
        }
        return inTransition.elements();
    }

    /**
     * Retourne la liste des transitions sortant de l'etat.
     *
     * @return La liste des transitions sortant de l'etat.
     */
    public Enumeration getOutTransitions() {
        if (outTransition == null) {
            return new MyEnumeration();
        }
        return outTransition.elements();
    }

    /**
     * Positionne l'etat en tant que fils.
     *
     * @param newFils    l'etat fils.
     * @param idComp: le numero de la composante dans laquelle on le place.
     */
    public void setChild(IState newFils, int idComp) {
        Composante comp = (Composante) composantes.get(new Integer(idComp));
        // The child is indexed in the composante by id, so adding the same id again replaces the
        // entry there, but childrenList gets a second copy.
        comp.addChild((State) newFils);
        ((State) newFils).setComp(comp);
        // childrenList keeps the left-to-right order across all composantes; the composante
        // Hashtables have no order.
        childrenList.addLast(newFils);
    }

    /**
     * Positionne la composante de l'etat pere qui contient l'etat.
     *
     * @param newComp: la composante a laquelle il appartient
     */
    private void setComp(Composante newComp) {
        fatherComp = newComp;
    }

    /**
     * Retourne vrai si l'etat d'identifiant 'id' appartient a la liste des fils.
     *
     * @param id L'identifiant.
     * @return A vrai si l'etat d'identifiant 'id' appartient a la liste des fils.
     */
    public boolean isChild(int id) {
        Enumeration e = composantes.elements();
        while (e.hasMoreElements()) {
            if (((Composante) e.nextElement()).hasChild(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retourne vrai si l'etat 'child' appartient a la liste des fils.
     *
     * @param child L'etat.
     * @return A vrai si l'etat 'child' appartient a la liste des fils.
     */
    public boolean isChild(IState child) {
        return isChild(((State) child).getId());
    }

    /**
     * Retourne vrai si l'etat 'child' appartient a la liste des fils.
     *
     * @param child L'etat.
     * @return A vrai si l'etat 'child' appartient a la liste des fils.
     */
    public boolean isChild(TState child) {
        return isChild(((State) child).getId());
    }

    /**
     * Retourne le fils d'identifiant 'id', toutes composantes confondues.
     *
     * @param id: identifiant de l'etat.
     * @return L'etat 'id', ou null.
     */
    public IState getChild(int id) {
        Enumeration e = composantes.elements();
        State state;

        while (e.hasMoreElements()) {
            state = ((Composante) e.nextElement()).getChild(id);
            if (state != null) {
                return state;
            }
        }
        return null;
    }

    /**
     * Retourne le fils d'identifiant 'id', toutes composantes confondues.
     *
     * @param id: identifiant de l'etat.
     * @return L'etat 'id', ou null.
     */
    public TState tGetChild(int id) {
        return (TState) getChild(id);
    }

    /**
     * Enleve l'etat en tant que fils.
     */
    public IState removeChild(int id) {
        // Throws NullPointerException when no child has this id. The child's fatherComp is not
        // cleared, so it still reports its old father.
        State state = (State) getChild(id);
        State res = state.getComp().removeChild(state);
        if (res != null) {
            childrenList.remove(res);
        }
        return res;
    }

    /**
     * Retourne la composante de l'etat pere.
     */
    private Composante getComp() {
        return fatherComp;
    }

    // Acces - transitions

    /**
     * Inscrit une transition entrante.
     *
     * @param idTransition        L'identifiant de la transition.
     * @param newInTransition La transition.
     */
    public void setInTransition(int idTransition, ITransition newInTransition) {
        if (inTransition == null) {
            inTransition = new Hashtable();
        }
        // One entry per transition id; registering the same id again replaces the previous
        // transition.
        inTransition.put(new Integer(idTransition), newInTransition);
    }

    /**
     * Retourne vrai si la transition d'identifiant 'id' est entrante.
     *
     * @param id L'identifiant de la transition.
     * @return A vrai si la transition d'identifiant 'id' est entrante.
     */
    public boolean isInTransition(int id) {
        if (inTransition == null) {
            return false;
        }
        return inTransition.containsKey(new Integer(id));
    }

    /**
     * Retourne vrai si la transition est entrante.
     *
     * @param transition: la transition a tester.
     * @return A vrai si la transition est entrante.
     */
    public boolean isInTransition(ITransition transition) {
        if (inTransition == null) {
            return false;
        }
        // Hashtable.contains tests values, not keys, so this matches the transition object itself,
        // whatever id it was stored under.
        return inTransition.contains(transition);
    }

    /**
     * Retourne vrai si la transition est entrante.
     *
     * @param transition: la transition a tester.
     * @return A vrai si la transition est entrante.
     */
    public boolean isInTransition(TTransition transition) {
        return isInTransition((ITransition) transition);
    }


    /**
     * Retourne la transition entrante d'identifiant 'id'.
     *
     * @param id L'identifiant de la transition.
     * @return La transition entrante d'identifiant 'id'.
     */
    public ITransition getInTransition(int id) {
        if (inTransition == null) {
            return null;
        }
        return (ITransition) inTransition.get(new Integer(id));
    }

    /**
     * Retourne la transition entrante d'identifiant 'id'.
     *
     * @param id L'identifiant de la transition.
     * @return La transition entrante d'identifiant 'id'.
     */
    public TTransition tGetInTransition(int id) {
        if (inTransition == null) {
            return null;
        }
        return (TTransition) inTransition.get(new Integer(id));
    }

    /**
     * Enleve la transition entrante d'identifiant 'id'.
     *
     * @param id L'identifiant de la transition.
     * @return La transition enleve.
     */
    public ITransition removeInTransition(int id) {
        if (inTransition == null) {
            return null;
        }
        return (ITransition) inTransition.remove(new Integer(id));
    }

    /**
     * Inscrit une transition sortante.
     *
     * @param idTransition         L'identifiant de la transition.
     * @param newOutTransition La transition.
     */
    public void setOutTransition(int idTransition, ITransition newOutTransition) {
        if (outTransition == null) {
            outTransition = new Hashtable();
        }
        outTransition.put(new Integer(idTransition), newOutTransition);
    }

    /**
     * Retourne vrai si la transition d'identifiant 'id' est sortante.
     *
     * @param id L'identifiant de la transition.
     * @return A vrai si la transition d'identifiant 'id' est sortante.
     */
    public boolean isOutTransition(int id) {
        if (outTransition == null) {
            return false;
        }
        return outTransition.containsKey(new Integer(id));
    }

    /**
     * Retourne vrai si la transition est sortante.
     *
     * @param transition: transition a tester
     * @return A vrai si la transition est sortante.
     */
    public boolean isOutTransition(ITransition transition) {
        if (outTransition == null) {
            return false;
        }
        return outTransition.contains(transition);
    }

    /**
     * Retourne vrai si la transition est sortante.
     *
     * @param transition: transition a tester
     * @return A vrai si la transition est sortante.
     */
    public boolean isOutTransition(TTransition transition) {
        return isOutTransition((ITransition) transition);
    }

    /**
     * Retourne la transition sortante d'identifiant 'id'.
     *
     * @param id L'identifiant de la transition.
     * @return La transition sortante d'identifiant 'id'.
     */
    public ITransition getOutTransition(int id) {
        if (outTransition == null) {
            return null;
        }
        return (ITransition) outTransition.get(new Integer(id));
    }

    /**
     * Retourne la transition sortante d'identifiant 'id'.
     *
     * @param id L'identifiant de la transition.
     * @return La transition sortante d'identifiant 'id'.
     */
    public TTransition tGetOutTransition(int id) {
        if (outTransition == null) {
            return null;
        }
        return (TTransition) outTransition.get(new Integer(id));
    }

    /**
     * Enleve la transition sortante d'identifiant 'id'.
     *
     * @param id L'identifiant de la transition.
     * @return La transition sortante enleve.
     */
    public ITransition removeOutTransition(int id) {
        if (outTransition == null) {
            return null;
        }
        return (ITransition) outTransition.remove(new Integer(id));
    }

    // Acces - Attributs

    /**
     * Retourne l'action de l'etat.
     *
     * @return L'action de l'etat.
     */
    public IAction getAction() {
        return actionAsg;
    }

    /**
     * Retourne le delai minimum pour vivre dans l'etat.
     *
     * @return Le delai minimum pour vivre dans l'etat.
     */
    public int getMivt() {
        return minvt;
    }

    /**
     * Retourne si l'etat est initial.
     *
     * @return A vrai si l'etat est initial.
     */
    public boolean isinitial() {
        return initial;
    }

    /**
     * Positionne le deadline de l'etat.
     *
     * @param deadline Le deadline.
     */
    public void setDeadline(int deadline) {
        // The call is recorded before the value changes and clients are notified after, so a
        // notified client reads the new deadline.
        backupManager.registerMethod(ASGObject.STATE, id, setDeadLine, new String[]{String.valueOf(deadline)});
        this.deadline = deadline;
        clientManager.notification(ClientManager.MODIFICATION, ASGObject.STATE, id);
    }

    /**
     * Positionne le timeout de l'etat.
     *
     * @param timeout Le timeout.
     */
    public void setTimeout(int timeout) {
        backupManager.registerMethod(ASGObject.STATE, id, setTimeout, new String[]{String.valueOf(timeout)});
        this.timeout = timeout;
        clientManager.notification(ClientManager.MODIFICATION, ASGObject.STATE, id);
    }

    /**
     * Positionne le delai minimum pour vivre dans l'etat.
     *
     * @param minvt Le delai minimum pour vivre dans l'etat.
     */
    public void setMinvt(int minvt) {
        backupManager.registerMethod(ASGObject.STATE, id, setMinvt, new String[]{String.valueOf(minvt)});
        this.minvt = minvt;
        clientManager.notification(ClientManager.MODIFICATION, ASGObject.STATE, id);
    }

    // Acces - Methodes booleennes

    /**
     * Retourne vrai si l'etat d'identifiant 'id'' est au meme niveau que this.
     *
     * @param id L'identifiant de l'etat.
     * @return A vrai si l'etat d'identifiant 'id'' est au meme niveau que this.
     */
    public boolean isBrother(int id) {
        // The id is looked up in the store under category 4, the category every call here records
        // and notifies for. Throws when this state has no father.
        IState state = (IState) Transaction.store.getFromStore(ASGObject.STATE, id);
        return fatherComp.getState().isChild(state);
    }

    /**
     * @param name The name to set.
     */
    @Override
    public void setname(String name) {
        // Same record, assign, notify order as the other recorded setters; the string is stored as
        // the sole argument and restored as is.
        backupManager.registerMethod(ASGObject.STATE, id, setName, new String[]{name});
        this.name = name;
        clientManager.notification(ClientManager.MODIFICATION, ASGObject.STATE, id);
    }

    public Dimension getStateRefinmentDimension() {
        return stateRefinmentDimension;
    }

    public void setStateRefinmentDimension(Dimension dimension) {
        stateRefinmentDimension = dimension;
        clientManager.notification(ClientManager.MODIFICATION, ASGObject.STATE, id);
        // The record stores height before width; redoSetStateRefinmentZoneSize depends on that
        // order.
        backupManager.registerMethod(ASGObject.STATE, id, setStateRefinmentZoneSize, new String[]{String.valueOf(dimension.height), String.valueOf(dimension.width)});
    }

    private void redoSetStateRefinmentZoneSize(String[] args) {
        // Arguments arrive as {height, width}, the order setStateRefinmentDimension records them
        // in, so args[1] is the width and args[0] the height passed to Dimension(width, height).
        stateRefinmentDimension = new Dimension(Integer.parseInt(args[1]), Integer.parseInt(args[0]));
    }

    /**
     * Retourne la profondeur de l'etat.
     *
     * @return La profondeur.
     */
    public int getProfondeur() {
        State current = this;
        int deep = 0;
        // A parallel state below the root counts one level less for itself, so the loop below,
        // which adds an extra level for each parallel state on the path, does not count this state
        // twice. Example: a parallel state with two plain ancestors gets -1 + 1 + 1 (for itself) +
        // 1 + 1 = 3, while the same state not parallel gets 3 as well; the root (id 0) keeps its
        // extra level.
        if (current.isPara()) {
            if (getId() != 0) {
                deep--;
            }
        }
        // Each step up adds one level, plus one more when the state being left has several
        // composantes.
        while (current.fatherComp != null) {
            deep++;
            if (current.isPara()) {
                deep++;
            }
            current = current.fatherComp.getState();
        }
        return deep;
    }

    public String getRessourceString() {
        return "";
    }

    public String getRdvString() {
        return "";
    }

    /**
     * Copie deconnectee de l'etat : ses valeurs et son action, sans pere, enfants, transitions
     * ni place dans le store.
     */
    public IState copySelf() {
        State copie = new State(-1, name);
        copie.minvt = minvt;
        copie.timeout = timeout;
        copie.deadline = deadline;
        copie.actionAsg = actionAsg;
        return copie;
    }

    /**
     * Retourne la liste des trs entrants dans l'etat.
     *
     * @return La liste des trs entres.
     */
    public Vector getTrsIn() {
        Vector trIn = new Vector();
        if (inTransition == null) {
            return trIn;
        }
        Enumeration e = inTransition.elements();
        while (e.hasMoreElements()) {
            trIn.add(e.nextElement());
        }
        return trIn;
    }

    /**
     * Retourne vraie si l'etat a plusieurs composantes, faux sinon
     *
     * @return vrai si l'etat a plusieurs composantes, faux sinon
     */
    public boolean isPara() {
        if (nbComposantes > 1) {
            return true;
        }
        return false;
    }

    protected MyList getChildList() {
        return childrenList;
    }

    public boolean estRaffine(int idComp) {
        if (idComp < 1) {
            // With no composante number given, a parallel state counts as refined whenever it has
            // any composante, even an empty one, which it always has since at least one exists. A
            // plain state must have at least one child.
            if (isPara()) {
                return (composantes.elements().hasMoreElements());
            } else {
                Enumeration e = composantes.elements();
                while (e.hasMoreElements()) {
                    if (((Composante) e.nextElement()).hasChildren()) {
                        return true;
                    }
                }
                return false;
            }
        }
        // A composante number that does not exist gives false, not an exception.
        Composante comp = (Composante) composantes.get(new Integer(idComp));
        if (comp == null) {
            return false;
        }
        return comp.hasChildren();
    }

    /**
     * Retourne le nombre de fils de l'etat.
     *
     * @return int: nombre de fils de l'etat
     */
    public int getChildCount() {
        return childrenList.size();
    }

    /**
     * @return vrai si l'etat a un voisin a gauche, faux sinon
     */
    public boolean haveLeftBrother() {
        if (fatherComp == null) {
            return false;
        }
        // Neighbours are looked up in the father's childrenList, so a left or right brother may
        // sit in another composante.
        return fatherComp.getState().getChildList().hasPrev(this);
    }

    /**
     * @return vrai si l'etat a un voisin a droite, faux sinon
     */
    public boolean haveRightBrother() {
        if (fatherComp == null) {
            return false;
        }
        return fatherComp.getState().getChildList().hasNext(this);
    }

    /**
     * Retourne l'etat de gauche s'il existe
     *
     * @return l'etat de gauche sinon null
     */
    public IState getLeftBrother() {
        if (fatherComp == null) {
            return null;
        }
        return (IState) fatherComp.getState().getChildList().prevElement(this);
    }

    /**
     * Retourne l'etat de droite s'il existe
     *
     * @return l'etat de droite sinon null
     */
    public IState getRightBrother() {
        if (fatherComp == null) {
            return null;
        }
        return (IState) fatherComp.getState().getChildList().nextElement(this);
    }

    /**
     * Echange la position des fils state1 et state2.
     *
     * @param state1
     * @param state2
     */
    public void swap(IState state1, IState state2) {
        childrenList.swap(state1, state2);
    }

    public Vector getFilsList() {
        Vector enfants = new Vector();
        Enumeration e = getAllChildren();
        while (e.hasMoreElements()) {
            enfants.add(e.nextElement());
        }
        return enfants;
    }

    public Vector getTrsOut() {
        Vector trOut = new Vector();
        if (outTransition == null) {
            return trOut;
        }
        Enumeration e = outTransition.elements();
        while (e.hasMoreElements()) {
            trOut.add(e.nextElement());
        }
        return trOut;
    }

    public Vector getResList() {
        Vector ressources = new Vector();
        if (usedRessources == null) {
            return ressources;
        }
        Enumeration e = usedRessources.elements();
        while (e.hasMoreElements()) {
            ressources.add(e.nextElement());
        }
        return ressources;
    }

    public Vector getRdvList() {
        Vector rdvs = new Vector();
        if (Rdvs == null) {
            return rdvs;
        }
        Enumeration e = Rdvs.elements();
        while (e.hasMoreElements()) {
            rdvs.add(e.nextElement());
        }
        return rdvs;
    }

    /**
     * Interne composante
     */
    private class Composante implements Comparable, Serializable {
        /**
         * Les fils de la composante
         */
        private final Hashtable children;
        /**
         * L'etat pere de la composante.
         */
        private State state;
        /**
         * Le numero de la composante.
         */
        private int composanteNbr;

        /**
         * La dimension de la petite image du raffinage.
         */
        private Dimension compRefinmentDimension = null;

        /**
         * Coordonnees de l'origine du raffinage.
         */
        private Point point;

        /**
         * Facteur d'echelle en x du raffinage.
         */
        private float xScaling;

        /**
         * Facteur d'echelle en y du raffinage.
         */
        private float yScaling;

        /**
         * Constructeur de la classe.
         *
         * @param newState:         L'etat pere.
         * @param newComposanteNbr: Le numero da la composante.
         */
        public Composante(State newState, int newComposanteNbr) {
            children = new Hashtable();
            state = newState;
            composanteNbr = newComposanteNbr;
        }

        /**
         * Positionne la tranformation appliquée sur la zone de raffinage de la composante.
         *
         * @param point
         * @param xScaling
         * @param yScaling
         */
        public void setCompTransformation(Point point, float xScaling, float yScaling) {
            this.point = point;
            this.xScaling = xScaling;
            this.yScaling = yScaling;
        }

        /**
         * Retourne la tranformation appliquée sur la zone de raffinage de la composante.
         *
         * @return point, xScaling, yScaling
         */
        public Object[] getCompTransformation() {
            // The scalings are boxed as Float; before any transformation is set, point is null and
            // both scalings are 0.
            return new Object[]{point, new Float(xScaling), new Float(yScaling)};
        }

        public Dimension getCompRefinmentDimension() {
            return compRefinmentDimension;
        }

        public void setCompRefinmentDimension(Dimension dimension) {
            compRefinmentDimension = dimension;
        }

        /**
         * Positionne un etat en tant que fils.
         *
         * @param state: L'etat.
         */
        public void addChild(State state) {
            children.put(new Integer(state.getId()), state);
        }

        /**
         * Retroune la liste de tous enfants.
         *
         * @return Une enumeration.
         */
        public Enumeration children() {
            return children.elements();
        }

        /**
         * Retourne l'etat identifie par id "id".
         *
         * @param id: L'identifiant.
         * @return L'etat recherche.
         */
        public State getChild(int id) {
            return (State) children.get(new Integer(id));
        }

        /**
         * Retourne si la composante possede des enfants.
         *
         * @return Vrais si la composante possede des enfants.
         */
        public boolean hasChildren() {
            return !children.isEmpty();
        }

        /**
         * Retourne si l'etat identifie par id "id" est dans la liste des enfants.
         *
         * @param id: L'identifiant de l'tat.
         * @return Vrais si l'etat d'id "id" est dans la liste des enfants.
         */
        public boolean hasChild(int id) {
            return children.containsKey(new Integer(id));
        }

        /**
         * Enleve l'etat de la liste des enfants.
         */
        public State removeChild(State state) {
            return (State) children.remove(new Integer(state.getId()));
        }

        /**
         * Retourne le numero de la composante.
         *
         * @return Le numero de la compope.
         */
        public int getComposanteNbr() {
            return composanteNbr;
        }

        /**
         * Retourne l'etat pere.
         *
         * @return L'etat pere.
         */
        public State getState() {
            return state;
        }

        /**
         * Positionne l'etat pere
         *
         * @param newSate:L'etat pere.
         */
        public void setState(State newSate) {
            state = newSate;
        }

        /**
         * Positionne le numero de la composante.
         *
         * @param newComposanteNbr: Le numero de la compope.
         */
        public void setComposanteNbr(int newComposanteNbr) {
            composanteNbr = newComposanteNbr;
        }

        /**
         * Methode de comparaison.
         */
        public int compareTo(Object o) {
            if (o instanceof Composante) {
                // Orders composantes by number; anything other than a Composante sorts before it.
                return composanteNbr - ((Composante) o).composanteNbr;
            }
            return -1;
        }
    }

    /**
     * Retourne vrai s'il existe une composante de numero inferieur a 'idComp'.
     */
    public boolean haveLeftComp(int idComp) {
        // Assumes the set is not empty; first() throws otherwise. The constructors always create
        // composante 1, but setNbComposantes(0) can empty the set.
        return (((Integer) composantesList.first()).intValue() < idComp);
    }

    /**
     * Retourne vrai s'il existe une composante de numero superieur a 'idComp'.
     */
    public boolean haveRightComp(int idComp) {
        return (((Integer) composantesList.last()).intValue() > idComp);
    }

    /**
     * Retourne le numero de la composante a gauche de 'idComp', ou -1.
     */
    public int getLeftCompId(int idComp) {
        Iterator iter = composantesList.iterator();
        int prevComp;
        int currentComp;

        if (!iter.hasNext()) {
            return -1;
        }
        prevComp = ((Integer) iter.next()).intValue();
        // No composante lies to the left when the smallest number is already at or above idComp. A
        // number absent from the set also gives -1.
        if (prevComp >= idComp) {
            return -1;
        }
        while (iter.hasNext()) {
            currentComp = ((Integer) iter.next()).intValue();
            if (currentComp == idComp) {
                return prevComp;
            }
            prevComp = currentComp;
        }
        return -1;
    }

    /**
     * Retourne le numero de la composante a droite de 'idComp', ou -1.
     */
    public int getRightCompId(int idComp) {
        Iterator iter = composantesList.iterator();
        while (iter.hasNext()) {
            // Returns the next number in ascending order after idComp, or -1 if idComp is the last
            // one or is absent.
            if (((Integer) iter.next()).intValue() == idComp) {
                if (iter.hasNext()) {
                    return ((Integer) iter.next()).intValue();
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Retourne les numeros des composantes dans l'ordre.
     */
    public Enumeration getComposantes() {
        Iterator iter = composantesList.iterator();
        // A snapshot of the numbers in ascending order; later changes to the composantes do not
        // affect it.
        MyEnumeration numbers = new MyEnumeration();
        while (iter.hasNext()) {
            numbers.addElement(iter.next());
        }
        return numbers;
    }

    /**
     * @param compNbr
     * @param dimension
     */
    public void setCompRefinmentDimension(int compNbr, Dimension dimension) {
        Composante comp = (Composante) composantes.get(new Integer(compNbr));
        if (comp != null) {
            comp.setCompRefinmentDimension(dimension);
        }
        clientManager.notification(ClientManager.MODIFICATION, ASGObject.STATE, id);
        // Recorded after the composante is updated and even when compNbr names no composante;
        // replay then finds no composante and does nothing. A null dimension throws here, after
        // the client was already notified.
        backupManager.registerMethod(ASGObject.STATE, id, setCompRefinmentZoneSize, new String[]{String.valueOf(compNbr), String.valueOf(dimension.height), String.valueOf(dimension.width)});
    }

    private void redoSetCompRefinmentDimension(String[] args) {
        // Arguments are {compNbr, height, width}, so args[2] is the width and args[1] the height;
        // swapping them here would transpose the restored zone.
        Dimension compRefinmentDimension = new Dimension(Integer.parseInt(args[2]), Integer.parseInt(args[1]));
        Composante comp = (Composante) composantes.get(new Integer(Integer.parseInt(args[0])));
        if (comp != null) {
            comp.setCompRefinmentDimension(compRefinmentDimension);
        }
    }

    /**
     * @param compNbr
     * @return la dimension du raffinage de la composante, ou null.
     */
    public Dimension getCompRefinmentDimension(int compNbr) {
        Composante comp = (Composante) composantes.get(new Integer(compNbr));
        if (comp == null) {
            return null;
        }
        return comp.getCompRefinmentDimension();
    }

    /**
     * Jouer une methode call.
     *
     * @param methodId: numero de la methode a executer.
     * @param args: arguments de la methode a executer.
     */
    @Override
    public void redoMethod(int methodId, String[] args) {
        // Replays a recorded call from its string arguments without recording again or notifying
        // clients. Unknown identifiers are ignored.
        switch (methodId) {
            case State.setCompRefinmentZoneSize:
                redoSetCompRefinmentDimension(args);
                break;
            case State.setName:
                // Replay writes the fields directly; going through the setters would record the
                // call a second time.
                name = args[0];
                break;
            case State.setDeadLine:
                deadline = Integer.parseInt(args[0]);
                break;
            case State.setMinvt:
                minvt = Integer.parseInt(args[0]);
                break;
            case State.setTimeout:
                timeout = Integer.parseInt(args[0]);
                break;
            case State.setStateRefinmentZoneSize:
                redoSetStateRefinmentZoneSize(args);
                break;
            case State.setStateTransformation:
                redoSetStateTransformation(args);
                break;
            case State.setCompTransformation:
                redoSetCompTransformation(args);
                break;
            default:
                break;
        }
    }

    /**
     * Positionne la tranformation appliquée sur la zone de raffinage de l'état.
     *
     * @param point
     * @param xScaling
     * @param yScaling
     */
    public void setStateTransformation(Point point, float xScaling, float yScaling) {
        this.point = point;
        this.xScaling = xScaling;
        this.yScaling = yScaling;
        // Arguments are {x, y, xScaling, yScaling}; redoSetStateTransformation parses them in that
        // order. Clients are not notified of this change.
        backupManager.registerMethod(ASGObject.STATE, id, State.setStateTransformation, new String[]{String.valueOf(point.x), String.valueOf(point.y), String.valueOf(xScaling),
                String.valueOf(yScaling)});
    }

    /**
     * Tranformation préalablement appliquée sur la zone de raffinage de l'état.
     *
     * @param args: x, y, xScaling, yScaling
     */
    private void redoSetStateTransformation(String[] args) {
        // Parses the four arguments in the order setStateTransformation records them; a malformed
        // value throws NumberFormatException.
        this.point = new Point(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        this.xScaling = Float.parseFloat(args[2]);
        this.yScaling = Float.parseFloat(args[3]);
    }

    /**
     * Retourne la tranformation appliquée sur la zone de raffinage de l'état.
     *
     * @return point, xScaling, yScaling
     */
    public Object[] getStateTransformation() {
        // Same layout as the composante version: {point, xScaling, yScaling}, with point null
        // until set or replayed.
        return new Object[]{point, new Float(xScaling), new Float(yScaling)};
    }

    /**
     * Positionne la tranformation appliquée sur la zone de raffinage de la composante.
     *
     * @param numcomp
     * @param point
     * @param xScaling
     * @param yScaling
     */
    public void setCompTransformation(int numcomp, Point point, float xScaling, float yScaling) {
        Composante comp = (Composante) composantes.get(new Integer(numcomp));
        if (comp != null) {
            comp.setCompTransformation(point, xScaling, yScaling);
            // Recorded only when the composante exists, as {numcomp, x, y, xScaling, yScaling}. An
            // unknown number is silently ignored.
            backupManager.registerMethod(ASGObject.STATE, id, State.setCompTransformation, new String[]{String.valueOf(numcomp), String.valueOf(point.x), String.valueOf(point.y), String.valueOf(xScaling),
                    String.valueOf(yScaling)});
        }
    }

    /**
     * Tranformation préalablement appliquée sur la zone de raffinage de la composante.
     *
     * @param args: numcomp, x, y, xScaling, yScaling
     */
    private void redoSetCompTransformation(String[] args) {
        // The composante number comes first; if it no longer exists, because the count was
        // lowered, the replay is skipped.
        Composante comp = (Composante) composantes.get(new Integer(Integer.parseInt(args[0])));
        if (comp != null) {
            comp.setCompTransformation(new Point(Integer.parseInt(args[1]), Integer.parseInt(args[2])), Float.parseFloat(args[3]), Float.parseFloat(args[4]));
        }
    }

    /**
     * Retourne la tranformation appliquée sur la zone de raffinage de la composante.
     *
     * @return point, xScaling, yScaling
     */
    public Object[] getCompTransformation(int numcomp) {
        Composante comp = (Composante) composantes.get(new Integer(numcomp));
        if (comp != null) {
            return comp.getCompTransformation();
        }
        return null;
    }

}
