/*
 * Draws one transition on the state screen as a Swing panel: a chain of control points from an
 * origin state to an end state, with an arrowhead, labels and an optional abort mark. Each point
 * is kept three ways in parallel vectors: a TransitionControlPoint giving a state and scales
 * (refPointList), its absolute position on the state screen (realPointList) and a visibility flag
 * (visiblePointList). While the shape is open, addPoint, removeLastPoint and setCursorPosition
 * grow a bounds rectangle from a stack of per-point bounds. close() asks the dispatcher to create
 * the server transition; from then on reBounds makes the panel cover the whole screen and, by draw
 * mode, picks the end segment P1-P2 that carries the arrow. Adding, deleting and moving points
 * writes the point list back to the server ITransition through serverUpdateRefPoints.
 */
package client.GUI.drawing;

import client.Dispatcher;
import client.GUI.mainFrame.MainFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;
import server.util.MyEnumeration;

public class TransitionShape extends JPanel
{
	/**
	 * Created here and returned as is by getDistanceList; nothing in this class adds to it.
	 */
	private Vector squareDistances = null;
	/**
	 * One Rectangle per placed point while drawing: the constructor pushes the origin's box,
	 * addPoint pushes and removeLastPoint pops, so the top is the base that updateBounds grows to
	 * reach the cursor.
	 */
	private Stack fixedBounds = null;
	/**
	 * False while the user is still placing points; close() and the ITransition constructor set
	 * it, and most editing methods do nothing once it is true.
	 */
	private boolean closed = false;
	private Point cursorPosition  = null;
	private boolean selected = false;
	/**
	 * Margin in pixels kept around points in every bounds box; a single point gives a square of
	 * 2*10+1 = 21 pixels.
	 */
	private int comfortWidth = 10;
	private ITransition AsgTransition = null;
	private ActionPerformer actionPerformer = null;
	/**
	 * The three vectors share indexes: reference point i, its absolute Point i and its visibility
	 * Boolean i describe the same control point.
	 */
	private Vector refPointList, realPointList, visiblePointList;
	// modes de travail
	public static final int COMPLETE_MODE = 0;
	/**
	 * updateDrawMode picks these: COMPLETE when every point is on the screen, GOING when only the
	 * origin is, COMING when only the end is, GO_COME when both ends are but some middle point is
	 * not, VIRTUAL for an origin inside the master state and an end outside it.
	 */
	public static final int COMING_MODE = 1;
	public static final int GOING_MODE = 2;
	public static final int GO_COME_MODE = 8;
	public static final int VIRTUAL_MODE = 4;
	public static final int RADIUS = 40; // rayon de tracé
	/**
	 * RADIUS scaled by the zoom factor in reBounds; a factor of 1.5 gives 60.
	 */
	public int relatedRadius = RADIUS;
	private int draw_mode = COMPLETE_MODE;
	/**
	 * P1 and P2 are the segment that carries the arrowhead at P2, chosen by reBounds for the
	 * current draw mode.
	 */
	public Point P0,P1,P2;
	private Point arrowLeft, arrowRight;
	/**
	 * Box around all absolute points plus comfortWidth, used by pointInBounds and dblPosition to
	 * reject far clicks; reBounds leaves it unchanged while a closed shape is selected.
	 */
	private Rectangle currentBounds = null;
	/**
	 * Zoom factor of the master state, set in reBounds; it scales the stroke, the dot radius, the
	 * font and the arrow size.
	 */
	private float factor = 1;

	private Dispatcher myDispatcher = null;

	/**
	 * Starts an open shape from the point where the user began drawing.
	 */
	public TransitionShape(TransitionControlPoint origin, ActionPerformer action)
	{
		// The state explorer must already sit inside a MainFrame, or this cast fails.
		myDispatcher = ((MainFrame) action.getStateExplorer().getTopLevelAncestor()).getDispatcher();
		this.setLayout(null);
		this.setOpaque(false);
		this.actionPerformer = action;
		squareDistances = new Vector();
		fixedBounds = new Stack();
		refPointList = new Vector();
		realPointList = new Vector();
		visiblePointList = new Vector();
		// Must come before updateBounds, which reads the first absolute point; with no server
		// transition yet and the shape open, the server write and arrow update inside do nothing.
		addControlPoint(origin);
		cursorPosition = new Point(0,0);
		// The stack is still empty, so this is the 21x21 square around the origin, which becomes
		// the stack's first entry.
		Rectangle componentBounds = updateBounds();
		fixedBounds.push(componentBounds);
		setBounds(componentBounds);
		selected = true;
	}

	/**
	 * Rebuilds a finished shape from a transition already stored on the server.
	 */
	public TransitionShape(ITransition XRef, ActionPerformer action)
	{
		myDispatcher = action.getStateExplorer().editorFrame.getDispatcher();
		this.setLayout(null);
		this.setOpaque(false);
		this.actionPerformer = action;
		// L'objet ITransition
		AsgTransition = XRef;
		// The dispatcher learns which shape draws this transition before the points are read.
		myDispatcher.setTransitionShape(AsgTransition, this);
		squareDistances = new Vector();
		fixedBounds = new Stack();
		refPointList = serverGetRefPoints();
		realPointList = new Vector();
		visiblePointList = new Vector();
		for(int i = 0; i < refPointList.size(); i++)
		{
			realPointList.add(absoluteConverting((TransitionControlPoint) refPointList.get(i)));
		}
		selected = false;
		// Marked closed and unselected before reBounds, so reBounds treats the shape as finished
		// and computes currentBounds.
		closed = true;
		reBounds();
		// Written with negations so that NaN is caught too; 0, 1.0 or NaN all become 0.25.
		if(!(XRef.getAbortScale() > 0.0) || !(XRef.getAbortScale() < 1.0))
		{
			XRef.setAbortScale(0.25);	
		}
	}

	// actualise la référence du serveur
	protected void serverUpdateRefPoints()
	{
		if(AsgTransition != null)
		{
			MyEnumeration vect = new MyEnumeration();
			// Locked on the list, as moveIntControlPoints is, so the server gets one consistent
			// snapshot of the points.
			synchronized(refPointList)
			{
				for(int i = 0; i < refPointList.size(); i++)
				{
					TransitionControlPoint ctl = (TransitionControlPoint) refPointList.elementAt(i);
					Point p = new Point(ctl.x,ctl.y);
					// -1 for a point on the screen, which has no reference state.
					Integer ref = new Integer(ctl.referenceState == null ? -1 : ctl.referenceState.getId());
					Double d1 = new Double(ctl.ScaleX);
					Double d2 = new Double(ctl.ScaleY);
					vect.addElement(new Object[] {p,ref,d1,d2});
				}
			}
			AsgTransition.setPoints(vect);
		}
	}

	// récupère les points du serveur
	private Vector serverGetRefPoints()
	{
		Vector vect = new Vector();
		Enumeration enum1 = AsgTransition.getPoints();
		Object[] tab = null;
		Point p;
		Integer ref;
		IState et;
		TransitionControlPoint c;
		while(enum1.hasMoreElements())
		{
			tab = (Object[]) enum1.nextElement();
			p = (Point) tab[0];
			ref = (Integer) tab[1];
			et = (IState) myDispatcher.getStore().getFromStore(IASGObject.STATE, ref);
			c = (et == null) ? new TransitionControlPoint(actionPerformer.getStateScreen(), p, myDispatcher)
					: new TransitionControlPoint(et, p, myDispatcher);
			// Older two-entry arrays carry no scales, so the point keeps those set by its
			// constructor.
			if(tab.length > 2)
			{
				c.ScaleX = ((Double) tab[2]).doubleValue();
				c.ScaleY = ((Double) tab[3]).doubleValue();
			}
			// Appends at the end, keeping the server's order.
			vect.add(vect.size(),c);
		}
		return vect;
	}
	// ajoute un point
	public void addPoint(TransitionControlPoint point, boolean magnetise)
	{
		if(!closed)
		{
			if(magnetise)
			{
				Point p = absoluteConverting(getLastReferencePoint());
				if(Math.abs(p.x - point.x) < Math.abs(p.y - point.y))
					point.x = p.x;
				else
					point.y = p.y;
			}
			addControlPoint((TransitionControlPoint) point.clone());
			// Pushed after the point is added, so the new top box covers it; the component box
			// then also reaches the cursor.
			fixedBounds.push(updateBounds());
			Rectangle currentBounds = updateBounds(cursorPosition);
			setBounds(currentBounds);
			((JLayeredPane) this.getParent()).repaint(currentBounds.x,currentBounds.y, currentBounds.width,currentBounds.height);
		}
	}

	// enlève le dernier point, s'il ne reste qu'un point, ce n'est pas fait
	public void removeLastPoint()
	{
		if(!closed)
		{
			if(refPointList.size() > 1)
			{
				delControlPoint((TransitionControlPoint) refPointList.lastElement());
				// Pop keeps the stack one entry per remaining point.
				fixedBounds.pop();
			}
			Rectangle currentBounds = updateBounds(cursorPosition);
			setBounds(currentBounds);
			((JLayeredPane) this.getParent()).repaint(currentBounds.x,currentBounds.y, currentBounds.width, currentBounds.height);
		}
	}

	// retourne le nombre total de points de contrôle
	public int getControlPointNumber()
	{
		return refPointList.size();
	}

	// ferme la forme et raccorde les extrémités
	public boolean close(TransitionControlPoint end, boolean magnetise)
	{
		boolean ret = false;
		if(!closed)
		{
			// Added while no server transition exists, so the points only reach the server through
			// serverUpdateRefPoints once the transition is found.
			addControlPoint(end);
			// Création dans le serveur
			int navTransitionId = myDispatcher.createTransition(getReferenceOrigin().referenceState,
									end.referenceState);
			AsgTransition = (ITransition) myDispatcher.getStore().getFromStore(IASGObject.TRANSITION, navTransitionId);
			if(AsgTransition != null)
			{
				myDispatcher.setTransitionShape(AsgTransition, this);
				serverUpdateRefPoints();
				updateDrawMode();
				ret = true;
			}
			// Runs while closed is still false, so reBounds recomputes currentBounds before the
			// shape is marked closed.
			reBounds();
			repaint();
			selected = false;
			closed = true;
			return ret;
		}
		return true;
	}

	// obtient le statut selected
	public boolean isSelected()
	{
		return selected;
	}

	// demande l'effacement du transitionshape dans le serveur
	public void delete()
	{
		myDispatcher.deleteTransition(AsgTransition);
	}

	public ITransition getTransition()
	{
		return AsgTransition;
	}

	// spécifie la position du curseur
	public void setCursorPosition(Point position, boolean magnetise)
	{
		if(magnetise)
		{
			Point p = absoluteConverting(getLastReferencePoint());
			if(Math.abs(p.x - position.x) < Math.abs(p.y - position.y))
				position.x = p.x;
			else
				position.y = p.y;
		}
		// The values are copied, so cursorPosition never shares the caller's Point.
		if((!closed) && (refPointList.size() > 0))
		{
			cursorPosition.x = position.x;
			cursorPosition.y = position.y;
			Rectangle bounds = updateBounds(cursorPosition);
			setBounds(bounds);
			((JLayeredPane) this.getParent()).repaint(bounds.x,bounds.y,bounds.width,bounds.height);
		}
	}

	// met à jour les bounds locaux
	private Rectangle updateBounds(Point cursor)
	{
		Rectangle bounds = null;
		if(!closed)
		{
			Point p = (Point) realPointList.firstElement();
			if(fixedBounds.empty())
			{
				int size = 2 * comfortWidth + 1;
				bounds = new Rectangle(p.x - comfortWidth, p.y - comfortWidth, size, size);
			}
			else
			{
				// Cloned so that the stacked entry itself is never widened.
				bounds = (Rectangle) ((Rectangle) fixedBounds.peek()).clone();
				int oversize = cursor.x - comfortWidth - bounds.x;
				if(oversize < 0)
				{
					bounds.x += oversize;
					bounds.width -= oversize;
				}
				else
				{
					oversize = (cursor.x + comfortWidth) - (bounds.x + bounds.width);
					if(oversize > 0)
						bounds.width += oversize;
				}
				oversize = cursor.y - comfortWidth - bounds.y;
				if(oversize < 0)
				{
					bounds.y += oversize;
					bounds.height -= oversize;
				}
				else
				{
					oversize = (cursor.y + comfortWidth) - (bounds.y + bounds.height);
					if(oversize > 0)
						bounds.height += oversize;
				}
			}
		}
		return bounds;
	}

	// met à jour les bounds locaux
	private Rectangle updateBounds()
	{
		// Uses the last absolute point as the cursor, so each pushed box covers every placed
		// point.
		return updateBounds((Point) realPointList.lastElement());
	}

	// spécifie le statut selected
	public void setSelected(boolean select)
	{
		if(this.selected != select)
		{
			this.selected = select;
			if(draw_mode == COMPLETE_MODE)
				reBounds();
			JLayeredPane layer = (JLayeredPane) this.getParent();
			if(this.selected) // mise au premier plan
			{
				layer.moveToFront(this);
			}
			else // mise à l'arrière plan
			{
				layer.moveToBack(this);
			}
		}
	}

	// renvoie l'état de clôture de la forme
	public boolean isClosed()
	{
		return closed;
	}

	// renvoie le nombre de points intermédiaires
	public int getIntControlPointNumber()
	{
		int comp = refPointList.size();
		if(closed)
			comp -= 2;
		else
			comp--;
		return comp;
	}

	// déplace les points intermédiaires par rapport à une translation, et les sauve
	void moveIntControlPoints(StateShape referenceState, Point move)
	{
		TransitionControlPoint ctrl;
		synchronized(refPointList)
		{
			// Only intermediate points move. The two ends stay attached to their states. Each is
			// placed again on its reference, so that its scales follow.
			for(int i = 1; i < refPointList.size() - 1; i++)
			{
				ctrl = (TransitionControlPoint) refPointList.get(i);
				Point p = realPoint(i);
				p.translate(move.x, move.y);
				modifyControlPoint(ctrl, (ctrl.referenceState == null) ? (Component) actionPerformer.getStateScreen()
						: myDispatcher.getStateShape(ctrl.referenceState), p);
			}
		}
		serverUpdateRefPoints();
	}

	/**
	 * Empty body; calls change nothing.
	 */
	public synchronized void setDisplayDepth(int depth)
	{
	}

	/**
	 * An open shape is drawn in panel coordinates, so each absolute point is shifted by the
	 * panel's location; the origin always exists, so lastPoint is set before the line to the
	 * cursor. A closed shape covers the screen from (0,0) and draws absolute points directly.
	 */
	public synchronized void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setStroke(new BasicStroke(1*factor));
		g2d.setPaint((selected ? Color.blue : Color.black));
		Point location = this.getLocation();
		int size = refPointList.size(), r;
		Point currentPoint, lastPoint = null;
		// Dot radius 2 scaled by zoom; each dot is a (2r+1)-pixel circle centred on the point.
		r = (int) (2*factor);

		if(!closed)
		{
			for(int i = 0; i < size; i++)
			{
				currentPoint = realPoint(i);
				currentPoint.x -= location.x;
				currentPoint.y -= location.y;
				if(lastPoint == null)
					g2d.fillOval(currentPoint.x - r, currentPoint.y - r, r*2 + 1, r*2 + 1);
				else
					g2d.drawLine(lastPoint.x,lastPoint.y,currentPoint.x,currentPoint.y);
				lastPoint = currentPoint;
			}
			g2d.drawLine(lastPoint.x,lastPoint.y,cursorPosition.x - location.x,cursorPosition.y - location.y);
		}
		else
		{
			drawComponent(g2d);
		}
	}

	/**
	 * Applies any pending recompute, refreshes the visibility flags, then draws the polyline, the
	 * end segment and label position for the mode, the arrow, the abort mark, the label boxes and,
	 * when selected, the child components. P1, P2 and the arrow tips come from the last reBounds.
	 */
	private synchronized void drawComponent(Graphics2D g2d)
	{
		recalcul();
		updateDrawMode();
		int x = 0, y = 0;
		int longueur = 0;
		// Font height 10 scaled by zoom; a factor of 0.5 gives 5.
		Font font = new Font(null,Font.PLAIN, (int) (10*factor));
		FontMetrics fontMetrics = this.getFontMetrics(font);
		// Recupere la fonction depuis le Serveur
		String Label = myDispatcher.getTransitionLabel(AsgTransition);
		int hauteur = fontMetrics.getHeight();
		if(!Label.equals(""))
			longueur = fontMetrics.stringWidth(Label);

		Point p1,p3;
		Point lastPoint;
		int r;
		r = (int) (2*factor);
		// lastPoint only moves on visible points, so a hidden point is skipped and the line joins
		// the next visible one; COMING and VIRTUAL draw only P1-P2 below.
		if((draw_mode == COMPLETE_MODE) || (draw_mode == GOING_MODE) || (draw_mode == GO_COME_MODE))
		{
			int size = refPointList.size();
			lastPoint = realPoint(0);
			g2d.fillOval(lastPoint.x - r, lastPoint.y - r, r*2 + 1, r*2 + 1);
			for(int i = 1; i < size; i++)
			{
				p1 = realPoint(i);
				if(((Boolean) visiblePointList.get(i)).booleanValue())
				{
					g2d.drawLine(lastPoint.x,lastPoint.y,p1.x,p1.y);
					lastPoint = p1;
				}
			}
		}
		switch (draw_mode)
		{
			case COMPLETE_MODE:
			case GO_COME_MODE:
					// Centres the label box in the box of P1 and P2: P1 (100,200), P2 (300,200),
					// width 40 and height 12 give x 100+(200-40)/2 = 180 and y 200+(0-12)/2 = 194.
					x = Math.min(P1.x,P2.x) + (Math.abs(P1.x-P2.x) - longueur)/2;
					y = Math.min(P1.y,P2.y) + (Math.abs(P1.y-P2.y) - hauteur)/2;
					break;
			case COMING_MODE:
					g2d.drawLine(P1.x,P1.y,P2.x,P2.y);
					x = P1.x - longueur/2;
					// Label centred on the outer end P1: 5 pixels below a horizontal segment,
					// ending at P1 when P1 is above P2, starting at P1 otherwise.
					y = P1.y + ((P1.y == P2.y) ? 5 : ((P1.y < P2.y) ? -hauteur : 0));
					break;
			case GOING_MODE:
					g2d.drawLine(P1.x,P1.y,P2.x,P2.y);
					x = P2.x - longueur/2;
					// Same placement as COMING but around P2, the end at the screen border.
					y = P2.y + ((P1.y == P2.y) ? 5 : ((P1.y > P2.y) ? -hauteur : 0));
					break;
			case VIRTUAL_MODE:
					g2d.drawLine(P1.x,P1.y,P2.x,P2.y);
					x = Math.min(P1.x,P2.x) + (Math.abs(P1.x-P2.x) - longueur)/2;
					// P1 and P2 lie 2*relatedRadius apart here, so for a vertical segment min y +
					// R is the midpoint: with R 40, ends at 40 and 120 give a centre at 80.
					y = (P1.y == P2.y) ? (P1.y + 5) : (Math.min(P1.y,P2.y) + relatedRadius - hauteur/2);
					break;
		}
		// Trace la fleche.
		p3 = new Point(P2.x,P2.y);
		g2d.drawLine(p3.x,p3.y,arrowLeft.x,arrowLeft.y);
		g2d.drawLine(p3.x,p3.y,arrowRight.x,arrowRight.y);
		if(AsgTransition.isAbort() && ((Boolean) visiblePointList.get(0)).booleanValue() && ((Boolean) visiblePointList.get(1)).booleanValue())
		{
			// Sur le premier segment, comme getAbortPoint et sa poignee, quand ce segment est trace.
			Point[] point = rotateVectorAbort(realPoint(0), realPoint(1));
			g2d.drawLine(point[0].x,point[0].y,point[1].x,point[1].y);
		}
		String rdv = myDispatcher.getRdvLabel(AsgTransition);
		if(!(Label.equals("") && rdv.equals("")))
		{
			// The rendezvous text goes 2 pixels under the label when both exist and is centred
			// under it; with no label, longueur is 0 and it centres on x.
			int xRdv = x, yRdv = y;
			g2d.setFont(font);
			if(!(Label.equals("")))
			{
				g2d.setColor(new Color(255,255,225));
				g2d.fillRect(x,y,longueur + fontMetrics.getDescent(),hauteur + fontMetrics.getDescent());
				g2d.setColor(Color.black);
				g2d.drawString(Label,x, y + hauteur - fontMetrics.getDescent());
				if(!rdv.equals(""))
				{
					yRdv += hauteur + 2;
				}
			}
			if(!rdv.equals(""))
			{
				xRdv += (longueur - fontMetrics.stringWidth(rdv))/2;
				g2d.setColor(new Color(255,255,245));
				g2d.fillRect(xRdv,yRdv,fontMetrics.stringWidth(rdv) + fontMetrics.getDescent(),hauteur + fontMetrics.getDescent());
				g2d.setColor(Color.black);
				g2d.drawString(rdv,xRdv, yRdv + hauteur - fontMetrics.getDescent());
			}
		}
		if(selected)
		{
			// Child components are painted only when the shape is selected.
			this.paintChildren(g2d);
		}
	}

	/**
	 * The returned Vector is new but holds the same point objects, so changing a point changes the
	 * shape.
	 */
	public Vector getPointList()
	{
		Vector list = new Vector();
		int size = refPointList.size();
		for(int i = 0; i < size; i++)
			list.addElement(refPointList.elementAt(i));
		return list;
	}

	/**
	 * Returns the internal vector itself.
	 */
	public Vector getDistanceList()
	{
		return squareDistances;
	}

	// premier des points de la forme
	public TransitionControlPoint getReferenceOrigin()
	{
		return (TransitionControlPoint) refPointList.firstElement();
	}

	// dernier des points de la forme
	public TransitionControlPoint getLastReferencePoint()
	{
		return (TransitionControlPoint) refPointList.lastElement();
	}

	/**
	 * Takes the zoom from the master state, refreshes the draw mode, and per mode recomputes
	 * currentBounds (skipped while a closed shape is selected) and P1/P2; the panel is then sized
	 * to the whole screen and the arrow tips rebuilt from P1 and P2.
	 */
	public synchronized void reBounds()
	{
		StateScreen back = actionPerformer.getStateScreen();
		Dimension backSize = back.getSize();
		Rectangle bounds = new Rectangle(0,0,backSize.width,backSize.height);
		factor = (back.getMasterState() != null) ? back.getMasterState().getZoomFactor() : 1;
		relatedRadius = (int) (RADIUS*factor);
		int i, temp, size = refPointList.size();
		updateDrawMode();

		switch(draw_mode)
		{
			case COMPLETE_MODE:
			default:

				// default also covers values set through setDrawMode that match no constant; when
				// updateDrawMode finds no mode it returns -1 and draw_mode keeps its old value.
				if((!selected) || (!closed))
				{
					Point p;
					int x1,y1,x2,y2;
					p = realPoint(0);
					x1 = p.x;
					x2 = p.x;
					y1 = p.y;
					y2 = p.y;
					for(i = 1; i < size; i++)
					{
						p = realPoint(i);
						x1 = Math.min(x1,p.x);
						y1 = Math.min(y1,p.y);
						x2 = Math.max(x2,p.x);
						y2 = Math.max(y2,p.y);
					}
					size = 2 * comfortWidth + 1;
					currentBounds = new Rectangle(x1 - comfortWidth,y1 - comfortWidth,x2 - x1 + size,y2 - y1 + size);
				}
				// The arrow sits on the last segment, which needs at least two points.
				P2 = realPoint(realPointList.size() - 1);
				P1 = realPoint(realPointList.size() - 2);
				break;
			case GOING_MODE:
				if((!selected) || (!closed))
				{
					Point p;
					Point min,max;
					p = realPoint(0);
					min = (Point) p.clone();
					max = (Point) p.clone();
					for(i = 1; i < size; i++)
					{
						p = realPoint(i);
						min.x = Math.min(min.x,p.x);
						min.y = Math.min(min.y,p.y);
						max.x = Math.max(max.x,p.x);
						max.y = Math.max(max.y,p.y);
					}
					size = 2 * comfortWidth + 1;
					currentBounds = new Rectangle(min.x - comfortWidth,min.y - comfortWidth,max.x - min.x + size,max.y - min.y + size);
				}
				// Scans from the origin to the first hidden point; P1 is the visible point before
				// it. P2 then runs to a screen edge: when the origin has ScaleX 0 or 1,
				// horizontally to relatedRadius from that side, otherwise vertically; with ScaleX
				// 1.0, width 800 and R 40, P2.x is 760.
				int p1 = 0;
				while(((Boolean) visiblePointList.get(p1)).booleanValue())
					p1++;
				P1 = realPoint(p1 - 1);
				TransitionControlPoint ctrl = getReferenceOrigin();
				if((ctrl.ScaleX == 0.0) || (ctrl.ScaleX == 1.0))
				{
					P2 = new Point((ctrl.ScaleX == 0.0 ? relatedRadius : back.getWidth() - relatedRadius),P1.y);
				}
				else
				{
					P2 = new Point(P1.x,(ctrl.ScaleY == 0.0 ? relatedRadius : back.getHeight() - relatedRadius));
				}
				break;
			case COMING_MODE:
				// P2 is the end point and P1 is relatedRadius away on the axis of the border the
				// end sits on; with ScaleX 1.0 P1 is 40 to the right, or to the left when
				// isAncestor(end state, origin state) flips the sign.
				ctrl = getLastReferencePoint();
				P2 = realPoint(realPointList.size() - 1);
				int sign = (myDispatcher.isAncestor(ctrl.referenceState,((TransitionControlPoint) refPointList.get(0)).referenceState) ? -1 : 1);
				if((ctrl.ScaleX == 0.0) || (ctrl.ScaleX == 1.0))
				{
					P1 = new Point(P2.x + (ctrl.ScaleX == 1.0 ? sign : -sign)*relatedRadius,P2.y);
				}
				else
				{
					P1 = new Point(P2.x,P2.y + (ctrl.ScaleY == 1.0 ? sign : -sign)*relatedRadius);
				}
				break;
			// Scans back from the second-to-last point to the nearest visible one; the origin is
			// visible in this mode, so the scan stops at index 0 at the latest.
			case GO_COME_MODE:
				if((!selected) || (!closed))
				{
					Point p;
					Point min,max;
					p = realPoint(0);
					min = (Point) p.clone();
					max = (Point) p.clone();
					for(i = 1; i < size; i++)
					{
						p = realPoint(i);

						min.x = Math.min(min.x,p.x);
						min.y = Math.min(min.y,p.y);
						max.x = Math.max(max.x,p.x);
						max.y = Math.max(max.y,p.y);
					}
					size = 2 * comfortWidth + 1;
					currentBounds = new Rectangle(min.x - comfortWidth,min.y - comfortWidth,max.x - min.x + size,max.y - min.y + size);
				}
				temp = visiblePointList.size();
				p1 = temp - 2;
				while(!((Boolean) visiblePointList.get(p1)).booleanValue())
					p1--;
				P1 = realPoint(p1);
				P2 = realPoint(temp - 1);

				break;
			// The origin is converted to master coordinates and the segment is laid on the border
			// it sits on: ScaleX 0 with R 40 gives P1.x 120 and P2.x 40, so the arrow points out
			// of the screen.
			case VIRTUAL_MODE:
				ctrl = getReferenceOrigin();
				P1 = convertPointToMaster(ctrl);
				P2 = new Point(P1);
				if(ctrl.ScaleX == 0.0)
				{
					P1.x = 3*relatedRadius;
					P2.x = relatedRadius;
				}
				else if(ctrl.ScaleX == 1.0)
				{
					P1.x = back.getWidth() - 3*relatedRadius;
					P2.x = back.getWidth() - relatedRadius;
				}
				else if(ctrl.ScaleY == 0.0)
				{
					P1.y = 3*relatedRadius;
					P2.y = relatedRadius;
				}
				else // (ctrl.ScaleY == 1)
				{
					P1.y = back.getHeight() - 3*relatedRadius;
					P2.y = back.getHeight() - relatedRadius;
				}
				break;
		}
		// La forme couvre tout l'ecran d'etats.
		this.setBounds(bounds);
		Point[] v = rotateVectorArrow(P1,P2);
		arrowLeft = v[0];
		arrowRight = v[1];
	}

	/**
	 * Hits lie within 3 pixels of a segment and inside its box widened by 3. The three polyline
	 * modes first reject points outside currentBounds and test each visible segment, then fall
	 * through with no break to test P1-P2 as the other modes do.
	 */
	public synchronized boolean pointInBounds(int x, int y)
	{
		Point currentPoint, lastPoint;
		updateDrawMode();
		Line2D.Double cp = new Line2D.Double();
		switch(draw_mode)
		{
			case COMPLETE_MODE:
			case GO_COME_MODE:
			case GOING_MODE:
				if(!currentBounds.contains(x,y))
					return false;
				lastPoint = realPoint(0);
				int size = realPointList.size();
				for(int i = 1; i < size; i++)
				{
					currentPoint = realPoint(i);
					if(((Boolean) visiblePointList.get(i)).booleanValue())
					{
						cp.setLine(lastPoint,currentPoint);
						// ptLineDist measures to the infinite line, hence the box test: on
						// (0,0)-(100,0), (50,3) hits but (105,0) misses since 105 > 103.
						if((cp.ptLineDist(x,y) <= 3) && (x <= Math.max(lastPoint.x,currentPoint.x) + 3) && (x >= Math.min(lastPoint.x,currentPoint.x) - 3) && (y <= Math.max(lastPoint.y,currentPoint.y) + 3) && (y >= Math.min(lastPoint.y,currentPoint.y) - 3))
						{
							return true;
						}
						lastPoint = currentPoint;
					}
				}
				case COMING_MODE:
				case VIRTUAL_MODE:
				default:
			cp.setLine(P1,P2);
			// This test uses a strict < 3, where the polyline test above uses <= 3.
			return ((cp.ptLineDist(x,y) < 3) && (x <= Math.max(P1.x,P2.x) + 3) && (x >= Math.min(P1.x,P2.x) - 3) && (y <= Math.max(P1.y,P2.y) + 3) && (y >= Math.min(P1.y,P2.y) - 3));
		}
	}

	/**
	 * Returns the internal vector itself; changes made through it do not update the absolute
	 * points.
	 */
	public Vector getReferencePoints()
	{
		return refPointList;
	}

	public Component getComponentFrom(Point point)
	{
		Component cp = actionPerformer.getStateScreen().getStateFrom(point);
		return cp;
	}

	/**
	 * Compares p with every entry except the one at indexOf(p); since indexOf also uses equals, if
	 * entries 0 and 2 both equal p, index 0 is skipped and entry 2 makes the result false.
	 */
	public boolean isNotDuplicate(TransitionControlPoint p)
	{
		int indice = refPointList.indexOf(p);
		int size = refPointList.size();
		TransitionControlPoint temp;
		for(int i = 0; i < size; i++)
		{
			if(i != indice)
			{
				temp = (TransitionControlPoint) refPointList.get(i);
				if(temp.equals(p))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Intermediate points always pass. An end passes when updateBord() is true, which is called
	 * first, and its state equals the opposite point's; its absolute position is then recomputed.
	 */
	public boolean endsVerified(TransitionControlPoint ctrl, TransitionControlPoint oppositePoint)
	{
		int indice = refPointList.indexOf(ctrl);
		int size = refPointList.size();
		if((indice == 0) || (indice == size - 1))
		{
			boolean verified = ((ctrl.updateBord()) && (ctrl.referenceState.equals(oppositePoint.referenceState)));
			if(verified)
			{
				recalcul(indice);
			}
			return verified;
		}
		else
			return true;
	}

	/**
	 * An end passes when updateBord() succeeds. An intermediate point is checked on the two hops
	 * into and out of it, comparing state depths; a point on the screen has depth -1 and no point
	 * may sit in its state's title zone.
	 */
	public boolean isVerified(TransitionControlPoint ctrl)
	{
		int i, indice = refPointList.indexOf(ctrl);
		int size = refPointList.size();
		if((indice == 0) || (indice == size - 1))
		{
			boolean verified = ctrl.updateBord();
			if(verified)
			{
				recalcul(indice);
			}
			return verified;
		}
		else
		{
			// recuperer le state ref. du precedent afin de pouvoir le comparer au courant.
			IState previous  = ((TransitionControlPoint) refPointList.get(indice - 1)).referenceState;
			TransitionControlPoint t = null;
			IState currentState  = null;
			int plevel, clevel;

			// i runs over the point itself and the next one, with previous the state of the point
			// before each.
			for(i = indice; i <= indice + 1; i++)
			{
				t = (TransitionControlPoint) refPointList.get(i);
				currentState = t.referenceState;
				if((currentState != null) && (myDispatcher.getStateShape(currentState).titleZone.contains(t)))
					return false;
				// Le niveau des deux états testes est plevel(previous) et clevel(current).
				clevel = ((currentState == null) ? -1 : myDispatcher.getProfondeur(currentState,-1));
				plevel = ((previous == null) ? -1 : myDispatcher.getProfondeur(previous,-1));
				if(clevel > plevel)
				{
					// Autorisé seulement si le niveau en d+1 et le dernier test.
					if((i != size - 1) || (clevel > plevel + 1))
						return false;

				}
				else if(clevel == plevel && (plevel != -1))
				{
					// Autorisé seulement avec le meme pere.
					if(previous.equals(currentState))
					{
						// Two points on the same state fail only when the first hop leaves the
						// origin of a shape with more than two points.
						if((i == 1) && (size != 2))
							return false;
					}
					else if(!previous.equals(currentState) && (!(previous.getFather().equals(currentState.getFather()))) || (i != size - 1))
						return false;
				}
				else if((clevel < plevel) && (clevel != -1))
				{
					// Walks previous up by the depth gap; depth 3 to depth 1 takes two getFather
					// steps, which must land on currentState.
					IState shininess;
					shininess = previous;
					for(int j = 0; j < (plevel - clevel); j++)
						shininess = shininess.getFather();
					if(!currentState.equals(shininess))
						return false;
				}

				previous = currentState;
			}
		}
		return true;
	}

	public int getDrawMode()
	{
		return draw_mode;
	}

	/**
	 * The next updateDrawMode overwrites this, except when it finds no mode and returns -1.
	 */
	public synchronized void setDrawMode(int value)
	{
		draw_mode = value;
	}

	/**
	 * Actualise le mode d'affichage en fonction des points de références
	 */
	public synchronized int updateDrawMode()
	{
		StateScreen s = actionPerformer.getStateScreen();
		int i = refPointList.size();
		boolean b= true;
		while((visiblePointList.isEmpty()) || (visiblePointList.size() < i))
			visiblePointList.add(new Boolean("TRUE"));
		Boolean bool;
		while(i > 0)
		{
			i--;
			bool = s.containsPoint((TransitionControlPoint) refPointList.get(i));
			visiblePointList.set(i,bool);
			b = ((b) && (bool.booleanValue()));
		}
		if(b)
			return (draw_mode = COMPLETE_MODE);
		if(s.containsPoint(getReferenceOrigin()))
			return (draw_mode = (s.containsPoint(getLastReferencePoint()) ? GO_COME_MODE : GOING_MODE));
		if(s.containsPoint(getLastReferencePoint()))
			return (draw_mode = COMING_MODE);
		if((myDispatcher.isAncestor(s.getMasterState().AsgState,getReferenceOrigin().referenceState)) && (!myDispatcher.isAncestor(s.getMasterState().AsgState,getLastReferencePoint().referenceState)))
			return (draw_mode = VIRTUAL_MODE);
		else
			return -1;
	}

	/**
	 * V&#233;rifie si une coordonnee donnee repere un segment de la figure courante
	 *
	 * @param x abscisse du curseur.
	 * @param y ordonnee du curseur.
	 * @return int -1 si aucun segment n'est couvert, 0 si la figure n'est pas en mode complet
	 * et que le point est sur la figure, sinon l'indice du segment couvert.
	 */
	public synchronized int dblPosition(int x, int y)
	{
		Point currentPoint, lastPoint;
		Line2D.Double cp = new Line2D.Double();
		int i;
		if(draw_mode != COMPLETE_MODE)
		{
			return (pointInBounds(x,y) ? TransitionShape.COMPLETE_MODE : -1);
		}
		else
			if(!currentBounds.contains(x,y))
				return -1;
		lastPoint = realPoint(0);
		for(i = 1; i < refPointList.size(); i++)
		{
			currentPoint = realPoint(i);
			cp.setLine(lastPoint,currentPoint);
			if((cp.ptLineDist(x,y) <= 2) && (x <= Math.max(lastPoint.x,currentPoint.x) + 2) && (x >= Math.min(lastPoint.x,currentPoint.x) - 2) && (y <= Math.max(lastPoint.y,currentPoint.y) + 2) && (y >= Math.min(lastPoint.y,currentPoint.y) - 2))
				return i;
			lastPoint = currentPoint;
		}
		return -1;
	}

	/**
	 * The absolute point is inserted at the same index so the parallel lists stay aligned; a
	 * closed shape may then rebuild its arrow.
	 */
	public synchronized void addControlPoint(TransitionControlPoint t, int index)
	{
		refPointList.add(index,t);
		serverUpdateRefPoints();
		realPointList.add(index,absoluteConverting(t));
		updateArrow(t);
	}

	/**
	 * t must be in the list and not at index 0, since the point before it is read after removal.
	 */
	public synchronized void delControlPoint(TransitionControlPoint t)
	{
		int indice = refPointList.indexOf(t);
		realPointList.removeElementAt(indice);
		refPointList.remove(t);
		serverUpdateRefPoints();
		updateArrow((TransitionControlPoint) refPointList.get(indice - 1));
	}

	/**
	 * Appends after the current last point.
	 */
	public synchronized void addControlPoint(TransitionControlPoint add)
	{
		addControlPoint(add, refPointList.size());
	}

	/**
	 * Compared as exact values, not bits: 1 recomputes the origin, 2 the end, and any other
	 * non-zero value such as 3 every point.
	 */
	public static int RECALCUL_OUT = 1;
	public static int RECALCUL_IN = 2;
	public static int RECALCUL_ALL = 4;

	/**
	 * 0 means no recompute is pending.
	 */
	private int calculMode = 0;

	public synchronized void setCalculMode(int i)
	{
		calculMode = i;
	}

	/**
	 * OUT recomputes the origin, IN the end point, and any other non-zero value every point. The
	 * request is cleared once the bounds are rebuilt.
	 */
	public void recalcul()
	{
		if(calculMode != 0)
		{
			if(calculMode == RECALCUL_OUT)
			{
				recalcul(0);
			}
			else if(calculMode == RECALCUL_IN)
			{
				recalcul(refPointList.size() - 1);
			}
			else
			{
				for(int i = 0; i < refPointList.size(); i++)
					recalcul(i);
			}
			// An open shape rebuilds its stack from scratch: the first push is the square around
			// the origin and each next push grows the previous top to the next point.
			if(closed)
				reBounds();
			else
			{
				// En cours de trace, les bounds fixes suivent les points recalcules.
				fixedBounds.clear();
				for(int i = 0; i < realPointList.size(); i++)
					fixedBounds.push(updateBounds(realPoint(i)));
				setBounds(updateBounds(cursorPosition));
			}
			calculMode = 0;
		}
	}

	/**
	 * Only the last two points can move P1 and P2 in COMPLETE mode; with 5 points, indexes 3 and 4
	 * trigger reBounds.
	 */
	private void updateArrow(TransitionControlPoint t)
	{
		if((closed) && (refPointList.indexOf(t) >= realPointList.size() - 2))
		{
			reBounds();
		}
	}

	/**
	 * Recalcule la position absolue du point de contr&#244;le d'indice donn&#233;
	 *
	 * @param i indice du point de contr&#244;le
	 */
	public synchronized void recalcul(int i )
	{
		Point currentPoint;
		currentPoint = absoluteConverting((TransitionControlPoint) refPointList.get(i));
		realPointList.set(i,currentPoint);
	}

	/**
	 * Modifie les valeurs du point de contr&#244;le donn&#233;, et recalcule sa position
	 *
	 * @param ctrl TransitionControlPoint &#224; modifier
	 * @param newReferenceState &#201;tat de l'&#233;tat de r&#233;f&#233;rence modifi&#233;
	 * @param abs Point coordonn&#233;es absolues &#224; lui assigner
	 */

	public void modifyControlPoint(TransitionControlPoint ctrl, Component newReferenceState, Point abs)
	{
		ctrl.updatePoint(newReferenceState,abs);
		recalcul(refPointList.indexOf(ctrl));
		updateArrow(ctrl);
	}

	/**
	 * Change le point de contr&#244;le donn&#233; d'apr&#232;s un autre point,
	 * et actualise sa position
	 *
	 * @param t TransitionControlPoint &#224; modifier
	 * @param t1 TransitionControlPoint source
	 */
	public void changePointTo(TransitionControlPoint t, TransitionControlPoint t1)
	{
		t.changeTo(t1);
		recalcul(refPointList.indexOf(t));
		updateArrow(t);
	}

	/**
	 * Renvoie les coordonn&#233;es d'un point de contr&#244;le dans le rep&#232;re
	 * de l'&#233;cran d'&#233;tats
	 *
	 * @param t TransitionControlPoint point de r&#233;f&#233;rence essay&#233;
	 * @return Point coordonn&#233;es absolues du point
	 */
	public Point absoluteConverting(TransitionControlPoint t)
	{
		Dimension ref = ((t.referenceState == null) ? actionPerformer.getStateScreen().getSize() : myDispatcher.getStateShape(t.referenceState).getSize());
		Point p = new Point((int) (t.ScaleX * ref.width),(int) (t.ScaleY * ref.height));
		if(t.referenceState != null)
		{
			p = SwingUtilities.convertPoint((myDispatcher.getStateShape(t.referenceState)),p,actionPerformer.getStateScreen());
		}
		return p;
	}

	/**
	 * A copy, so callers such as paintComponent can shift it freely.
	 */
	public Point realPoint(int i)
	{
		return new Point((Point) realPointList.get(i));
	}

	/**
	 * Convertit un point de contr&#244;le vers le rep&#232;re de l'&#233;tat ma&#238;tre
	 *
	 * @param t TransitionControlPoint point de r&#233;f&#233;rence essay&#233;
	 * @return Point coordonn&#233;es du point
	 */
	public Point convertPointToMaster(TransitionControlPoint t)
	{
		IState son = t.referenceState;
		Dimension ref = myDispatcher.getStateShape(son).getSize();
		Point p = new Point((int) (t.ScaleX * ref.width),(int) (t.ScaleY * ref.height));
		Point tmp;
		while((son != null) && (!myDispatcher.getStateShape(son).isMaster()))
		{
			tmp = myDispatcher.getStateShape(son).getLocation();
			p.x += tmp.x;
			p.y += tmp.y;
			son = son.getFather();
		}
		tmp = myDispatcher.getStateShape(son).getLocation();
		p.x += tmp.x;
		p.y += tmp.y;
		return p;
	}

	/**
	 * Builds two points symmetric about the line p1 to p2: in a frame along the segment, x is its
	 * length minus dl when scale is 0 (dl back from p2) or length times scale from p1, and y is
	 * ±dl*sin(dAlpha); both are rotated by the segment's angle. p1 (0,0), p2 (100,0), dl 8, 90°
	 * and scale 0.25 give (25,8) and (25,-8).
	 */
	private Point[] rotateVector(Point p1, Point p2, int dAlpha, double dl, double scale)
	{
		double alpha;
		Point t1 = new Point(p1.x,p1.y);
		Point t2 = new Point(p2.x,p2.y);
		if(t2.x == t1.x)
		{
			// A vertical segment would divide by zero in atan, so its angle is set to ±90° by
			// direction.
			alpha = (t2.y < t1.y ? -1 : 1)*(Math.PI/2);
		}
		else
		{
			alpha = Math.atan(((double) (t2.y - t1.y))/(t2.x - t1.x));
		}

		Point2D.Double vectorP1 = new Point2D.Double();
		Point2D.Double vectorP2 = new Point2D.Double();
		Point2D.Double relP1 = new Point2D.Double();
		Point2D.Double relP2 = new Point2D.Double();

		// Definie le vecteur directeur et rempli avec pour amorcer la rotation.

		// Delta Y est identique pour les deux vecteurs car on conserve une symetrie.
		vectorP1.y = dl * Math.sin(Math.toRadians(dAlpha));
		vectorP2.y = -vectorP1.y;

		// assigne la longueur au vecteur
		if(scale == 0.0)
		{
			vectorP1.x = vectorP2.x =  Math.sqrt(Math.pow((t2.x - t1.x),2) + Math.pow((t2.y - t1.y),2))  - dl;
		}
		else
		{
			vectorP1.x = vectorP2.x =  Math.sqrt(Math.pow((t2.x - t1.x),2) + Math.pow((t2.y - t1.y),2))  * scale;
		}

		// pour le cas d'un vecteur se dirigeant vers des x negatifs.
		if(t2.x < t1.x)
			vectorP1.x = vectorP2.x = - vectorP2.x;

// 		Rotation (z)
// 		cos(theta) -sin(theta) 0
// 		sin(theta) cos(theta)  0
// 		0          0           1

		relP1.x = vectorP1.x*Math.cos(alpha) - vectorP1.y*Math.sin(alpha);
		relP2.x = vectorP2.x*Math.cos(alpha) - vectorP2.y*Math.sin(alpha);
		relP1.y = vectorP1.x*Math.sin(alpha) + vectorP1.y*Math.cos(alpha);
		relP2.y = vectorP2.x*Math.sin(alpha) + vectorP2.y*Math.cos(alpha);

		// le point considere comme nouvelle origine du vecteur depart
		Point[] vectorTab = new Point[] { new Point(t1.x + (int) relP1.x, t1.y + (int) relP1.y), new Point(t1.x + (int) relP2.x, t1.y + (int) relP2.y)};

		return vectorTab;
	}

	private Point[] rotateVectorArrow(Point p1, Point p2)
	{
		// Tips 30° off the segment: with factor 1 and a horizontal segment of length 100, x is 92
		// and y about ±4, truncated by the int casts.
		return rotateVector(p1, p2, 30, 8*factor, 0);
	}

	// longueur doit etre calculee en fonction de la distance entre les deux points.
	public Point[] rotateVectorAbort(Point p1, Point p2)
	{
		// The transition's abort scale sets how far along the first segment the perpendicular tick
		// sits, reaching 8*factor on each side.
		return rotateVector(p1, p2, 90,8*factor, AsgTransition.getAbortScale());
	}

	// longueur doit etre calculee en fonction de la distance entre les deux points.
	public Point getAbortPoint()
	{
		Point p1 = realPoint(0);
		Point p2 = realPoint(1);

		double alpha;
		// For p1 (0,0), p2 (0,100) and scale 0.25 the angle is 90° and the result is (0,25).
		if(p2.x == p1.x)
		{
			alpha = (p2.y < p1.y ? -1 : 1)*(Math.PI/2);
		}
		else
		{
			alpha = Math.atan(((double) (p2.y - p1.y))/(p2.x - p1.x));
		}

		Point2D.Double vectorP = new Point2D.Double();
		Point2D.Double relP = new Point2D.Double();

		// Same construction as rotateVector, but with no perpendicular offset. The result is the
		// point on the first segment at the abort scale fraction from point 0. This needs at least
		// two reference points.
		vectorP.x=  Math.sqrt(Math.pow((p2.x - p1.x),2) + Math.pow((p2.y - p1.y),2))  * AsgTransition.getAbortScale() * ((p2.x < p1.x) ? -1 : 1);

// 		Rotation (z)
// 		cos(theta) -sin(theta) 0
// 		sin(theta) cos(theta)  0
// 		0          0           1

		relP.x = vectorP.x*Math.cos(alpha) - vectorP.y*Math.sin(alpha);
		relP.y = vectorP.x*Math.sin(alpha) + vectorP.y*Math.cos(alpha);

		// le point considere comme nouvelle origine du vecteur depart
		Point point =  new Point((int) (p1.x + relP.x), (int) (p1.y + relP.y));
		return point;
	}

	/**
	 * Forwarded only when this shape is selected.
	 */
	public void refreshAbort()
	{
		if(selected)
			actionPerformer.refreshAbort();
	}
}
