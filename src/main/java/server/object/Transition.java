package server.object;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import server.clientManager.ClientManager;
import server.object.clientInterface.IRDV;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;
import server.object.transactionI.TState;
import server.object.transactionI.TTransition;
import server.util.MyEnumeration;

/**
 * A transition links a from state to a to state and carries a priority, an abort flag, an event id
 * and a set of rendezvous ids; logged setters record a backup entry and notify clients.
 */
public class Transition extends ASGObject implements ITransition, TTransition {

    /**
     * Method ids passed to the backup manager and switched on in redoMethod; each value must stay
     * unique and match its case there.
     */
    public static final int setName = 0;
    public static final int setAbort = 1;
    public static final int setPriority = 2;
    public static final int setPoints = 3;
    public static final int setAbortScale = 4;
    public static final int TRANSITION = ASGObject.TRANSITION;

	/**
	 * Event id; -1 until setEvmnt is called, and changing it is neither logged nor notified.
	 */
	private int evmnt = -1;
	private int priority = -1;
	private boolean abort = false;
	/**
	 * Maps each rendezvous id to itself; null whenever no rendezvous is attached, so every reader
	 * checks for null first.
	 */
	private Hashtable Rdvlst;
	private IState fromState = null;
	private IState toState = null;

	public Transition(int id, String name) {
		super(id,name);
	}

	public Transition(int id) {
		super(id);
	}

	//////////////////////
	//Methodes by Clients
	//////////////////////
	public boolean isAbort() {
		return abort;
	}

	public int getEvmnt() {
		return evmnt;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Returns the live Hashtable enumeration, or an empty one when there are no rendezvous.
	 */
	public Enumeration getRdvlst() {
		if (this.Rdvlst == null)
			return new MyEnumeration();
		else
			return this.Rdvlst.elements();
	}

	public boolean hasRdv(int rId) {
		if (this.Rdvlst == null)
			return false;
		// contains searches values, which equal the keys here, so it gives the same answer as
		// containsKey.
		return this.Rdvlst.contains(new Integer(rId));
	}

	public void setEvmnt(int evmnt) {
		this.evmnt = evmnt;
	}

	public void addRdv(int rId) {
		if (this.Rdvlst == null)
			Rdvlst = new Hashtable();
		// Key and value are the same id, so adding a duplicate leaves a single entry.
		Rdvlst.put(new Integer(rId), new Integer(rId));
	}

	public void removeRdv(int rId) {
		// Throws NullPointerException if no rendezvous was ever added; dropping the last one
		// resets the table to null.
		Rdvlst.remove(new Integer(rId));
		if (this.Rdvlst.isEmpty())
			this.Rdvlst = null;
	}

	public IState getFromState() {
		return this.fromState;
	}

	public TState tGetFromState() {
		return (TState)this.fromState;
	}

	public IState getToState() {
		return this.toState;
	}

	public TState tGetToState() {
		return (TState)this.toState;
	}

	///////////////
	//Set Methodes
	///////////////
	public void setFromState(IState r) {
		this.fromState = r;
	}

	public void setToState(IState r) {
		this.toState = r;
	}

	/**
	 * Wraps the elements in a MyEnumeration, unlike getRdvlst which returns the table's own
	 * enumeration.
	 */
	public Enumeration getRdvs() {
		if (this.Rdvlst == null)
			return new MyEnumeration();
		else return new MyEnumeration(this.Rdvlst.elements());
	}

	public void setAbort(boolean abort) {
		// The backup entry is registered before the field changes and clients are notified after,
		// so a notified client reads the new value.
		backupManager.registerMethod(TRANSITION,id,setAbort,new String[]{"" + abort});
		this.abort = abort;
		clientManager.notification(ClientManager.MODIFICATION,TRANSITION,id);
	}

	public void setPriority(int priority) {
		backupManager.registerMethod(TRANSITION,id,setPriority,new String[]{"" + priority});
		this.priority = priority;
		clientManager.notification(ClientManager.MODIFICATION,TRANSITION,id);
	}

	public boolean hasRdv(IRDV rdv) {
		if (this.Rdvlst == null)
			return false;
		return this.Rdvlst.containsKey(new Integer(rdv.getId()));
	}

	@Override
	public void setname(String name) {
		backupManager.registerMethod(TRANSITION,id,setName,new String[]{name});
		this.name = name;
		clientManager.notification(ClientManager.MODIFICATION,TRANSITION,id);
	}


	//////////////////
	//Call back on Backup
	//////////////////
	@Override
	public void redoMethod(int methodId, String[] values) {
		switch(methodId) {
			case setName:
				this.name = values[0];
				break;
			case setAbort:
				// parseBoolean yields false for any text other than "true", ignoring case.
				this.abort = Boolean.parseBoolean(values[0]);
				break;
			case setPriority:
				this.priority = Integer.parseInt(values[0]);
				break;
			case setPoints:
				redoSetPoints(values);
				break;
			case setAbortScale:
				redoSetAbortScale(values);
				break;
			default:
				break;
		}
	}


	/**
     * Contient les points de controles de la transitio
     * un vecteur d'objet ayant la structure suivante :
     * (Point, Position du point sur la ligne, distance horizontale du point au milieu de la transition,distance verticale du point au milieu de la transition)
     */
    private Vector points = null;

    //-------------------------------
    //getPoints-----------------
    //-------------------------------
    /**
     * permet de lire les points de controles de la transition
     * retourn une enumeration d'objet conteneur :
     * 1- Un pointe : la position du point (x,y)
     * 2- Un entier : PositionXSurLignePour
     * 3- Un double : longueur selon le cas par rapport au millieu du composant
     *                 selon le x ou le y
     */
    public Enumeration getPoints() {
        // Copies the entries into a new enumeration; throws NullPointerException if setPoints was
        // never called and no backup was replayed.
        MyEnumeration enumeration = new MyEnumeration();
        for(int i = 0; i < this.points.size(); i++)
            enumeration.addElement(this.points.get(i));
        return enumeration;
    }

    //-------------------------------
    //setPoints-----------------
    //-------------------------------
    /**
     * permet d'ecrire les points de controles
     * entre :
     * 1- Un pointe : la position du point (x,y)
     * 2- Un entier : PositionXSurLignePour
     * 3- Un double : longueur selon le cas par rapport au millieu du composant
     *                 selon le x ou le y
     */
    public void setPoints(Enumeration enumeration) {
        // Each element must be an Object[] of Point, Integer, Double, Double, or the casts below
        // throw.
        this.points = new Vector();
        Object[] donnees;
        while(enumeration.hasMoreElements()) {
            donnees = (Object[])enumeration.nextElement();
            this.points.add(this.points.size(), donnees);
        }
        // Five strings per point: x, y, line position and the two distances; for example two
        // points give a table of 10.
        String[] table = new String[this.points.size()*5];
        for(int i = 0; i < this.points.size()*5; i+=5) {
            donnees = (Object[])this.points.get(i/5);
            table[i] = String.valueOf(((Point)donnees[0]).x);
            table[i+1] = String.valueOf(((Point)donnees[0]).y);
            table[i+2] = String.valueOf((Integer)donnees[1]);
            table[i+3] = String.valueOf((Double)donnees[2]);
            table[i+4] = String.valueOf((Double)donnees[3]);
        }
        // Unlike the other setters, the backup entry is registered after the field changes.
        backupManager.registerMethod(TRANSITION,id,setPoints,table);
        clientManager.notification(ClientManager.MODIFICATION,TRANSITION,id);
    }

    //creer le vecteur de points suivant les donnees de backup
    private void redoSetPoints(String[] table) {
        this.points = new Vector();
        Object[] donnees;
        // Integer division ignores a trailing group of fewer than five strings.
        int nbData = table.length/5;
        for(int i = 0; i < nbData; i++) {
            donnees = new Object[4];
            donnees[0] = new Point(Integer.parseInt(table[i*5]),Integer.parseInt(table[i*5+1]));
            donnees[1] = new Integer(table[i*5+2]);
            donnees[2] = new Double(table[i*5+3]);
            donnees[3] = new Double(table[i*5+4]);
            this.points.add(this.points.size(),donnees);
        }
    }

    /**
     * Contient un echelle de l'agrandissement du folow menu sur la transition
     */
    private double abortScale = 0.25;

    //-------------------------------
    //setAbortScale-----------------
    //-------------------------------
    public void setAbortScale(double abortScale) {
        // Here clients are notified before the backup entry is registered.
        this.abortScale = abortScale;
        clientManager.notification(ClientManager.MODIFICATION,TRANSITION,id);
        backupManager.registerMethod(TRANSITION,id,setAbortScale,new String[]{""+abortScale});
    }

    private void redoSetAbortScale(String[] table) {
        this.abortScale = Double.parseDouble(table[0]);
    }

    //-------------------------------
    //getAbortScale-----------------
    //-------------------------------
    public double getAbortScale() {
         return this.abortScale;
    }

	///////////////
	//for Display
	///////////////
	@Override
	public String getName() {
		// Display name is built from the end states, for example "de 'A' a 'B'", and is empty when
		// both are null; the stored name is not used.
		String n = "";
		if (fromState != null) n+="de '"+((State)fromState).getName()+"' ";
		if (toState != null) n+="a '"+((State)toState).getName()+"'";
		return n;
	}
}
