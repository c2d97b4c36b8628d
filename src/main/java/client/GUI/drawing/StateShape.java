/*
 * Draws one state of a hierarchical state editor, or one parallel component of a parallel state,
 * as a Swing layered pane backed by the IState in AsgState. Each shape keeps a virtual geometry: a
 * translation and per-axis scaling in transformation, and an unzoomed refinementZoneSize. The
 * serverUpdate methods push this geometry to the IState. update and setSize turn it into on-screen
 * zones (title, refinement, border complement, real refinement) using the zoom and the scaling
 * factors multiplied down from the ancestors. Fathers, children and components are found through
 * the editor frame's dispatcher, not through Swing parentage. setDisplayDepth, placeChildren and
 * setChildSizes walk that hierarchy recursively to re-add and lay out the children that are
 * visible. Shared mouse adapters forward events to the ActionPerformer and open popups that create
 * states, transitions and parallel decompositions, or hide and show refinements.
 */
package client.GUI.drawing;

import client.GUI.mainFrame.MainFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;

/**
 * As an Observer it follows the transition-creation mode published through the action performer,
 * which recolours its border while transitions are being drawn.
 */
public class StateShape extends JLayeredPane implements Observer{

    /////////////////////////////
    // Layer configuration
    private static final Integer STATE_LAYER      = new Integer(DEFAULT_LAYER.intValue() + 1);
    /**
     * The three layers sit one above the other, so add() stacks child states behind transitions
     * and transitions behind anything else, such as selection handles.
     */
    private static final Integer TRANSITION_LAYER = new Integer(STATE_LAYER.intValue() + 1);
    private static final Integer SELECTION_LAYER  = new Integer(TRANSITION_LAYER.intValue() + 1);
    /////////////////////////////


    /////////////////////////////
    // Constants

    private static final int borderZoneThickness = 10;
    /////////////////////////////


    /////////////////////////////
    // Title zone
    public Rectangle2D.Float titleZone = null;
    
    // refinement zone
    Rectangle2D.Float refinementZone = null;

    // border zone complement
    Rectangle2D.Float borderZoneComplement = null;

    /////////////////////////////


    /////////////////////////////
    // Display values
    private int currentBorderThickness = 0;
    /**
     * Recomputed from currentBorderThickness times currentZoomFactor in update, setSize and
     * updateSize; for example, thickness 2 at zoom 1.5 gives (int)3.0 = 3 pixels.
     */
    public int zoomedBorderThickness = 0;
    private Font currentFont = null;
    
    public Font zoomedFont = null;
    /**
     * Depth of the master shape this one is displayed under. isMaster compares it with the shape's
     * own dispatcher depth, and getRelativeDisplayDepth subtracts it to pick border thickness and
     * font from the explorer options. It stays -1 until a constructor or setDisplayDepth assigns
     * it.
     */
    private int displayDepth = -1;
    //////////////////////////////


    /////////////////////////////
    // Scaling factors
    float ancestorScalingFactor = 1.0f;
    /**
     * Scaling multiplies down the hierarchy: the current factor on an axis is the ancestor factor
     * times this shape's transformation scaling, and the scalar form is the smaller axis. For
     * example, an ancestor of 1 with scalings 0.5 and 0.8 gives x 0.5, y 0.8 and scalar 0.5.
     */
    float currentScalingFactor = 1.0f;
    float xAncestorScalingFactor = 1.0f;
    float yAncestorScalingFactor = 1.0f;
    float xCurrentScalingFactor = 1.0f;
    float yCurrentScalingFactor = 1.0f;
    //////////////////////////////
    
    ////////////////////////////////
    // Properties
    public IState AsgState = null;
    /**
     * Holds the maskingDepth, transformation and refinementZoneSize values under their names.
     * maskRefinement and unmaskRefinement keep the maskingDepth entry in step with the field.
     */
    private Hashtable StateShapeProperties = null;
    /**
     * The refinement is hidden while displayDepth is not above this value (see
     * isShowingRefinement). -1 shows it at any display depth of 0 or more.
     */
    private int maskingDepth = -1;
    /**
     * Position of this shape in its containing shape's virtual units, and the x/y scaling of its
     * refinement content relative to that shape. serverUpdateTransformation copies its parts into
     * the IState.
     */
    Transformation transformation = null;
    /**
     * Virtual, unzoomed size of the refinement content; its on-screen size is this value times the
     * current scaling factor times the zoom.
     */
    private Dimension refinementZoneSize = null;
    ////////////////////////////////
    
    ///////////////////////////////////////////
    // Zoom related attributes
    private float zoomFactor;
    /**
     * zoomFactor is the zoom a master keeps between layouts. currentZoomFactor is the zoom
     * actually used for drawing, which children take from the shape that lays them out.
     */
    float currentZoomFactor;
    ///////////////////////////////////////////
    
    /////////////////////////////
    // Mouse adapters
    private static StateMouseAdapter mouseAdapter = null;
    /**
     * Created once by the first shape and shared by all later shapes through these static fields.
     */
    private static DefaultStateMouseMotionAdapter defaultMouseMotionAdapter = null;
    private static StateMouseMotionAdapter mouseMotionAdapter = null;
    /////////////////////////////

    
    /////////////////////////////
    // State flags
    private boolean selected = false; 
    /**
     * Set from the ObservableMode in update(Observable). While it is true, clicks build
     * transitions instead of selecting, and the border shows reachability.
     */
    boolean transCreation = false;
    /**
     * Chooses green or red for the border during transition creation; leaving creation mode resets
     * it to false.
     */
    private boolean reachable = false;
    /////////////////////////////
    
    /////////////////////////////
    // Related panels and references
    ActionPerformer actionPerformer = null;
    /**
     * The part of refinementZone actually covered by the scaled content, with its origin relative
     * to refinementZone's origin. When x and y scaling differ, the axis with the smaller factor
     * fills the zone and the other axis is shorter.
     */
    private Rectangle realRefinementZone = null;
    MainFrame editorFrame = null;
    /////////////////////////////
    
    boolean isParaComp = false;
    /**
     * Component index within the shared IState when isParaComp is true. Ordinary states keep -1
     * and pass that value to IState calls such as estRaffine and getProfondeur.
     */
    int compId = -1;
	
    /**
     * Setup shared by the three constructors. It must run before anything reads editorFrame,
     * because editorFrame is only assigned at its end.
     */
    private void initCommon(ActionPerformer actionPerformer){
        setLayout(null);
        setBorder(null);
        setDoubleBuffered(true);
        setOpaque(true);

        this.actionPerformer = actionPerformer;
        // The adapters are inner classes, so the ones created here use the creating shape as their
        // enclosing instance. Their unqualified editorFrame references resolve through that shape,
        // not through the shape that fired the event.
        if (mouseAdapter == null)
            mouseAdapter = new StateMouseAdapter();
        if (defaultMouseMotionAdapter == null)
            defaultMouseMotionAdapter = new DefaultStateMouseMotionAdapter();
        if (mouseMotionAdapter == null)
            mouseMotionAdapter = new StateMouseMotionAdapter();
        realRefinementZone = new Rectangle();
        // All dispatcher, explorer option and IState creation calls below go through this frame.
        editorFrame = actionPerformer.getStateExplorer().getEditorFrame();
    }

	//////////////////////////////////////////////////////////////
    //Constructeur pour la création d'un nouvel état
	public StateShape(StateShape parent, Rectangle dim, ActionPerformer actionPerformer){
		
		//Init Commun
		this.initCommon(actionPerformer);
		
		
		//Instanciation de l’IState asg associé
        if (parent != null)
            AsgState = editorFrame.createState(parent.AsgState,parent.compId);
        else 
        	AsgState = editorFrame.createState(null,0);
        	
        //Le conteneur pour transmission
        StateShapeProperties = new Hashtable();
        
        //Création par défaut des valeurs des propriétés
        maskingDepth = -1;
        StateShapeProperties.put("maskingDepth",new Integer(maskingDepth));	           
        // A new state starts at the requested point with half scale on both axes. For a child
        // state the translation is recomputed below, once the parent's zoom and scaling are known;
        // a root keeps dim.x and dim.y.
        transformation = new Transformation(new Point(dim.x, dim.y),0.5f,0.5f);
        StateShapeProperties.put("transformation",transformation);
        refinementZoneSize = new Dimension() ;
        StateShapeProperties.put("refinementZoneSize",refinementZoneSize);
        
        //Le IState les utilise
        AsgState.setStateRefinmentDimension(refinementZoneSize);
        // These values are pushed before they are final; refinementZoneSize is filled in place
        // further down, and serverUpdateTransformation re-pushes the translation for children.
        AsgState.setStateTransformation(transformation.translation, transformation.xScaling, transformation.yScaling);

        if(parent!=null)
        {
         // Geometry is derived here only when the parent is a component or a sequential state.
         // Under a parallel state that is not a component, none of the zoom, scaling or size
         // fields below are set.
         if( parent.isParaComp || !parent.AsgState.isPara()) {

                this.zoomFactor = 1;
                this.displayDepth = parent.displayDepth;

                 // A child draws at the zoom its parent currently uses, while its own persistent
                 // zoomFactor is reset to 1.
                 this.currentZoomFactor = parent.getCurrentZoomFactor(); //On utilise le facteur de zoom du pere

                 this.ancestorScalingFactor = parent.getCurrentScalingFactor();
                 // For example, with a parent scalar factor of 0.5 and the default scalings of
                 // 0.5, this gives 0.25, so the child's content is drawn at a quarter of its
                 // virtual size.
                 this.currentScalingFactor = this.ancestorScalingFactor*GuiMath.min(transformation.xScaling,transformation.yScaling);
                 this.xAncestorScalingFactor = parent.getXCurrentScalingFactor();
                 this.xCurrentScalingFactor = xAncestorScalingFactor*transformation.xScaling;
                 this.yAncestorScalingFactor = parent.getYCurrentScalingFactor();
                 this.yCurrentScalingFactor = yAncestorScalingFactor*transformation.yScaling;
                 int relativeDisplayDepth = this.getRelativeDisplayDepth();
                 this.currentBorderThickness = editorFrame.explorerOption.getBorderThickness(relativeDisplayDepth);
                 this.currentFont = editorFrame.explorerOption.getFont(relativeDisplayDepth);
                 this.zoomedBorderThickness = (int) (currentZoomFactor * currentBorderThickness);
                 this.zoomedFont = currentFont.deriveFont(currentFont.getSize() * currentZoomFactor);


                // The parent grows first, so that the conversion below uses a real refinement zone
                // and scaling factors that already hold the new rectangle.
                parent.updateRealRefinementZone(dim); // Agrandit la zone du pere si le nouvel état dépasse

                //On ajuste la position en fonction du zoom
                Point p = parent.virtualToReal(new Point(dim.x,dim.y)); //L’offset réel par rapport au pere
                // Dividing by ancestor scaling times zoom turns pixels into the parent's virtual
                // units; for example, an offset of 60 pixels with ancestor 0.5 and zoom 2 gives a
                // translation of 60.
                float f = this.ancestorScalingFactor*currentZoomFactor;
                transformation.translation.x = (int)(p.x/f);
                transformation.translation.y = (int)(p.y/f);
                serverUpdateTransformation(); //Ce qui effectue l'update de transformation dans l'IState

                //On ajuste la taille de refinement en fct du zoom
                int marge = zoomedBorderThickness;
                // Initial states draw a second inner border, so their margin is three border
                // widths; for example, a border of 2 gives a margin of 6.
                if (AsgState.isinitial())
                    marge *= 3;

                f = currentScalingFactor*this.currentZoomFactor;
                // The virtual size is the pixel rectangle minus the margins, the separator under
                // the title and the title height, divided by scale times zoom. For example,
                // 200x150 with margin 2, title 20 and f 0.5 gives 392 by (150-4-2-20)/0.5 = 248.
                refinementZoneSize.width = (int) ((dim.width - 2 * marge) / f);
                refinementZoneSize.height = (int) ((dim.height - 2 * marge - this.zoomedBorderThickness - this.getTitleZoneHeight()) / f);


            }//Fin de incomp || !AsgState.isPara
          }
        else
            { //Etat sans père
                // A root state displays at its own depth, which makes it its own master for
                // isMaster.
                this.displayDepth = editorFrame.getDispatcher().getProfondeur(AsgState, -1);
                // A root takes the explorer's current zoom both as its persistent zoom and as its
                // drawing zoom.
                this.zoomFactor = this.currentZoomFactor = actionPerformer.getCurrentZoomFactor();

                int relativeDisplayDepth = this.getRelativeDisplayDepth();
                this.currentBorderThickness = editorFrame.explorerOption.getBorderThickness(relativeDisplayDepth);
                this.currentFont = editorFrame.explorerOption.getFont(relativeDisplayDepth);
                this.zoomedBorderThickness = (int) (currentZoomFactor * currentBorderThickness);
                this.zoomedFont = currentFont.deriveFont(currentFont.getSize() * currentZoomFactor);

                int marge = zoomedBorderThickness;
                if (AsgState.isinitial())
                    marge *= 3;

                // A root has no ancestor scaling, so only the zoom is divided out.
                refinementZoneSize.width = (int) ((dim.width - 2 * marge) / currentZoomFactor);
                refinementZoneSize.height = (int) ((dim.height - 2 * marge - this.zoomedBorderThickness - this.getTitleZoneHeight()) / currentZoomFactor);
            }
		
		//Véritable ajout dans la table
		editorFrame.getDispatcher().setStateShape(AsgState,this);  // Ajout dans la table


        //Ajout des mouse listeners 
        this.addMouseListener(mouseAdapter);
        // The default motion adapter forwards moves to the Swing parent; setMouseMotionAdapter
        // swaps it for the one that reports moves to the action performer.
        this.addMouseMotionListener(defaultMouseMotionAdapter);


        // Derives the zones and the pixel size from the refinement size computed above.
        update(); //Pour que la zone de refinement se mette à la bonne dimension        
		
	}
    //////////////////////////////////////////////////////////////



	///////////////////////////////////////////////////////////////////////
	// Constructeur des composantes parallèles
	public StateShape(StateShape parent, int compId, Dimension dim, ActionPerformer actionPerformer)
        {
            // With a null parent, nothing is initialised and no field is set, so callers must pass
            // the parallel state's shape.
            if(parent!=null)
            {
            //Init Commun
		this.initCommon(actionPerformer);
		
		
		//Instanciation de l’IState asg associé
        AsgState = parent.AsgState; //On partage le même
        // Components share the parallel state's IState; compId selects which component's
        // transformation and refinement size the IState stores.
        this.isParaComp = true;
        this.compId = compId;
            	
        //Le conteneur pour transmission
        StateShapeProperties = new Hashtable();
        
        //Création par défaut des valeurs des propriétés
        maskingDepth = -1;
        StateShapeProperties.put("maskingDepth",new Integer(maskingDepth));	           
        // Components start at the origin because setChildSizes and setDisplayDepth place them side
        // by side inside the parallel state.
        transformation = new Transformation(new Point(0,0),0.5f,0.5f);
        StateShapeProperties.put("transformation",transformation);
        refinementZoneSize = new Dimension() ;
        StateShapeProperties.put("refinementZoneSize",refinementZoneSize);
        
        
        //On les transmet à l'IState
        AsgState.setCompTransformation(this.compId, transformation.translation, transformation.xScaling, transformation.yScaling);
        AsgState.setCompRefinmentDimension(this.compId, refinementZoneSize); 
        

            //Mise a jour des autres attributs 'virtuels' par rapport à parent
            this.zoomFactor = 1;
            this.displayDepth = parent.displayDepth;

                this.currentZoomFactor = parent.getCurrentZoomFactor();
                this.ancestorScalingFactor = parent.getCurrentScalingFactor();
                this.currentScalingFactor = this.ancestorScalingFactor*GuiMath.min(transformation.xScaling,transformation.yScaling);
                this.xAncestorScalingFactor = parent.getXCurrentScalingFactor();
                this.xCurrentScalingFactor = xAncestorScalingFactor*transformation.xScaling;
                this.yAncestorScalingFactor = parent.getYCurrentScalingFactor();
                this.yCurrentScalingFactor = yAncestorScalingFactor*transformation.yScaling;
                int relativeDisplayDepth = this.getRelativeDisplayDepth();
                this.currentBorderThickness = editorFrame.explorerOption.getBorderThickness(relativeDisplayDepth);
                this.currentFont = editorFrame.explorerOption.getFont(relativeDisplayDepth);
                this.zoomedBorderThickness = (int) (currentZoomFactor * currentBorderThickness);
                this.zoomedFont = currentFont.deriveFont(currentFont.getSize() * currentZoomFactor);

                // A non-master component has no margin of its own, so the whole width is content;
                // for example, 300 pixels with x factor 0.5 and zoom 1 gives a virtual width of
                // 600.
                refinementZoneSize.width = (int) (dim.width / (xCurrentScalingFactor*currentZoomFactor));
                // Height loses the separator under the title and the title itself, then is divided
                // by the y factor and the zoom.
                refinementZoneSize.height = (int) ((dim.height-zoomedBorderThickness - getTitleZoneHeight()) / (yCurrentScalingFactor * currentZoomFactor));
                
                //Enregistrement dans le dispatcher
                editorFrame.getDispatcher().setCompShape(AsgState,this.compId,this);  // Ajout dans la table
                
                //Ajout des mouse listeners
                this.addMouseListener(mouseAdapter);
                this.addMouseMotionListener(defaultMouseMotionAdapter);
                
                update(); //Pour que la zone de refinement se mette à la bonne dimension 
            }
		
            }
	///////////////////////////////////////////////////////////////////////
	
	
	//////////////////////////////////////////////////////////////    
    //Constructeur à partir d'un IState existant
	public StateShape(IState state, ActionPerformer actionPerformer, boolean incomp, int compId) {

		// These are set before initCommon because the dispatcher registration and child creation
		// below depend on them.
		AsgState = state;
        isParaComp = incomp;
        this.compId = compId;
        
        //Init Common
        initCommon(actionPerformer);

        StateShapeProperties = new Hashtable();
        StateShapeProperties.put("maskingDepth",new Integer(maskingDepth));

        // The IState returns an array holding the translation Point, then the x scaling Float,
        // then the y scaling Float.
        Object props[] = null;
        if (isParaComp)
            props = state.getCompTransformation(this.compId);
        else props = state.getStateTransformation();
        transformation = new Transformation((Point)props[0],
                                            ((Float) props[1]).floatValue(),
                                            ((Float) props[2]).floatValue());
        
        StateShapeProperties.put("transformation",transformation);
        
        // The refinement size is taken straight from the IState, per component or for the state.
        if(this.isParaComp)
        	{refinementZoneSize = state.getCompRefinmentDimension(this.compId);}
        else
        	{refinementZoneSize = state.getStateRefinmentDimension();}
        
     	StateShapeProperties.put("refinementZoneSize",refinementZoneSize);
        
	    maskingDepth = ((Integer)StateShapeProperties.get("maskingDepth"));
        transformation = (Transformation)StateShapeProperties.get("transformation");
		refinementZoneSize = (Dimension)StateShapeProperties.get("refinementZoneSize");
        
        //Les autres attributs seront mis à jour à la création ultérieure des enfants

        this.zoomFactor = 1;
        
        //Enregistrement dans le dispatcher
        if(this.isParaComp)
        	{editorFrame.getDispatcher().setCompShape(state,this.compId,this);}
        else
        	{editorFrame.getDispatcher().setStateShape(state,this);}
       
        //Ajout des mouse listeners   
        this.addMouseListener(mouseAdapter);
        this.addMouseMotionListener(defaultMouseMotionAdapter);
        
        
        //Enregistrement dans la liste des observers
        actionPerformer.addObserver(this);
        
        //Création des enfants
        if( !isParaComp && !state.isPara()) //Etat décomposé en séquence
		{
            Vector filsList = state.getFilsList();
            int nbFils=filsList.size();
            IState tmetat = null; 

            for(int i=0;i<nbFils;i++)
            {
                tmetat = (IState)filsList.elementAt(i);
                new StateShape(tmetat,actionPerformer,false, -1);
            }
		}
        else if(!isParaComp) //Etat parallèle : création de ses composantes
		{
			
			// A parallel state gets one shape per component id, each sharing this IState.
			Enumeration<Integer> compIds = state.getComposantes();
			
			while(compIds.hasMoreElements())
                        {new StateShape(state,actionPerformer,true, compIds.nextElement());}
			
		}
	    else  // Cas des composantes paralleles 
	    	{
	    	  // A component builds the states that sit inside it.
	    	  Enumeration<IState> fils=state.getChildrenInComp(this.compId);
	    	  
	    	  while(fils.hasMoreElements())
	    	  	{new StateShape(fils.nextElement(),actionPerformer,false,-1);}
	    	
	    	}
		
	}
    //////////////////////////////////////////////////////////////

    public ActionPerformer getActionPerformer() {
        return actionPerformer;
    }

    public StateScreen getStateScreen() {
        return actionPerformer.getStateScreen();
    }

    /**
     * Requires a Swing parent, since getParent() is cast and used directly. A component shape only
     * detaches itself; an ordinary state also clears its transitions and its IState.
     */
    public void delete() {
        ((JLayeredPane) getParent()).remove(this);

        StateScreen screen = actionPerformer.getStateScreen();
        // Remove related shapes
        if(!isParaComp)
        {
        // The transition shapes for the outgoing and then the incoming transitions are removed
        // from the screen before the state is deleted in the model.
        Vector listTrs = AsgState.getTrsOut();
        for (int i = 0; i < listTrs.size(); i++) {
            screen.remove(editorFrame.getDispatcher().getTransitionShape((ITransition) listTrs.get(i)));
        }
        listTrs = AsgState.getTrsIn();
        for (int i = 0; i < listTrs.size(); i++) {
            screen.remove(editorFrame.getDispatcher().getTransitionShape((ITransition) listTrs.get(i)));
        }
        // Remove the corresponding state
        editorFrame.deleteState(AsgState);
        }
    }

    /**
     * Collects the IStates depth-first through the StateShape children currently added to this
     * pane. Masked refinements have no Swing children, so their states are not collected.
     */
    public synchronized void getAllStates(Vector states) {

    	Component components[] = getComponents();
    	// Components add nothing themselves, because they share their parallel state's IState;
    	// their children are still visited.
    	if(!isParaComp)
    	{
    		states.add(AsgState);
    	}
        for (int i = 0; i < components.length; i++)
            if (components[i] instanceof StateShape)
                ((StateShape) components[i]).getAllStates(states);
    }
    
    
    
    /**
     * Subtracts the origin of the real refinement zone, then turns positive coordinates into the
     * distance past the far edge, floored at 0. For example, with refinementZone.x 5, real x 0 and
     * real width 100, p.x 130 becomes 125 and then 25. Points left of or above the zone stay
     * negative, and null gives null.
     */
    public Point virtualToRealOffset(Point p) {/* Dépassement d'un point par rapport à la zone de raffinement réelle */
    
    Point result = null;
    if (p != null) {
        result = (Point) p.clone();
        result.x -= (int) refinementZone.x + realRefinementZone.x;
        result.y -= (int) refinementZone.y + realRefinementZone.y;

        // A point inside the zone on this axis yields 0, so callers read a positive value as the
        // amount to grow.
        if (result.x > 0) {
            result.x -= realRefinementZone.width;
            if (result.x < 0) {
                result.x = 0;
            }
        }
        if (result.y > 0) {
            result.y -= realRefinementZone.height;
            if (result.y < 0) {
                result.y = 0;
            }
        }
    }
    return result;

    }

    /**
     * The same shift into real-refinement coordinates as virtualToRealOffset, without the
     * clamping; used to turn a child's pixel position into a translation.
     */
    private Point virtualToReal(Point p) {
        Point result = null;
        if (p != null) {
            result = (Point) p.clone();
            result.x -= (int) refinementZone.x + realRefinementZone.x;
            result.y -= (int) refinementZone.y + realRefinementZone.y;
        }
        return result;
    }

    /**
     * The zone only grows here; a rectangle inside it changes nothing on either axis. Masters are
     * skipped because setSize ties their real zone to the whole refinement zone.
     */
    private void updateRealRefinementZone(Rectangle r) {
    /* Modifie les paramètres de refinement zone et des scaling factors pour contenir le rectangle r
     * 2 cas suivant que l'on se trouve dans une composante parallèle ou non
     * */
        if (!isMaster()) {
            // Uses the rectangle's bottom-right corner, so only the right and bottom edges can
            // extend the zone.
            Point p = virtualToRealOffset(new Point(r.x + r.width, r.y + r.height));
            if (p.x > 0) 
            	realRefinementZone.width += p.x;
            if (p.y > 0)
            	realRefinementZone.height += p.y;
            
            // Update refinement zone size
            float f = currentScalingFactor*currentZoomFactor;
            // The larger real zone is converted back into virtual units; for example, a real width
            // of 400 with scale 1 and zoom 1 gives a refinement width of 400.
            refinementZoneSize.width = (int)(realRefinementZone.width/f);
            refinementZoneSize.height = (int)(realRefinementZone.height/f);
            serverUpdateRefinmentZoneSize();
            
            // Update scaling factors
            if(isParaComp && AsgState.isPara() )
            {
            	//composante parallèle
            	transformation.xScaling = (float)refinementZone.width/(xAncestorScalingFactor*currentZoomFactor*refinementZoneSize.width);
            	transformation.yScaling = (float)refinementZone.height/(yAncestorScalingFactor*currentZoomFactor*refinementZoneSize.height);
            	// The on-screen refinementZone keeps its size, so a larger virtual size lowers the
            	// scaling; for example, 200 pixels for 400 virtual units at ancestor 1 and zoom 1
            	// gives 0.5, which shrinks the drawn content.
            	setCumulatedScalingFactors(xAncestorScalingFactor, yAncestorScalingFactor);            	
            }
            else
            {
            	//état normal
            	transformation.xScaling = (float)refinementZone.width/(ancestorScalingFactor*currentZoomFactor*refinementZoneSize.width);
            	transformation.yScaling = (float)refinementZone.height/(ancestorScalingFactor*currentZoomFactor*refinementZoneSize.height);
            	setCumulatedScalingFactor(ancestorScalingFactor);
            }
            
            // The new scalings are pushed after the cumulated factors are recomputed, so the
            // IState and the drawing agree.
            serverUpdateTransformation();
            
        }
    }

    
    /**
     * Acts only on refined sequential states and on components. p is the pixel move of the
     * selection and may be changed in place by the clamping below, so the caller sees the move
     * actually applied.
     */
    void shiftChildStates(Vector childStates, Point p) { //childStates : états sélectionnés, p : déplacement associé
        // estRaffine is called with compId, which is -1 for ordinary states.
        if (AsgState.estRaffine(compId) && (isParaComp || !AsgState.isPara())) {
            if (childStates != null && !childStates.isEmpty()) {
            	
                int nbChildStates = childStates.size();
                
                // A single child is clamped by shift itself against this shape's refinement zone.
                if (nbChildStates == 1) {
                    // Special case when only one child to move
                    ((StateShape) childStates.firstElement()).shift(p);
                } else {
                    // Create a bounding rectangle and intersect it with refinement zone
                    Rectangle boundingRect = ((StateShape) childStates.firstElement()).getBounds();
                    int overlap;
                    for (int i = 1; i < nbChildStates; i++)
                        boundingRect = boundingRect.union(((StateShape) childStates.elementAt(i)).getBounds());
                    
                    // The union of the children's bounds is moved as one block, so the group keeps
                    // its arrangement while being kept inside the refinement zone.
                    boundingRect.x += p.x;
                    boundingRect.y += p.y;
                    // A negative overlap on the left or top pushes the move back in; for example,
                    // refinementZone.x 4 and a moved union x of 0 give overlap -4, so p.x grows by
                    // 4.
                    if ((overlap = (int) (boundingRect.x - refinementZone.x)) < 0)
                        p.x -= overlap;
                    if ((overlap = (int) (boundingRect.x + boundingRect.width - (refinementZone.x + refinementZone.width))) > 0)
                        p.x -= overlap;
                    if ((overlap = (int) (boundingRect.y - refinementZone.y)) < 0)
                        p.y -= overlap;
                    // The right and bottom checks run after the left and top ones, so a union
                    // larger than the zone ends aligned to the right and bottom edges.
                    if ((overlap = (int) (boundingRect.y + boundingRect.height - (refinementZone.y + refinementZone.height))) > 0)
                        p.y -= overlap;
                    
                    // Move all the children
                    for (int i = 0; i < nbChildStates; i++) {
                        // shift clamps each child against its father's refinement zone again and
                        // grows the father's real zone.
                        StateShape child = (StateShape) childStates.elementAt(i);
                        child.shift(p);

                        // Move internal control points of in transitions
                        Enumeration transitions = child.AsgState.getInTransitions();
                        TransitionShape trShape = null;
                        // Incoming transitions that are selected follow the moved states;
                        // unselected ones keep their control points.
                        while (transitions.hasMoreElements()) {
                            trShape = editorFrame.getDispatcher().getTransitionShape((ITransition) transitions.nextElement());
                            if (trShape.isSelected()) {
                            	trShape.moveIntControlPoints(this, p);
                            }
                        }
                        
                    }
                }
            }
        }
    }

    
    /**
     * The handle index runs clockwise from the top-left: 0 top-left, 1 top, 2 top-right, 3 right,
     * 4 bottom-right, 5 bottom, 6 bottom-left, 7 left. Any other value leaves the bounds as they
     * are.
     */
    void changeSize(Point p, int selectionType) {
    /* Change la taille de l'état suite au déplacement de la souris dans une sélection 
     * selectionType = la poignée utilisée 
     * p = déplacement par rapport à la dernière position
     * */                   
        Rectangle bounds = getBounds();
        // Change bounding rectangle according to size modification type
        switch (selectionType) {
                // Top and left handles move the origin and shrink the size by the same amount; for
                // example, p = (3, -2) on handle 0 gives x+3, width-3, y-2, height+2.
                case 0: // haut gauche
                    bounds.x += p.x;
                    bounds.width -= p.x;
                    bounds.y += p.y;
                    bounds.height -= p.y;
                    break;
                case 1: // haut
                    bounds.y += p.y;
                    bounds.height -= p.y;
                    break;
                case 2: // haut droite
                    bounds.width += p.x;
                    bounds.y += p.y;
                    bounds.height -= p.y;
                    break;
                case 3: // droite
                    bounds.width += p.x;
                    break;
                case 4: // bas droite
                    bounds.width += p.x;
                    bounds.height += p.y;
                    break;
                case 5: // bas
                    bounds.height += p.y;
                    break;
                case 6: // bas gauche
                    bounds.x += p.x;
                    bounds.width -= p.x;
                    bounds.height += p.y;
                    break;
                case 7: // gauche
                    bounds.x += p.x;
                    bounds.width -= p.x;
                    break;
        }
        // A drag that would make the width or height zero or negative is ignored as a whole.
        if (bounds.width > 0 && bounds.height > 0) {
            // For a non-master, the containing shape is the parallel state for a component, the
            // enclosing component for a state inside one, and otherwise the father's shape.
            if (!isMaster()) {
                // partial verification of new bounding rectangle
                IState etatpere = AsgState.getFather();
                StateShape parent;
                
                if (isParaComp)
                	parent = editorFrame.getDispatcher().getStateShape(AsgState);
                else if(etatpere.isPara())
                	{parent = editorFrame.getDispatcher().getCompShape(etatpere, AsgState.getInComp());}
                else
                 	{parent = editorFrame.getDispatcher().getStateShape(etatpere);}
                
                
                int overhang;
                // Clamping is skipped when the left or right edge of a component is dragged toward
                // a neighbour on that side, because that width is traded with the neighbour below
                // instead.
                if ((selectionType != 7 || !isParaComp || AsgState.haveLeftComp(compId))
                        && (selectionType != 3 || !isParaComp || AsgState.haveRightComp(compId))) {
                    // Keep rectangle within parent's refinement zone
                    if ((overhang = (int) (bounds.x - parent.refinementZone.x)) < 0) {
                        bounds.x = (int) parent.refinementZone.x;
                        bounds.width += overhang;
                    }
                    if ((overhang = (int) (bounds.x + bounds.width - (parent.refinementZone.x + parent.refinementZone.width))) > 0) {
                        bounds.width -= overhang;
                    }
                    if ((overhang = (int) (bounds.y - parent.refinementZone.y)) < 0) {
                        bounds.y = (int) parent.refinementZone.y;
                        bounds.height += overhang;
                    }
                    if ((overhang = (int) (bounds.y + bounds.height - (parent.refinementZone.y + parent.refinementZone.height))) > 0) {
                        bounds.height -= overhang;
                    }
                }

                // An ordinary state grows its father's real zone first, then stores its new
                // position as a translation, then resizes through setSize.
                if (!isParaComp) {
                    parent.updateRealRefinementZone(bounds);
                    updateLocation(new Point(bounds.x, bounds.y));
                    setSize(new Dimension(bounds.width, bounds.height));
                } else { // Cas des composantes parallèles
                    // Global size refinment zone verification
                    if ((selectionType == 7 && AsgState.haveLeftComp(compId))
                            || (selectionType == 3 && AsgState.haveRightComp(compId))) {
                        StateShape shapeAdj;
                        if (selectionType == 7) { //Redimensionne par la gauche 
                        	shapeAdj = editorFrame.getDispatcher().getCompShape(AsgState, AsgState.getLeftCompId(compId));
                            // The neighbour takes whatever this component gives up, so their total
                            // width stays the same; for example, widths 120 and 80 with a new
                            // width of 140 leave 60 for the neighbour.
                            int w = getWidth() + shapeAdj.getWidth() - bounds.width;
                            // Here, setting the bounds change the refinement zone size
                            updateSize(new Dimension(bounds.width, (int) parent.refinementZone.height));
                            shapeAdj.updateSize(new Dimension(w, (int) parent.refinementZone.height));
                            
                        } else {
                        	shapeAdj = editorFrame.getDispatcher().getCompShape(AsgState, AsgState.getRightCompId(compId));
                            int w = getWidth() + shapeAdj.getWidth() - bounds.width;
                           
                            updateSize(new Dimension(bounds.width, (int) parent.refinementZone.height));//Mise à jour de la composante sélectionnée
                            shapeAdj.updateSize(new Dimension(w, (int) parent.refinementZone.height));//Mise à jour de la composante voisine
                           
                        }
                    } else {
                        // Finalize verification
                        int dW = bounds.width - getWidth();
                        if (dW != 0) {
                            // propagateWidthOffset returns the part it applied, so dW becomes the
                            // part that was refused; for example, 30 asked and 20 applied leaves
                            // 10, which is taken back off the requested width.
                            dW -= parent.propagateWidthOffset(selectionType, dW);
                            bounds.width -= dW;
                            updateSize(new Dimension(bounds.width, (int) parent.refinementZone.height));
                        }
                    }
                    // Component changes alter the parallel state's layout, so the hierarchy is
                    // laid out again.
                    performLayout();
                }
            } else {
            		// A master is not limited by any containing shape; setSize recomputes its
            		// zones and scaling.
            		setSize(new Dimension(bounds.width, bounds.height));
            }
        }
    }

    //////////////////////////////////////////////////////////////
    public void updateTransition() {
    /* Recalcule les transitions de l'écran puis celles de l'état */
            Component []childs = actionPerformer.getStateScreen().getComponents();

	    TransitionShape trShape = null;
	    // Every transition shape on the screen whose draw mode is 4 gets its bounds recomputed
	    // before this state's own transitions are flagged.
	    for(int k=0; k<childs.length; k++) {
	    	if (childs[k] instanceof TransitionShape) {
	    		trShape = (TransitionShape) childs[k];
	    		if (trShape.getDrawMode() == 4) {
	    			trShape.reBounds();
	    		}
	    	}
	    }
	    recalculTransition();
    }

    /**
     * Walks this state and its displayed descendants, so each nested state's transitions are
     * flagged as well. Each recursive call goes through updateTransition, so it repeats the
     * screen-wide re-bounding pass.
     */
    private void recalculTransition()
	{
    /*
         Affecte aux transitionshape de l'état le bon mode de recalcul
         puis propage aux enfants affichés
    */
    if (!isParaComp)
    {
        Vector vectTrsOut = AsgState.getTrsOut();
        Vector vectTrsIn = AsgState.getTrsIn();

        TransitionShape trShape = null;

        // A self-transition appears in both lists; it is handled here, and the incoming loop skips
        // it.
        for (int i = 0; i < vectTrsOut.size(); i++) {
            trShape = editorFrame.getDispatcher().getTransitionShape((ITransition) vectTrsOut.get(i));

            // Outgoing transitions in draw mode 0 are recomputed in full; others only at their
            // source end.
            if (trShape.getDrawMode() == 0) {
                trShape.setCalculMode(TransitionShape.RECALCUL_ALL);
                trShape.repaint();
            } else {
                trShape.setCalculMode(TransitionShape.RECALCUL_OUT);
                trShape.repaint();
            }
        }

            for (int i = 0; i < vectTrsIn.size(); i++) {
                trShape = editorFrame.getDispatcher().getTransitionShape((ITransition) vectTrsIn.get(i));

                // Incoming transitions recompute their target end, or their whole path when drawn
                // in complete mode.
                if (!vectTrsOut.contains(vectTrsIn.get(i))) {
                    trShape.setCalculMode(trShape.getDrawMode() == TransitionShape.COMPLETE_MODE ? TransitionShape.RECALCUL_ALL
                            : TransitionShape.RECALCUL_IN);
                    trShape.repaint();
                }
            }
    }

    // Hidden refinements are skipped, since their children have no visible transitions to refresh.
    if (isShowingRefinement()) {
        Enumeration children;
        if (isParaComp) {
            children = AsgState.getChildrenInComp(compId);
            while (children.hasMoreElements()) {
            	editorFrame.getDispatcher().getStateShape((IState) children.nextElement()).updateTransition();
            }
        } else if (AsgState.isPara()) {
            children = AsgState.getComposantes();
            while (children.hasMoreElements()) {
            	editorFrame.getDispatcher().getCompShape(AsgState, (Integer) children.nextElement()).updateTransition();
            }
        } else {
            children = AsgState.getAllChildren();
            while (children.hasMoreElements()) {
            	editorFrame.getDispatcher().getStateShape((IState) children.nextElement()).updateTransition();            	
            }
        }
    }
    }
    
	//////////////////////////////////////////////////////////////
    
    
    
    protected void serverUpdateRefinmentZoneSize() {
    	// Components store their refinement size under their index in the shared IState; ordinary
    	// states store it as the state's own.
    	if(isParaComp)
    	{
    		this.AsgState.setCompRefinmentDimension(compId,refinementZoneSize);
    	}
    	else
    	{
    		this.AsgState.setStateRefinmentDimension(refinementZoneSize);    		
    	}
    }

    /**
     * The translation Point and the scalings come from transformation, which updateLocation,
     * setSize and the size methods keep current.
     */
    protected void serverUpdateTransformation() {
    	if(isParaComp)
    	{
    		this.AsgState.setCompTransformation(compId, transformation.translation, transformation.xScaling, transformation.yScaling);
    	}
    	else
    	{
    		this.AsgState.setStateTransformation(transformation.translation, transformation.xScaling, transformation.yScaling);    		
    	}
    }

    
    
    /**
     * Returns the width change actually applied, which can be smaller than offset or 0. A master
     * accepts it in full, components trade it with a neighbour or pass it up, and ordinary states
     * are clamped by their father.
     */
    private int propagateWidthOffset(int selectionType, int offset) {
/*  Propage la variation de largeur vers les parents
    et renvoie la variation effectivement appliquée
 */        
        if (isMaster()) {
            // A master keeps its size in its father fixed: the scaling is recomputed so that the
            // scaling times the virtual width still gives the old in-father width.
            Dimension size = getRefinementZoneSizeInFather();
            int width = (int) (refinementZone.width + offset);
            // Scaling factors
            transformation.xScaling = size.width*currentZoomFactor/width;
            transformation.yScaling = size.height*currentZoomFactor/refinementZone.height;
            serverUpdateTransformation();

            // Refinement zone size
            refinementZoneSize.width = (int) (width / currentZoomFactor);
            refinementZoneSize.height = (int) (refinementZone.height / currentZoomFactor);            
            serverUpdateRefinmentZoneSize(); 
            update();
            
        } else if (isParaComp) {     	
            // Left drag on a component with a left neighbour moves the shared edge between the
            // two.
            if (selectionType == 7 && AsgState.haveLeftComp(compId)) {//Redimensionnement à gauche
            	
            	StateShape parent = editorFrame.getDispatcher().getStateShape(AsgState); //Le pere
				StateShape adjShape = editorFrame.getDispatcher().getCompShape(AsgState, AsgState.getLeftCompId(compId)); //Composante voisine

            	// Growth is capped by the neighbour's width and shrinking by this component's own
            	// width; for example, offset 50 with a 30-pixel neighbour becomes 30.
            	if (offset > 0) {
                    offset = GuiMath.min(offset, adjShape.getWidth());
                    if (offset < 0) {
                        offset = 0;
                    }
                } else {
                    offset = GuiMath.max(offset, -getWidth());
                    if (offset > 0) {
                        offset = 0;
                    }
                }
            	// Both widths change by the same amount in opposite directions, at the parallel
            	// state's refinement height.
            	if (offset != 0) {
                    int w = getWidth() + offset;
                    int adjw = adjShape.getWidth() - offset;
                    updateSize(new Dimension(w, (int) parent.refinementZone.height));
                    adjShape.updateSize(new Dimension(adjw, (int) parent.refinementZone.height));
                }                
                
            }
            else if(selectionType== 3 && AsgState.haveRightComp(compId)) //Redimensionnement à droite
            {
            	StateShape parent = editorFrame.getDispatcher().getStateShape(AsgState); //Le pere
            	StateShape adjShape = editorFrame.getDispatcher().getCompShape(AsgState, AsgState.getRightCompId(compId)); //Composante voisine
	            	if (offset > 0) {
	                    offset = GuiMath.min(offset, adjShape.getWidth());
	                    if (offset < 0) {
	                        offset = 0;
	                    }
	                } else {
	                    offset = GuiMath.max(offset, -getWidth());
	                    if (offset > 0) {
	                        offset = 0;
	                    }
	                }
	            	if (offset != 0) {
	                    int w = getWidth() + offset;
	                    int adjw = adjShape.getWidth() - offset;
	                    updateSize(new Dimension(w, (int) parent.refinementZone.height));
	                    adjShape.updateSize(new Dimension(adjw, (int) parent.refinementZone.height));
	                }                            
            }            
            else {//Pas de composante voisine : propagation au père
                // With no neighbour on that side, the parallel state absorbs the change, and this
                // component grows by what it reports as applied.
                StateShape parent = editorFrame.getDispatcher().getStateShape(AsgState);

                offset = parent.propagateWidthOffset(selectionType, offset);
                int width = getWidth() + offset;
                updateSize(new Dimension(width, (int) parent.refinementZone.height));
            }
            
        } else {
        	//Etat normal : gestion de la gauche et de la droite par rapport au pere
            Rectangle bounds = getBounds();
            // Growing from the left moves the origin left by the same amount, so the right edge
            // stays put.
            bounds.width += offset;
            if (selectionType == 7) {
                bounds.x -= offset;
            }

            StateShape parent;
            IState etatpere = AsgState.getFather();
            if(etatpere.isPara()) //On prend la composante
            	{parent = editorFrame.getDispatcher().getCompShape(etatpere, AsgState.getInComp());}
            else
            	{parent = editorFrame.getDispatcher().getStateShape(etatpere);}
            
            int overhang;

            // On left
            if (selectionType == 7) {
                // A negative overhang on the left is added back to both the width and the returned
                // offset; for example, x at -10 against a zone at 0 moves x to 0 and cuts 10 from
                // the offset.
                if ((overhang = (int) (bounds.x - parent.refinementZone.x)) < 0) {
                    bounds.x -= overhang;
                    bounds.width += overhang;
                    offset += overhang;
                }
            } else {    // On right
                // On the right, the overhang past the father's zone is removed from the width and
                // from the returned offset.
                if ((overhang = (int) (bounds.x + bounds.width - (parent.refinementZone.x + parent.refinementZone.width))) > 0) {
                    bounds.width -= overhang;
                    offset -= overhang;
                }
            }
            // The father's real zone grows before the scaling is recomputed, so the rectangle is
            // already inside it.
            parent.updateRealRefinementZone(bounds);
            // Scaling factor
            transformation.xScaling = (refinementZone.width + offset)/(ancestorScalingFactor*currentZoomFactor*refinementZoneSize.width);
            // Only the x scaling changes, since only the width was dragged; the cumulated factors
            // are refreshed from the unchanged ancestor factor.
            setCumulatedScalingFactor(ancestorScalingFactor);
            // location on left
            if (selectionType == 7) {
                // For a left drag the new origin is stored as a translation; a right drag keeps
                // the position.
                updateLocation(new Point(bounds.x, bounds.y));
            }
            update();
        }
        // The caller subtracts this from what it asked for to learn how much was refused.
        return offset;
    }
    
    
    
    /**
     * Applies to non-master ordinary states only; masters and components are positioned by other
     * code.
     */
    private void updateLocation(Point p) {
	    /*
	    Mise à jour de la location d'un StateShape et de sa translation dans le pere
	     */
	    if (!isMaster() && !isParaComp)
        {
		Point location = null;

        //Pere ou composante parallèle contenant l'état
        StateShape parent;
        // The containing shape is the enclosing component when the father is parallel, and the
        // father's shape otherwise.
        IState etatpere = this.AsgState.getFather();
        if(etatpere.isPara())
        {
        	parent = editorFrame.getDispatcher().getCompShape(etatpere, this.AsgState.getInComp());
        }
        else
        {
        	parent = editorFrame.getDispatcher().getStateShape(etatpere);
        }

        // Compute location referred to parent
        location = parent.virtualToReal(p);
        // The pixel offset in the father's real zone, divided by ancestor scaling times zoom,
        // gives the virtual translation; for example, 45 pixels at f 1.5 gives 30.
        float f = ancestorScalingFactor*currentZoomFactor;
        transformation.translation.x = (int)(location.x/f);
        transformation.translation.y = (int)(location.y/f);
        
        serverUpdateTransformation();

        // The Swing location is set after the model update, in this shape's father's pixel
        // coordinates.
        setLocation(p);
    }
}

    /**
     * The size is kept and only the position is clamped. Masters and components do not move.
     */
    void shift(Point p) {
	    /*
	     * Déplace l'état de p en le maintenant dans la zone de raffinement du pere
	     * */
	    if (!isMaster() && !isParaComp) {

            // p is a pixel delta in the father's coordinates, added to the current bounds.
            Rectangle bounds = getBounds();
            bounds.x += p.x;
            bounds.y += p.y;

            StateShape parent = getFatherShape();
            int overhang;
            // Left and top overhangs snap the shape to the zone's edge.
            if ((overhang = (int) (bounds.x - parent.refinementZone.x)) < 0) {
                bounds.x = (int) (parent.refinementZone.x);
            }
            // The right and bottom checks come after the left and top ones, so a shape larger than
            // the zone ends aligned to the right and bottom.
            if ((overhang = (int) (bounds.x + bounds.width - (parent.refinementZone.x + parent.refinementZone.width))) > 0) {
                bounds.x -= overhang;
            }
            if ((overhang = (int) (bounds.y - parent.refinementZone.y)) < 0) {
                bounds.y = (int) (parent.refinementZone.y);
            }
            if ((overhang = (int) (bounds.y + bounds.height - (parent.refinementZone.y + parent.refinementZone.height))) > 0) {
                bounds.y -= overhang;
            }
            // The father's real zone takes in the new rectangle before the translation is derived
            // from it.
            parent.updateRealRefinementZone(bounds);
            updateLocation(new Point(bounds.x, bounds.y));
        }
    }

    /**
     * Returns the field itself, so changes by the caller alter this shape's geometry.
     */
    public Dimension getRefinementZoneReferenceSize() {
        return refinementZoneSize;
    }

    /**
     * Virtual width times own scaling gives the width in the containing shape's virtual units; for
     * example, 400 times 0.5 gives 200.
     */
    private int getRefinementZoneWidthInFather() {
        return (int) (transformation.xScaling * refinementZoneSize.width);
    }

    private int getRefinementZoneHeightInFather() {
        return (int) (transformation.yScaling * refinementZoneSize.height);
    }

    /**
     * A new Dimension built from the two in-father sizes, which setSize and propagateWidthOffset
     * use for masters.
     */
    private Dimension getRefinementZoneSizeInFather() {
        return new Dimension(getRefinementZoneWidthInFather(),getRefinementZoneHeightInFather());
    }

    /**
     * Does nothing for parallel components. For ordinary states it sets the ancestor scalar and
     * rebuilds the per-axis and scalar current factors from this shape's transformation.
     */
    private void setCumulatedScalingFactor(float factor) {
	    /*
	    Uniquement si ce n'est pas une composante parallèle
      */
	    if (!isParaComp) {
            ancestorScalingFactor = factor;
            xCurrentScalingFactor = ancestorScalingFactor*transformation.xScaling;
            yCurrentScalingFactor = ancestorScalingFactor*transformation.yScaling;
            currentScalingFactor = GuiMath.min(xCurrentScalingFactor, yCurrentScalingFactor);
        }
    }

    /**
     * Does nothing for ordinary states. The ancestor scalar is the smaller axis, and the current
     * factors multiply the per-axis ancestors by this component's own scalings.
     */
    private void setCumulatedScalingFactors(float xFactor, float yFactor) {
	    /*
	    Idem à la fonction ci-dessus pour les composantes parallèles, avec un facteur par axe
     */
    if (isParaComp) {
        xAncestorScalingFactor = xFactor;
        yAncestorScalingFactor = yFactor;
        ancestorScalingFactor = GuiMath.min(xAncestorScalingFactor, yAncestorScalingFactor);
        xCurrentScalingFactor = transformation.xScaling*xAncestorScalingFactor;
        yCurrentScalingFactor = transformation.yScaling*yAncestorScalingFactor;
        currentScalingFactor = GuiMath.min(xCurrentScalingFactor, yCurrentScalingFactor);
        }
    }


    /**
     * Overrides Component.setSize(Dimension). Zones and scaling are recomputed only when the size
     * changes, but the two IState pushes at the end run on every call.
     */
    public void setSize(Dimension dim)
        {
        // The comparison uses the Swing size, which update sets through super.setSize without
        // passing through this override.
        if (!dim.equals(getSize()))
            {
            zoomedBorderThickness = (int) (currentZoomFactor * currentBorderThickness);
            zoomedFont = currentFont.deriveFont(currentFont.getSize() * currentZoomFactor);

            // Non-master components have no margin and no outer border; masters and ordinary
            // states use a margin of one border width, or three for initial states.
            int marge = 0;
            if (!isParaComp || isMaster())
            {
                marge   = zoomedBorderThickness;
                if (AsgState.isinitial())
                    marge *= 3;
            }
            // For example, 200x150 with a margin of 6 gives a title zone 188 wide starting at (6,
            // 6).
            titleZone = new Rectangle2D.Float(marge, marge, dim.width -2*marge, getTitleZoneHeight());
            // The refinement zone starts below the title and the separator line under it.
            float refY = titleZone.y+ titleZone.height+zoomedBorderThickness;
            refinementZone = new Rectangle2D.Float(marge,refY,(int)titleZone.width,(int)(dim.height -refY -marge));
            // Without a margin the border complement covers the whole shape, so no point counts as
            // being on its border.
            int h = (marge!=0) ? (int) (borderZoneThickness*currentZoomFactor) : 0;
            
            borderZoneComplement = new Rectangle2D.Float(h, h, dim.width -2*h, dim.height -2*h);

            // A master keeps its size in its father and changes its scaling to fit the new pixel
            // zone.
            if (isMaster()) {
                Dimension bounds = getRefinementZoneSizeInFather();
                // For example, an in-father width of 300 at zoom 1 shown in a 600-pixel zone gives
                // xScaling 0.5.
                transformation.xScaling = bounds.width*currentZoomFactor/refinementZone.width;
                transformation.yScaling = bounds.height*currentZoomFactor/refinementZone.height;


                // A master's virtual size is its pixel size with the zoom divided out, since its
                // own scale counts as 1.
                refinementZoneSize.width = (int) (refinementZone.width / currentZoomFactor);
                refinementZoneSize.height = (int) (refinementZone.height / currentZoomFactor);
                realRefinementZone.x = 0;
                realRefinementZone.x = 0;
                // A master's content fills its whole refinement zone.
                realRefinementZone.width = (int)refinementZone.width;
                realRefinementZone.height = (int)refinementZone.height;

	            if (AsgState.estRaffine(compId) && !isParaComp && AsgState.isPara()) 
                { //Si l'état est décomposé en parallèle on dimensionne ses composantes
                    setChildSizes();
                }
            }//Fin de master
            else
                {
                // A non-master keeps its virtual size and derives new scalings so the content
                // fills the resized zone, per axis and then cumulated.
                if (!isParaComp) 
                    {
	            	// Scaling factor    
                    transformation.xScaling = refinementZone.width/(ancestorScalingFactor*currentZoomFactor*refinementZoneSize.width);
                    transformation.yScaling = refinementZone.height/(ancestorScalingFactor*currentZoomFactor*refinementZoneSize.height);
                    setCumulatedScalingFactor(ancestorScalingFactor);
                    }
                else 
                    {
                    // Scaling factor
                    transformation.xScaling = refinementZone.width/(xAncestorScalingFactor*currentZoomFactor*refinementZoneSize.width);
                    transformation.yScaling = refinementZone.height/(yAncestorScalingFactor*currentZoomFactor*refinementZoneSize.height);
                    setCumulatedScalingFactors(xAncestorScalingFactor, yAncestorScalingFactor);
                    }

                // Real refinement zone
                if (currentScalingFactor == xCurrentScalingFactor) 
                    {
                    // When the x factor is the smaller one, the width fills and the height
                    // shrinks; for example, x 0.5 and zoom 1 with a virtual height of 200 gives a
                    // real height of 100 inside a 160-pixel zone.
                    realRefinementZone.width = (int)refinementZone.width;
                    realRefinementZone.height = (int)(currentScalingFactor*currentZoomFactor*refinementZoneSize.height);
                    }
                else 
                    {
                    realRefinementZone.width = (int)(currentScalingFactor*currentZoomFactor*refinementZoneSize.width);
                    realRefinementZone.height = (int)refinementZone.height;
                    }
                realRefinementZone.x = 0;
                realRefinementZone.y = 0;

                // Refined parallel states size their components; other shapes place their children
                // from their translations.
                if (AsgState.estRaffine(compId) && !isParaComp && AsgState.isPara()) 
                    {
                    if (AsgState.estRaffine(compId) && !isParaComp && AsgState.isPara())
                        setChildSizes();
                    }
                else 
                    placeChildren();
                }
            // The Swing size is set after the zones are computed; performLayout then lays out the
            // hierarchy again.
            super.setSize(dim);
            performLayout();
            }//Fin de si c'est différent
        // These pushes run even when the size did not change.
        serverUpdateRefinmentZoneSize();
        serverUpdateTransformation();
    }
    
    /**
     * Splits the refinement width, minus the gaps, among the components in proportion to their
     * current in-father widths; each component gets the full refinement height.
     */
    private void setChildSizes() { /* Dimensionne et place les composantes parallèles de l'état */
                
        // The gap between components is the zoomed border thickness one depth below this state.
        int compSpace = (int) (currentZoomFactor * editorFrame.explorerOption.getBorderThickness(getRelativeDisplayDepth()+1));

    	Enumeration<Integer> children = AsgState.getComposantes();
        int nbComp = AsgState.getNbComp();
        
		// For example, in-father widths of 100, 100 and 200 total 400; with 300 pixels to share,
		// the components get 75, 75 and 150.
		int totalWidth = getParaComponentsTotalWidth();
        int width = (int) (refinementZone.width - (nbComp -1)*compSpace);
        Point p = new Point((int) refinementZone.x,(int) refinementZone.y);
        
        Dimension d = new Dimension(0, (int) refinementZone.height);
        StateShape compState = null;
        
        while (children.hasMoreElements()) {
        	compState = editorFrame.getDispatcher().getCompShape(AsgState, children.nextElement());
        	
            d.width  = (int) (width * ((float) compState.getRefinementZoneWidthInFather() / totalWidth));
            
            // The component takes this state's per-axis factors as its ancestors before setSize
            // derives its own scalings from them.
            compState.setCumulatedScalingFactors(xCurrentScalingFactor, yCurrentScalingFactor);
            
            compState.setSize(d);            
            compState.setLocation(p);
            // Each next component starts one gap after the previous one ends; in the example, at
            // +0, +80 and +160.
            p.x += compSpace + d.width;
            
        }
    }

    /**
     * Font height plus two descents; for example, height 15 and descent 3 give 21 pixels.
     */
    private int getTitleZoneHeight() {
        FontMetrics fM = getFontMetrics(zoomedFont);
      return fM.getHeight()+ 2*fM.getDescent();
    }

    /**
     * Uses the unzoomed font and thickness for relative depth 1, with the title, the separator
     * and, for ordinary states, a border on each side added to the in-father refinement size.
     */
    Dimension getSizeInFather() {
    /* Recalcul de la taille de l'état dans le pere */
	Dimension d = getRefinementZoneSizeInFather();
        FontMetrics titleFontMetrics = getFontMetrics(editorFrame.explorerOption.getFont(1));
        int thickness = editorFrame.explorerOption.getBorderThickness(1);
        d.height += thickness + titleFontMetrics.getHeight() + 2*titleFontMetrics.getDescent();
        // For example, 200x100 with thickness 2 and a 21-pixel title gives 204 by 100+2+21+4 =
        // 127; a component gets 200 by 123.
        if (!isParaComp) {
            d.height += 2*thickness;
            d.width += 2*thickness;
        }
        return d;
    }

    /**
     * A copy, so the caller cannot move the shape through it.
     */
    Point getLocationInFather() {
        return (Point) transformation.translation.clone();
    }

    
    Rectangle getBoundsInFather() {
        Rectangle bounds = new Rectangle();
        bounds.setLocation(getLocationInFather());
        bounds.setSize(getSizeInFather());
        return bounds;
    }
    
    
    /**
     * Returns a copy of the containing shape's virtual refinement size, or null for an ordinary
     * state with no father.
     */
    Dimension getFatherRefinementZoneSize() {
        Dimension size = null;
			// For a component, the containing shape is the parallel state's own shape.
			if (isParaComp) {
				size = (Dimension)editorFrame.getDispatcher().getStateShape(AsgState).refinementZoneSize.clone();            
			}
			else {
				IState etatpere = AsgState.getFather();
				if (etatpere != null) {
					if(etatpere.isPara())
						size = (Dimension)editorFrame.getDispatcher().getCompShape(etatpere, AsgState.getInComp()).
						refinementZoneSize.clone();
					else
						size = (Dimension)editorFrame.getDispatcher().getStateShape(etatpere).
						refinementZoneSize.clone();
				}
			}
        return size;
    }
    

    /**
     * Overrides Container.add(Component) so that every child lands on the layer for its type.
     */
    public Component add(Component c) {
        if (c instanceof StateShape)
            add(c,STATE_LAYER);
        else if (c instanceof TransitionShape)
            add(c,TRANSITION_LAYER);
        else
            add(c,SELECTION_LAYER);
        return c;
    }

    /**
     * Swaps the default adapter, which forwards moves to the parent, for the one that reports
     * moves inside the refinement zone to the action performer.
     */
    public void setMouseMotionAdapter() {
        removeMouseMotionListener(defaultMouseMotionAdapter);
        addMouseMotionListener(mouseMotionAdapter);
    }

    public void resetMouseMotionAdapter() {
        removeMouseMotionListener(mouseMotionAdapter);
        addMouseMotionListener(defaultMouseMotionAdapter);
    }

    /**
     * Returns 0 unless this is a refined parallel state; setChildSizes and setDisplayDepth divide
     * by this total.
     */
    private int getParaComponentsTotalWidth() {
        int width = 0;

        if (AsgState.estRaffine(compId) && !isParaComp && AsgState.isPara()) 
            {
            Enumeration children = AsgState.getComposantes();
            while (children.hasMoreElements()) {
                width += editorFrame.getDispatcher().getCompShape(AsgState, (Integer) children.nextElement()).getRefinementZoneWidthInFather();
            }
            }
        return width;
    }

    /**
     * A shape is master when its own depth equals the depth being displayed, which is the case for
     * the top shape of the view.
     */
    public boolean isMaster() {
        return editorFrame.getDispatcher().getProfondeur(AsgState,compId) == displayDepth;
    }

    /**
     * A master draws at scale 1 and at its own zoom, then rebuilds its subtree from its own depth.
     */
    public void setMaster() {
        yAncestorScalingFactor = 1f;
        xAncestorScalingFactor = 1f;
        ancestorScalingFactor = 1f;
        yCurrentScalingFactor = 1f;
        xCurrentScalingFactor = 1f;
        currentScalingFactor = 1f;
        // Restores the drawing zoom from the persistent zoom, which setZoomFactor keeps for
        // masters.
        currentZoomFactor = zoomFactor;
        setDisplayDepth(editorFrame.getDispatcher().getProfondeur(AsgState,compId));
    }

    /**
     * Rebuilds this shape and, recursively, its subtree for the given display depth, re-adding the
     * children whose refinement is shown.
     */
    private void setDisplayDepth(int depth) {
        // Every Swing child is detached first; children and components are re-added below only
        // when the refinement is shown.
        removeAll();

        displayDepth = depth;

        // Border and font depend on how deep this shape is below the displayed depth.
        int relativeDepth = getRelativeDisplayDepth();
        currentBorderThickness = editorFrame.explorerOption.getBorderThickness(relativeDepth);
        currentFont = editorFrame.explorerOption.getFont(relativeDepth);

        update();

        // Refined parallel states lay out their components here; other shapes place their children
        // from translations in the else branch.
        if (AsgState.estRaffine(compId) && !isParaComp && AsgState.isPara()) 
            { //On place les composantes parallèles

                int compSpace = (int) (currentZoomFactor * editorFrame.explorerOption.getBorderThickness(getRelativeDisplayDepth()+1));
                Enumeration children = AsgState.getComposantes();
                int nbComp = AsgState.getNbComp();
                int totalWidth = getParaComponentsTotalWidth();
                int width = (int) (refinementZone.width - (nbComp-1)*compSpace);
                Point p = new Point((int) refinementZone.x,(int) refinementZone.y);
                Dimension d = new Dimension(0, (int) refinementZone.height);
                StateShape compState = null;
                
                while (children.hasMoreElements()) {
                	compState = editorFrame.getDispatcher().getCompShape(AsgState, (Integer) children.nextElement());
                	
                	d.width  = (int) (width * ((float) compState.getRefinementZoneWidthInFather() / totalWidth));
                    // Zoom and ancestor scalings are handed down before updateSize, which derives
                    // the component's scalings from them.
                    compState.currentZoomFactor = currentZoomFactor;
                    compState.setCumulatedScalingFactors(xCurrentScalingFactor, yCurrentScalingFactor);
                    
                    // Set before updateSize so that its isMaster test compares against the depth
                    // being displayed.
                    compState.displayDepth = displayDepth;
                    compState.updateSize(d);
                    
                    // The recursive call rebuilds the component's own children; the location is
                    // set after its size.
                    compState.setDisplayDepth(displayDepth);                    
                    compState.setLocation(p);
                    p.x += compSpace + d.width;
                    // Components of a hidden refinement are still laid out, but not added to the
                    // pane.
                    if (isShowingRefinement())
                    {add(compState);}
                }
        }
        else 
        {
            // placeChildren sets each child's position and scaling before the recursive calls size
            // the child.
            placeChildren();
            Enumeration children;
            StateShape child = null;

            if(isParaComp) //Cas d'une composante parallèle
            {
            	children = AsgState.getChildrenInComp(compId);
            	
            while (children.hasMoreElements()) 
            {
            	child = editorFrame.getDispatcher().getStateShape((IState) children.nextElement());            	
                
                // The recursion runs whether or not this refinement is shown, so hidden
                // descendants stay laid out.
                child.setDisplayDepth(displayDepth);
                if (isShowingRefinement())
                {add(child);}
            }
            }
        	else if (AsgState.isPara()) 
        	{
			children = AsgState.getComposantes();
	
            StateShape compState = null;
            
            while (children.hasMoreElements()) {
                compState = editorFrame.getDispatcher().getCompShape(AsgState, (Integer) children.nextElement());
                compState.setDisplayDepth(displayDepth);
                if (isShowingRefinement())
                    add(compState);
            }
        }
        else { //Cas des états décomposés en séquence
            children = AsgState.getAllChildren();
            while (children.hasMoreElements()) {
                child = editorFrame.getDispatcher().getStateShape((IState) children.nextElement());
            	
                child.setDisplayDepth(displayDepth);
                if (isShowingRefinement())
                    add(child);
            }      
        }
        } //fin de sinon

        repaint();
    }

    /**
     * Applies to non-master parallel components only: their virtual size stays the same, and new
     * scalings are derived so the content fits the given pixel size.
     */
    private void updateSize(Dimension dim) {
	    /*
	    Ne s'applique qu'aux composantes parallèles non maîtres
	     */

        if (isParaComp && !isMaster())
            {
            int relativeDepth = getRelativeDisplayDepth();
            currentBorderThickness = editorFrame.explorerOption.getBorderThickness(relativeDepth);
            currentFont = editorFrame.explorerOption.getFont(relativeDepth);
            // Border and font are refreshed first because the title height below depends on the
            // zoomed font.
            zoomedBorderThickness = (int) (currentBorderThickness*currentZoomFactor);
            zoomedFont = currentFont.deriveFont(currentFont.getSize() * currentZoomFactor);
             
            // Scaling factors
            transformation.xScaling = dim.width/(xAncestorScalingFactor*currentZoomFactor*refinementZoneSize.width);
            // For example, a width of 150 with x ancestor 0.5, zoom 1 and virtual width 600 gives
            // xScaling 0.5; the height first loses the separator and the title.
            transformation.yScaling = (dim.height-zoomedBorderThickness- getTitleZoneHeight()) /
                                      (yAncestorScalingFactor*currentZoomFactor*refinementZoneSize.height);
            setCumulatedScalingFactors(xAncestorScalingFactor, yAncestorScalingFactor);

            serverUpdateTransformation();
            // update recomputes the pixel size from the new scalings.
            update();
            serverUpdateRefinmentZoneSize();
            serverUpdateTransformation();
        }
    }
    
    /**
     * Covers every shape except refined parallel states, whose components setChildSizes and
     * setDisplayDepth place.
     */
    private void placeChildren() { /* Place les enfants selon leur translation dans l'état */

        if(!AsgState.estRaffine(compId) || isParaComp || !AsgState.isPara())
            {
                                
            // Real refinement zone
            if (currentScalingFactor == xCurrentScalingFactor) {
                // The axis with the smaller factor fills the zone, as in setSize and update.
                realRefinementZone.width = (int) refinementZone.width;
                realRefinementZone.height = (int) (refinementZoneSize.height*currentScalingFactor*currentZoomFactor);
            } else {
                realRefinementZone.width = (int) (refinementZoneSize.width*currentScalingFactor*currentZoomFactor);
                realRefinementZone.height = (int) refinementZone.height;
            }
            realRefinementZone.x = 0;
            realRefinementZone.y = 0;

            // Place and dimension children
            Enumeration children = null;
            StateShape child = null;
            Point offset = null;

            if (isParaComp) { //Cas composante parallèle
                children = AsgState.getChildrenInComp(compId);
                while(children.hasMoreElements())
                {
            	child = editorFrame.getDispatcher().getStateShape((IState) children.nextElement());            	
                
                // Children take this shape's scalar factor and zoom, so their own update draws
                // them at the matching scale.
                child.setCumulatedScalingFactor(currentScalingFactor);
                child.currentZoomFactor = currentZoomFactor;
                offset = child.transformation.translation;
                // A child's pixel position is the zone origin plus its translation times scale
                // times zoom; for example, origin (4, 25) with translation (40, 20), scale 0.5 and
                // zoom 2 gives (44, 45).
                child.setLocation( (int)(refinementZone.x + realRefinementZone.x + offset.x*currentScalingFactor*currentZoomFactor),
                                   (int)(refinementZone.y + realRefinementZone.y + offset.y*currentScalingFactor*currentZoomFactor));
                }
        	}
            else if (AsgState.isPara()) {//Cas des composantes parallèles de l'état
            	children = AsgState.getComposantes();
            	while(children.hasMoreElements())
                    {
                    child = editorFrame.getDispatcher().getCompShape(AsgState, (Integer) children.nextElement());
                    child.setCumulatedScalingFactor(currentScalingFactor);
                    child.currentZoomFactor = currentZoomFactor;
                    offset = child.transformation.translation;
                    child.setLocation( (int)(refinementZone.x + realRefinementZone.x + offset.x*currentScalingFactor*currentZoomFactor),
                                       (int)(refinementZone.y + realRefinementZone.y + offset.y*currentScalingFactor*currentZoomFactor));
                    }
        		
            	}
            else { //Cas normal des enfants en séquence
                children = AsgState.getAllChildren();
                while(children.hasMoreElements())
                    {
                	child = editorFrame.getDispatcher().getStateShape((IState) children.nextElement());                	

                        child.setCumulatedScalingFactor(currentScalingFactor);
                        child.currentZoomFactor = currentZoomFactor;
                        offset = child.transformation.translation;
                        child.setLocation( (int)(refinementZone.x + realRefinementZone.x + offset.x*currentScalingFactor*currentZoomFactor),
                                           (int)(refinementZone.y + realRefinementZone.y + offset.y*currentScalingFactor*currentZoomFactor));
                    }

                }
            }
    }

    /**
     * A master stores the zoom as its persistent zoom as well; other shapes only draw at it until
     * the next layout from their master.
     */
    public void setZoomFactor(float zoomFactor) {
        if (isMaster()) {
            currentZoomFactor = zoomFactor;
            this.zoomFactor = zoomFactor;
        } else
            currentZoomFactor = zoomFactor;
        // The whole subtree is rebuilt at the new zoom.
        setDisplayDepth(displayDepth);
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    public Rectangle2D.Float getRefinementZone() {
        return refinementZone;
    }

    public float getCurrentScalingFactor() {
        return currentScalingFactor;
    }

    public float getXCurrentScalingFactor() {
        return xCurrentScalingFactor;
    }

    public float getYCurrentScalingFactor() {
        return yCurrentScalingFactor;
    }

    public float getCurrentZoomFactor() {
        return currentZoomFactor;
    }

    /**
     * Derives every zone and the pixel size from refinementZoneSize and the cumulated scaling, the
     * opposite direction from setSize.
     */
    public void update() 
    {
	    /*
        1/ Mise à jour de zoomedBorderThickness et zoomedFont
        2/ Calcul des zones et de la taille
        3/ Mise à jour de la real refinement zone
      */  
        zoomedBorderThickness = (int) (currentZoomFactor * currentBorderThickness);
        zoomedFont = currentFont.deriveFont(currentFont.getSize() * currentZoomFactor);

        int marge = 0;
        // Non-master components have no margin, as in setSize.
        if (!isParaComp || isMaster()) {
            marge = zoomedBorderThickness;
            if (AsgState.isinitial())
                marge *=3;
        }
        titleZone = new Rectangle2D.Float(marge, marge,0, getTitleZoneHeight());
        // For example, an x factor of 0.5 at zoom 2 with a virtual width of 300 gives a 300-pixel
        // zone; the title zone takes the same width.
        refinementZone = new Rectangle2D.Float(marge, titleZone.y + titleZone.height + zoomedBorderThickness,
                (int) (xCurrentScalingFactor*currentZoomFactor*refinementZoneSize.width),
                (int) (yCurrentScalingFactor*currentZoomFactor*refinementZoneSize.height));
        titleZone.width   = refinementZone.width;

      // super.setSize bypasses the override, so no scaling is recomputed and nothing is pushed to
      // the IState.
      super.setSize(new Dimension((int) (2*marge + refinementZone.width), (int)(refinementZone.y + refinementZone.height +marge)));
        // A band of borderZoneThickness times zoom along the edges counts as border for
        // getStateShapesInBorder.
        int h = (marge!=0) ? (int)(borderZoneThickness*currentZoomFactor) : 0;
        borderZoneComplement = new Rectangle2D.Float(h, h, getWidth() -2*h, getHeight() -2*h);

            // Real refinement zone
            if (currentScalingFactor == xCurrentScalingFactor) 
                {
                // The zoom is applied to the real refinement zone, as in placeChildren.
                realRefinementZone.width = (int) refinementZone.width;
                realRefinementZone.height = (int) (currentScalingFactor*currentZoomFactor*refinementZoneSize.height);
                }
            else 
                {
                realRefinementZone.width  = (int) (currentScalingFactor*currentZoomFactor*refinementZoneSize.width);
                realRefinementZone.height = (int) refinementZone.height;
                }
                realRefinementZone.x      = 0;
                realRefinementZone.y      = 0;
    }

    /**
     * Takes effect only when the refinement is shown at this depth; it hides it by raising
     * maskingDepth to displayDepth.
     */
    void maskRefinement() {
        if (displayDepth > maskingDepth) {
            maskingDepth = displayDepth;
            StateShapeProperties.put("maskingDepth", new Integer(maskingDepth));
            // Detaching the children hides them; the screen's transitions are rebuilt because some
            // endpoints are no longer visible.
            removeAll();
            // Refresh transitions of the screen
            StateScreen screen = actionPerformer.getStateScreen();
            // The screen's transitions are cleared and rebuilt from the shapes now shown.
            screen.removeAllTransitions();
            screen.refreshTransitions();
            screen.repaint();
            repaint();
        }
    }

    /**
     * Takes effect only when the refinement is hidden at this depth; setting maskingDepth one
     * below displayDepth shows it again.
     */
    void unmaskRefinement() {
        if (maskingDepth >= displayDepth) {
            // For example, displayDepth 2 with maskingDepth 2 becomes maskingDepth 1, so
            // isShowingRefinement turns true.
            maskingDepth = displayDepth-1;
            StateShapeProperties.put("maskingDepth", new Integer(maskingDepth));
            // Children are re-added by kind: states in a component, components of a parallel
            // state, or the children of a sequential state. Their layout is not recomputed here.
            if (isParaComp) 
                {
            	Enumeration<IState> children = AsgState.getChildrenInComp(compId); 

                while ( children.hasMoreElements()) 
                    {
                	add(editorFrame.getDispatcher().getStateShape(children.nextElement()));
                    }
                }
            else {
                if(AsgState.isPara())
                {
                    Enumeration children = AsgState.getComposantes();
                    while (children.hasMoreElements())
                    {
                        add(editorFrame.getDispatcher().getCompShape(AsgState, ((Integer) children.nextElement()).intValue()));
                    }
                }
                else
                {
                    Enumeration children = AsgState.getAllChildren();
                    while (children.hasMoreElements())
                    {
                    	add(editorFrame.getDispatcher().getStateShape((IState)children.nextElement()));                    	
                    }
                }
                }
            StateScreen screen = actionPerformer.getStateScreen();
            screen.removeAllTransitions();
            screen.refreshTransitions();
            screen.repaint();
            repaint();
        }
    }

    /**
     * Unrefined shapes count as showing, so menus and layout treat them like open shapes.
     */
    public boolean isShowingRefinement() {
        return !AsgState.estRaffine(compId) || displayDepth > maskingDepth;
    }

    //////////////////////////////////////////////////////////////////
    public void paintComponent(Graphics g) {
    // Paints, in order: the background, the title shadow, the borders, the separator, the name and
    // used resources, then, for ordinary states, parameters, action and rendezvous, and finally
    // the component separators.
    super.paintComponent(g);
    BasicStroke bs = new BasicStroke(zoomedBorderThickness);
    Graphics2D g2d = (Graphics2D) g;
    Dimension d = getSize();
    // Integer division before widening, so a thickness of 3 gives 1.0; strokes are centred on the
    // border offset by this amount.
    float border = zoomedBorderThickness / 2;

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Rectangle r = g2d.getClipBounds();

     // Background painting
    g2d.setPaint(Color.white);
    // The background fills the clip area, not the whole shape.
    g2d.fillRect(r.x, r.y, r.width, r.height);

    // Zone shadow painting
    g2d.setPaint(new Color(225, 225, 225));
    // Initial states shrink the shadow by two border widths to leave room for their inner border.
    if (AsgState.isinitial())
        g2d.fill(new Rectangle2D.Double((double) titleZone.x, (double) titleZone.y, (double) (titleZone.x + titleZone.width - 2 * zoomedBorderThickness),
                (double) (titleZone.y + titleZone.height - 2 * zoomedBorderThickness)));
    else  g2d.fill(new Rectangle2D.Double((double) titleZone.x, (double) titleZone.y, (double) (titleZone.x + titleZone.width),
            (double) (titleZone.y + titleZone.height)));

    // Border color
    if (selected)
        g2d.setPaint(Color.blue);
    else if (transCreation) {
        // During transition creation, green marks a state the new transition can reach and red one
        // it cannot.
        if (reachable)
            g2d.setPaint(GuiConstants.customGreen);
        else
            g2d.setPaint(GuiConstants.customRed);
    } else g2d.setPaint(Color.black);

    FontMetrics fM = getFontMetrics(zoomedFont);

    // Font family
    g2d.setFont(zoomedFont);
    // State border
    g2d.setStroke(bs);

    ///////////////////////////////////////////
     // Parallel components
        if(!isParaComp || isMaster())
            {
            // The outer border is drawn for ordinary states and masters; non-master components
            // rely on the separators drawn by their parallel state.
            g2d.draw(new Rectangle2D.Double((double) border, (double) border, (double) (d.width - zoomedBorderThickness - 1), (double) (d.height - zoomedBorderThickness - 1)));
            // Initial states get a second rectangle two border widths inside the first.
            if (AsgState.isinitial())
                {g2d.draw(new Rectangle2D.Double((double) (2 * zoomedBorderThickness + border), (double) (2 * zoomedBorderThickness + border),
                        (double) (d.width - 5 * zoomedBorderThickness - 1), (double) (d.height - 5 * zoomedBorderThickness - 1)));
                }
        }
    // Separator line half a border below the title zone, spanning the title width.
    g2d.draw(new Line2D.Double((double) titleZone.x, (double) titleZone.y + titleZone.height + border, (double) (titleZone.x + titleZone.width - 1), (double) (titleZone.y + titleZone.height + border)));

    // State name
    String stateName = "";
    // A component shows its index, plus the state name when it is the master of the view.
    if (isParaComp)
        {
            stateName += "Composante "+compId;
            if (isMaster())
                stateName += " ("+AsgState.getName()+")";
        }
        else
        {stateName += AsgState.getName();
         // The declared resources text is appended in parentheses when the state declares any.
         if(AsgState.getDeclaredRessources().hasMoreElements())
         {
           String sDecRess = editorFrame.getDispatcher().getDeclaredRessourceString(AsgState);
           if(sDecRess!="")
           {
             stateName += " ("+sDecRess+")";

           }
         }
        }

    // The text starts half an ascent inside the title zone and is centred vertically on it.
    g2d.drawString(stateName, (float) (titleZone.x + fM.getAscent() / 2), (float) (titleZone.y + (titleZone.height / 2) + fM.getHeight() / 2 - fM.getDescent()));
    // Used resource
    if (!AsgState.getResList().isEmpty() && (!isParaComp || isMaster())) 
      {String res = editorFrame.getDispatcher().getUsedRessourceString(AsgState);
       	// Used resources are right-aligned in the title but never start before the end of the
       	// state name; for example, a title 200 wide, resources 50 wide and ascent 10 give max(140,
       	// name width) past the start.
       	g2d.drawString(res,titleZone.x + fM.getAscent() / 2 +
       	               Math.max((int)(titleZone.getWidth()-fM.stringWidth(res)-fM.getAscent()) , fM.stringWidth(AsgState.getName())),
       	               titleZone.y + (titleZone.height/2)+ fM.getHeight()/2 - fM.getDescent());
      }

    
    // State parameters, en caractères plus petits
    if (!isParaComp) {
     // Parameters use a plain font at three fifths of the zoomed size, using integer division; for
     // example, 20 gives 12.
     Font fP = new Font(null, Font.PLAIN, (zoomedFont.getSize())*3/5);
     FontMetrics fMetrics = getFontMetrics(fP);
     float y_level = (titleZone.y + titleZone.height + 2 * zoomedBorderThickness);
     float x_level = (titleZone.x + fM.getAscent() / 2);
     float width;

            String parameters[] = {"MinVT: ", "Time-out: ", "Deadline: "};
            int values[] = {AsgState.getMivt() , AsgState.getTimeout() , AsgState.getDeadline()};
            int line = 0;

            g2d.setFont(fP);
            // The value column starts after the widest of the three labels, so the values line up.
            width = x_level + Math.max(fMetrics.stringWidth(parameters[0]),Math.max(fMetrics.stringWidth(parameters[1]),fMetrics.stringWidth(parameters[2])));

            // A value of -1 means the parameter is not shown, and the later lines move up.
            for(int i = 0; i < 3; i++)
                if (values[i] != -1) {
                    g2d.drawString(parameters[i], x_level , (float) (y_level + fMetrics.getHeight() + line * fMetrics.getHeight()));
                    g2d.drawString(values[i] + "", width , (float) (y_level + fMetrics.getHeight() + line * fMetrics.getHeight()));
                    line ++;
                }
            // A blank line separates the action from the parameters.
            if(AsgState.getAction() != null)
              {line++;
               g2d.drawString("Action: " + AsgState.getAction().getName(), x_level, (float) (y_level + fMetrics.getHeight() + line * fMetrics.getHeight()));
               line++;
              }

            // State RdV
            if (!AsgState.getRdvList().isEmpty()) {
                // The rendezvous line starts below the last parameter or action line, in a larger
                // bold font.
                y_level += line * fMetrics.getHeight() + fMetrics.getHeight();
                Font fP2 = fP.deriveFont(Font.BOLD, zoomedFont.getSize() * 3 / 4);
                FontMetrics fM2 = getFontMetrics(fP2);
                g2d.setFont(fP2);

                // When there is more room than one line below, the rendezvous text moves to the
                // bottom of the shape; otherwise it stays just under the parameters.
                if (d.height - y_level > fM2.getHeight())
                    y_level = d.height - fM2.getHeight();
                String strRdv = editorFrame.getDispatcher().getRdvString(AsgState);

                g2d.drawString(strRdv, x_level, y_level);
            }
    }

    
	// Dessin des séparateurs des composantes parallèles
	if (AsgState.estRaffine(compId) && !isParaComp && AsgState.isPara() && isShowingRefinement()) 
	{
		// Separators use the border thickness one depth down, zoomed, plus one pixel, with square
		// caps so they stop at the zone edges.
		float compBorderThickness = currentZoomFactor *editorFrame.explorerOption.getBorderThickness(getRelativeDisplayDepth() + 1);
        	g2d.setStroke(new BasicStroke(compBorderThickness + 1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            Enumeration children = AsgState.getComposantes();
            float y = refinementZone.y + refinementZone.height;
            float compBorder = compBorderThickness / 2f;        
            
            // In transition creation the separators turn red; otherwise they keep the border
            // colour set above.
            if (transCreation) {g2d.setPaint(GuiConstants.customRed);}
            
            while (children.hasMoreElements())
            {
                // One vertical line per component, just left of its location and centred in the
                // gap, spanning the refinement zone height.
                float x = editorFrame.getDispatcher().getCompShape(AsgState, (Integer) children.nextElement()).getLocation().x - compBorder - 1;
                g2d.draw(new Line2D.Double(x, refinementZone.y - 1, x, y));    
            }
	}
}

    /**
     * A master resets its scaling and rebuilds. A non-master component hands the work to the
     * parallel state's shape when AsgState.estRaffine(0) is true. Other shapes rebuild at their
     * current display depth.
     */
    public void performLayout() {
        if (isMaster()) {
            setMaster();
        } else if (isParaComp && AsgState.estRaffine(0)) {
            editorFrame.getDispatcher().getStateShape(AsgState).performLayout();
        }else
            setDisplayDepth(displayDepth);
    }

    /**
     * 0 for the master, since isMaster compares the same two values.
     */
    public int getRelativeDisplayDepth() {
        return editorFrame.getDispatcher().getProfondeur(AsgState,compId) - displayDepth;
    }

    public Vector getStateShapesAt(int x, int y) {
        return getStateShapesAt(new Point(x, y));
    }

    /**
     * Looks only at the StateShape children currently added to this pane, not at deeper
     * descendants; p is in this shape's coordinates and is converted into each child's.
     */
    public Vector getStateShapesAt(Point p) {

        Vector result = new Vector();
    Component f[] = getComponents();

    for (int i = 0; i < f.length; i++)
        if (f[i] instanceof StateShape)
            if (f[i].contains(SwingUtilities.convertPoint(this, p, f[i]))) {
            result.addElement(f[i]);                        
        }
    return result;
    }

    public Vector getTransitionShapesAt(int x, int y) {
        return getTransitionShapesAt(new Point(x, y));
    }

    /**
     * Same search as getStateShapesAt, for the transition shapes added to this pane.
     */
    public Vector getTransitionShapesAt(Point p) {
        Vector result = new Vector();
        Component f[] = getComponents();

        for (int i = 0; i < f.length; i++)
            if (f[i] instanceof TransitionShape)
                if (f[i].contains(SwingUtilities.convertPoint(this, p, f[i])))
                    result.addElement(f[i]);
        return result;
    }

    /**
     * Pinned to the current size, so layout code asking for preferred, minimum or maximum size
     * keeps the size the geometry code set.
     */
    public Dimension getPreferredSize() {
        return getSize();
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * No-op when the value is unchanged. Otherwise the selection spreads down to all components
     * and children, and then to the transitions that touch ordinary states.
     */
    void setSelected(boolean value) {
        JLayeredPane parent = (JLayeredPane) getParent();
        if (this.selected != value) {
        this.selected = value;
        // A selected shape moves to the front of its layer and shows the move cursor; a deselected
        // one goes back to the back.
        if (selected) {
            if (parent != null)
                parent.moveToFront(this);
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        } else {
            if (parent != null)
                parent.moveToBack(this);
            setCursor(Cursor.getDefaultCursor());
        }
          
        // A component passes the selection to the states inside it and has no transitions of its
        // own.
        if (isParaComp) {
        	Enumeration<IState> children = AsgState.getChildrenInComp(compId);
        	
            StateShape child = null;
            
        	while (children.hasMoreElements())
                {
                child = editorFrame.getDispatcher().getStateShape(children.nextElement());
                child.setSelected(value);              
                }
        	}
        else {
                if (AsgState.isPara()) {
                    Enumeration children = AsgState.getComposantes();
                    while (children.hasMoreElements()) {
                    	editorFrame.getDispatcher().getCompShape(AsgState, (Integer)children.nextElement()).setSelected(value);
                    }
                }
                else{
                    Enumeration children = AsgState.getAllChildren();
                    
                    while (children.hasMoreElements()) {                    
                    	editorFrame.getDispatcher().getStateShape((IState) children.nextElement()).setSelected(value);
                    }
                }
        	// The transitions are handled after the children, so a transition between this state
        	// and one of its children sees the child already selected.
        	Enumeration transitions;
            ITransition trs = null;

            transitions = AsgState.getInTransitions();

            // A transition is selected with both its ends, and deselected with either.
            while (transitions.hasMoreElements()) {
            	trs = (ITransition) transitions.nextElement();
            	
                if (!value || editorFrame.getDispatcher().getStateShape(trs.getFromState()).isSelected())
                    (editorFrame.getDispatcher().getTransitionShape(trs)).setSelected(value);
            }
            transitions = AsgState.getOutTransitions();
            while (transitions.hasMoreElements()) {
            	trs = (ITransition) transitions.nextElement();
            	
                if (!value || editorFrame.getDispatcher().getStateShape(trs.getToState()).isSelected())
                    (editorFrame.getDispatcher().getTransitionShape(trs)).setSelected(value);
            }
        }
        repaint();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    
    /**
     * The repaint shows the green or red border at once during transition creation.
     */
    public void setReachable(boolean b) {
        reachable = b;
        repaint();
    }

    public boolean isReachable() {
        return reachable;
    }

    /**
     * Prints a notice and changes nothing.
     */
    public void addParaBrother(StateShape stateShape) {
        System.out.println("Méthode désactivée");
        System.out.println("Voir StateShape->addParaBrother");
    }

    /**
     * p is in this shape's coordinates. The shape is split into quadrants: 0 top-right, 1
     * top-left, 2 bottom-left, 3 bottom-right; the point snaps to the nearer of that quadrant's
     * two edges, or to the corner on a tie.
     */
    public Point getClosestBorderPoint(Point p) {
        Point result = (Point) p.clone();
        Rectangle sz = getBounds();
        int middleX = sz.width / 2;
        int middleY = sz.height / 2;
        int location = -1;

        // Points on a midline count as left or top, since the tests use <=.
        if (p.x <= middleX)
            if (p.y <= middleY)
                location = 1;
            else
                location = 2;
        else if (p.y <= middleY)
            location = 0;
        else
            location = 3;

        int diffA = 0, diffB = 0;
        // For example, size 100x80 with p (90, 30) is quadrant 0; the right edge is 10 away and
        // the top 30, so the result is (100, 30).
        switch (location) {
            case 0:
                diffA = sz.width - p.x;
                diffB = p.y;
                if (diffA < diffB)
                    result.x = sz.width;
                else if (diffA > diffB)
                    result.y = 0;
                else {
                    result.x = sz.width;
                    result.y = 0;
                }
                break;
            case 1:
                diffA = p.x;
                diffB = p.y;
                if (diffA < diffB)
                    result.x = 0;
                else if (diffA > diffB)
                    result.y = 0;
                else {
                    result.x = 0;
                    result.y = 0;
                }
                break;
            case 2:
                diffA = p.x;
                diffB = sz.height - p.y;
                if (diffA < diffB)
                    result.x = 0;
                else if (diffA > diffB)
                    result.y = sz.height;
                else {
                    result.x = 0;
                    result.y = sz.height;
                }
                break;
            case 3:
                diffA = sz.width - p.x;
                diffB = sz.height - p.y;
                if (diffA < diffB)
                    result.x = sz.width;
                else if (diffA > diffB)
                    result.y = sz.height;
                else {
                    result.x = sz.width;
                    result.y = sz.height;
                }
                break;
        }
        return result;
    }
    
	
	
    /**
     * Starts at this shape and walks up to the master, converting the point into each shape's
     * coordinates. It collects the ordinary shapes whose border band holds the point, and stops at
     * the first whose interior holds it.
     */
    Vector getStateShapesInBorder(Point p) {
	    /*
	     * Liste des StateShape dont la bordure contient le point donné, en remontant jusqu'au maître
	     * */
	    Vector result = new Vector();
        StateShape f = this;

        Point fP = new Point(p);

        boolean end = false;
        boolean stateParaComp = false;
        //Remontée vers les ancêtres
        while (!end) {
            // Components are passed through without being tested or collected.
            if (!f.isParaComp) {  //Pas pour les composantes parallèles
            	if (!f.borderZoneComplement.contains(fP)) result.addElement(f);
                else end = true;             
            }
            
            if (!end) {
                // The walk ends at the master even when the point is still in a border band.
                if (f.isMaster())
                    end = true;
                else {
                    stateParaComp = f.isParaComp;
                    Component fOld = f;
                    if (stateParaComp)
                        f = editorFrame.getDispatcher().getStateShape(f.AsgState);
                    else {
                        IState etatpere = f.AsgState.getFather();
                        if (etatpere == null) {
                            f = null;
                        }
                        else {
                            if (etatpere.isPara())
                                f = editorFrame.getDispatcher().getCompShape(etatpere,f.AsgState.getInComp());
                            else
                            	f = editorFrame.getDispatcher().getStateShape(etatpere);
                    	   }
                    }
                // The point is moved into the next shape's coordinates before that shape is
                // tested.
                fP = SwingUtilities.convertPoint(fOld, fP, f);
                }
            }
        }
        return result;
    }

    
    /**
     * Brings each shape to the front inside its containing shape, up to the master, so the clicked
     * state shows above its siblings before a popup opens.
     */
    void showStateShapesToMaster() {
    /*
      Passe au premier plan tous les StateShape en remontant jusqu'au maître
     */
        StateShape f = this;
        StateShape old;
        boolean end = false;
        while (!end) {
          if (f.isMaster()) end = true;
            else {
                old = f;
                
                if(old.isParaComp)
                	{f= editorFrame.getDispatcher().getStateShape(f.AsgState);}
                else
                	{
                		if(old.AsgState.getFather().isPara())//Est dans une composante parallele
                		{f = editorFrame.getDispatcher().getCompShape(f.AsgState.getFather(), f.AsgState.getInComp());}
                		else 
                		{f = editorFrame.getDispatcher().getStateShape(f.AsgState.getFather());}
                	}
                
                // The containing shape moves the previous one to the front of its layer.
                f.moveToFront(old);
                }

        }
    }

    
    /**
     * Reacts only to ObservableMode, which reports whether transition creation is on.
     */
    public void update(Observable o, Object arg) {
	    //Mise à jour quand on change le mode de création de transition
        if (o instanceof ObservableMode) {
            transCreation = ((ObservableMode) o).getMode();
            // Leaving creation mode clears reachability, so the border goes back to black or blue.
            if (!transCreation)
                reachable = false;
            repaint();
        }

    }

    /**
     * p is in this shape's coordinates. The deepest component under p is climbed to the nearest
     * StateShape, which may be this shape itself; if nothing is under p, this shape is returned.
     */
    public StateShape topState(Point p) {
        Component child = findComponentAt(p);
        // A transition or a selection item under p gives way to the state that holds it.
        while (child != null && !(child instanceof StateShape))
            child = child.getParent();
        return child == null ? this : (StateShape) child;
    }

    /**
     * A component's containing shape is its parallel state; a state in a component has that
     * component; otherwise its father's shape. It calls getFather() and uses the result directly,
     * so a father must exist.
     */
    private StateShape getFatherShape() {
        if (isParaComp)
            return editorFrame.getDispatcher().getStateShape(AsgState);
        IState etatpere = AsgState.getFather();
        if (etatpere.isPara())
            return editorFrame.getDispatcher().getCompShape(etatpere, AsgState.getInComp());
        return editorFrame.getDispatcher().getStateShape(etatpere);
    }

    /**
     * One instance serves every shape; popup holds the last popup opened.
     */
    private class StateMouseAdapter extends MouseAdapter {
        private StateShapePopup popup = null;

        /**
         * Presses are ignored while transitions are being created. Right presses open a menu that
         * depends on the zone hit: title, refinement or border.
         */
        public void mousePressed(MouseEvent e) {
            StateShape f = (StateShape) e.getSource();
            // Every branch below first needs the mode check, so a press in creation mode is
            // handled by mouseClicked alone.
            if (!f.transCreation) { //Interdit en mode création de transitions
                Point p = e.getPoint();

                // A left press anywhere on the state is where a drag of the selection starts.
                if (SwingUtilities.isLeftMouseButton(e))
                    f.actionPerformer.processMousePressed(e);
	            // In the title, a plain right press aborts the current action and opens the title
	            // menu with the shapes whose border holds the point.
	            if (f.titleZone.contains(p)) {
                    if (SwingUtilities.isRightMouseButton(e)) { // Right button pressed
                        if (!GuiUtilities.isShiftPressed(e) && !GuiUtilities.isCtrlPressed(e)) {
                            f.actionPerformer.abort();
                            f.showStateShapesToMaster();
                            Vector vect = f.getStateShapesInBorder(e.getPoint());
                            popup = new TitleZonePopup(f, vect);
                            popup.show(f, e.getX(), e.getY());
                        }
                    }
                } else if (f.refinementZone.contains(p)) {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        // A hidden refinement, or a parallel state's refinement, offers only
                        // transitions from bordering shapes, and nothing when there are none; an
                        // open sequential refinement offers a new child at the press point.
                        if (!f.isShowingRefinement() || (f.AsgState.estRaffine(f.compId) && !f.isParaComp && f.AsgState.isPara())) {
                            Vector vect = f.getStateShapesInBorder(e.getPoint());
                            if (!vect.isEmpty()) {
                                f.showStateShapesToMaster();
                                popup = new BorderZonePopup(f.AsgState.getName(), vect);
                                popup.show(f, e.getX(), e.getY());
                            }
                        } else {
                            f.actionPerformer.abort();
                            f.showStateShapesToMaster();
                            Vector vect = f.getStateShapesInBorder(e.getPoint());
                            popup = new RefinementZonePopup(f.AsgState.getName(),vect);
                            popup.show(f, e.getX(), e.getY());
                        }
                    }
                } else {
                    // Outside the title and refinement zones the press is on the border; a right
                    // press there opens the border menu if any shape borders the point.
                    Vector vect = f.getStateShapesInBorder(e.getPoint());
                    if (!vect.isEmpty() && SwingUtilities.isRightMouseButton(e)) {
                        f.actionPerformer.abort();
                        f.showStateShapesToMaster();
                        popup = new BorderZonePopup(f.AsgState.getName(), vect);
                        popup.show(f, e.getX(), e.getY());
                    }
                }
            }
        }

        /**
         * In normal mode, clicks select states or reach the action performer. In creation mode,
         * right clicks go to the action performer and left clicks may end a new transition.
         */
        public void mouseClicked(MouseEvent e) {
            StateShape f = (StateShape) e.getSource();
	        if(!f.transCreation) 
	        { //Si on n'est pas en mode création de transitions
                Point p = e.getPoint();

                // Short-circuit order matters: transitionSelected runs only for left clicks when
                // no state is being created, and a click that picks a transition is not handled
                // again here.
                if (f.actionPerformer.isCreatingState() ||
                    !SwingUtilities.isLeftMouseButton(e) ||
                    !f.actionPerformer.transitionSelected(e)) {
                    if (f.titleZone.contains(p)) {
                        if (SwingUtilities.isLeftMouseButton(e)) {
                            // Ctrl-click adds this state to the selection unless its containing
                            // shape is already selected; a state with no father is always added.
                            if (GuiUtilities.isCtrlPressed(e)) {
                                IState etatpere;
                                StateShape parent = null;
                                if (f.isParaComp)
                                {
                                    etatpere = f.AsgState;
                                    parent = editorFrame.getDispatcher().getStateShape(etatpere);
                                }
                                else {
                                	etatpere = f.AsgState.getFather();
                                	
                                	if (etatpere != null) {
                                		if (etatpere.isPara())
                                			parent = editorFrame.getDispatcher().getCompShape(etatpere,f.AsgState.getInComp());                                		
                                		else {
                                    	parent = editorFrame.getDispatcher().getStateShape(etatpere);                                		
                                		}
                                	}
                                }
                                // parent is non-null here, since etatpere is non-null only on
                                // paths that looked it up.
                                if (etatpere != null) {
                                    if (!parent.isSelected())
                                        f.actionPerformer.select(f);
                                }
                                else f.actionPerformer.select(f);
                            }
                            else {
                                // A plain click replaces the selection with this state and brings
                                // it to the front.
                                f.actionPerformer.resetSelection();
                                f.actionPerformer.select(f);
                                f.showStateShapesToMaster();
                            }
                        }
                    } else if (f.refinementZone.contains(p)) {
                        // A left click in the refinement zone goes to the action performer and
                        // then clears the selection.
                        if (SwingUtilities.isLeftMouseButton(e)) {
                            f.actionPerformer.processMouseClicked(e);
                            f.actionPerformer.resetSelection();
                        }                        
                    }
                }
            } else if (SwingUtilities.isRightMouseButton(e))
                f.actionPerformer.processMouseClicked(e);
               else {//Création d'une transition à la souris

                   Point p = e.getPoint();// coordonnées du clic par rapport à l'état
               
                 //Cas d'une composante parallèle : on transmet l'évènement au père
                   if(f.isParaComp) 
                   { JLayeredPane parent = (JLayeredPane) f.getParent();
                     // A component passes the click on to its parallel state, in that shape's
                     // coordinates, so the state itself can take part in the transition.
                     Point pNewSource = SwingUtilities.convertPoint(f, e.getPoint(), parent);
                    MouseEvent eNew = new MouseEvent(parent,e.getID(),e.getWhen(),e.getModifiers(),pNewSource.x,pNewSource.y,e.getClickCount(),e.isPopupTrigger());
                   parent.dispatchEvent(eNew);
                   }

                   // Unreachable states ignore the click, so no transition ends on them.
                   if (f.isReachable()) {
	                // Reachable states accept clicks on the border band or in the refinement zone,
	                // but not in the title away from the border.
	                if (!f.borderZoneComplement.contains(p) || f.refinementZone.contains(p)) {
                   f.actionPerformer.processMouseClicked(e);
                  }
                 }

               }
        }

        /**
         * The enter event is re-sent to the Swing parent in its coordinates, so the parent sees it
         * as well.
         */
        public void mouseEntered(MouseEvent e) {
            StateShape f = (StateShape) e.getSource();

            JLayeredPane parent = (JLayeredPane) f.getParent();

            Point pNewSource = SwingUtilities.convertPoint(f, e.getPoint(), parent);

            MouseEvent eNew = new MouseEvent(parent,e.getID(),e.getWhen(),e.getModifiers(),pNewSource.x,pNewSource.y,e.getClickCount(),e.isPopupTrigger());
            parent.dispatchEvent(eNew);
        }
        
        /**
         * Leaving a shape restores the default cursor that the motion adapter may have changed.
         */
        public void mouseExited(MouseEvent e) {
            ((StateShape) e.getSource()).setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Used while setMouseMotionAdapter is in effect; moves outside the refinement zone are
     * dropped.
     */
    private class StateMouseMotionAdapter extends MouseMotionAdapter {
        public void mouseMoved(MouseEvent e) {
            StateShape f = (StateShape) e.getSource();
            if (f.refinementZone.contains(e.getPoint())) {
                f.actionPerformer.processMouseMoved(e);
            }
        }
    }

    /**
     * Re-sends each move to the Swing parent, which, when it is a shape with this adapter, passes
     * it on again, up to the screen.
     */
    private class DefaultStateMouseMotionAdapter extends MouseMotionAdapter {
        public void mouseMoved(MouseEvent e) {
            StateShape f = (StateShape) e.getSource();
            
            //La repropagation des mouseMoved vers le parent
            
            JLayeredPane lParent = (JLayeredPane) f.getParent();
            // The point is converted into the parent's coordinates before the new event is built.
            Point p = SwingUtilities.convertPoint(f, e.getPoint(), lParent);
            MouseEvent eNew = new MouseEvent(lParent,e.getID(),e.getWhen(),e.getModifiers(),p.x,p.y,e.getClickCount(),e.isPopupTrigger());
            lParent.dispatchEvent(eNew);
            
            
            // Gestion du curseur de souris
	    if (f.isSelected() && f.isMaster() == false  && f.isParaComp == false) {
		
	            // The cursor changes only for a selected non-master ordinary state whose
	            // containing shape is also selected: move in the title, default elsewhere.
	            StateShape parent = null;
		    if(f.isParaComp)
		    	{parent=  editorFrame.getDispatcher().getStateShape(f.AsgState);}
		    else
		    	{ if(f.AsgState.getFather().isPara())
		    		{parent=editorFrame.getDispatcher().getCompShape(f.AsgState.getFather(), f.AsgState.getInComp());}
		    	else
		    		{parent=editorFrame.getDispatcher().getStateShape(f.AsgState.getFather());}
		    	}
            // When the containing shape is not selected, the cursor set by setSelected stays.
            if (parent.isSelected()) {
                if (f.titleZone.contains(e.getPoint()))
                    f.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                else
                    f.setCursor(Cursor.getDefaultCursor());
	            }
	        }
	    }

		
		
        /**
         * Left drags move a selected non-master ordinary state.
         */
        public void mouseDragged(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
	    	    StateShape f = (StateShape) e.getSource();
	            if (f.isMaster() == false  && f.isParaComp == false && f.isSelected()) {
	            	
	            	StateShape parent = null;
		    	if(f.AsgState.getFather().isPara())
		    		{parent=editorFrame.getDispatcher().getCompShape(f.AsgState.getFather(), f.AsgState.getInComp());}
		    	else
		    		{parent=editorFrame.getDispatcher().getStateShape(f.AsgState.getFather());}
		    	
	            // The drag reaches the action performer only while the containing shape is
	            // unselected and the pointer stays inside its refinement zone, so a state cannot
	            // be dragged out of its father.
	            if (!parent.isSelected() &&
                    parent.refinementZone.contains(SwingUtilities.convertPoint(f, e.getPoint(), parent)))
	                f.actionPerformer.processMouseDragged(e);
		    	}
	        }
        }
    }

    /**
     * A menu item that carries an object; here it holds the StateShape a transition is to start
     * from.
     */
    private class ExtendedMenuItem extends javax.swing.JMenuItem {
        private Object object = null;

        public ExtendedMenuItem(String name) {
            super(name);
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }

    /**
     * Base of the three zone menus; it remembers where it was opened and keeps itself on screen.
     */
    private abstract class StateShapePopup extends JPopupMenu {
        /**
         * Press point in the invoker's coordinates; the actions use it as the place for a new
         * child or a transition end.
         */
        protected Point origin = null;

        public StateShapePopup() {
            super();
        }

        public StateShapePopup(String label) {
            super(label);
        }

        /**
         * Nothing is shown when the invoker is not a StateShape.
         */
        public void show(Component f, int x, int y) {
            if (f instanceof StateShape) {
                StateScreen screen = ((StateShape) f).actionPerformer.getStateScreen();
                StateScreenContainer container = ((StateShape) f).actionPerformer.getStateExplorer().getStateScreenContainer();
                // The origin is recorded before showing, so that item actions read the point the
                // menu was opened at.
                origin = new Point(x,y);
                super.show(f,x,y);
                // The position is computed in screen coordinates, so the setLocation below places
                // the already shown menu on screen.
                Point loc = f.getLocationOnScreen();
                loc.x += x;
                loc.y += y;
                // If the menu's right edge would be hidden, it flips to the left of the point; if
                // that is hidden as well, it is centred on the point instead.
                if (!container.isShowingPoint(SwingUtilities.convertPoint(f, new Point(x +
                                                                                       getWidth(), y), screen)))
                    if (!container.isShowingPoint(SwingUtilities.convertPoint(f, new Point(x -
                                                                                           getWidth(), y), screen)))
                        loc.x -= getWidth()/2;
                    else loc.x -= getWidth();
                // Moves the menu after super.show has sized it, since the checks above use its
                // width.
                setLocation(loc);
            }
        }
    }

    /////////////////////////////////
    //Popups affichés selon la zone cliquée
    private class TitleZonePopup extends StateShapePopup implements ActionListener {
        private JMenuItem titleItem = null;
        private JMenuItem createParaDecompositionItem = null;
        private JMenu addParaComponentMenu = null;
        private JMenuItem addToLeftItem = null;
        private JMenuItem addToRightItem = null;
        private JMenu moveParaComponentMenu = null;
        private JMenuItem moveToLeftItem = null;
        private JMenuItem moveToRightItem = null;
        private ExtendedMenuItem addTransitionItems[] = null;
        private JMenuItem addTransitionMenu = null;
        private JMenuItem hideRefinementItem = null;
        private JMenuItem showRefinementItem = null;
        private JMenuItem propertiesItem = null;

        /**
         * Offers, in order: a title line, a parallel decomposition item for unrefined shapes,
         * transitions from bordering shapes, hide or show refinement for refined shapes, and
         * properties.
         */
        public TitleZonePopup(StateShape f, Vector vect) {
            super();

            int count = 0;

            
            titleItem = new JMenuItem("Etat courant : " + f.AsgState.getName());
            add(titleItem);
            addSeparator();

            
            // The decomposition item reads differently for a component, but both versions lead to
            // the same dialog.
            if (!f.AsgState.estRaffine(f.compId)) {
                count++;
                
                String str = "";
                if (f.isParaComp) {
                    str += "Modifier le nombre de composantes parallèles";
                }
                else str+="Créer une décomposition parallèle";
                    createParaDecompositionItem = new JMenuItem(str);
                    createParaDecompositionItem.addActionListener(this);
                    add(createParaDecompositionItem);
            }

            if (count != 0) {
                addSeparator();
                count = 0;
            }
            if (count != 0) {
                addSeparator();
                count = 0;
            }
            // Add transition
            if (!vect.isEmpty()) {
                // One item per bordering shape, each carrying that shape so the shared adapter
                // knows where the transition starts.
                int len = vect.size();
                StateShape item = null;
                AddTransitionActionAdapter adapter = new AddTransitionActionAdapter();
                addTransitionMenu = new JMenu("Ajouter une transition depuis...");
                addTransitionItems = new ExtendedMenuItem[len];
                for (int i=0; i<len; ++i) {
                    item = (StateShape) vect.elementAt(i);
                    addTransitionItems[i] = new ExtendedMenuItem(item.AsgState.getName());
                    addTransitionItems[i].setObject(item);
                    addTransitionItems[i].addActionListener(adapter);
                    addTransitionMenu.add(addTransitionItems[i]);
                }
                add(addTransitionMenu);
                addSeparator();
            }
            // Refined shapes get the hide or the show item, depending on whether the refinement is
            // shown now.
            if (f.AsgState.estRaffine(f.compId)) {
                count++;
                if (f.isShowingRefinement()) {
                    hideRefinementItem = new JMenuItem("Masquer le raffinement");
                    hideRefinementItem.addActionListener(this);
                    add(hideRefinementItem);
                } else {
                    showRefinementItem = new JMenuItem("Montrer le raffinement");
                    showRefinementItem.addActionListener(this);
                    add(showRefinementItem);
                 
                }
            }
            if (count != 0)
               addSeparator();
            propertiesItem = new JMenuItem("Propriétés");
            propertiesItem.addActionListener(this);
            add(propertiesItem);
        }

        /**
         * Compares the clicked item with the fields; items not created for this menu stay null and
         * never match. The title item falls to the last branch.
         */
        public void actionPerformed(ActionEvent e) {
            Component parentInv = getInvoker();
            if (parentInv instanceof StateShape) {
                JMenuItem item = (JMenuItem) e.getSource();
                StateShape f = (StateShape) parentInv;
                if (item.equals(createParaDecompositionItem)) {
                    Object value = JOptionPane.showInputDialog(f, "Combien de composantes parallèles souhaitez-vous créer ?",
                                                               "Décomposition parallèle",
                                                               JOptionPane.QUESTION_MESSAGE);
                    // A cancelled dialog returns null and does nothing.
                    if ((value != null) && (value instanceof String)) {
		    	    int n = 0;
                        try {
                            n = Integer.parseInt((String) value);
                            // Counts below 2, like text that is not an integer, end in the error
                            // dialog.
                            if (n <= 1)
                                throw new NumberFormatException();

                            float compSpace = f.currentZoomFactor * editorFrame.explorerOption.getBorderThickness(f.getRelativeDisplayDepth()+1);
                            // Each component gets an equal share of the refinement width after the
                            // gaps; for example, 310 pixels, 3 components and a gap of 5 give 100
                            // each.
                            Dimension refDim = new Dimension((int) ((f.refinementZone.width -(n-1)*compSpace) / n),
                                                             (int) f.refinementZone.height);
                            f.actionPerformer.createParaDecomposition(f, n, refDim);
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(f, "Vous devez entrer un entier au moins égal à 2",
                                                          "Décomposition parallèle : erreur",
                                                          JOptionPane.ERROR_MESSAGE);
                        }
                    }


                }

                else if (item.equals(propertiesItem)) // PROPRIETES
                    {
                	// The properties item opens the state's property display.
                	MainFrame.displayStateProperties(f.AsgState);
                	}
                else if (item.equals(hideRefinementItem)) // CACHE RAFFINEMENT
                    f.maskRefinement();
                else if (item.equals(showRefinementItem)) // MONTRE RAFFINEMENT
                    f.unmaskRefinement();
                else {
                	// Any other item prints a notice and changes nothing.
                	System.out.println("Parties désactivées");
                	System.out.println("voir StateShape->TitleZonePopup->actionPerformed");
                }
            }
            
        }
    }

    private class RefinementZonePopup extends StateShapePopup implements ActionListener {
        private JMenuItem titleItem = null;
        private JMenuItem addChildItem = null;
        private JMenu addTransitionMenu = null;
        private ExtendedMenuItem addTransitionItems[] = null;

        /**
         * Offers a new child state at the press point, plus transitions from the shapes bordering
         * that point when there are any.
         */
        public RefinementZonePopup(String label, Vector vect) {
          super();
          titleItem = new JMenuItem("Etat courant : " + label);           //Titre
          add(titleItem);                                        
          addSeparator();
          addChildItem = new JMenuItem("Ajouter un état");                //Ajoute sous état
          addChildItem.addActionListener(this);
          add(addChildItem);
          if (!vect.isEmpty()) {                                  //Ajoute transition depuis...
              addSeparator();
              int len = vect.size();
              StateShape item = null;
              AddTransitionActionAdapter adapter = new AddTransitionActionAdapter();
              addTransitionMenu = new JMenu("Ajouter une transition depuis...");
              addTransitionItems = new ExtendedMenuItem[len];
              for (int i=0; i<len; ++i) {
                  item = (StateShape) vect.elementAt(i);
                  addTransitionItems[i] = new ExtendedMenuItem(item.AsgState.getName());
                  addTransitionItems[i].setObject(item);
                  addTransitionItems[i].addActionListener(adapter);
                  addTransitionMenu.add(addTransitionItems[i]);
                }
                add(addTransitionMenu);
            }
        }

        public void actionPerformed(ActionEvent e) {
            JMenuItem item = (JMenuItem) e.getSource();
            StateShape f = (StateShape) getInvoker();
            if(item.equals(addChildItem)) {
                // origin is the press point in this shape's coordinates, where the new child is
                // created.
                f.actionPerformer.createState(f,origin);
            }
        }
    }

    private class BorderZonePopup extends StateShapePopup {
        private JMenuItem titleItem = null;
        private JMenu addTransitionMenu = null;
        private ExtendedMenuItem addTransitionItems[] = null;

        /**
         * An empty list leaves the menu without items.
         */
        public BorderZonePopup(String label, Vector vect) {
            super();
            if (!vect.isEmpty()) {
                titleItem = new JMenuItem("Etat courant : " + label);
                add(titleItem);
                addSeparator();
                int len = vect.size();
                StateShape item = null;
                AddTransitionActionAdapter adapter = new AddTransitionActionAdapter();
                addTransitionMenu = new JMenu("Ajouter une transition depuis...");
                addTransitionItems = new ExtendedMenuItem[len];
                for (int i = 0; i < len; ++i) {
                    item = (StateShape) vect.elementAt(i);
                    addTransitionItems[i] = new ExtendedMenuItem(item.AsgState.getName());
                    addTransitionItems[i].setObject(item);
                    addTransitionItems[i].addActionListener(adapter);
                    addTransitionMenu.add(addTransitionItems[i]);
                }
                add(addTransitionMenu);
            }
        }
    }

   
    /**
     * Shared by the three menus: it finds the popup that holds the chosen item, takes the shape
     * stored in the item and starts a transition from that shape's border.
     */
    private class AddTransitionActionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof ExtendedMenuItem) {
                ExtendedMenuItem item = (ExtendedMenuItem) e.getSource();
                // The item's parent is the submenu's popup; its invoker is the submenu, whose
                // parent is the zone popup.
                StateShapePopup popup = (StateShapePopup) ((JPopupMenu) item.getParent()).getInvoker().getParent();
                StateShape f = (StateShape) item.getObject();
                // The press point is moved from the clicked shape's coordinates into the chosen
                // source shape's coordinates.
                Point p = SwingUtilities.convertPoint(popup.getInvoker(), popup.origin, f);
                // The start point is snapped to the source shape's nearest edge before the
                // transition is created.
                f.actionPerformer.createTransition(f, f.getClosestBorderPoint(p));
            }
        }
    }
}
