/*
 * Shows the project's states as a tree rooted at the state with id 0 fetched from the frame's
 * store, or a centered "no state" label when there is none. The refresh methods rebuild or reload
 * that tree in place. The selection listener handed to addTreeSelectionListener is kept, so a
 * freshly built tree gets it again. Because the frame is held in a static field, the no-argument
 * constructor works from whichever frame the last one-argument construction stored.
 */
package client.GUI.mainFrame;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IState;

public class StateTreePanel extends JScrollPane {
    private MyStateTree arbre = null;
    private TreeSelectionListener tsl = null;
    private static MainFrame myFrame = null;

    public StateTreePanel(MainFrame _mainFrame) {
        myFrame = _mainFrame;
        
        IState r=null;
        if (myFrame != null && myFrame.getStore() != null)
            r = (IState)myFrame.getStore().getFromStore(IASGObject.STATE, 0);
        if (r != null) {
            TreeNodeImpl rootNode = new TreeNodeImpl(r,0);
            arbre = new MyStateTree(rootNode, myFrame);
            this.setViewportView(arbre);
        } else {
            this.setViewportView(makeTextPanel("Pas d'état dans le projet"));
        }
    }
    public StateTreePanel() {     
        IState r = null;
        if (myFrame != null && myFrame.getStore() != null) {
            r = (IState)myFrame.getStore().getFromStore(IASGObject.STATE,0);
        }
        
        if (r != null) {
            TreeNodeImpl rootNode = new TreeNodeImpl(r,0);
            arbre = new MyStateTree(rootNode, myFrame);
            this.setViewportView(arbre);
        } else {
            this.setViewportView(makeTextPanel("Pas d'état dans le projet"));
        }
    }


    /**
     * called with a parameter: an object to be selected
     **/

    public void myRefresh(IState st) {
        if (st != null) {
            myRefresh();
            if (arbre != null) {
                // Rebuilds first so the path comes from the reloaded model, then selects the path
                // the model gives for a fresh node wrapping st.
                TreePath rootPath = new TreePath(((DefaultTreeModel)arbre.getModel()).getPathToRoot(new TreeNodeImpl(st,0)));
                arbre.setSelectionPath(rootPath);
      }
        } else {
            // A null state empties the view; the next myRefresh() then builds a new tree and
            // reattaches the stored listener.
            this.setViewportView(makeTextPanel("Pas d'état dans le projet"));
            arbre = null;
        }
    }

    /**
     * called with no parameters: builds or rebuilds the panel from the
     * root state found in the store.
     **/
    public void myRefresh() {
        IState r=null;
        if (myFrame != null && myFrame.getStore() != null)
            r = (IState)myFrame.getStore().getFromStore(IASGObject.STATE, 0);
        if (r != null) {
            if (arbre == null) {
                arbre = new MyStateTree(new TreeNodeImpl(r,0), myFrame);
                this.setViewportView(arbre);
                // A new tree has no listeners of its own, so the one kept in tsl is added back
                // here.
                if (tsl!=null) {
                    arbre.addTreeSelectionListener(tsl);
                }
            } else {
                arbre.myRefresh(new TreeNodeImpl(r,0));
                this.setViewportView(arbre);
            }
        } else {
            this.setViewportView(makeTextPanel("Pas d'état dans le projet"));
            // When a tree was shown and the root is gone, the right panel of the state split pane
            // is also cleared through the frame's static main panel.
            if (arbre != null) {
                arbre = null;
                ((StateInfoPanel)MainFrame.mainPanel.panelDesEtats.getRightComponent()).myRefresh(null);
            }
        }
    }
    
    public void addTreeSelectionListener(TreeSelectionListener l) {
        // Only the latest listener is kept for rebuilt trees.
        tsl=l;
        if (arbre != null)
            arbre.addTreeSelectionListener(l);
    }

    public void addTreeMouseListener(MouseListener l) {
        arbre.addMouseListener(l);
    }

    public JTree getTree() {
        return arbre;
    }
    protected Component makeTextPanel(String text) {
        JPanel panel = new JPanel(false);
        JLabel filler = new JLabel(text);
        filler.setHorizontalAlignment(JLabel.CENTER);
        // A single-cell grid makes the centered label fill the panel.
        panel.setLayout(new GridLayout(1, 1));
        panel.add(filler);
        return panel;
    }


}
