/*
 * Routes mouse gestures on the state diagram into separate modes: drawing a new state as a dashed
 * rectangle, building a transition point by point, selecting states or a transition, and building
 * a parallel decomposition. The creation methods first call abort, which tears down whichever mode
 * is active, so their state does not mix. The screen's mouse events reach processMousePressed,
 * processMouseClicked, processMouseMoved and processMouseDragged, which act according to the
 * current mode. setStateExplorer and setStateScreen must be called before use: most methods
 * dereference explorer and screen without checks, and abort does nothing until both are set.
 */
package client.GUI.drawing;

import client.Dispatcher;
import client.GUI.mainFrame.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Observer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import server.object.clientInterface.IState;

/*************************************************
 ActionPerformer is used to handle actions on a StateScreen.
 A StateScreen can be considered as given.
 The ActionPerformer will handle the following actions:
 * State creation/move
 * State deletion
 * Transition creation/deletion
 * Zoom
 And will also give some informations to the Server, as actions are done.
*************************************************/

public class ActionPerformer
    {
	/****************** VARIABLES POUR CREATION D'UN ETAT **********************/

	private boolean stateCreationMode   = false;
	/**
	 * Dashed outline being dragged out during state creation; it is cleared when creation
	 * completes or is aborted.
	 */
	private HollowRectangle hollowState = null;
	/**
	 * True only while createParaDecomposition runs, since it is raised and lowered inside that one
	 * synchronized method.
	 */
	private boolean paraStateCreationMode = false ;
	
	/****************** VARIABLES POUR CREATION D'UNE TRANSITION *****************/

	private ObservableMode transitionCreationMode = null;
	/**
	 * Transition being drawn; it is set in createTransition and cleared when the transition is
	 * closed or aborted.
	 */
	private TransitionShape transition            = null;
        /**
         * Ancestor whose accessible states were last marked reachable; processMouseClicked
         * compares its accessible-state set with a new one so that only the states that differ are
         * changed.
         */
        private IState oldGreatestLeftState = null;	

	/************************** VARIABLES POUR LA SELECTION ***********************/

	private boolean selectionMode  = false;
	private SelectionManager selectionManager = null;
	private TransitionSelectionManager transitionSelectionManager = null;

	/*********************** VARIABLES TRANSVERSALES *********************************/

	private StateExplorer explorer = null;
	private StateScreen screen     = null;    
	/**
	 * Component where the current state creation started; its type decides whether the rectangle
	 * belongs to a screen or to a state shape.
	 */
	private Component actionSource = null;
	/**
	 * Last mouse point in screen coordinates during a selection drag; each drag moves the
	 * selection by the difference from it, then replaces it.
	 */
	private Point clickPoint       = null;


	private Dispatcher myDispatcher = null;


	/****************** METHODES LIEES AU CONSTRUCTEUR ***************************/

	public ActionPerformer(Dispatcher disp){
	    myDispatcher = disp;
	    transitionCreationMode = new ObservableMode(false);
	    selectionManager = new SelectionManager();
	    transitionSelectionManager = new TransitionSelectionManager();
	}
        
	/****************** METHODES POUR LA CREATION D'UN ETAT **********************/

	public synchronized void createState(Component src, Point p){
	    
	    // Cancels any mode in progress so the new rectangle does not coexist with a half-built
	    // transition or another rectangle.
	    abort();
	    
	    // Sources other than a screen or a state shape are ignored, leaving no mode active after
	    // the abort.
	    if(src instanceof StateScreen){
		
		actionSource = src;
		
		// The rectangle records the explorer's zoom factor so that setZoomFactor can rescale it
		// later.
		hollowState = new HollowRectangle(p, explorer.getCurrentZoomFactor());
		
		((StateScreen) actionSource).add(hollowState);
		((StateScreen) actionSource).setMouseMotionAdapter();
		stateCreationMode = true;
	    }
	    else if(src instanceof StateShape){
		
		actionSource = src;
		hollowState = new HollowRectangle(p, explorer.getCurrentZoomFactor());
		((StateShape) actionSource).add(hollowState);
		((StateShape) actionSource).setMouseMotionAdapter();
		stateCreationMode = true;
	    }
	}

	
	
	
	/**
	 * Asks the dispatcher to record nbEtats components for src's state, then builds one StateShape
	 * per component, numbered 1 to nbEtats, and registers each as an observer of the transition
	 * mode. After that it lays out src again and refreshes the explorer.
	 */
	public synchronized void createParaDecomposition(StateShape src , int nbEtats , Dimension dimension  ) {
	    
	    // Si autre action en cours, abandonnons
	    abort();
	    	    paraStateCreationMode = true ;

	    StateShape newState = null ;

	    actionSource = src;
	    
	    myDispatcher.setNbComp( src.AsgState , nbEtats ) ;

	    for(int i=1;i<=nbEtats;i++)	    {
		newState = new StateShape(src , i , dimension , this );
		transitionCreationMode.addObserver(newState);

	    }
	    src.performLayout();
	    explorer.myRefresh();
	    paraStateCreationMode = false ;
	}



	
	/******************METHODES POUR LA CREATION D'UNE TRANSITION ***********************/

	public synchronized void createTransition(StateShape src, Point p){
	    
	    /* Les transitions sont construites par segment a partir d'un point d'ancrage */

	    abort();
	    IState currentState = null ;
	    
	    // The accessible states come from the main frame's dispatcher, so the explorer's top-level
	    // ancestor must be a MainFrame; each of them is marked reachable before drawing starts.
	    Vector v = ((MainFrame)explorer.getTopLevelAncestor()).getDispatcher().getAccessibleStates(src.AsgState);
	    int size = v.size();
	    for(int i=0; i<size; i++)  {
		currentState = (IState) v.elementAt(i);
		myDispatcher.getStateShape( currentState ).setReachable( true ) ;
	    }
            
	    // Turning the mode on makes processMouseClicked and processMouseMoved treat later events
	    // as transition building.
	    transitionCreationMode.setMode(true);

	    TransitionControlPoint tcp = new TransitionControlPoint( src , p , myDispatcher ) ;

	    //On l'attache au point de control a la donne source de l'etat,
	    //car il faut bien partir de quelquepart
	    //puis on l'attache au ControlPoint pour que lors de la construction de la transition
	    //elle sache ou on en est
	    transition = new TransitionShape( tcp , this );
            
	    // The source state becomes the reachability baseline that later clicks compare against.
	    this.oldGreatestLeftState = src.AsgState ; 

	    screen.setMouseMotionAdapter();
	    screen.add( transition );
	}

	/********************METHODES POUR LA SELECTION ***********************************/

	public synchronized void select( Component component ){
		
	    // Entering selection from another mode aborts that mode first, while repeated selects keep
	    // the current selection. A StateShape goes to the state selection and a TransitionShape to
	    // the transition selection.
	    if(!selectionMode) abort();

	    selectionMode = true;
	    if(component instanceof StateShape)
		selectionManager.updateSelection( (StateShape) component);
	    
	    if(component instanceof TransitionShape){
		transitionSelectionManager.select((TransitionShape) component);
	    }
	}

	public void refreshAbort(){
	    transitionSelectionManager.bindAbortPoint();
	}
	public synchronized void resetSelection(){
	    if(selectionMode) selectionManager.resetSelection();
	}
	
	/**
	 * Returns the selected transition if there is one, otherwise the first selected state. It
	 * returns null outside selection mode or when nothing is selected.
	 */
	public Component selectedComponent(){
	    Object sel = null;
	    Vector selection = null;
	    if(selectionMode){
		if( (sel = transitionSelectionManager.getSelectedTransition()) != null)
		    return (Component) sel;
		else
		    if( (selection = selectionManager.getSelectionList()).size() != 0 && (sel = selection.get(0)) != null)
			return (Component) sel;
	    }
	    return null;
	}
	
	public synchronized void resetSelectionTransition(){
	    transitionSelectionManager.unSelect();
	}
	
	public boolean isSelectedTransition(TransitionShape t){
	    return (transitionSelectionManager.theSameTransition(t));
	}



	public void addObserver( Observer pObserver )
	{
	    transitionCreationMode.addObserver( pObserver ) ;
	}

	/******************** METHODES POUR LA SUPPRESSION ********************************/

	public synchronized void abort(){

	    // Clears the transition selection, then undoes only the first active mode in the order:
	    // state creation, parallel decomposition, transition creation, selection.
	    if(explorer!=null&&screen!=null){
	    
		// Initialisations
		resetSelectionTransition() ;    
		
		//Annulation de la creation d'un etat
		if(stateCreationMode){
		    if(actionSource instanceof StateScreen){
			StateScreen tempScreen = (StateScreen) actionSource;
			tempScreen.resetMouseMotionAdapter();
			tempScreen.remove(hollowState);
		    }
		    else if(actionSource instanceof StateShape){
			StateShape tempState = (StateShape) actionSource;
			tempState.resetMouseMotionAdapter();
			tempState.remove(hollowState);
		    }
		    // The repaint comes before actionSource is cleared so the removed rectangle disappears
		    // from the screen.
		    actionSource.repaint();
		    hollowState     = null;
		    actionSource    = null;
		    stateCreationMode = false;
		}
		
		else if( paraStateCreationMode )
		{
		    actionSource    = null;
	        paraStateCreationMode = false;
		}
		//Annulation de la creation d'une transition
		else if(transitionCreationMode.getMode()){
		    transitionCreationMode.setMode(false);
		    screen.remove(transition);
		    transition      = null;
                    this.oldGreatestLeftState = null ;	
		    screen.repaint();
		}

		else if(selectionMode){
		    
		    // Leaving selection mode here means the next select call aborts again before
		    // selecting.
		    selectionManager.resetSelection();
		    selectionMode = false;
		}
	    }
	}


	   
	/**
	 * Handles a click for transition selection and returns true when a transition takes the click.
	 * A double click on the selected transition can insert a control point. Otherwise the first
	 * TransitionShape on the screen whose bounds contain the point becomes the selection.
	 */
	public boolean transitionSelected(MouseEvent e){
	    Component c = (Component)e.getSource();
            Point p = e.getPoint();
	    // Clicks on a state arrive in that state's own coordinates, but transitions live on the
	    // screen, so the point is converted.
	    if( c instanceof StateShape){

            // adaptation des coordonnees par rapport a la fenetre principale
                        p = SwingUtilities.convertPoint(c, p, screen);
	    }
	    
	    
	    
	    
	    //La transition doit-elle se rallonger ?
	    TransitionShape aTransition = transitionSelectionManager.getSelectedTransition();
	    if(aTransition != null && e.getClickCount() == 2){
		// A result of -1 falls through to the ordinary hit test, and 0 takes the double click
		// without changing anything. A positive value is the index passed to addControlPoint.
		int i = aTransition.dblPosition(p.x, p.y);
		if(i != -1){
		    if(i > 0){
			TransitionControlPoint tcp;
			// The control point is built from the raw event point, relative to the clicked
			// component, not from the converted p.
			Point initPoint = e.getPoint();
			if(c instanceof StateShape)
			{
			     StateShape sfrom = (StateShape)c ;
			    // verification de la mise a jour graphique de la Pseudo etat
			     if( sfrom.isParaComp )
			     {
				 // A parallel component shares its IState with the shape the dispatcher holds for
				 // that state, so the point is expressed relative to that shape.
				 initPoint = SwingUtilities.convertPoint(sfrom, initPoint, myDispatcher.getStateShape( sfrom.AsgState ) );

			     }


				    tcp = new TransitionControlPoint( sfrom , initPoint , myDispatcher );
				}
			else tcp = new TransitionControlPoint((StateScreen)c, initPoint , myDispatcher);
			
			aTransition.addControlPoint(tcp, i);
			// The point is inserted first and tested afterwards; a duplicate is removed again, so
			// only a new point gets a selection handle and a re-placed abort handle.
			if(aTransition.isNotDuplicate(tcp)){
			    transitionSelectionManager.addSltHandle(tcp);
			    transitionSelectionManager.bindAbortPoint();
			    aTransition.repaint();
			}
			else aTransition.delControlPoint(tcp);
		    }
		    return true;
		}
	    }
	    
	    //Recherche d'une transition contenant le point
	    Component[] comps = screen.getComponents();	
	    int size     = comps.length;
	    boolean sltn = false;
	    
	    // The previous transition selection is dropped before the search, so a miss leaves no
	    // transition selected.
	    resetSelectionTransition();
	    for(int n=0; n<size; n++){
		
		if(comps[n] instanceof TransitionShape){
		    aTransition = (TransitionShape)comps[n];

		    if(aTransition.pointInBounds(p.x, p.y)){
			sltn = true;
			select(aTransition);
			// Selecting a transition clears the state selection, so states and a transition are
			// not selected together.
			resetSelection();
			aTransition.repaint();
			break;
		    }
		}
	    }
	    // aTransition is the last TransitionShape examined, or the earlier selection when the
	    // screen holds none, so serverUpdateRefPoints runs even when nothing was hit.
	    if(aTransition != null)
                aTransition.serverUpdateRefPoints();
            return sltn;
	}
	
	/**
	 * Deletes the selected transition from its shape, the screen and the dispatcher, then, in
	 * selection mode, deletes every selected state.
	 */
	public synchronized void eraseSelection(){
 
	    //Suppression de la transition selectionnee
	    TransitionShape aTransition = transitionSelectionManager.getSelectedTransition();
	    if(aTransition != null){
		resetSelectionTransition();
		aTransition.delete();
		screen.remove(aTransition);




		myDispatcher.deleteTransition( aTransition.getTransition() );
		 
		
		screen.repaint();
	    }
	    
	    //Suppression des etats/transitions selectionnes
	    if(selectionMode){

		Vector list   = selectionManager.getSelectionList() ;
		int size      = list.size();
		StateShape s = null ;
		boolean bRelayout = false ;
		// If the screen's master state is among those deleted, the root diagram is reset after all
		// the deletions.
		if( list.indexOf(screen.getMasterState()) != -1 )
		{
		    bRelayout = true ;
		}

		for(int i=0; i<size; i++) 
		{
		    s = (StateShape) list.elementAt(i);
		    
		    /*** Cas de la suppression de sous-composants d'un etat para
		     * dois etre traites differemment
		     */
		    s.delete() ; 
		    System.out.println("Si on supprime les comp para, y a peut-etre un bug");
		    System.out.println("voir ActionPerformer->eraseSelection");		    
		}
		    
		explorer.myRefresh();
	
		// The list is cleared only after the loop and the refresh, because the loop reads it.
		selectionManager.resetSelection();
		
		
		if(bRelayout)
		{
		    //redessinne le diagramme de la racine
		    screen.reset() ;
		}
	    }
	}
	
	/***********************METHODES POUR LA SUPPRESSION D'UN ETAT ***************************/





	public synchronized void deleteState( IState pIstate ){
	    // The master check is read before delete so the reset decision reflects the shape as it
	    // was.
	    StateShape s = myDispatcher.getStateShape( pIstate );

	    boolean bRelayout = s.isMaster() ;

	    s.delete();
	    
	    explorer.myRefresh();

	    // si effacage au niveau superieur
	    if(bRelayout)
	    {
		//redessinne le diagramme de la racine
		screen.reset() ;
	    }
	}

	/***********************MISE A JOUR DES VARIABLES TRANSVERSALES**************************/

	public synchronized void setStateExplorer(StateExplorer explorer) {
	    this.explorer = explorer;
	}

	public boolean isCreatingState(){
	    return stateCreationMode;
	}

	public synchronized StateExplorer getStateExplorer() {
	    return explorer;
	}
	
	public synchronized void setStateScreen(StateScreen screen){
	    this.screen = screen;
	    // Binding the selection manager here keeps selections tied to the current screen.
	    selectionManager.bindTo(this.screen);
	}
	
	public StateScreen getStateScreen(){
	    return screen;
	}
	
	/**
	 * During state creation the dashed rectangle is rescaled and added to its source again. During
	 * transition drawing the transition recalculates itself, and other modes are unaffected.
	 */
	public synchronized void setZoomFactor(float zoomFactor){
	    
	    if(stateCreationMode){
		if(hollowState != null){
		    hollowState.setZoomFactor(zoomFactor);
		    ((Container)actionSource).add(hollowState);}}
	    
	    // La transition en cours de trace suit le zoom, comme celles de l'ecran
	    else if(transitionCreationMode.getMode()){
		transition.recalcul();
	    }
	}
	
	public synchronized float getCurrentZoomFactor(){
	
	    return explorer.getCurrentZoomFactor();
	}    
	
	public synchronized void processMousePressed(MouseEvent event){

	    if(selectionMode && event.getSource() instanceof StateShape){
	
		// The press, converted to screen coordinates, becomes the origin for processMouseDragged,
		// which relies on a press on a state in selection mode having set it.
		clickPoint = SwingUtilities.convertPoint((Component)event.getSource(), event.getPoint(), screen);
	    }
	}

	// Fonction a reecrire un jour
        public synchronized void processMouseClicked(MouseEvent event){

	    if(stateCreationMode)   // CREATION D'UN ETAT
		{
		    // Only a click on the component where creation started can complete the rectangle.
		    if(actionSource.equals((Component)event.getSource())){
			boolean ok = false ;
			StateShape s = null;
			if(actionSource instanceof StateScreen){
				
			    StateScreen temp = (StateScreen) actionSource;
				
			    hollowState.setEndPoint( event.getPoint() );
			    temp.resetMouseMotionAdapter(); 
			    // A null parent makes a top-level state. The explorer is refreshed with the new
			    // shape itself, whereas the state branch lays out the parent again.
			    s = new StateShape( null , hollowState.getBounds(), this );
			    temp.remove(hollowState);
			    explorer.myRefresh( s );
			    ok = true ;
			}
			else if(actionSource instanceof StateShape
				&& myDispatcher.isAncestor(((StateShape)actionSource).AsgState,((StateShape)event.getSource()).AsgState)){
			    hollowState.setEndPoint( event.getPoint() );
			    StateShape temp = (StateShape) actionSource;
			    temp.resetMouseMotionAdapter();

			    // Creation issue du front end
			    s = new StateShape( temp , hollowState.getBounds(), this);
			    // ajout visuel de l'etat
			    temp.remove(hollowState);
			    temp.performLayout();
			    explorer.myRefresh();
			    ok = true ;
				
				    
			}
			// If neither branch ran, creation stays active and the rectangle stays on screen.
			if(ok)
			{
			    transitionCreationMode.addObserver( s );

			    hollowState     = null;
			    actionSource    = null;
			    stateCreationMode = false;
			    // The new state's refinement zone size and transformation are updated only after
			    // the creation mode is cleared.
			    s.serverUpdateRefinmentZoneSize()	 ;
			    s.serverUpdateTransformation() ;	    

			}
		    }
		}
	    
	    else if(transitionCreationMode.getMode())
		{
		    boolean isl              = SwingUtilities.isLeftMouseButton(event);
		    boolean isr              = SwingUtilities.isRightMouseButton(event);
		    boolean control          = GuiUtilities.isCtrlPressed(event );
		    boolean shift            = GuiUtilities.isShiftPressed( event );
		    Boolean updateReachable  = null;
		    TransitionControlPoint to ;
		    IState sourceState    = null ;
		    
		    //On retrouve la StateShape source situee sous le point du click

		    StateShape ss = (event.getSource() instanceof StateShape) ? (StateShape) event.getSource() : null;
		    
		    
		    Point pp = event.getPoint() ;

		    if(ss instanceof StateShape )
		    {
			if(ss.isParaComp)
			{
			    // Clicks inside a parallel component are converted to the coordinates of the shape
			    // for their state, as in transitionSelected.
			    pp = SwingUtilities.convertPoint(ss, pp, myDispatcher.getStateShape( ss.AsgState ) );
			}
			// The provisional point is anchored to the clicked state, or to the screen when the
			// click missed every state.
			to = new TransitionControlPoint( ss.AsgState , pp , myDispatcher ) ;
		    }
		    else to = new TransitionControlPoint( screen , pp , myDispatcher ) ;
			
			
		    // Si le bouton gauche est le notre
		    if(isl){
			
			// Si on a click sur l'etat, la transition attache un point d'ancrage de couleur verte et est completee
			// par la transition
			if((ss instanceof StateShape) && !ss.borderZoneComplement.contains(pp)){
			    // A left click in a state, outside its borderZoneComplement, ends the transition
			    // at the border point closest to the click. If close refuses the point, the shape
			    // is dropped from the screen, and the mode ends either way.
			    to = new TransitionControlPoint(ss , ss.getClosestBorderPoint( pp  ) , myDispatcher )  ;
			    
			    if( !transition.close(to,shift) )
				screen.remove(transition);
			    
			    transitionCreationMode.setMode(false);
			    transition = null;
                            oldGreatestLeftState = null ;
			    
			    return;
			}
			else if(transition.getControlPointNumber() == 1
				&&transition.getReferenceOrigin().referenceState.equals( to.referenceState ) ) return;
			else{	// La transition s'allonge
			    
			    // A click in the origin state while only one point exists is ignored. Otherwise a
			    // new point is kept only if its state is no deeper than the previous anchor's, and
			    // at equal depth only in the same state. A screen point may follow a state anchor,
			    // but a state point may not follow a screen one. For example, a previous anchor at
			    // depth 2 and a click at depth 3 is refused.
			    IState topRef = transition.getLastReferencePoint().referenceState ;
                            IState originRef = transition.getReferenceOrigin().referenceState  ;
			    sourceState = to.referenceState ;
			    	if(topRef != null && sourceState != null){
                                    int  profonSource = sourceState.getProfondeur(); //point d'ancrage
                                    int profonTop = topRef.getProfondeur(); // Ancrage precedent
                                    if(profonSource > profonTop) return ;
                                    if(profonSource == profonTop && !topRef.equals(sourceState) ) return ;
				}
				else if(topRef == null && sourceState != null ) return;

			    transition.addPoint(to , shift);
                            
			    // Given the returns above, this is true exactly when the previous anchor is a
			    // state.
			    updateReachable = new Boolean(topRef != null  || (sourceState != null && !sourceState.equals(topRef) && !originRef.equals(topRef) ));
			}
		    }

		    // Si le bouton droit est le notre
		    else if(isr)
			{
			    //On enleve le dernier point a la transition
			    if(transition.getControlPointNumber() <= 1){
				
				abort();
				return;
			    }
			    IState topRef = transition.getLastReferencePoint().referenceState ;
			    transition.removeLastPoint();
			    sourceState = transition.getLastReferencePoint().referenceState ;
			    
			    // Since equals(null) is false for a non-null state, this holds whenever the
			    // removed anchor or the new last anchor is a state.
			    if( topRef != null || ( sourceState != null && !sourceState.equals(topRef) ))
				updateReachable = new Boolean(true);
			}
			
		    if(updateReachable != null && updateReachable)
			{
			    IState farFather = null ;
			    if( sourceState != null )
			    {
				// niveaumin veut dire  que l'on note la profondeur du dernier controlPOint plus un
				// car ce seul niveaumin enfants seront affectes
				int niveauMin = sourceState.getProfondeur() + 1 ;
				// farFather is the origin's ancestor at most one level below the last anchor; for
				// a last anchor at depth 1 and an origin at depth 4, the walk stops at depth 2. A
				// screen anchor uses the root.
				farFather = transition.getReferenceOrigin().referenceState;
				while( farFather.getProfondeur() > niveauMin ) 
				    farFather = farFather.getFather();
			    }
			    else  farFather=  myDispatcher.getRootState();




			    // The block runs only when updateReachable is true, so the states accessible from
			    // farFather but not from the previous baseline are marked reachable.
			    Vector selection = myDispatcher.getAccessibleStates( farFather );

			    Vector blackList = myDispatcher.getAccessibleStates(this.oldGreatestLeftState);

			    boolean reachable = updateReachable.booleanValue();
			    if(reachable){
				selection.removeAll(blackList);
				blackList = selection;
			    }
			    else blackList.removeAll(selection);
			    
			    StateShape currentState = null; 
			    //Parcours des etats modifies
			    int size = blackList.size();
			    for(int i=0; i<size; i++) 
				{
				    currentState = myDispatcher.getStateShape( (IState)blackList.elementAt(i) );
				    currentState.setReachable(reachable);
				}
			    // farFather becomes the baseline for the next click's comparison.
			    this.oldGreatestLeftState = farFather ;
			}
		}//fin else
	
	
	    else if(SwingUtilities.isLeftMouseButton(event)
		    && event.getSource() instanceof StateScreen
		    && !((StateScreen) event.getSource()).actionPerformer.transitionSelected(event)){}
	}	
	


	/**
	 * While a state is being created, moves over the source component stretch the rectangle. While
	 * a transition is drawn, the hovered state or the screen anchors the transition's cursor
	 * position, and the Shift state is passed along.
	 */
	public synchronized void processMouseMoved(MouseEvent event){

	    if(stateCreationMode){
		
		if(event.getSource().equals(actionSource))
		    hollowState.setEndPoint(event.getPoint());
	    }

	    else if(transitionCreationMode.getMode()){

		TransitionControlPoint to = null;

		if(event.getSource() instanceof StateShape){

		    to = new TransitionControlPoint(((StateShape)event.getSource()).AsgState , event.getPoint() , myDispatcher ) ;
		}
		else to = new TransitionControlPoint(screen , event.getPoint() , myDispatcher );
		transition.setCursorPosition(to, GuiUtilities.isShiftPressed( event ) );
	    }
	}
	
        /**
         * Moves every selected state by the drag delta through the shape that contains the dragged
         * state. That shape is the one for the same state when a parallel component is dragged,
         * the matching component shape when the parent is parallel, and otherwise the parent's
         * shape. A press at (100,50) followed by a drag to (110,45) shifts by (10,-5).
         */
        public synchronized void processMouseDragged(MouseEvent event){

	    if(selectionMode && event.getSource() instanceof StateShape){
	
		StateShape sfrom = (StateShape)event.getSource();
		// adapter le point a la fenetre father
		Point exactPoint =  SwingUtilities.convertPoint(sfrom, event.getPoint(), screen);
		   

		Point delta = new Point( exactPoint.x - clickPoint.x, exactPoint.y - clickPoint.y ); 
		Vector selection = selectionManager.getSelectionList();

		StateShape stateToShift = null ;

		if(sfrom.isParaComp)
		{		
			stateToShift =  myDispatcher.getStateShape( sfrom.AsgState );
		}
		else
		{
		    
		    if(sfrom.AsgState.getFather().isPara())  stateToShift = myDispatcher.getCompShape(sfrom.AsgState.getFather() ,sfrom.AsgState.getInComp() ); 
		    else stateToShift = myDispatcher.getStateShape(  sfrom.AsgState.getFather()  ) ;
		}
		


		stateToShift.shiftChildStates(selection , delta );
		// Handles, the bounding box and attached transitions are refreshed after the shift so they
		// follow the moved states.
		selectionManager.updateHandles();
		selectionManager.updateBoundingBox();
		stateToShift.repaint();
		for(int i=0; i<selection.size();i++)
		    ((StateShape)selection.get(i)).updateTransition();
		// Updating clickPoint makes each drag apply only the increment since the previous event,
		// not the total since the press.
		clickPoint = exactPoint;
	    }
	}

    }
