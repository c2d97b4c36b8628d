/*
 * A small red 7x7 panel sits on a TransitionShape at its abort point and lets the user drag it to
 * change the transition's abort scale. bindTo attaches it to a shape and places it, and unBind
 * detaches it and resets its location. A drag is measured along the line between the shape's real
 * points 0 and 1. Each accepted drag stores the new scale on the transition, then moves the handle
 * and repaints the shape.
 */
package client.GUI.drawing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

class AbortSelectionHandle extends JPanel  {
    
    TransitionShape father = null;
    
    public AbortSelectionHandle(){
	setLayout(null);
	setSize(7,7);
	setDoubleBuffered(true);
	setBackground(Color.red);
	setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

	AbortHandleMouseInputAdapter h = new AbortHandleMouseInputAdapter();
                                 
	addMouseListener(h);
	addMouseMotionListener(h);
    }

    public void bindTo(TransitionShape father){
	    if(father != this.father){
		this.father = father;
		this.father.add(this);
	    }
	relocation();
    }
    
    public void unBind(){
	if(father != null){
	    father.remove(this);
	    father = null;
	    setLocation(0,0);
	}
    }

    public void relocation(){
	if(father != null){
	    Point p = father.getAbortPoint();
	    
	    // The offset of 3 centres the 7-pixel-wide handle on the abort point.
	    setLocation(p.x-3, p.y-3);
	}
    }
	
    private class AbortHandleMouseInputAdapter extends MouseInputAdapter{
	Point p1, p2;
	boolean isVertical;
	
	public void mousePressed(MouseEvent e){
	    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0){
		    p1 = father.realPoint(0);
		    p2 = father.realPoint(1);
		    // The axis with the larger span decides whether drags are measured in y or in x; a tie
		    // counts as horizontal.
		    isVertical = GuiMath.abs(p1.x-p2.x) < GuiMath.abs(p1.y-p2.y);
		}
	}
	
	public void mouseDragged(MouseEvent e){
	    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0){
		Point p = ((AbortSelectionHandle) e.getSource()).getLocation();
		double x;
		// Adding the handle's location turns the event point into the father's coordinates.
		p.x = p.x + e.getX();
		p.y = p.y + e.getY();
		// Example: p1.y=10, p2.y=110 and a drag to y=60 gives x=0.5. Positions at or above the
		// smaller end give 0, and those past either end fall outside 0..1.
		if(isVertical && p.y > Math.min(p1.y, p2.y))
		    x = (p.y - p1.y)/(double)(p2.y - p1.y);
		else if(!isVertical && p.x > GuiMath.min(p1.x,p2.x))
		    x = (p.x - p1.x)/(double)(p2.x - p1.x);
		else 
		    x = 0;
		
		// Scales within 0.01 of either end are ignored, so the handle never reaches the segment's
		// end points.
		if(x > 0.01 && x < 0.99){
		    father.getTransition().setAbortScale(x);
		    relocation();
		    father.repaint();
		}
	    }
	}
    }
}
