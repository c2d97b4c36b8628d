package client.GUI.drawing;

import client.GUI.mainFrame.MainFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import server.object.clientInterface.ITransition;

public class StateScreen extends JLayeredPane implements Scrollable {

	/**
	 * Layers stack bottom to top: background, states, transitions, then anything else (selection),
	 * so transitions always draw over states.
	 */
	private static final  Integer STATE_LAYER = new Integer(DEFAULT_LAYER.intValue()+1);
	private static final Integer TRANSITION_LAYER = new Integer(STATE_LAYER.intValue()+1);
	private static final  Integer SELECTION_LAYER = new Integer(TRANSITION_LAYER.intValue()+1);

	/**
	 * Null layout lets shapes keep the absolute positions set with setLocation.
	 */
	private final JPanel background = new JPanel(null); // layout null : placement absolu
	final int borderThickness = 80;
	StateShape masterState = null;

	//  tous les etats  traces dans le stateScreen...
	// la race mere est dans masterState . On s'en sert  pour selectionner
	// le bon etat pour les transitions par exemple
	// puisqu'il y a plusieurs etats a la memem adresse
	private Vector stateList;

	// cette liste contient toutes les transitions du store
	private Vector transitionList = null;

	private StateScreenMouseMotionAdapter mouseMotionAdapter = null;

    // en plus de cette classe utilitaire, le stateScreen a un <<has a>> sur l'actionPerformer ainsi
	// que l'actionPerformer a un <<has a>> sur le StateScreen
	public ActionPerformer actionPerformer = null;

	private float zoomFactor = 1.0F;

	/**
	 * The screen and the ActionPerformer hold each other; setStateScreen must run here so the
	 * performer can reach this screen before any event arrives.
	 */
	public StateScreen(ActionPerformer originatorAction) {
		super();
		setOpaque(false); //pour laisser transparaitre le background !!
		background.setBackground(Color.white);
		add(background, DEFAULT_LAYER);

		actionPerformer = originatorAction;

		mouseMotionAdapter = new StateScreenMouseMotionAdapter();
		addMouseListener(new StateScreenMouseAdapter());
        
		originatorAction.setStateScreen(this);

		// Assigned after the field initializers have run; the field declaration below would
		// otherwise reset it to null. Only resizes of the current masterState grow or shrink the
		// screen.
		masterStateResizedAdapter = new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (e.getSource() instanceof StateShape) {
					if (((StateShape) e.getSource()).equals(masterState))
						updateSize();
				}
			}
		};
	}

	// peut s'appliquer à tout objet de type graphe !!
	public void setSize(Dimension d){
		// Preferred size must track the real size, or the scroll pane would lay out with a stale
		// preferred size; the background panel covers the whole area.
		super.setSize(d);
		setPreferredSize(d);
		background.setSize(d);
	}


	/**
	 * Routes every added component to its layer by type; anything that is neither a state nor a
	 * transition goes to the selection layer.
	 */
	public Component add(Component comp) {
		if (comp instanceof StateShape)
			add(comp, STATE_LAYER);
		else if (comp instanceof TransitionShape) {
			add(comp, TRANSITION_LAYER);
			moveToFront(comp); // on manipule une transition, la seule qu'on veuille en premier-plan
		}
		else
			add(comp, SELECTION_LAYER);
		return comp;
	}

	/**
	 * Clears everything but puts the background back, since removeAll also removes it.
	 */
	public void reset() {
		removeAll();
		add(background, DEFAULT_LAYER);
		masterState = null;
		zoomFactor = 1.0F;
		transitionList = null;
		stateList = new Vector();
	}

	private ComponentAdapter masterStateResizedAdapter = null;

	/**
	 * A null master is ignored and leaves the screen unchanged. The listener is moved off the old
	 * master and any pending action is aborted before the old components are dropped.
	 */
	public void setMasterState(StateShape master) {
		if (master != null) {
			if (masterState != null) {
				masterState.removeComponentListener(masterStateResizedAdapter);
				actionPerformer.abort();
			}
			removeAll();
			add(background, DEFAULT_LAYER);
			masterState = master;
			masterState.addComponentListener(masterStateResizedAdapter);
			// Offset equals the zoomed border, e.g. 80 at zoom 1, 160 at zoom 2.
			int shift = getBorderThickness();
			masterState.setLocation(shift, shift);
			add(masterState);
			// The master is added before the size update and transition refresh, which read its
			// size and its nested states.
			masterState.setMaster();
			updateSize();
			refreshTransitions();
		}
	}

	/**
	 * Requires a non-null masterState. Any exception while reading the store leaves the
	 * transitions read so far, possibly none.
	 */
	public synchronized void refreshTransitions() {
		stateList = new Vector();
		masterState.getAllStates(stateList);
		transitionList = new Vector();

		Enumeration enumTransition=null;
		try {
			enumTransition = this.actionPerformer.getStateExplorer().getEditorFrame().getDispatcher().getStore().getTransitions();
			while (enumTransition.hasMoreElements())
				transitionList.add(enumTransition.nextElement());
		}
		catch(Exception e){}

		TransitionShape transitionshape;
		for (int i = transitionList.size() - 1; i >= 0; i--) {

			transitionshape = this.actionPerformer.getStateExplorer().getEditorFrame().getDispatcher().getTransitionShape((ITransition)transitionList.elementAt(i));
			// updateDrawMode returning -1 means the transition is not drawn; only the others are
			// recalculated and added.
			if (transitionshape != null && (transitionshape).updateDrawMode() != -1) { // seules les transitions a afficher sont recalculees

				(transitionshape).setCalculMode(TransitionShape.RECALCUL_ALL);
				(transitionshape).recalcul();
				add((transitionshape));
			}
		}
	}

	public synchronized void removeAllTransitions() {
		Component[] components = getComponents();
		for (int i = components.length - 1; i >= 0; i--)
			if (components[i] instanceof TransitionShape)
				remove(components[i]);
	}

	// vrai si le point de controle n'est rattache a aucun etat,
	// ou s'il est rattache a un etat trace dans le stateScreen
	public boolean containsPoint(TransitionControlPoint controlPoint) {
		// A null referenceState counts as contained.
		return ( controlPoint.referenceState == null ||
				         stateList.contains(controlPoint.referenceState) );
	}

	// la nvelle taille est cible au pixel pres par rapport  celle de masterState.
	// ainsi il n'y a pas de deplacement en cas de zoom car les coorndonnees retournees
	// par les rule sont  en pleins pour les "pas" du zoom.
	void updateSize() {
		// Border on both sides: a 400-wide master at zoom 1 gives 400 + 160 = 560.
		int sc = 2 * getBorderThickness();
		setSize(new Dimension(masterState.getWidth() + sc, masterState.getHeight() + sc));
		revalidate();
		repaint();
	}


	/**
	 * Also caches the master's zoom in zoomFactor, which the masterless branch of setZoomFactor
	 * divides by. Returns -1 with no master.
	 */
	public int getBorderThickness() {
		if (masterState != null) {
			zoomFactor = masterState.getZoomFactor();
			return (int) (zoomFactor * borderThickness);
		}
		else
			return -1;
	}

	public StateShape getMasterState() {
		return masterState;
	}

	public void setZoomFactor(float factor) {
		if (masterState != null) {
			masterState.setZoomFactor(factor);
			int shift = getBorderThickness();
			masterState.setLocation(shift, shift);
			setSize(new Dimension(masterState.getWidth() + 2 * shift, masterState.getHeight() + 2 * shift));
			// Transitions must recompute everything because the shift has changed.
			Component[] components = getComponents();
			for (int i = components.length - 1; i >= 0; i--)
				if (components[i] instanceof TransitionShape)
					((TransitionShape) components[i]).setCalculMode(TransitionShape.RECALCUL_ALL); // pour forcer à prendre en compte le nouveau  shift
		}
		else {
			// Without a master the current size is scaled by the ratio, e.g. 1024 going from 1 to
			// 2 gives 2048.
			float r = factor / zoomFactor;
			setSize(new Dimension((int) (getWidth() * r), (int) (getHeight() * r)));
			zoomFactor = factor;
		}
		actionPerformer.setZoomFactor(factor);
		revalidate();
	}

	public void setMouseMotionAdapter() {
		addMouseMotionListener(mouseMotionAdapter);
	}

	public void resetMouseMotionAdapter() {
		removeMouseMotionListener(mouseMotionAdapter);
	}

	// *********************************************************************************
	// Interface Scrollable
	// *********************************************************************************
	public Dimension getPreferredScrollableViewportSize() {
		// The viewport asks for the full screen size; tracks-viewport returns false so scrollbars
		// appear instead of stretching.
		return getSize();
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
		int result = 0;
		if (orientation == SwingConstants.VERTICAL) {
			// Never returns 0, which would block scrolling when the size is 0.
			result = getHeight() / 5; // 1/5 par tranches
			if (result == 0) result = 1; // si pas de masterState
		}
		else {
			result = getWidth() / 5;
			if (result == 0) result = 1;
		}
		return result;
	}

	public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
		int result = 0;

		if (orientation == SwingConstants.VERTICAL) {
			result = getHeight() / 10; // 1/10 par tranches
			if (result == 0) result = 1; // si pas de masterState
		}
		else {
			result = getWidth() / 10;
			if (result == 0) result = 1;
		}
		return result;
	}

	// renvoie le premier State trouve a partir du topleftcorner(de la zone
	// scrollable) repere par rapport au component designe par son argument !!!
    // sinon c'est lui - Et cela peut etre masterState himself...
	public Component getStateFrom(Point topLeftCornerInScrollingArea) {
		// Returns the topmost state under the point in masterState coordinates, or this screen
		// when the point falls in the border. Requires a non-null masterState.
		Point p = SwingUtilities.convertPoint(this, topLeftCornerInScrollingArea, masterState);
		// le State en coordonnees internes de masterState
		if (masterState.contains(p)) return masterState.topState(p);
		return this;
	}

	// l'interet d'une sous classe inner est d'avoir un <<has a>> sur l'instance Englobante..
	private class StateScreenPopup extends JPopupMenu implements ActionListener {
		private JMenuItem addStateItem = null;
		private Point origin = null;

		public StateScreenPopup() {
			super();
			addStateItem = new JMenuItem("Ajouter un état");
			addStateItem.addActionListener(this);
			add(addStateItem);
		}

		public void actionPerformed(ActionEvent e) {

			JMenuItem source = (JMenuItem) e.getSource();
			StateScreen invoker = (StateScreen) getInvoker();

			if (source.equals(addStateItem))
				invoker.actionPerformer.createState(invoker, origin);
		}

		/**
		 * The popup is moved left by its full width when it overflows the visible area on the
		 * right, or by half its width when it overflows on both sides.
		 */
		public void show(Component invoker, int x, int y) {
			if (invoker instanceof StateScreen) {
				StateScreen stateScreen = (StateScreen) invoker;
				StateScreenContainer parent = stateScreen.actionPerformer.getStateExplorer().getStateScreenContainer();

				// Kept in screen coordinates for the state created from the menu.
				origin = new Point(x, y);

				super.show(invoker, x, y);
				Point invokerOnScreen = invoker.getLocationOnScreen();

				invokerOnScreen.x += x;
				invokerOnScreen.y += y;

				// si le popup depasse a droite de la zone visible, on le decale vers la gauche
				if (!parent.isShowingPoint(SwingUtilities.convertPoint(invoker, new Point(x + getWidth(), y), stateScreen)))
				{
					if (!parent.isShowingPoint(SwingUtilities.convertPoint(invoker, new Point(x - getWidth(), y), stateScreen)))
						invokerOnScreen.x -= (getWidth() / 2);
					else
						invokerOnScreen.x -= getWidth();
				}
				setLocation(invokerOnScreen);
			}
		}
	}

	private class StateScreenMouseAdapter extends MouseAdapter {
		private StateScreenPopup popup = null;

		public void mousePressed(MouseEvent e) {
			StateScreen source = (StateScreen) e.getSource();
			if (SwingUtilities.isRightMouseButton(e))
			{
				// The right-click menu is offered only while the dispatcher has no root state.
				if (((MainFrame) getTopLevelAncestor()).getDispatcher().getRootState() == null) {
					popup = new StateScreenPopup();
					popup.show(source, e.getX(), e.getY());
				}
			}
		}

		public void mouseClicked(MouseEvent e) {
			((StateScreen)e.getSource()).actionPerformer.processMouseClicked(e);
		}

		public void mouseReleased(MouseEvent e) {
		}

		/**
		 * Takes focus on hover so keyboard actions reach this screen.
		 */
		public void mouseEntered(MouseEvent e)
		{
			if (!hasFocus())
				requestFocus();
		}

	}

	private class StateScreenMouseMotionAdapter extends MouseMotionAdapter {

		/**
		 * Only active between setMouseMotionAdapter and resetMouseMotionAdapter.
		 */
		public void mouseMoved(MouseEvent e) {
			((StateScreen)e.getSource()).actionPerformer.processMouseMoved(e);
		}
	}
}
