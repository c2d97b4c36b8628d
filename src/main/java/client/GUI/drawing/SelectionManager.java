/*
 * Tracks which StateShapes on one StateScreen are selected and draws their decorations. A single
 * selection gets resize handles: all eight, or only east and west for a non-master para-comp
 * shape. Several selected shapes get a dashed bounding box instead. updateSelection asks the
 * dispatcher to expand the clicked state plus the current selection into the full selected set,
 * then maps each state back to its StateShape. bindTo must run before any selection change,
 * because every add, remove and repaint goes through boundTo. The inner mouse adapter turns drags
 * on a handle into size changes of that handle's shape and then relocates the handles.
 */
package client.GUI.drawing;

import client.GUI.mainFrame.MainFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import server.object.clientInterface.IState;

class SelectionManager {

    /**
     * Screen that receives the handles and bounding box; null until bindTo is called.
     */
    StateScreen boundTo = null;
    // store lists of StateShapes that are selected to manipulate bounding box
    private Vector selectionList = null;
    /**
     * Indexed by handle position 0 to 7; StateSelectionHandle.EAST and WEST are indices into this
     * array.
     */
    private StateSelectionHandle[] handles = null;
    /**
     * Mirrors the number of shapes in selectionList; the loops and branches read this counter
     * rather than calling size().
     */
    private int selectionCount = 0;
    private StateHandleMouseInputAdapter stateHandleAdapter = null;
    /**
     * Single reusable panel that is added to and removed from the screen as the selection grows
     * past one shape or shrinks back.
     */
    private WideSelection boundingBox = null;

    public SelectionManager() {
        this.selectionList = new Vector();

        // manage mouse events on handles
        this.stateHandleAdapter = new StateHandleMouseInputAdapter();

        // a new StateHandle is instanced for every resize handle
        handles = new StateSelectionHandle[8];
        // The eight handles are created once and reused for every selection. Each handle gets its
        // index as its position, which mouseDragged later tests with position % 4.
        for (int i = 0; i < 8; i++) {
            handles[i] = new StateSelectionHandle(i);
            // register listeners to manage drag on handles
            handles[i].addMouseListener(stateHandleAdapter);
            handles[i].addMouseMotionListener(stateHandleAdapter);
        }

        // a bounding box shape to show the current size of the selection
        this.boundingBox = new WideSelection();
    }

    public synchronized void bindTo(StateScreen boundTo) {
        this.boundTo = boundTo;
    }

    /**
     * Toggles the clicked shape. Clicking an unselected shape replaces the whole selection with
     * the dispatcher's result, and clicking a selected one removes only that shape. The handles or
     * box are then redrawn to match the new count.
     */
    public synchronized void updateSelection(StateShape shape) {
        StateShape newShape = null;
        if (!shape.isSelected()) {
            // collect the states of the clicked shape and of the current selection
            Vector check = new Vector();
            check.addElement(shape.AsgState);
            for (int i = 0; i < selectionCount; i++)
                check.addElement(((StateShape) selectionList.elementAt(i)).AsgState);
            // The check list is built from selectionList before resetSelection clears it, so the
            // dispatcher still sees the old selection.
            Vector newList;
            newList = boundTo.actionPerformer.getStateExplorer().getEditorFrame().getDispatcher().
                    getAllSelectedStates(check);

            // disable former selection status
            resetSelection();
            // update to set
            selectionCount = newList.size();
            for (int i = 0, count = selectionCount; i < count; i++) {
                IState state = (IState) newList.elementAt(i);
                // When the dispatcher returns only the clicked state and the shape is para-comp,
                // the clicked shape object itself is kept instead of being looked up by state, and
                // the loop stops.
                if (shape.AsgState == state && count < 2 && shape.isParaComp) { // if there is only
                    // one state,
                    newShape = shape; // maybe it's compshape
                    selectionList.addElement(newShape);
                    newShape.setSelected(true);
                    break;
                } else {
                    //get stateshape from dispatcher
                    newShape = ( (MainFrame) (boundTo.actionPerformer.getStateExplorer().getTopLevelAncestor())).
                            getDispatcher().getStateShape(state);
                    // update LinkedList
                    selectionList.addElement(newShape);
                    newShape.setSelected(true);
                }
            }
            // newShape is the last shape resolved in the loop, so its para-comp flag alone decides
            // whether a box is added. If the list came back empty, the count is 0 and this block
            // is skipped.
            if (selectionCount >= 2) {
                removeHandles();
                if (!newShape.isParaComp)
                    addBoundingBox();
            }
        } else { // deselect
            // The shape is removed by identity, and the counter is kept in step by hand.
            selectionList.remove(shape);
            selectionCount--;
            // Reaching zero means exactly one shape was selected before, so its handles are the
            // only decoration left to remove.
            if (selectionCount == 0)
                removeHandles();
            else if (!((StateShape) selectionList.firstElement()).isParaComp) {
                if (selectionCount == 1)
                    removeBoundingBox();
                else
                    updateBoundingBox();
            }
            shape.setSelected(false);
        }

        // Example: deselecting one of two ordinary shapes takes the count from 2 to 1. The box is
        // removed above, and here all eight handles are bound to the remaining shape.
        if (this.selectionCount == 1) {
            StateShape single = ( (StateShape) this.selectionList.elementAt(0));
            if (single.isParaComp && !single.isMaster())
                addSideHandles(single);
            else { // single.isMaster() || !single.isParaComp
                addAllHandles( (StateShape) (this.selectionList.elementAt(0)));
            }
        }
    }

    /**
     * Removes the decoration that matches the current count (box when more than one, handles when
     * exactly one), then unselects and empties the list from the front until the counter reaches
     * zero.
     */
    public synchronized void resetSelection() {
        StateShape shape = null;
        if (selectionCount > 1)
            removeBoundingBox();
        else if (selectionCount == 1)
            removeHandles();

        while (selectionCount != 0) {
            shape = (StateShape) selectionList.elementAt(0);
            shape.setSelected(false);
            selectionList.remove(shape);
            selectionCount--;
        }

    }

    public synchronized Vector getSelectionList() {
        return this.selectionList;
    }

    /**
     * Acts only with exactly one selected shape. It relocates the same handle subset that
     * addSideHandles or addAllHandles placed.
     */
    public synchronized void updateHandles() {
        if (this.selectionCount == 1) {
            StateShape shape = (StateShape) (this.selectionList.firstElement());
            if (shape.isParaComp && !shape.isMaster()) {
                handles[StateSelectionHandle.EAST].relocate();
                handles[StateSelectionHandle.WEST].relocate();
            } else {
                for (int i = 0; i < 8; i++)
                    handles[i].relocate();
            }
        }
    }

    /**
     * Each handle is bound to the shape before it is added to the screen, so it can position
     * itself against that shape.
     */
    private void addAllHandles(StateShape shape) {
        // add resize handles to the StateScreen boundTo
        for (int i = 0; i < 8; i++) {
            this.handles[i].bindTo(shape);
            this.boundTo.add(this.handles[i]);
        }
    }

    private void addSideHandles(StateShape shape) {
        this.handles[StateSelectionHandle.EAST].bindTo(shape);
        this.boundTo.add(this.handles[StateSelectionHandle.EAST]);
        this.handles[StateSelectionHandle.WEST].bindTo(shape);
        this.boundTo.add(this.handles[StateSelectionHandle.WEST]);
    }

    /**
     * Always removes all eight handles, even when only the side pair was added. Repainting each
     * old bounds area clears the pixels the handle left behind.
     */
    private void removeHandles() {
        // remove resize handles from the StateScreen boundTo
        for (int i = 0; i < 8; i++) {
            this.boundTo.remove(this.handles[i]);
            this.boundTo.repaint(this.handles[i].getBounds());
            // detach handle from shape
            this.handles[i].unbind();
        }
    }

    /**
     * The bounds are computed before the box is added, so it never appears at a stale size.
     */
    public synchronized void addBoundingBox() {
        updateBoundingBox();
        this.boundTo.add(this.boundingBox);
    }

    private void removeBoundingBox() {
        this.boundTo.remove(this.boundingBox);
        this.boundTo.repaint(this.boundingBox.getBounds());
    }

    /**
     * The union of all selected bounds is in the coordinate space of the shapes' container. It is
     * converted to screen coordinates through the parent of the last shape in the list. Nothing
     * happens with fewer than two shapes.
     */
    public synchronized void updateBoundingBox() {
        if (selectionCount > 1) {
            StateShape item = (StateShape) (this.selectionList.firstElement());
            Rectangle maxSize = item.getBounds();
            for (int i = 1; i < this.selectionList.size(); i++) {
                item = (StateShape) (this.selectionList.elementAt(i));
                maxSize = maxSize.union(item.getBounds());
            }
            // maxSize is relative to whatever element boundTo(item) is.
            // we want it relative to StateScreen (from which boundingBox is a subcomponent of)
            Point upperLeft = null;
            // A master shape's coordinates are used as they stand, without conversion.
            if (item.isMaster())
                upperLeft = new Point(maxSize.x, maxSize.y);
            else {
                StateShape parent = null;
                // The parent used for conversion depends on the shape. A para-comp shape converts
                // through the dispatcher's shape for its own state.
                if (item.isParaComp)
                    parent = ( (MainFrame) (boundTo.actionPerformer.getStateExplorer().getTopLevelAncestor())).
                            getDispatcher().getStateShape(item.AsgState);
                else if (item.AsgState.getFather().isPara()) {
                    parent = ( (MainFrame) (boundTo.actionPerformer.getStateExplorer().getTopLevelAncestor())).
                            getDispatcher().getCompShape(item.AsgState.getFather(), item.AsgState.getInComp());

                } else {
                    // Otherwise the parent is the StateShape of the father state.
                    IState trueParent = item.AsgState.getFather();
                    parent = ( (MainFrame) (boundTo.actionPerformer.getStateExplorer().getTopLevelAncestor())).
                            getDispatcher().getStateShape(trueParent);
                }
                upperLeft = SwingUtilities.convertPoint(parent, new Point(maxSize.x,
                        maxSize.y), this.boundTo);
            }

            // The box is widened by 2 pixels on every side. Example: a union at screen point
            // (10,20) sized 100x50 gives box bounds (8,18,104,54).
            this.boundingBox.setBounds(upperLeft.x - 2,
                                       upperLeft.y - 2,
                                       maxSize.width + 4,
                                       maxSize.height + 4);
        }
    }

    /**
     * Transparent panel with no layout that only paints a dashed outline over the selected area.
     */
    private class WideSelection extends JPanel {
        /**
         * One dash length of 10 is used for both the drawn and the blank segments.
         */
        private final float dash1[] = {10.0f};
        private final BasicStroke dashed =
                new BasicStroke(1.0f,
                                BasicStroke.CAP_BUTT,
                                BasicStroke.JOIN_MITER,
                                10.0f, dash1, 0.0f);

        public WideSelection() {
            this.setLayout(null);
            this.setOpaque(false);
        }

        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(dashed);
            g2.setColor(Color.blue);
            // Width and height are reduced by 1 so the 1-pixel stroke stays inside the panel's own
            // bounds.
            g2.draw(new Rectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1));
        }
    }

    /**
     * One adapter is shared by all eight handles. It keeps the last mouse point in screen
     * coordinates so each drag step applies only the movement since the previous event.
     */
    private class StateHandleMouseInputAdapter extends MouseInputAdapter {
        private Point moveFromPoint = null;

        /**
         * Records the starting point of a left-button drag. The handle's parent is cast to
         * StateScreen, since handles are only added to the bound screen.
         */
        public void mousePressed(MouseEvent e) {
            // only react to the left mouse button
            if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                StateSelectionHandle handle = (StateSelectionHandle) e.getSource();
                StateScreen boundTo = (StateScreen) handle.getParent();
                this.moveFromPoint = SwingUtilities.convertPoint(handle, e.getPoint(), boundTo);
            }
        }

        /**
         * Computes the movement since the previous point in screen coordinates, locks one axis for
         * some handle positions, and resizes the handle's bound shape.
         */
        public void mouseDragged(MouseEvent e) {
            if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                StateSelectionHandle handle = (StateSelectionHandle) e.getSource();
                StateShape boundTo = handle.boundTo;
                StateScreen parent = SelectionManager.this.boundTo;
                Point moveToPoint = SwingUtilities.convertPoint(handle,
                        e.getPoint(), parent);
                Point delta = new Point(moveToPoint.x - this.moveFromPoint.x,
                                        moveToPoint.y - this.moveFromPoint.y);
                // Positions where position % 4 is 1 keep only vertical movement, and those where
                // it is 3 keep only horizontal movement. Example: position 1 with delta (5,7)
                // becomes (0,7). The other positions keep both axes.
                if (handle.position % 4 == 1)
                    delta.x = 0;
                if (handle.position % 4 == 3)
                    delta.y = 0;
                // The handle position tells the shape which edge or corner the delta applies to.
                boundTo.changeSize(delta, handle.position);

                // relocate handles
                updateHandles();
                // Storing the new point makes the next drag event measure movement from here, not
                // from the original press.
                this.moveFromPoint = moveToPoint;
                boundTo.updateTransition();
            }
        }
    }

}
