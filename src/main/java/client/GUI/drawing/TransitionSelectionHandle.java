/*
 * Provides a 7x7 green move handle for one control point of a TransitionShape. bindTo stores the
 * shape and point and centres the handle on the point's absolute position; the locked flag makes
 * deleteAble return false.
 */
package client.GUI.drawing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;

import javax.swing.JPanel;

class TransitionSelectionHandle extends JPanel {
	public TransitionShape father = null;
	private TransitionControlPoint currentPoint = null;
	private boolean noChanged = false;

	public TransitionSelectionHandle() {
		super();
		setLayout(null);
		setSize(7,7);
		setDoubleBuffered(true);
		setBackground(Color.green);

		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	public void bindTo(TransitionShape fFather, TransitionControlPoint point) {
		father = fFather;
		currentPoint = point;

		relocation();
	}

	public void bindTo(TransitionShape fFather, TransitionControlPoint point, boolean locked) {
		bindTo(fFather, point);

		noChanged = locked;
	}

	public void unBind() {
		if (null != father) {
			father = null;
			setLocation(0, 0);
			currentPoint = null;
			noChanged = false;
		}
	}

	public void relocation() {
		// Requires an earlier bindTo, because unBind sets father and currentPoint to null.
		Point p = father.absoluteConverting(currentPoint);
		setLocation(p.x-3, p.y-3);
	}

	public TransitionControlPoint getPoint() {
		return currentPoint;
	}

	public boolean deleteAble() {
		return !noChanged;
	}
	/**
	 * Returns true when the given point refers to a different state than the bound point; a null
	 * referenceState on the given point throws NullPointerException.
	 */
	public boolean changedState(TransitionControlPoint point) {
		return !point.referenceState.equals(currentPoint.referenceState);
	}
}
