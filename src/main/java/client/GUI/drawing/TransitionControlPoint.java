/*
 * Represents a transition control point whose x and y are relative to a state's shape or, when
 * referenceState is null, to a StateScreen. ScaleX and ScaleY store the point as a fraction of
 * that reference's width and height, and setScale recomputes them after each coordinate change.
 * The Dispatcher resolves the IState to its StateShape whenever a size is needed. updatePoint
 * rebinds the point to the component it lands on, and updateBord snaps points near a shape's
 * border onto that border.
 */
package client.GUI.drawing;

import client.Dispatcher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.Serializable;

import javax.swing.SwingUtilities;

import server.object.clientInterface.IState;

public class TransitionControlPoint extends Point implements Serializable {
	IState referenceState = null;
	Dispatcher myDispatcher = null;

	transient Point2D.Double referenceScale = null; 
	public double ScaleX = 0, ScaleY = 0;

	public TransitionControlPoint(IState fState, int x, int y, Dispatcher dispatcher) {
		super(x, y);
		myDispatcher	= dispatcher;
		referenceState	= fState;
		
		setScale();
	}

	/**
	 * This constructor makes a screen-relative point, so referenceState stays null and the scales
	 * come from the screen's size.
	 */
	public TransitionControlPoint(StateScreen fScreen, Point p, Dispatcher dispatcher) {
		super(p.x , p.y);
		myDispatcher	= dispatcher;
		
		setScale(fScreen);
	}

	public TransitionControlPoint(IState fState, Point p, Dispatcher dispatcher) {
		super(p.x , p.y);
		myDispatcher	= dispatcher;
		referenceState	= fState;
		
		setScale();
	}

	public TransitionControlPoint(StateShape fShape, Point p, Dispatcher dispatcher) {
		super(p.x , p.y);
		myDispatcher	= dispatcher;
		
		if (null==fShape) {
			referenceState = null;
		}
		else {
			referenceState = fShape.AsgState;
		}
		
		setScale();
	}
	
	public StateShape getReferenceStateShape() {
		return this.myDispatcher.getStateShape(referenceState);
	}
	public IState getReferenceState() {
		return referenceState;
	}

	/**
	 * The dispatcher must resolve referenceState to a shape; a zero width or height gives a scale
	 * of 0 instead of a division by zero, and x=30 on width 120 gives ScaleX 0.25.
	 */
	private synchronized void setScale() {
		Dimension d = myDispatcher.getStateShape(referenceState).getSize();
		ScaleX = ((d.width == 0) ? 0 : (x+0.0)/d.width);
		ScaleY = ((d.height == 0) ? 0 : (y+0.0)/d.height);
	}

	private synchronized void setScale(StateScreen fScreen) {
		Dimension d = fScreen.getSize();
		ScaleX = ((d.width == 0) ? 0 : (x+0.0)/d.width);
		ScaleY = ((d.height == 0) ? 0 : (y+0.0)/d.height);
	}

	public synchronized void updatePoint(Component fComponent, Point p) {
		if (fComponent instanceof StateShape) {
			referenceState = ((StateShape)fComponent).AsgState;
			// Converts p from the shape's StateScreen coordinates into the shape's own
			// coordinates, so x and y become shape-relative.
			p = SwingUtilities.convertPoint(
							this.myDispatcher.getStateShape(referenceState).getStateScreen(), 
							p, 
							this.myDispatcher.getStateShape(referenceState));
			
			x = p.x;
			y = p.y;

			setScale();
		}
		else {
			// Any component that is not a StateShape is cast to StateScreen, so another component
			// type throws ClassCastException.
			referenceState = null;

			x = p.x;
			y = p.y;

			setScale((StateScreen)fComponent);
		}
	}

	public synchronized void changeTo(TransitionControlPoint fPoint) {
		x = fPoint.x;
		y = fPoint.y;
		ScaleX = fPoint.ScaleX; 
		ScaleY = fPoint.ScaleY;
		referenceState = fPoint.referenceState;
	}

	/**
	 * Returns true when the point already lies on a border (scale exactly 0 or 1) or has just been
	 * snapped onto one, and false for screen points and points well inside.
	 */
	public synchronized boolean updateBord() {
		if (null==referenceState) {
			return false;
		}

		StateShape referenceStateShape = this.myDispatcher.getStateShape(referenceState);
		
		if (0==ScaleY || 0==ScaleX
		||  1==ScaleY || 1==ScaleX) {
			return true;
		}

		// Within 10 pixels of the left or right side, x snaps to the nearer side, with ties going
		// to 0; for width 100 and x=95, 5<95, so x becomes 100 and ScaleX 1.0. The y check runs
		// only if x was not snapped.
		if (x < 10 || x+10 > referenceStateShape.getWidth()) {
			x = (referenceStateShape.getWidth()-x>=x) ? 0 : referenceStateShape.getWidth();
			setScale();
			return true;
		}

		if (y < 10 || y+10 > referenceStateShape.getHeight()) {
			y = (referenceStateShape.getHeight()-y>=y) ? 0 : referenceStateShape.getHeight();
			setScale();
			return true;
		}

		return false;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("asg.gui.TransitionControlPoint : [referenceState, x, y, scaleX, scaleY] = [");
		sb.append((referenceState!=null ? referenceState.getName() : null));
		sb.append(", ").append(x);
		sb.append(", ").append(y);
		sb.append(", "+ScaleX+", "+ScaleY+"]");
		
		return sb.toString();
	}
}
