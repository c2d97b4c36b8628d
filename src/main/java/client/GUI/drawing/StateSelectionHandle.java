/*
 * Keeps a 7x7 blue resize handle on one of eight compass points of a bound StateShape. The
 * position given to the constructor fixes both the resize cursor and the offset that relocate
 * applies. bindTo registers a listener on the shape so that each resize calls relocate again.
 * unbind removes that listener and parks the handle at (0,0).
 */
package client.GUI.drawing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class StateSelectionHandle extends JPanel {
	/**
	 * Compass positions run clockwise from the top-left corner; any value outside 0..7 gets the
	 * default cursor and no offset in relocate.
	 */
	static final int NORTH_WEST = 0;
	static final int NORTH = 1;
	static final int NORTH_EAST = 2;
	static final int EAST = 3;
	static final int SOUTH_EAST = 4;
	static final int SOUTH = 5;
	static final int SOUTH_WEST = 6;
	static final int WEST = 7;
	
	public StateShape boundTo = null;
	public int position = -1;
	/**
	 * A single adapter instance is kept so that unbind can remove exactly the listener that bindTo
	 * added.
	 */
	private ComponentAdapter boundToStateResizedAdapter = null;

	public StateSelectionHandle(int pos) {
		setLayout(null);
		setSize(7, 7);
		setDoubleBuffered(true);
		setBackground(Color.blue);

		position = pos;
		switch (position) {
		case NORTH_WEST: {
			setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			break;
		}
		case NORTH: {
			setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			break;
		}
		case NORTH_EAST: {
			setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			break;
		}
		case EAST: {
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			break;
		}
		case SOUTH_EAST: {
			setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			break;
		}
		case SOUTH: {
			setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			break;
		}
		case SOUTH_WEST: {
			setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
			break;
		}
		case WEST: {
			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			break;
		}
		} //end of switch
		// Only componentResized is overridden, so a shape that moves without resizing does not
		// move the handle through this listener.
		boundToStateResizedAdapter = new ComponentAdapter() {
			private void update(Object o) {
				if (boundTo != null && o instanceof StateShape) {
					StateShape s = (StateShape) o;
					// If bindTo is called again without unbind, the listener stays registered on
					// the earlier shape; this equality check stops that shape's resizes from
					// moving the handle.
					if (s.equals(boundTo)) {
						relocate();
					}
				}
			}

			public void componentResized(ComponentEvent e) {
				update(e.getSource());
			}
		};
	}

	/**
	 * s must not be null, because the listener is added to it directly; the handle is then placed
	 * at once.
	 */
	public void bindTo(StateShape s) {
		boundTo = s;
		boundTo.addComponentListener(boundToStateResizedAdapter);
		relocate();
	}

	public void unbind() {
		if (boundTo != null) {
			boundTo.removeComponentListener(boundToStateResizedAdapter);
			boundTo = null;
			this.setLocation(0, 0);
		}
	}

	/**
	 * Starts from the bound shape's location in its parent; with no bound shape the handle goes to
	 * (0,0).
	 */
	public void relocate() {
		Point p = (boundTo != null ? boundTo.getLocation() : new Point(0, 0));
		if (boundTo != null) {
			Component comp = boundTo.getParent();
			// When the shape is nested, walks up to the first StateScreen ancestor and converts
			// the point into it; with no such ancestor the point goes to the top container.
			if (comp != null && !(comp instanceof StateScreen)) {
				for (comp = comp.getParent(); comp != null && !(comp instanceof StateScreen); comp = comp.getParent())
					;
				p = SwingUtilities.convertPoint(boundTo.getParent(), p, comp);
			}
			// Offsets centre the 7-pixel handle on a corner or an edge midpoint, and 3 is half its
			// width; for a shape at x=50 with width 100, NORTH gives 50+49-3=96, so the handle
			// covers 96..102 and is centred on column 99.
			switch (position) {
			case NORTH_WEST: {
				p.x -= 3;
				p.y -= 3;
				break;
			}
			case NORTH: {
				p.x += (boundTo.getWidth() - 1) / 2 - 3;
				p.y -= 3;
				break;
			}
			case NORTH_EAST: {
				// width-4 equals (width-1)-3, which centres the handle on the shape's last pixel
				// column; for x=50 and width 100 that gives 146, centred on column 149.
				p.x += boundTo.getWidth() - 4;
				p.y -= 3;
				break;
			}
			case EAST: {
				p.x += boundTo.getWidth() - 4;
				p.y += (boundTo.getHeight() - 1) / 2 - 3;
				break;
			}
			case SOUTH_EAST: {
				p.x += boundTo.getWidth() - 4;
				p.y += boundTo.getHeight() - 4;
				break;
			}
			case SOUTH: {
				p.x += (boundTo.getWidth() - 1) / 2 - 3;
				p.y += boundTo.getHeight() - 4;
				break;
			}
			case SOUTH_WEST: {
				p.x -= 3;
				p.y += boundTo.getHeight() - 4;
				break;
			}
			case WEST: {
				p.x -= 3;
				p.y += (boundTo.getHeight() - 1) / 2 - 3;
				break;
			}
			} //end of switch
		}
		setLocation(p);
	}
}
