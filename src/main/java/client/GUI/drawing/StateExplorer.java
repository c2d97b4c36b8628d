/*
 * Splits the editor into a state tree on the left and a graphical state screen container on the
 * right, with both sharing one ActionPerformer built on the editor frame's dispatcher. Selecting a
 * tree node whose state is still in the store makes that node's StateShape the master state of the
 * screen. Constructors can also create a StateShape for a top state and TransitionShapes for given
 * links, then refresh the tree and select its first row. Right-clicking a tree node opens a popup
 * whose single item deletes that state through the action performer.
 */
package client.GUI.drawing;

import client.GUI.mainFrame.MainFrame;
import client.GUI.mainFrame.MyStateTree;
import client.GUI.mainFrame.StateTreePanel;
import client.GUI.mainFrame.TreeNodeImpl;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;

public class StateExplorer extends JSplitPane {
    private StateTreePanel stateTreePanel = null;
    public StateScreenContainer stateScreenContainer = null;
    private ActionPerformer actionPerformer = null;

    /**
     * Shape last made master here, or read back from the screen in refreshStateScreen.
     */
    StateShape currentMasterState = null;

    MainFrame editorFrame = null;

    /**
     * Shared by every constructor. The ActionPerformer is created first because the
     * StateScreenContainer receives it, and it is linked back to this explorer only after both
     * panes exist.
     */
    private void initCommon(MainFrame editorFrame) {
        this.editorFrame = editorFrame;

        setOrientation(HORIZONTAL_SPLIT);

        actionPerformer = new ActionPerformer(editorFrame.getDispatcher());

        // set up the left-hand side state tree
        stateTreePanel = new StateTreePanel();
        setLeftComponent(stateTreePanel);

        //set up the right-hand side graphical state editor
        stateScreenContainer = new StateScreenContainer(actionPerformer);
        setRightComponent(stateScreenContainer);

        stateTreePanel.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Any exception raised while switching master state is printed and swallowed, so
                // the selection event does not propagate it.
                try {
                    MyStateTree tree = (MyStateTree) e.getSource();
                    TreeNodeImpl node = (TreeNodeImpl) tree.getLastSelectedPathComponent();

                    if (node != null) {
                        // skip nodes whose state is no longer in the store
                        if(tree.getEditorFrame().getDispatcher().getStore().isInStore(IASGObject.STATE, node.getState().getId())) {
                            // change state screen->new master
                            int loc = StateExplorer.this.getDividerLocation();
                            // The divider location read just before the master-state change is put
                            // back afterward, so switching states does not move the split. The
                            // container's parent is this explorer.
                            StateExplorer.this.stateScreenContainer.setMasterState(StateExplorer.this.currentMasterState = node.getStateShape(tree.getEditorFrame().getDispatcher()));
                            ((StateExplorer) StateExplorer.this.stateScreenContainer.getParent()).setDividerLocation(loc);
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });

        this.actionPerformer.setStateExplorer(this);

    }

    public StateExplorer(MainFrame editorFrame) {
        initCommon(editorFrame);
    }

    public StateExplorer(MainFrame editorFrame, IState topState) {
        initCommon(editorFrame);

        // With a null top state the screen gets no master, but the tree is still refreshed and its
        // first row selected.
        if (topState != null) {
            // put the StateShape in the store
            new StateShape(topState, actionPerformer, false, -1);

            // The master shape is fetched back from the dispatcher by state rather than taken from
            // the constructor call above.
            this.stateScreenContainer.setMasterState(currentMasterState = editorFrame.getDispatcher().getStateShape(topState));
        }
        myRefresh();
        JTree tree = stateTreePanel.getTree();
        if (tree != null)
            tree.setSelectionRow(0);
    }

    // view a state with transitions
    public StateExplorer(MainFrame editorFrame, IState topState, Enumeration links) {
        // make a copy of the links
        Vector linkVector = new Vector();
        // The enumeration is drained into a vector before any setup, so the links are kept
        // independently of the enumeration.
        while (links.hasMoreElements()) {
            linkVector.add(links.nextElement());
        }

        initCommon(editorFrame);

        if (topState != null) {
            // put the StateShape in the store
            new StateShape(topState, actionPerformer, false, -1);

            this.stateScreenContainer.setMasterState(currentMasterState = editorFrame.getDispatcher().getStateShape(topState));

            // Transitions are created in reverse of the enumeration order, and only when a top
            // state exists; the new TransitionShape objects are not kept here.
            for (int i = linkVector.size() - 1; i >= 0; i--)
                new TransitionShape((ITransition) linkVector.get(i), actionPerformer);
        }
        myRefresh();
        JTree tree = stateTreePanel.getTree();
        if (tree != null)
            tree.setSelectionRow(0);
    }


    public MainFrame getEditorFrame() {
       return this.editorFrame;
     }


    /**
     * Refreshes the tree and, if a tree exists, gives it a new popup listener.
     */
    public void myRefresh() {
        stateTreePanel.myRefresh();
        if (stateTreePanel.getTree() != null)
            stateTreePanel.addTreeMouseListener(new PopupListener(stateTreePanel.getTree()));

    }


     // re-layout the current master state of the state screen
     public void refreshStateScreen(){
         // Re-reads the master from the screen itself, so the layout follows whatever the screen
         // currently shows, not the last value stored here.
         this.currentMasterState = this.actionPerformer.getStateScreen().getMasterState();
         if (this.currentMasterState != null) {
             this.currentMasterState.performLayout();
             this.actionPerformer.getStateScreen().updateSize();
             // Les transitions suivent les nouveaux bords, comme apres un zoom.
             Component[] components = this.actionPerformer.getStateScreen().getComponents();
             // Every TransitionShape child is set to RECALCUL_ALL so its path is recomputed
             // against the new layout before the repaint.
             for (int i = 0; i < components.length; i++)
                 if (components[i] instanceof TransitionShape)
                     ((TransitionShape) components[i]).setCalculMode(TransitionShape.RECALCUL_ALL);
             this.actionPerformer.getStateScreen().repaint();
         }
     }

    /**
     * Refreshes the tree, selects its first row and adds a popup listener. A non-null masterState
     * is then set on the container; null leaves the current master in place.
     */
    public void myRefresh(StateShape masterState) {
            stateTreePanel.myRefresh();
            JTree tree = stateTreePanel.getTree();
            if (tree != null) {
                tree.setSelectionRow(0);
                stateTreePanel.addTreeMouseListener(new PopupListener(tree));
            }
            if (masterState != null)
                this.stateScreenContainer.setMasterState(masterState);
        }

        public float getCurrentZoomFactor() {
            // get the current Zoom Factor from stateScreenContainer
            return this.stateScreenContainer.getCurrentZoomFactor();
        }

        /**
         * <b>Method summary</b><br>
         * Returns The StateScreenContainer of this StateExplorer.
         * @return the StateScreenContainer
         */
        public StateScreenContainer getStateScreenContainer() {
            return this.stateScreenContainer;
        }


    /**
     * Reacts only to right-button presses on a MyStateTree over a TreeNodeImpl node, and shows the
     * popup at the click point.
     */
    private class PopupListener extends MouseAdapter {
        private JTree tree = null;

        public PopupListener(JTree tree) {
            this.tree = tree;
        }

        public void mousePressed(MouseEvent e) {
            final MouseEvent Me = e;
            if (Me.getSource() instanceof MyStateTree) {
                if (SwingUtilities.isRightMouseButton(Me)) {
                    TreePath path = tree.getPathForLocation(Me.getX(), Me.getY());
                    if (path != null && path.getLastPathComponent() instanceof TreeNodeImpl) {
                        IState state = ((TreeNodeImpl) path.getLastPathComponent()).getState();
                        StateTreePopup popup = new StateTreePopup(state);
                        popup.show(Me.getComponent(), Me.getX(), Me.getY());
                    }
                }
            }
        }
    }

    /**
     * Menu with one delete item whose label includes the state's name.
     */
    private class StateTreePopup extends JPopupMenu implements ActionListener {
        private IState s = null;
        private JMenuItem deleteItem = null;

        public StateTreePopup(IState s) {
            this.s = s;
            this.deleteItem = new JMenuItem("Effacer l\'\u00e9tat "+this.s.getName());
            this.deleteItem.addActionListener(this);
            this.add(this.deleteItem);
        }

        /**
         * Finds the state's shape through the dispatcher only to reach its action performer, which
         * carries out the deletion.
         */
        public void actionPerformed(ActionEvent e) {
            if (((JMenuItem) e.getSource()).equals(this.deleteItem)) {
                StateShape v = editorFrame.getDispatcher().getStateShape(this.s);
                v.getActionPerformer().deleteState(this.s);
            }
        }
    }

}
