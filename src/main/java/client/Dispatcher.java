/*
 * Sits between the editing frame and a transaction server. Most edits are forwarded as server
 * calls carrying the ids of states, transitions, actions, rendezvous, resources or events, while
 * new objects are read back from the store the server exposes and then named on the client side.
 * setTransactionServer must run before any server or store use, because it also captures the
 * store; closeProject saves that store, closes the project through the frame's daemon, and clears
 * the project, store and server references. Three hashtables link model objects to their drawn
 * shapes, and private helpers walk the state tree by depth and father to find a common level for a
 * selection.
 */
package client;

import client.GUI.drawing.StateShape;
import client.GUI.drawing.TransitionShape;
import client.GUI.mainFrame.MainFrame;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import server.clientManager.ClientManager;
import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IAction;
import server.object.clientInterface.IEvenement;
import server.object.clientInterface.IRDV;
import server.object.clientInterface.IRessource;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;
import server.store.IClientStore;
import server.transactionServer.ITransactionServer;

public class Dispatcher {
  /**
   * These three constants are the leading timeout, abort and confirm arguments of every
   * transactional server call in this class, so all such calls use 0, false and false.
   */
  private final int timeout = 0;
  private final boolean abort = false;
  private final boolean confirm = false;
  private MainFrame frame;
  private IState actualRessourceState = null;
  private boolean actualRessourceUsage = false;
  /**
   * "aucun" is only a default; the constructor always replaces it with the name it is given.
   */
  private String currentProjectName = "aucun";
  private ITransactionServer transactionServer = null;
  private IClientStore store = null; //copy of the store of the server
  /**
   * Counts the states created through createState and is used to name them; closeProject does not
   * reset it, so numbering continues across projects handled by one Dispatcher.
   */
  private int stateNb = 0;
  private Hashtable stateShape = new Hashtable(); //state is key
  private Hashtable compShape = new Hashtable(); //state is key, value is an Hashtable keyed by component number
  private Hashtable transShape = new Hashtable(); //transition is key



  public Dispatcher(MainFrame frame, String currentProjectName) {
    this.currentProjectName = currentProjectName;
    this.frame = frame;
  }



  public void setActualRessourceState(IState state) {
    actualRessourceState = state;
  }



  public IState getActualRessourceState() {
    return actualRessourceState;
  }



  public void setActualRessourceUsage(boolean use) {
    actualRessourceUsage = use;
  }



  public boolean getActualRessourceUsage() {
    return actualRessourceUsage;
  }



  /**
   * The store is dereferenced first, so this needs a prior setTransactionServer; saving happens
   * before the references are cleared because the store cannot be reached afterwards.
   */
  public void closeProject() {
    //save the store on disk
    store.saveStoreToDisk();
    this.frame.daemon.closeProject(this.frame.project, this.frame.url);
    this.frame.project = null;
    this.store = null;
    this.transactionServer = null;
  }



  /**
   * Method to know if there are opened project.
   * @return true if there are opened project. false otherwise
   */
  public boolean hasOpenedProjects() {
    // The answer depends only on frame.project, which closeProject sets to null.
    if (frame.project != null) {
      return true;
    }
    return false;
  }



  public IClientStore getStore() {
    return store;
  }



  public void addRdv(ITransition g, IRDV r) { //add a rdv to a transition
    transactionServer.addRdvToTransition(timeout, abort, confirm, g.getId(), r.getId(), true);
  }



  public void addRdvToState(IState g, IRDV r) { //add a rdv to a state
    transactionServer.addRdvToState(timeout, abort, confirm, g.getId(), r.getId(), true);
  }



  public void removeRdvFromState(IState g, IRDV r) { //remove a rdv from a state
    transactionServer.removeRdvFromState(timeout, abort, confirm, g.getId(), r.getId(), true);
  }



  public void removeRdv(ITransition g, IRDV r) { //remove a rdv from a transition
    transactionServer.removeRdvFromTransition(timeout, abort, confirm, g.getId(), r.getId(), true);
  }



  /**
   * Unlike createAction, this returns only the server-assigned id and does not look the event up
   * in the store.
   */
  public int createEvent() {

    int eventId = -1;
    eventId = transactionServer.createEvenement();

    return eventId;
  }



  public void deleteEvent(IEvenement event) {
    transactionServer.deleteEvent(timeout, abort, confirm, event.getId(), true);
  }



  public boolean setInitial(IState state) { // manage initial state
    // The result is read from the state object after the server call returns, so it reports the
    // initial flag as the store holds it then, not a value computed here.
    transactionServer.setInitial(timeout, abort, confirm, state.getId(), true);
    return state.isinitial();
  }



  public void setUsedRessource(IRessource res, IState state, int qt) { //declare a state using a ressources
    transactionServer.addUsedRessource(timeout, abort, confirm, state.getId(), res.getId(), qt, true);
  }



  public void removeUsedRessource(IRessource res, IState state) {
    transactionServer.removeUsedRessource(timeout, abort, confirm, state.getId(), res.getId(), true);
  }



  /**
   * Returns true as soon as one incoming transition is an abort; a state with no incoming
   * transitions gives false.
   */
  public boolean isDestOfAbortTransition(IState state) { //is true if the state is the result of an abort
    Enumeration e = state.getInTransitions();
    while (e.hasMoreElements()) {
      if (((ITransition) e.nextElement()).isAbort()) {
        return true;
      }
    }
    return false;
  }



  public void setActionToState(IState state, IAction image) { // change a state action
    // No action is sent as id -1.
    transactionServer.changeAction(timeout, abort, confirm, state.getId(), image == null ? -1 : image.getId(), true);
  }



  public IAction createAction(String name, String code, String desc) { // create an action
    // The server allocates the id and the object is read back from the store; each null argument
    // leaves that field of the new action untouched.
    int actionid = transactionServer.createAction();
    IAction action = (IAction) store.getFromStore(IASGObject.ACTION, actionid);
    if (name != null) {
      action.setname(name);
    }
    if (code != null) {
      action.setCode(code);
    }
    if (desc != null) {
      action.setDescriptions(desc);
    }
    return action;
  }



  public void deleteAction(IAction action) { // delete an action
    transactionServer.deleteAction(timeout, abort, confirm, action.getId(), true);
  }



  public void createRdv(String name) {
    int rdvid = transactionServer.createRdv();
    IRDV r = (IRDV) store.getFromStore(IASGObject.RDV, rdvid);
    // If the store has no RDV under the new id, the name is silently not set.
    if (r != null) {
      r.setname(name);
    }
  }



  public void deleteRdv(IRDV rdv) {
    transactionServer.deleteRdv(timeout, abort, confirm, rdv.getId(), true);
  }



  public void createRessource(String name, int quantity) {
    int resid = transactionServer.createRessource();
    IRessource r = (IRessource) store.getFromStore(IASGObject.RESSOURCE, resid);
    if (r != null) {
      r.setname(name);
      r.setQuantity(quantity);
    }
  }



  public void deleteRes(IRessource res) {
    transactionServer.deleteRessource(timeout, abort, confirm, res.getId(), true);
  }



  public void changeResQuant(IRessource res, int quantity) {
    // The quantity is set on the object directly, not through a server transaction.
    res.setQuantity(quantity);
  }



  public IState createState(IState father, int comp) { //create real states
    // A component number below 1 is raised to 1. With a null father the server gets -1 and 0
    // components, so createState(null, 5) sends (-1, 0, 1); the id it returns is the new state's
    // own id despite the variable name.
    if (comp < 1) {
      comp = 1;
    }
    int fatherId;
    if (father != null) {
      fatherId = transactionServer.createState(father.getId(), comp, 1);
    }
    else {
      fatherId = transactionServer.createState(-1, 0, 1);
    }

    IState gs = (IState) store.getFromStore(IASGObject.STATE, fatherId);
    // Pre-increment makes the first state "Etat 1", the next "Etat 2", and so on.
    gs.setname("Etat " + ++stateNb);
    return gs;
  }



  public StateShape getCompShape(IState father, int comp) { //get the shape of a component
    if (comp < 1) {
      comp = 1;
    }
    Hashtable compt;
    // Returns null when no shape was ever registered under this father; comp below 1 is read as
    // component 1.
    if ((compt = (Hashtable) compShape.get(father)) == null) {
      return null;
    }
    else {
      return (StateShape) compt.get(new Integer(comp));
    }
  }



  public void setCompShape(IState father, int comp, StateShape gs) { //assoc a shape to a component
    Hashtable compt = null;
    // The inner table for a father is created on first use; comp is stored exactly as given, with
    // no clamping.
    if ((compt = (Hashtable) compShape.get(father)) == null) {
      compt = new Hashtable();
      compShape.put(father, compt);
    }
    compt.put(new Integer(comp), gs);
  }



  public StateShape getStateShape(IState g) {
    return (StateShape) stateShape.get(g);
  }



  public TransitionShape getTransitionShape(ITransition t) {
    return (TransitionShape) transShape.get(t);
  }



  public void setStateShape(IState g, StateShape gs) {
    stateShape.put(g, gs);
  }



  public void setTransitionShape(ITransition t, TransitionShape ts) {
    transShape.put(t, ts);
  }



  public void deleteState(IState state) {
    transactionServer.deleteState(timeout, abort, confirm, state.getId(), true);
  }



  /**
   * Copies the store's enumeration into a fresh Vector so callers can index it and iterate it more
   * than once.
   */
  public Vector getAccessibleStates(IState state) {
    Vector res = new Vector();
    Enumeration en = store.getCorrectToStates(state.getId());
    while (en.hasMoreElements()) {
      res.add(en.nextElement());
    }
    return res;
  }



  public void deleteTransition(ITransition trans) {
    transactionServer.deleteTransition(timeout, abort, confirm, trans.getId(), true);
  }



  /**
   * The walk starts at the descendant itself, so a state counts as its own ancestor; states are
   * compared by id, and the loop ends when getFather returns null.
   */
  public boolean isAncestor(IState ancestor, IState descendant) { //check if an etat is the ancestor of another
    int id = ancestor.getId();
    IState father = descendant;
    while (father != null) {
      if (father.getId() == id) {
        return true;
      }
      father = father.getFather();
    }
    return false; //if no ancestor is true
  }



  /**
   * The root is the state stored under id 0; this gives null before setTransactionServer or after
   * closeProject.
   */
  public IState getRootState() { //get Root
    if (store != null) {
      return (IState) store.getFromStore(IASGObject.STATE, 0);
    }
    else {
      return null;
    }
  }



  /**
   * Example: for states at depths 3 and 2, minProfondeur is 2, so the depth-3 state is lifted to
   * its depth-2 ancestor. If the lifted states still differ in father or component, the level
   * drops to 1, then 0. At depth 0 every state reduces to the single root, so the loop always
   * ends.
   */
  public Vector getAllSelectedStates(Vector selectedStates) { //get all parts of a state (etat et composante)
    Vector state = new Vector();
    if ((selectedStates == null) || (selectedStates.isEmpty())) {
      return state;
    }
    // A selection that includes a depth-0 state gives just the root.
    int minProfondeur = getProfMin(selectedStates);
    if (minProfondeur == 0) {
      state.addElement(getRootState());
      return state;
    }

    Vector up = upToLevel(minProfondeur, selectedStates);
    while (!haveSameFather(up)) {
      // Lifts by one more level on each pass, up to the common father.
      up = upToLevel(--minProfondeur, up);
    }
    return up;
  }



  /**
   * Returns -1 for an empty Vector, otherwise the smallest getProfondeur; for depths 4, 2 and 3 it
   * gives 2.
   */
  private int getProfMin(Vector states) { //inner functions
    int profMin;

    if (states.isEmpty()) {
      return -1;
    }
    Enumeration e = states.elements();
    profMin = ((IState) e.nextElement()).getProfondeur();
    if (states.size() == 1) {
      return profMin;
    }

    int curProf = 0;
    IState st = null;
    while (e.hasMoreElements()) {
      if ((curProf = (st = (IState) e.nextElement()).getProfondeur()) < profMin) {
        profMin = curProf;
      }
    }
    return profMin;
  }



  /**
   * Each state is replaced by its nearest ancestor at or above the level, and contains() drops
   * duplicates, so two siblings lifted to one father yield a single entry.
   */
  private Vector upToLevel(int level, Vector states) {
    Vector upStates = new Vector();
    Enumeration e = states.elements();
    IState st = null;
    while (e.hasMoreElements()) {
      st = (IState) e.nextElement();
      while (st.getProfondeur() > level) {
        st = st.getFather();
      }
      if (!upStates.contains(st)) {
        upStates.add(st);
      }
    }
    return upStates;
  }



  /**
   * Needs the same father object, compared by reference, and the same getInComp value; a Vector
   * with fewer than two states always passes.
   */
  private boolean haveSameFather(Vector states) {
    if (states.size() < 2) {
      return true;
    }
    Enumeration e = states.elements();
    IState st1 = (IState) e.nextElement();
    IState curFather = st1.getFather();
    int curInComp = st1.getInComp();

    IState curState = null;
    while (e.hasMoreElements()) {
      curState = (IState) e.nextElement();
      if (curState.getFather() != curFather) {
        return false;
      }
      if (curState.getInComp() != curInComp) {
        return false;
      }
    }
    return true;
  }



  /**
   * The transition is fetched from the store before its endpoints are set and checked afterwards.
   * If either endpoint is still null once both changes are sent, it is deleted and -1 is returned,
   * so callers must test for -1.
   */
  public int createTransition(IState fromState, IState toState) { //managing transitions
    int transitionId = -1;
    transitionId = transactionServer.createTransition();
    ITransition trans = (ITransition) store.getFromStore(IASGObject.TRANSITION, transitionId);
    transactionServer.changeFromTransition(timeout, abort, confirm, transitionId, fromState.getId(), true);
    transactionServer.changeToTransition(timeout, abort, confirm, transitionId, toState.getId(), true);

    //Check the correctness of transition creation
    if ((trans.getFromState() == null) || (trans.getToState() == null)) {
      transactionServer.deleteTransition(timeout, abort, confirm, transitionId, true);
      transitionId = -1;
    }
    return transitionId;
  }



  public String getProjectName() {
    return currentProjectName;
  }



  /**
   * The store is taken from the new server here, so later store reads follow whichever server was
   * set last.
   */
  public void setTransactionServer(ITransactionServer transactionServer) {
    this.transactionServer = transactionServer;
    this.store = this.transactionServer.getStore();
  }



  public void setEvent(ITransition trans, IEvenement event) { //add event to transition
    if (event != null) {
      transactionServer.setEvent(timeout, abort, confirm, trans.getId(), event.getId(), true);
    }
    else {
      // A null event is sent as id -1.
      transactionServer.setEvent(timeout, abort, confirm, trans.getId(), -1, true);
    }
  }



  public boolean setAbort(ITransition t, boolean b) {
    // The flag is set on the transition directly rather than through the server, and the method
    // always returns true.
    t.setAbort(b);

    return true;
  }



  public String getRdvLabel(ITransition transition) { //set RDV in transition label
    String label = "";
    Enumeration rdv = transition.getRdvs();
    boolean first = true;
    while (rdv.hasMoreElements()) {
      // Rdv ids come as Integer and are resolved through the store as RDV, giving "a, b, c".
      IRDV curRdv = (IRDV) store.getFromStore(IASGObject.RDV, ((Integer) rdv.nextElement()).intValue());
      if (!first) {
        label += ", ";
      }
      first = false;
      label += curRdv.getName();
    }
    return label;
  }



  /**
   * Example: a state at depth 2 gives 3 for inComp 1 and stays 2 for inComp 0.
   */
  public int getProfondeur(IState state, int inComp) { //get current level

    int profondeur;
    profondeur = state.getProfondeur();
    if (inComp > 0) {
      profondeur++;
    }
    return profondeur;
  }



  public void setNbComp(IState state, int nbComp) { //set the number of components
    transactionServer.setNbComp(timeout, abort, confirm, state.getId(), nbComp, true);
  }



  public void setDeclaringState(IRessource res, IState declaringState) { //add ressource declaration
    if (declaringState != null) {
      transactionServer.addDeclaredRessource(timeout, abort, confirm, declaringState.getId(), res.getId(), true);
    }
    else {
      // A null declaring state is sent as id -1.
      transactionServer.addDeclaredRessource(timeout, abort, confirm, -1, res.getId(), true);
    }
  }



  public void addNotifications() {
    int delay = 0;
    // Registers interest in all notifications (A_TYPE) for each of the six object types, all with
    // zero delay.
    this.transactionServer.setInterest(ClientManager.A_TYPE, IASGObject.STATE, delay);
    this.transactionServer.setInterest(ClientManager.A_TYPE, IASGObject.ACTION, delay);
    this.transactionServer.setInterest(ClientManager.A_TYPE, IASGObject.EVENEMENT, delay);
    this.transactionServer.setInterest(ClientManager.A_TYPE, IASGObject.RDV, delay);
    this.transactionServer.setInterest(ClientManager.A_TYPE, IASGObject.RESSOURCE, delay);
    this.transactionServer.setInterest(ClientManager.A_TYPE, IASGObject.TRANSITION, delay);
  }



  public String getUsedRessourceString(IState state) {
    String label = "";
    Enumeration resList = state.getUsedRessources();
    boolean first = true;
    while (resList.hasMoreElements()) {
      // Each element is an int pair whose first entry is the resource id; the second is written
      // directly before the name with no separator, so {4, 3} with name "cpu" gives "3cpu".
      int[] couple = (int[]) resList.nextElement();
      IRessource tmp = (IRessource) store.getFromStore(IASGObject.RESSOURCE, couple[0]);
      if (!first) {
        label += ", ";
      }
      label += couple[1] + tmp.getName();
      first = false;
    }

    return label;
  }



  public String getDeclaredRessourceString(IState state) { //get declared ressource
    String label = "";
    Enumeration resList = state.getDeclaredRessources();
    boolean first = true;
    while (resList.hasMoreElements()) {
      IRessource tmp = (IRessource) store.getFromStore(IASGObject.RESSOURCE, ((Integer) resList.nextElement()).intValue());
      if (!first) {
        label += ", ";
      }
      first = false;

      // Each entry reads name[quantity], for example "mem[8]", joined by ", ".
      label += tmp.getName() + "[" + tmp.getQuantity() + "]";
    }


    return label;
  }



  public String getRdvString(IState state) { //get rdv in states
    String label = "";
    Enumeration tmp = state.getRdvList().elements();
    boolean first = true;
    while (tmp.hasMoreElements()) {
      // Elements of the state's rdv list are Integer ids, unboxed for the store lookup; the output
      // matches the comma format of getRdvLabel.
      IRDV r = (IRDV) store.getFromStore(IASGObject.RDV, (Integer) tmp.nextElement());
      if (!first) {
        label += ", ";
      }
      first = false;
      label += r.getName();
    }

    return label;
  }



  public String getRdvString(ITransition transition) { //get rdv in transition
    String label = "";
    Enumeration tmp = transition.getRdvs();
    boolean first = true;
    while (tmp.hasMoreElements()) {
      // Same Integer-id lookup and ", " joining as the state version, but over the transition's
      // rdvs.
      IRDV r = (IRDV) store.getFromStore(IASGObject.RDV, (Integer) tmp.nextElement());
      if (!first) {
        label += ", ";
      }
      first = false;
      label += r.getName();
    }
    return label;
  }



  public String getTransitionLabel(ITransition trans) { //get the name of the event of a transition

    IEvenement e = store.getTransitionEvent(trans.getId());
    // A transition with no event in the store gets an empty label.
    if (e == null) {
      return "";
    }
    return e.getName();
  }



  public ITransactionServer getTransactionServer() {
    return transactionServer;
  }
}
