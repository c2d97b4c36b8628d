package client.GUI.mainFrame;

import client.Dispatcher;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IRessource;
import server.object.clientInterface.IState;

/**
 * List panel for resources: the top row creates a resource, and each resource row edits name and
 * quantity, shows the states using it and picks its declaring state.
 */
public class ResDataPanel extends GlobalDataListPanel {
	JTextField T1, T2;
	/**
	 * Never read or written in this class.
	 */
	Vector V = null;

	public ResDataPanel(MainFrame mf) {
		super("res",mf);
	}

	/**
	 * Sert à créer une ligne (JPanel) de la liste des ressources.
	 **/
	public JPanel createLigne(IASGObject O, MainFrame mf) {
		Dispatcher dispatcher = mf.getDispatcher();
		return new Ligne((IRessource) O,dispatcher);
	}

	/**
	 * Implémentation de la méthode buildHaut() : crée et retourne un JPanel qui
	 * contiendra sur une ligne de saisie les attributs nécessaires à la création
	 * d'une nouvelle ressource (nom et quantité) en plus du bouton de validation de
	 * création.
	 **/
	public JPanel buildHaut() {
		// Builds the creation row. Fields are fixed at their minimum size so BoxLayout does not
		// stretch them across the row.
		JPanel leHaut = new JPanel();
		leHaut.setLayout(new BoxLayout(leHaut, BoxLayout.X_AXIS));
		JButton BValidation = new JButton("Nouvelle Ressource");
		BValidation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) { // appelée
																		// quand
																		// le
																		// bouton
																		// est
																		// appuyé.
				try {
					// A non-integer quantity throws NumberFormatException before the dispatcher is
					// called, so nothing is created and the list is not refreshed. The name field
					// is passed on unchecked, even when empty.
					int qy = new Integer(T2.getText()).intValue();
					MainFrame mf = (MainFrame) getTopLevelAncestor();
					mf.getDispatcher().createRessource(T1.getText(), qy);
					// Rebuilds the list so the new resource appears as a row.
					myRefresh();
				} catch (NumberFormatException f) {
					JOptionPane.showMessageDialog(null,
							"Un entier s.v.p");
				}
			}
		});
		leHaut.add(BValidation);

		leHaut.add(new JLabel("  Nom :", SwingConstants.RIGHT));
		T1 = new JTextField(); // champ du nom de la ressource
		T1.setMinimumSize(new Dimension(180, 20));
		T1.setMaximumSize(T1.getMinimumSize());
		leHaut.add(T1);

		leHaut.add(new JLabel(" Quantité : ", SwingConstants.RIGHT));
		T2 = new JTextField(); // champ de la quantité de la ressource.
		T2.setMinimumSize(new Dimension(80, 20));
		T2.setMaximumSize(T2.getMinimumSize());
		leHaut.add(T2);
		return leHaut;
	}

	/**
	 * Cette classe est chargée de construit une ligne de la liste.
	 */
	private class Ligne extends JPanel {

		/**
		 * Shared by the name and quantity listeners. Each focusGained overwrites it, so it holds
		 * the text of whichever field last got focus.
		 */
		String old_val;
		IRessource R;
		JTextField T1, T2;
		JComboBox declaringState;
		Hashtable stateElements;
		Vector StateNames;
		Dispatcher myDispatcher;
		// permet d'éviter les évenements d'update non désirés dûs aux letuers
		// automatiques
		boolean bypass;

		public Ligne(IASGObject Robj, Dispatcher dispatcher) {
			this.myDispatcher = dispatcher;
			R = (IRessource) Robj;
			bypass = false; 
			this.setLayout(new FlowLayout(FlowLayout.LEFT)); // ligne =
																// JPanel
																// pouvant
																// contenir :
			// un bouton de supression pour cette ressource
			JButton BSuppress = new JButton("Supprimer");
			BSuppress.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					MainFrame mf = (MainFrame) getTopLevelAncestor();
					// The row is rebuilt by myRefresh, so this Ligne should not be used after
					// deletion.
					mf.getDispatcher().deleteRes(R);
					myRefresh();
				}
			});
			this.add(BSuppress); // donc le bouton qui supprime la
									// ressource
			// la valeur du champ nom de la ressource
			this.add(new JLabel(" Nom : ", SwingConstants.RIGHT));
			T1 = new JTextField(R.getName()); // créé un texte à partir du nom
																	// de la ressource
			T1.addFocusListener(new FocusAdapter() { // listener appelé quand
														// l'on valide le nom
				public void focusGained(FocusEvent e) { // appelée quand le
														// focus est donné
														// au RT (il y a un
														// clic)
					old_val = T1.getText(); // la variable old_val est mise à la
											// valeur du texte du champs
				}

				public void focusLost(FocusEvent e) { // appelée quand le
														// focus est retiré
														// au RT
					if (old_val.equals(T1.getText())) // si texte toujours le
														// même alors
					{
						return; // ne rien faire
					} else if (bypass == true) {
						bypass = false;
						return;
					} else // sinon le texte a changée donc on met le nom de la
							// ressource à cette nouvelle valeur
					{
						// The name is written straight to the resource and not through the
						// dispatcher, and no refresh follows.
						R.setname(T1.getText());

					}
				}
			});
			T1.setColumns(11);
			this.add(T1);

			// la valeur du champ quantité de la ressource
			this.add(new JLabel(" Quantité : ", SwingConstants.RIGHT));
			T2 = new JTextField(new Integer(R.getQuantity()).toString()); // on créé un texte à partir de la
																		// quantité de la ressource.
			T2.addFocusListener(new FocusAdapter() { // listener appelé quand
														// l'on valide la
														// quantité
				public void focusGained(FocusEvent e) { // appelée quand le
														// focus est donné
														// au RT
					old_val = T2.getText(); // la variable old_val est mise à la
											// valeur du texte du champs
				}

				public void focusLost(FocusEvent e) {
					// Skips exactly one quantity update and clears the flag.
					if (bypass == true) {
						bypass = false;
						return;
					} else if (old_val.equals(T2.getText())) // si texte toujours le
														// même alors
					{
						return; // ne rien faire
					}
					// sinon
					try {
						// Values like "-3" parse fine; only text that is not an integer is
						// rejected.
						int qy = new Integer(T2.getText()).intValue(); // on récupère la
																	// nouvelle
																	// valeur.
						myFrame.getDispatcher().changeResQuant(R, qy); // on
																		// fixe
																		// la
																		// nouvelle
																		// quantité
					} catch (NumberFormatException f) {
						JOptionPane.showMessageDialog(null,
								"Un entier s.v.p.");
						// Restores the field from the resource so it never keeps text that failed
						// to parse.
						T2.setText(new Integer(R.getQuantity()).toString()); // remet
																			// l'ancienne
																			// valeur
																			// du
																			// texte
																			// de
																			// la
																			// ressource.
					}
				}
			});
			T2.setColumns(4);
			this.add(T2);

			// UTILISE PAR : liste des étas utilisant cette ressource et pour
			// chacun combien de cette ressource est utilisée
			this.add(new JLabel(" Utilisé par : ", SwingConstants.RIGHT));

			JList liste = null;
			Vector st2 = new Vector(); // contiendra le nom des états utilisant
										// cette ressource et pour chacun
										// combien de cette ressource est
										// utilisée
			IState st = null;
			for (java.util.Enumeration enum1 = R.getUsingStates(); enum1
					.hasMoreElements();) { // pour chaque état utilisant cette ressource
				st = (IState) enum1.nextElement();
				// Each entry reads as "stateName(#qty)", e.g. "Idle(#2)" for a state using 2 of
				// this resource.
				st2.add(st.getName() + "(#" + st.getUsedRessourceQty(R.getId())
						+ ")"); // on ajoute le nom de l'état colé à la quantité de la
								// ressource utilisée dansce vecteur.
			}

			liste = new JList(st2); // on crée un JList à partir de ce vecteur
			JScrollPane scr = new JScrollPane(liste); // un crollant que l'on
														// ajoute

			scr.setPreferredSize(new Dimension(150, 40));
			this.add(scr);

			this.add(new JLabel(
					"Etat déclarant : "));
			declaringState = new JComboBox();
			Vector v = new Vector();
			String NONE = "aucun";
			// "aucun" is offered only while the resource has no declaring state (id -1). Once one
			// is set, the choice cannot go back to none.
			if (R.getDeclaringStateId() == -1) {
				v.add(NONE);
			}
			for (Enumeration enum1 = this.myDispatcher.getStore().getStates(); enum1
					.hasMoreElements();) {
				v.add(enum1.nextElement());
			}
			Enumeration enum1 = v.elements();
			stateElements = new Hashtable();
			StateNames = new Vector();
			while (enum1.hasMoreElements()) {
				Object o = enum1.nextElement();
				// Only the "aucun" placeholder is a String. Every other entry is a state, indexed
				// by name so the listener can map the selection back.
				if (o instanceof String) {
					StateNames.add((String) o);
				} else {
					IASGObject stt = (IASGObject) o;
					try {
						// Two states with the same name keep only the last one in the table but
						// both appear in the list.
						stateElements.put(stt.getName(), stt);
						StateNames.add(stt.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			declaringState.setModel(new DefaultComboBoxModel(StateNames));
			IASGObject someState = null;
			// 4 is the store category used here for states, the same one StateTreePanel reads its
			// root from.
			someState = myDispatcher.getStore().getFromStore(
				IASGObject.STATE, R.getDeclaringStateId());
			// With no declaring state, selecting "aucun" works only because it was added above
			// under the same -1 condition.
			if (someState == null) {
				declaringState.setSelectedItem(NONE);
			} else {
				declaringState.setSelectedItem(someState.getName());
			}
			this.add(declaringState);
			T2.setMinimumSize(new Dimension(80, 20));
			T2.setMaximumSize(declaringState.getMinimumSize());

			// Selecting "aucun" finds no state and returns. Selecting the current declaring state
			// is ignored to avoid a redundant dispatcher call.
			declaringState.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ev) {
					IState myState = null;
					String selectedState = (String)declaringState.getSelectedItem();
					myState = (IState)stateElements.get(selectedState);
					if (myState == null) {
						return;
					} 
					if (R.getDeclaringStateId() == myState.getId())
						return;
					else {
						myFrame.getDispatcher().setDeclaringState(R,myState);
					}
				}

			});

		}
	}
}
