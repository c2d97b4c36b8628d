/*
 * Shows the rendezvous objects as an editable list. A header row creates a rendezvous named from a
 * text field. Each row lets the user rename or delete one rendezvous and lists the states and
 * transitions that use it. Creating and deleting go through the dispatcher of the top-level
 * MainFrame and then call myRefresh; renaming writes straight to the rendezvous when its field
 * loses focus.
 */
package client.GUI.mainFrame;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IRDV;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;

public class RdvDataPanel extends GlobalDataListPanel {
	JTextField T1;

	public RdvDataPanel(MainFrame f) { super("rdv",f);}
	public JPanel buildHaut() { 
		 JPanel h = new JPanel();
		 h.setLayout(new BoxLayout(h,BoxLayout.X_AXIS));
	    JButton b2;
	    h.add(b2 = new JButton("Nouveau Rendez-vous"));
		// The name is read from T1 at click time, and the panel must sit inside a MainFrame or the
		// ancestor cast fails.
		b2.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {  
			(((MainFrame)getTopLevelAncestor())).getDispatcher().createRdv(
			    T1.getText()); 
			myRefresh();
		} });
	    h.add(new JLabel("  Nom : ", JLabel.RIGHT));
	    (T1 = new JTextField()).setMinimumSize(new Dimension(180,20));
	    		T1.setMaximumSize(T1.getMinimumSize());
	    h.add(T1); return h; }
	// Construit la representation graphique
 	public JPanel createLigne(IASGObject rdv, final MainFrame f) {
		// Each object passed in must be an IRDV, or this cast throws ClassCastException.
		return (JPanel)(new Ligne((IRDV)rdv));
		}
 
 //////// Chaque ligne de la liste des Rdv

	private class Ligne extends JPanel {
			/**
			 * Holds the field text from when focus was gained, so an unchanged name is not written
			 * back.
			 */
			String old_val;
			IRDV RV;
			JTextField T1;
			JTextField T2;
			/**
			 * When set, the next focus loss is ignored and the flag is cleared.
			 */
			boolean bypass;
			public Ligne(IASGObject pt) {
				RV = (IRDV)pt;
				bypass = false;
				JButton deleteButton = new JButton("Supprimer");
				deleteButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {

					((MainFrame)getTopLevelAncestor()).
						 getDispatcher().deleteRdv(RV);
					myRefresh();
					}
					});

		        // Hyperliens :  liste d'etats et de transitions
			    Vector liens = new Vector();
			    // Pour la plupart des objets... (eps aux champs)
				T1 = new JTextField(RV.getName());
				T1.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					old_val = T1.getText();
				}
				public void focusLost(FocusEvent e) {
					if (bypass) 
					{ bypass = false; return; }
					if (old_val.equals(T1.getText())) return;
				    
				    // Renames the rendezvous directly, without the dispatcher and without
				    // refreshing the list.
				    RV.setname(T1.getText());
					}
				});
				
				JScrollPane pane = null;
				// Lists states first, then transitions, each prefixed by its kind; a state S1
				// gives "état S1".
				Enumeration e =
					RV.getDeclaringStates();
				while (e.hasMoreElements()) 
					liens.add("état " + ((IState)e.nextElement()).getName());
				e =
					RV.getDeclaringTransitions();
				while (e.hasMoreElements()) 
					liens.add("transition " + ((ITransition)e.nextElement()).getName());

				if (liens != null) {
					pane = new JScrollPane(new JList(liens));
					pane.setPreferredSize(new Dimension(230,40));
				};	
				setLayout(new FlowLayout(FlowLayout.LEFT));
				add(deleteButton);
				
				add(new JLabel(" Nom : ",JLabel.RIGHT));
				T1.setColumns(12); 
				add(T1);
				if (pane != null) 
				{
				 add(new JLabel(" Utilisé par : ",JLabel.RIGHT));
				 add(pane);
				}
			}
		} // end ligne 

	   /**
	    * Returns a new vector with all of a followed by all of b; for example, [x] and [y, z] give
	    * [x, y, z].
	    */
	   public Vector concatList(Vector a, Vector b) {
	   	Vector t = new Vector();
	   	t.addAll(a); t.addAll(b);
	   	return t;
	   	} 
}
