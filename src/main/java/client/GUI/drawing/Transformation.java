/*
 * Holds a translation point and x and y scale factors that default to 1.0; constructors copy the
 * given point, but updateTranslation stores the caller's point itself.
 */
package client.GUI.drawing;

import java.awt.Point;
import java.io.Serializable;

public class Transformation implements Serializable {
	public Point translation = null;
	public float xScaling = 1.0f;
	public float yScaling = 1.0f;
	
	public Transformation() {
		translation = new Point();
	}
	
	public Transformation(Point trans) {
		translation = new Point(trans);
	}
	
	public Transformation(Point trans, float xScale, float yScale) {
		translation = new Point(trans);
		xScaling = xScale;
		yScaling = yScale;
	}

	public void updateTranslation(Point t) {
		translation = t;
	}
}
