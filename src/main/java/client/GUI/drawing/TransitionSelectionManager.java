/*
 * Keeps one TransitionShape selected and shows a pooled TransitionSelectionHandle on each of its
 * reference points, plus an AbortSelectionHandle for abort transitions. Handles are created on
 * demand and reused across selections, and a handle leaves the pool only when a double-click
 * deletes its point. One shared mouse adapter drives editing: a press saves a copy of the point, a
 * drag moves it inside the transition, and a release either checks the ends and restores the point
 * or deletes it. select calls unSelect first, so the previous shape releases its handles before
 * they are reused.
 */
package client.GUI.drawing;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.event.MouseInputAdapter;

public class TransitionSelectionManager {
	TransitionShape selectedTransition = null;
	Vector handlePool = null;
	private TransitionHandleMouseInputAdapter mouseEvent;
	TransitionControlPoint oldPoint = null;
	/**
	 * Reset on press and set by a drag only while the cursor is inside the transition; release
	 * uses it to tell a move from a click.
	 */
	boolean changed = false;
	
	AbortSelectionHandle abortPoint = null;
	
	private class TransitionHandleMouseInputAdapter extends MouseInputAdapter {
		public void mousePressed(MouseEvent e) {
			if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
				changed = false;
				TransitionSelectionHandle h = (TransitionSelectionHandle)e.getSource();
				// The clone keeps the coordinates from before the drag, because modifyControlPoint
				// changes the handle's point in place.
				oldPoint = (TransitionControlPoint)h.getPoint().clone();
			}
		}

		public void mouseReleased(MouseEvent e) {
			if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
				TransitionSelectionHandle h = (TransitionSelectionHandle)e.getSource();

				// Even when the move is undone, serverUpdateRefPoints still runs, so the server
				// receives the restored point.
				if (changed && oldPoint!=null) {
					/* ends verification when moving the control point. */
					if (!selectedTransition.endsVerified(h.getPoint(), oldPoint)) {
						/* move failed. */
						selectedTransition.changePointTo(h.getPoint(), oldPoint); // restore.
						h.relocation();
						selectedTransition.repaint();
					}
					// Le point deplace est sauve.
					selectedTransition.serverUpdateRefPoints();

					oldPoint = null;
				}
				else {
					// A double-click without a move deletes the point only if it is unlocked;
					// select locks the first and last points.
					if (e.getClickCount()==2 && h.deleteAble()) {
						TransitionControlPoint t = h.getPoint();
						h.unBind();
						selectedTransition.remove(h);
						selectedTransition.delControlPoint(t);
						handlePool.remove(h);
						selectedTransition.repaint();
					}
				}
				
				abortPoint.relocation();
			}
		}    	    	
		public void mouseDragged(MouseEvent e) {
			if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
				TransitionSelectionHandle h = (TransitionSelectionHandle)e.getSource();
				Point j = h.getLocation();
				// Mouse coordinates are relative to the handle, and the handle sits inside the
				// transition, so adding its location gives the point in the transition's
				// coordinates.
				j.x += e.getX();
				j.y += e.getY();

				// Drags outside the transition are ignored, so the handle stays at its last
				// position inside it.
				if (selectedTransition.contains(j)) {
					changed = true;
					Component com = selectedTransition.getComponentFrom(j);
					
					h.setLocation(j.x-3, j.y-3);
					selectedTransition.modifyControlPoint(h.getPoint(), com, j);
					
					abortPoint.relocation();
					
					selectedTransition.repaint();
				}
			}
		}
	}//end class TransitionHandleMouseInputAdapter

	public TransitionSelectionManager() {
		handlePool = new Vector();
		mouseEvent = new TransitionHandleMouseInputAdapter();
		abortPoint = new AbortSelectionHandle();
	}
	
	private void addSltHandle() {
		TransitionSelectionHandle h = new TransitionSelectionHandle();
		h.addMouseListener(mouseEvent);
		h.addMouseMotionListener(mouseEvent);
		handlePool.add(h);
	}
	
	public void bindAbortPoint() {
		if (this.selectedTransition.getTransition().isAbort() && this.selectedTransition.getDrawMode() == 0)
			abortPoint.bindTo(this.selectedTransition);
		else
			abortPoint.unBind();
	}
	
	public void addSltHandle(TransitionControlPoint p) {
		// p is expected to be in getReferencePoints already, so number counts it and handle index
		// number-1 serves it; the pool grows by at most one handle here.
		int number = selectedTransition.getReferencePoints().size();
		
		if (handlePool.size() < number) 
			addSltHandle();
		
		TransitionSelectionHandle h = (TransitionSelectionHandle)handlePool.get(number - 1);
		h.bindTo(selectedTransition, p, false);
		selectedTransition.add(h);
	}
	
	public synchronized void select(TransitionShape fSt) {
		unSelect();
		
		this.selectedTransition = fSt;

		// Point handles and the abort handle appear only in draw mode 0.
		if (this.selectedTransition.getDrawMode() == 0) {
      Vector t = this.selectedTransition.getReferencePoints();
      int size = t.size();
      TransitionSelectionHandle h = null;

      while (handlePool.size() < size) 
      	addSltHandle();

      for (int a = 0; a<size; ++ a) {
      	h = (TransitionSelectionHandle)handlePool.get(a);
      	// The endpoints are bound locked so that a double-click cannot delete them.
      	h.bindTo(this.selectedTransition, (TransitionControlPoint)t.get(a), (a==0 || a==size-1) );
      	this.selectedTransition.add(h);
      }

			/* For abort transition */
      bindAbortPoint();
		}

		this.selectedTransition.setSelected(true);
	}
	
	public synchronized void unSelect() {
		if (null != selectedTransition) {
			
			// Handles are taken from the front of the pool in point order, so indices 0..size-1
			// are released, but only when the pool holds one handle for each point.
			if (selectedTransition.getDrawMode() == 0 &&
			    selectedTransition.getReferencePoints().size() <= handlePool.size()) {
				TransitionSelectionHandle h = null;
				
      	for (int a = 0; a<selectedTransition.getReferencePoints().size(); ++ a) {
      		h = (TransitionSelectionHandle)handlePool.get(a);
      		h.unBind();
      		selectedTransition.remove(h);
      	}
			}
			
    	/* For abort transition */
    	abortPoint.unBind();
    	
			selectedTransition.setSelected(false);
			selectedTransition = null;
		}
	}

	public boolean theSameTransition(TransitionShape cur) {
		return cur.equals(selectedTransition);
	}
	
	public TransitionShape getSelectedTransition() {
		return selectedTransition;
	}
}
