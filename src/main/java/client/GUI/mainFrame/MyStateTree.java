package client.GUI.mainFrame;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IState;

/**
 * Variante de JTree pour offrir la possibilite d'avoir un
 * Icone (gif) a gauche du nom dans la cellule
 * 
 */
public class MyStateTree extends JTree { 
	MainFrame myFrame = null;

	public MyStateTree(TreeNodeImpl r,MainFrame f) {
		super(r);
		myFrame = f;
	
		//Leave this tree in single selection mode.
		getSelectionModel().
			setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		//Set the renderer for the node icons.
		setCellRenderer(new MyRenderer());
		// Asks the look and feel to draw angled connecting lines between nodes.
		putClientProperty("JTree.lineStyle", "Angled");
		}
	public MainFrame getEditorFrame() { return myFrame; } 

   // rebuild la representation de l'arbre
   public void myRefresh(TreeNodeImpl target ) {

   	// A null target skips the rebuild entirely.
   	if (target != null) {
   		// The expanded paths are taken from a new node built from store entry (4,0), then
   		// reapplied after reload().
   		Enumeration oldExpanded =
   				getExpandedDescendants(new TreePath(
   			new TreeNodeImpl
   			((IState)myFrame.
   					getStore().getFromStore(IASGObject.STATE,0),0)));
   		TreePath oldSelection = getSelectionPath();
   		((DefaultTreeModel)getModel()).reload();
   		// Restored by path, unless the selected state was deleted meanwhile.
   		if (oldSelection == null || myFrame.getStore().getFromStore(IASGObject.STATE,
   				((TreeNodeImpl)oldSelection.getLastPathComponent()).getState().getId()) != null)
   			setSelectionPath(oldSelection);
   		while (oldExpanded != null && oldExpanded.hasMoreElements())
   			expandPath((TreePath)oldExpanded.nextElement());
		}
	}

  /*    <== Personnalisation du genre d'icone */
  private class MyRenderer extends DefaultTreeCellRenderer {
    ImageIcon NormalIcon = new ImageIcon("images/normalState.gif");
    ImageIcon InitIcon = new ImageIcon("images/initState.gif");
    ImageIcon RafIcon =  new ImageIcon("images/rafState.gif");
    ImageIcon RafInitIcon = new ImageIcon("images/rafInitState.gif");
    ImageIcon ParaIcon =  new ImageIcon("images/parallelState.gif");
    ImageIcon ParaInitIcon = new ImageIcon("images/parallelInitState.gif");
    ImageIcon Comp0 =  new ImageIcon("images/FirstComp.gif");
	ImageIcon Comp1 =  new ImageIcon("images/MilComp.gif");
	ImageIcon Comp2 =  new ImageIcon("images/LastComp.gif");
    
    public MyRenderer() {  }
     // methode prinicpale, est appellee par le Jtree elle meme ...
    public Component getTreeCellRendererComponent(JTree tree,
    				Object value,
					boolean sel,
					boolean expanded,
					boolean leaf,
					int row,
					boolean hasFocus) {
	super.getTreeCellRendererComponent(
					tree, value, sel,
					expanded, leaf, row,
					hasFocus);
					IState es = ((TreeNodeImpl)value).getState();
		TreeNodeImpl n = (TreeNodeImpl)value;
		// Order matters: parallel decomposition wins over being a parallel component, which wins
		// over refinement.
		if (n.isParaDecomposed())
			  setIcon(es.isinitial() ? ParaInitIcon : ParaIcon);
		else if (n.isParaComp()) {
			// Position 0 is the first component, 1 a middle one; any other value uses the
			// last-component icon.
			int position = n.position();
			if (position == 0) setIcon(Comp0);
				else if (position == 1) setIcon(Comp1);
				else setIcon(Comp2); 
		} else if (n.isRaffined())
					setIcon(es.isinitial()?RafInitIcon : RafIcon);
				else 
					setIcon(es.isinitial() ? InitIcon : NormalIcon);
		setText(n.getName()); 
	return this;
    }
    
  } // end Renderer

	} // end Tree
