/*
 * Builds a Swing panel for choosing, renaming and editing one IASGObject from a list that a
 * subclass supplies. buildHaut lays out a creation row with the create button, the name field T1
 * and the copy checkbox. buildBas fills a combo box from getList, keyed by name through the
 * elements table, and adds a rename field and an edit panel. Picking a combo item calls myRefresh,
 * which rebuilds the combo, sets current and the name field, and then has the edit panel show the
 * object's description or code and the names that use it. The edit panel writes its text back into
 * the selected object when the text area loses focus.
 */
package client.GUI.mainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IAction;

abstract class AbstractDataSinglePanel extends GlobalDataPanel implements ItemListener{

	JPanel comboPanel;
	JPanel namePanel;
	MyEditPanel editPanel;
	JComboBox choice;
	/**
	 * Maps each object name to its object. If two objects share a name, only the later one stays
	 * in the map, while Names lists both.
	 */
	Hashtable elements;
	Vector Names;
	/**
	 * oldName holds the name-field text captured when that field gains focus, so a later focus
	 * loss can tell whether the name changed.
	 */
	String oldName,descr,formel;
	JTextField nom;
	/**
	 * The object being edited, or null when the list is empty. Delete, copy-on-create and the edit
	 * panel's user list all read it.
	 */
	IASGObject current;
	JTextField T1;
	JCheckBox copie;

	/**
	 * Looks the selected name up in elements. A null selection or an unknown name passes null,
	 * which myRefresh replaces with the first element of the list.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		myRefresh((IASGObject) elements.get(choice.getSelectedItem()));
	}

	public JPanel buildHaut()
	{
		T1 = new JTextField();
		T1.setMinimumSize(new Dimension(180,20));
		// Setting the maximum size equal to the minimum keeps the box layout from stretching the
		// name field across the row.
		T1.setMaximumSize(T1.getMinimumSize());
		copie = new JCheckBox("",false);

		JPanel haut = new JPanel();
		haut.setLayout(new BoxLayout(haut,BoxLayout.X_AXIS));
		haut.add(getCreateButton());
		haut.add(new JLabel("  Nom : ",SwingConstants.RIGHT));
		haut.add(T1);
		haut.add(new JLabel(getCopieBoutonName(),SwingConstants.RIGHT));
		haut.add(copie);

	return haut;
	}

	public JComponent buildBas()
	{
		
		// When getList returns null, the combo stays empty and elements and Names stay unset until
		// a later myRefresh fills them.
		current = null;
		choice = new JComboBox();
		
		if (getList() != null)
		{
			Enumeration e = getList().elements();
			elements = new Hashtable();
			Names = new Vector();
			while (e.hasMoreElements()){
				IASGObject o = (IASGObject) e.nextElement();
				Names.add(o.getName());
				elements.put(o.getName(),o);
			}
			choice.setModel(new DefaultComboBoxModel(Names));
		}
		
		choice.addItemListener(this);
		choice.setPreferredSize(new Dimension(-1,20));

		
		
		comboPanel = new JPanel(new BorderLayout());
		comboPanel.setPreferredSize(new Dimension(-1,20));
		
		
		comboPanel.add(new JLabel(getListName()),BorderLayout.WEST);
		comboPanel.add(choice,BorderLayout.CENTER);
		
		nom = new JTextField("");
		nom.addFocusListener(getNameListener());
		
		namePanel = new JPanel(new BorderLayout());
		
		namePanel.add(new JLabel("Nom : "),BorderLayout.WEST);
		namePanel.setPreferredSize(new Dimension(-1,20));
		namePanel.add(nom,BorderLayout.CENTER);
		
		JPanel myNewPanel = new JPanel(new BorderLayout());
		myNewPanel.add(comboPanel,BorderLayout.NORTH);
		myNewPanel.add(namePanel,BorderLayout.SOUTH);

		// Built after current is reset to null, so the edit panel's constructor starts with an
		// empty user list.
		editPanel = getMyEditPanel(this);
		
		JPanel myNewPanel2 = new JPanel(new BorderLayout());
		myNewPanel2.add(myNewPanel,BorderLayout.NORTH);
		myNewPanel2.add(editPanel,BorderLayout.CENTER);


	return myNewPanel2;

	}

	abstract JButton getCreateButton();
	abstract String getListName();
	abstract Vector getList();
	abstract MyEditPanel getMyEditPanel(AbstractDataSinglePanel p);
	abstract String getCopieBoutonName();
	abstract FocusListener getNameListener();

	/**
	 * Subclasses supply access to an object's description and code. The text area shows one or the
	 * other, depending on which radio button is selected.
	 */
	abstract class MyEditPanel extends JPanel
	{
		abstract String getLgFormelBoutonName();
		abstract Vector getUsingStateNames();
		abstract String getCode(IASGObject r);
		abstract String getDescription(IASGObject r);
		abstract void setCode(IASGObject r,String s);
		abstract void setDescription(IASGObject r,String s);
		abstract void deleteObj(IASGObject r);
		abstract String getEditionAvert();

		JRadioButton lg_nat,lg_formel;
		JPanel left,etats_utilisateurs;
		JTextArea textDescription;
		IAction A;
		AbstractDataSinglePanel father;
		JScrollPane st_lst;

		public MyEditPanel(){}

		public MyEditPanel(AbstractDataSinglePanel father)
		{

			this.father=father;

			JButton deleteAction = new JButton("Supprimer");
			deleteAction.addActionListener(
				new ActionListener(){

					public void actionPerformed(ActionEvent e)
					{
						if (MyEditPanel.this.father.current==null) return;

						deleteObj(MyEditPanel.this.father.current);

						// Clearing current first makes myRefresh(null) select the first remaining
						// element, or nothing if the list is now empty.
						MyEditPanel.this.father.current=null;
						MyEditPanel.this.father.myRefresh(null);
					}
				});


			lg_nat = new JRadioButton("Langue naturelle",true);
			lg_nat.addActionListener(
				new ActionListener(){

					public void actionPerformed(ActionEvent e)
					{
						if (lg_nat.isSelected())
						{
							if (AbstractDataSinglePanel.this.current == null) return;
							// Switching mode reloads the text from current; edits are stored only
							// through the text area's focus loss.
							textDescription.setText(getDescription(AbstractDataSinglePanel.this.current));
						}
					}
				});

			lg_formel = new JRadioButton(getLgFormelBoutonName(),false);

			lg_formel.addActionListener(
				new ActionListener(){

					public void actionPerformed(ActionEvent e)
					{

						if (lg_formel.isSelected())
						{
							if (AbstractDataSinglePanel.this.current == null) return;
							textDescription.setText(getCode(AbstractDataSinglePanel.this.current));
						}
					}
				});

			ButtonGroup bg = new ButtonGroup();
			bg.add(lg_nat);
			bg.add(lg_formel);

			// getUsingStateNames reads father.current, so it is only called when that is set.
			Vector W= (this.father.current == null)?new Vector():getUsingStateNames();
			JList lst = new JList(W);
			lst.setFixedCellWidth(150);
			st_lst = new JScrollPane(lst);

			textDescription = new JTextArea("");

			textDescription.addFocusListener(

 				new FocusAdapter()
				{
					// set when the next focus loss must not save the text
					boolean byPass2 = false;

					public void focusGained(FocusEvent e)
					{
						// Each new focus gain clears any skip left over from an earlier visit.
						byPass2 = false;

						// With an empty combo there is nothing to edit. The warning and the forced
						// focus move would each trigger a save on a focus loss, so both saves are
						// skipped.
						if (AbstractDataSinglePanel.this.choice.getSelectedItem() == null)
						{
							byPass2 = true;
							JOptionPane.showMessageDialog(null,getEditionAvert());
							byPass2 = true;
							FocusManager.getCurrentManager().focusNextComponent(AbstractDataSinglePanel.this.choice);
							return;
						}

					}
					public void focusLost(FocusEvent e)
					{
						if (byPass2) {byPass2 = false;return;}

						// Saves into the object selected in the combo, found by its name, and not
						// necessarily into current.
						IASGObject r = (IASGObject) elements.get(AbstractDataSinglePanel.this.choice.getSelectedItem());

						// With no matching object nothing is saved, and the next focus loss is
						// skipped as well.
						if (r==null) {byPass2 = true;return;}

						// The selected radio button decides whether the text becomes the
						// description or the code.
						if (lg_nat.isSelected())
							setDescription(r,textDescription.getText());
						else
							setCode(r,textDescription.getText());

					}
		       		} //FocusADapter
			);

			JPanel radiosCenter = new JPanel();
			radiosCenter.setLayout(new BoxLayout(radiosCenter,BoxLayout.Y_AXIS));
			radiosCenter.add(lg_nat);
			radiosCenter.add(lg_formel);

			etats_utilisateurs = new JPanel(new BorderLayout());
			etats_utilisateurs.add(new JLabel(" Utilisé par : "),BorderLayout.NORTH);
			etats_utilisateurs.add(st_lst,BorderLayout.CENTER);
			left = new JPanel(new BorderLayout());
			left.add(radiosCenter,BorderLayout.NORTH);
			left.add(deleteAction, BorderLayout.SOUTH);
			left.add(etats_utilisateurs,BorderLayout.CENTER);
			JScrollPane textPane = new JScrollPane(textDescription);


			this.setLayout(new BorderLayout());
			this.add(left,BorderLayout.WEST);
			this.add(textPane,BorderLayout.CENTER);

		}




		/**
		 * Replaces the list and its scroll pane on each call, because the list is built from a
		 * fresh Vector. getUsingStateNames reads father.current, so the caller must set current
		 * before calling this.
		 */
		public void myRefresh(IASGObject r)
		{
			textDescription.setText((r==null)?"":(lg_nat.isSelected()?getDescription(r):getCode(r)));
			JList lst = new JList((r==null)?new Vector():getUsingStateNames());
			lst.setFixedCellWidth(150);
			etats_utilisateurs.remove(st_lst);
			st_lst = new JScrollPane(lst);
			etats_utilisateurs.add(st_lst,BorderLayout.CENTER);
       		}
	}

	/**
	 * Rebuilds the combo and the name table from getList, then selects r. For example, with r null
	 * and a list of [A, B], r becomes A, the combo selects "A", and the name field shows "A".
	 */
	public void myRefresh(IASGObject r)
	{
		// Returns without touching anything when no list is available, so all fields keep their
		// earlier values.
		if (getList() ==null)
			return;

		if ((r==null)&&(getList().size()>0))
			r = (IASGObject) getList().firstElement();

		Enumeration e = getList().elements();
		elements = new Hashtable();
		Names = new Vector();
		while (e.hasMoreElements()){
			IASGObject o = (IASGObject) e.nextElement();
			Names.add(o.getName());
			elements.put(o.getName(),o);
		}
		choice.setModel(new DefaultComboBoxModel(Names));
		// selecting programmatically must not trigger itemStateChanged
		choice.removeItemListener(this);
		if (r!=null) choice.setSelectedItem(r.getName());
		choice.addItemListener(this);
		// Set before editPanel.myRefresh, because the edit panel's user list reads current.
		this.current=r;

		if (r!=null)
			nom.setText(r.getName());
		else
			nom.setText("");

		editPanel.myRefresh(this.current);
	}



}
