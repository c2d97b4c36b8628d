package client.GUI.mainFrame;

import client.GUI.drawing.StateExplorer;
import client.GUI.drawing.StateScreen;
import client.GUI.drawing.StateShape;
import client.GUI.drawing.TransitionShape;
import client.GUI.optionFrame.OptionFrame;

import generateur.Generateur;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;

/**
 * Edit menu; its items are enabled or disabled each time the menu opens, based on the current
 * selection and the copy buffer.
 */
class MenuEdition extends JMenu {

    private JMenuItem options;
	public JMenuItem cutMenu;		// Indefinement accessibles
	JMenuItem copyMenu;
	JMenuItem pasteMenu;
	public JMenuItem undoMenu;
	private JMenuItem redoMenu;
	AsgBuffer buffer;
	public static OptionFrame dialog;
	MainFrame myFrame = null;

    public MenuEdition(MainFrame f) {
      myFrame = f;
      init("Edition", null);

      // Static, so building a second MenuEdition replaces the options dialog for every instance.
      dialog = new OptionFrame(myFrame); // Options de l'application
      // generateur
      cutMenu = new JMenuItem("Générer", KeyEvent.VK_G);
      cutMenu.setAccelerator(KeyStroke.getKeyStroke(
      		    KeyEvent.VK_G, ActionEvent.ALT_MASK));
      cutMenu.setEnabled(false);
      cutMenu.addActionListener(new CutActionAdapter());
      // refaire
      redoMenu = new JMenuItem("Refaire", KeyEvent.VK_R);
      redoMenu.setAccelerator(KeyStroke.getKeyStroke(
					     KeyEvent.VK_R, ActionEvent.ALT_MASK));
      redoMenu.setEnabled(false);

      // defaire
      undoMenu = new JMenuItem("Générer", KeyEvent.VK_G);
      undoMenu.setAccelerator(KeyStroke.getKeyStroke(
				     KeyEvent.VK_G, ActionEvent.CTRL_MASK));
      undoMenu.setEnabled(true);
      undoMenu.addActionListener(new CutActionAdapter());
      this.add(undoMenu);
      
      // copier
      copyMenu = new JMenuItem("Copier", KeyEvent.VK_C);
      copyMenu.setAccelerator(KeyStroke.getKeyStroke(
					     KeyEvent.VK_C, ActionEvent.CTRL_MASK));
      copyMenu.addActionListener(new CopyActionAdapter());
      copyMenu.setEnabled(true);
      this.add(copyMenu);

      // coller 
      pasteMenu = new JMenuItem("Coller", KeyEvent.VK_L);
      pasteMenu.setAccelerator(KeyStroke.getKeyStroke(
     				     KeyEvent.VK_V, ActionEvent.CTRL_MASK));
      pasteMenu.addActionListener(new PasteActionAdapter());
      pasteMenu.setEnabled(true);
      this.add(pasteMenu);

      // options
      options = new JMenuItem("Options");
      options.addActionListener(new OptionsActionAdapter());
      this.add(options);

      buffer = new AsgBuffer();
      addMenuListener(new MenuActionAdapter());
    } 

	/**
	 * Returns the state screen only while the explorer tab is selected, and null otherwise or
	 * before mainPanel exists.
	 */
	Component getFocusComponent() {
	    Component target = null;
		if ( (MainFrame.mainPanel != null) && (MainFrame.mainPanel.getSelectedComponent() instanceof StateExplorer))
				target = MainFrame.mainPanel.explorer.stateScreenContainer.stateScreen;
		return target;
  }

	/**
	 * On a state screen, asks its action performer for the selected shape; any other non-null
	 * target is returned unchanged.
	 */
	Component selectedComponent() {
	  	Component target = getFocusComponent();
	  	if (target != null && target instanceof StateScreen)   	
		return ((StateScreen) target).actionPerformer.selectedComponent();
	  	else return target;
	}
	

	
	// lors de l'ouverture du menu d'edition
    private class MenuActionAdapter implements MenuListener 
    {
    	/**
    	 * Copy needs a selection, and paste needs a buffer that still yields a copy; getBuffer
    	 * makes a fresh copy on each call.
    	 */
    	public void menuSelected(MenuEvent e) {
	  	    Component target = selectedComponent();
    		cutMenu.setEnabled(target != null);
    		copyMenu.setEnabled(target != null);
    		pasteMenu.setEnabled(buffer.getBuffer() != null);
    	}
		// RAZ
    	public void menuDeselected(MenuEvent e) {
    		menuCanceled(e);
    	}
 		// RAZ
    	public void menuCanceled(MenuEvent e) {
    		cutMenu.setEnabled(true);
    		copyMenu.setEnabled(true);
    		pasteMenu.setEnabled(true);
    	}
    }
	// Ouvre la boite de dialogue d'Options
    private class OptionsActionAdapter implements ActionListener 
    {
		public void actionPerformed(ActionEvent e)
		{
			dialog.show();	
			dialog.toFront();
		}
    }

    // Lance le generateur
    private class CutActionAdapter implements ActionListener 
    {
    /**
     * Any failure from the generator or the dispatcher is printed.
     */
    public void actionPerformed(ActionEvent e) {
    	try {
    	  new Generateur(myFrame.getDispatcher().getTransactionServer());
    	}catch(Exception ex){
    	  System.out.println("ERREUR: la génération a échoué.");
    	  ex.printStackTrace(System.out);
    	}
    	}
     
    }
  
    private class CopyActionAdapter implements ActionListener 
    {
        public void actionPerformed(ActionEvent e) {
       	Component target = selectedComponent();
		if (target != null) {
  		    buffer.setBuffer(target);		// Stocke dans le buffer
		}
	    }
	}
   

    
    private class PasteActionAdapter implements ActionListener 
    {
    	public void actionPerformed(ActionEvent e) {
	    // Each call returns a new copy, so pasting twice gives two separate states.
	    Object targetObject = buffer.getBuffer();
	    if (targetObject == null) return;
	
	    Component target = selectedComponent();	    	// La selection	
	    // With no selection or with the whole screen selected, the paste goes into the screen's
	    // master state if there is one.
	    if (target == null 									// Rien n'est selectionne (ecran entier) 
	    || ( target instanceof StateScreen )) 		// Ecran selectionne : est-on a l'interieur d'un etat maitre ?
	       	{
	    	Component focus = getFocusComponent();		// C'est peut etre null
	    	if (focus != null) {
		    target = focus;	    	
	    	StateShape b = ((StateScreen)target).getMasterState();
			if (b != null)								// Si c'est le cas on le choisit comme cible 
				target = b;
	    	}
	    		}
	    
	    // Only states can be pasted; the buffer never returns a transition.
	    if (target != null && 
	    		(targetObject instanceof IState)) {  	// L'objet a copier est un etat
		   pasteStateTo((IState)targetObject, target);
			}
		}

		// Menu Coller, lorsqu'un etat a ete selectionne dans le buffer et doit etre colle
		private void pasteStateTo(IState bufferState, Component target) {
			// Without a state parent, the new shape is a top-level shape and is passed to the
			// refresh.
			IState stateParent = target instanceof StateShape ? 
				((StateShape)target).AsgState : null;		
			StateScreen stateScreen = MainFrame.mainPanel.explorer.stateScreenContainer.stateScreen;
			StateShape pere = stateParent == null ? null : myFrame.getDispatcher().getStateShape(stateParent);
			// Dans un pere, l'etat est pose au coin de sa zone de raffinement
			Rectangle dim = new Rectangle(0, 0, 200, 200);
			if (pere != null)
				dim.setLocation((int) pere.getRefinementZone().x, (int) pere.getRefinementZone().y);
			StateShape stateShape = // Etat local - n'ajoute pas de transition
				new StateShape(pere, dim, stateScreen.actionPerformer);	// etat
			stateScreen.actionPerformer.addObserver(stateShape);
			// Le nouvel etat prend les valeurs de l'etat copie
			IState etat = stateShape.AsgState;
			etat.setname(bufferState.getName());
			etat.setMinvt(bufferState.getMivt());
			etat.setTimeout(bufferState.getTimeout());
			etat.setDeadline(bufferState.getDeadline());
			if (bufferState.getAction() != null)
				myFrame.getDispatcher().setActionToState(etat, bufferState.getAction());
			// A parentless shape becomes the master through myRefresh; a nested one is laid out in
			// its father, as a drawn state is.
			if (pere != null)
				pere.performLayout();
			StateShape s = stateParent == null ? stateShape : null;
			myFrame.getStateExplorer().myRefresh(s);
		}
    }
	
/**
 * Buffer de copie
 */
    private class AsgBuffer {
		 Object buffer = null;

		public AsgBuffer() { }
		// Fixe le contenu du buffer
		public void setBuffer(Component c) {
			// Transitions are ignored, so copying one leaves the previous buffer in place.
			if (c instanceof StateShape) 
				buffer = copyState(((StateShape)c).AsgState);
			else if (c instanceof TransitionShape) 
			{
				 // A vide pour l'instant, pour ne pas surcharger le menu
			}
		}
		// copie "deconnecte" de l'objet
	    public Object getBuffer() {
			// Returns a copy so that editing a pasted state never changes the buffered one.
			if (buffer instanceof IState)
				return copyState((IState)buffer);
			else if (buffer instanceof ITransition)
			{
				return null;
			}
			else
				return null;
		}
		/**
		 * copie en RAM une sous arborescence
		 * @param e L'etat possedant la sous arborescence
		 * @return Une copie deconnectee de la sous arboresence (a coller)
		 */
		private Object copyState(IState e) {
			// Returns null when the copy throws, copySelf gives null, or mainPanel is not built
			// yet, and so disables Paste.
			try {
				IState es = e.copySelf();
				if (MainFrame.mainPanel == null || es == null)
					return null;
				return es;		// TODO - COPIER VIA LA BIBLIOTHEQUE
			} catch (Exception apE) {
				return null;
			}
		}	
	    

}
}
