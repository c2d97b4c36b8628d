package client.GUI.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;


/**
 * Dashed outline used while dragging out the size of a new state.
 */
public class HollowRectangle extends JComponent {


    private Point startPoint = null;
    private Point endPoint = null;
    
    private final float[]     dash1 = {10.0f};
    private final BasicStroke dashed = new BasicStroke(1.0f,
						       BasicStroke.CAP_BUTT,
						       BasicStroke.JOIN_MITER,
						       10.0f,
						       dash1,
						       0.0f);

    private float zoomFactor = 1.0f;

    /*************************************************************************************
	
	Un rectangle en pointille dont les points
	superieur gauche et inferieur droit peuvent etre
	mis a jour.
        
    **************************************************************************************/

    public HollowRectangle(Point p, float currentZoomFactor){
	
	setOpaque(false);
	setLayout(null);
	startPoint = new Point(p);
	zoomFactor = currentZoomFactor;
    }

    public synchronized void setEndPoint(Point p){
	
	endPoint = new Point(p);
	
	// On redessine le rectangle
	
	Rectangle r = new Rectangle();
	int width;
	int height;
	
	// Either drag direction works; both endpoints are included, so a click with no movement gives
	// a 1x1 rectangle.
	if((width = endPoint.x - startPoint.x) >= 0){
	    
	    r.x = startPoint.x;
	    r.width = width+1;
	}
	
	else{
	
	    r.x = endPoint.x;
	    r.width = 1-width;
	}

	if((height = endPoint.y - startPoint.y) >= 0){
	
	    r.y = startPoint.y;
	    r.height = height+1;
	}
	else{
	    
	    r.y = endPoint.y;
	    r.height = 1 - height;
	}


	setBounds(r);
	repaint();
    }

    public synchronized void paintComponent( Graphics g ){

	Graphics2D g2 = (Graphics2D)g;
	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			    RenderingHints.VALUE_ANTIALIAS_ON);

	g2.setStroke(dashed);
	g2.setColor(Color.blue);

	// Drawn one pixel in from the edge, so the right and bottom lines stay inside the bounds.
	g2.draw(new Rectangle2D.Double(0, 0, getWidth()-1, getHeight()-1));

    }

    public synchronized void setZoomFactor(float currentZoomFactor) {
	
	// Rescales both corners by the new to old zoom ratio, for example 1.0 to 2.0 turns (5,5) into
	// (10,10); the end point only once a mouse move has set it. Casting to int truncates.
	float rapport  = currentZoomFactor / zoomFactor;
	startPoint = new Point( (int)(startPoint.x * rapport), (int)(startPoint.y * rapport) );
	if (endPoint != null)
	    setEndPoint(new Point( (int)(endPoint.x * rapport), (int)(endPoint.y * rapport) ));
	zoomFactor = currentZoomFactor;
    }
}
