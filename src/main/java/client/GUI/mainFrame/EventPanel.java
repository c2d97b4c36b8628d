/*
 * Edits the project's events. A top bar creates a new event, named from a text field and
 * optionally copying the description and code of the current one. The lower part offers a combo of
 * event names, a rename field and an editor. Every action goes through myRefresh(IEvenement),
 * which rebuilds the name-to-event table from the store, reselects the combo, sets current and
 * passes it to the inner MyEditPanel. The field current is shared by all listeners and by the
 * inner panel, and nothing refreshes while the frame has no dispatcher.
 */
package client.GUI.mainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IAction;
import server.object.clientInterface.IEvenement;
import server.object.clientInterface.ITransition;

public class EventPanel extends GlobalDataPanel implements ItemListener
{
    JPanel comboPanel;
	JPanel namePanel;
    MyEditPanel editPanel;

	JComboBox choice;
	/**
	 * Maps each event name to its event. It is built with choiceNames in one pass over the store,
	 * so with duplicate names the later event wins the lookup while both names stay in the combo.
	 */
	Hashtable choiceElements;
	Vector choiceNames;

	String oldName,descr,formel;
    JTextField nom;

	/**
	 * The event shown and edited, or null when none is selected; each editing listener checks it
	 * before writing.
	 */
	IEvenement current;

    JTextField T1;
    JCheckBox copie;

    /**
     * The implicit super() builds nothing, so the layout is built here. buildBas runs before this
     * panel is added to any frame, so it has no top-level ancestor yet and the combo starts empty
     * until the first myRefresh fills it.
     */
    public EventPanel(MainFrame mf)
    {
		this.myFrame=mf;
        this.listePanel=buildBas();
		this.setLayout(new BorderLayout());
		add(buildHaut(),BorderLayout.NORTH);
		add(listePanel,BorderLayout.CENTER);
	}

    public JPanel buildHaut()
    {
		JButton button=new JButton("Nouvel evenement");
		button.addActionListener
		(	new ActionListener()
		    {public void actionPerformed(ActionEvent e)
			{
				IEvenement ev=null;
				// Without a dispatcher there is no project to create in, as in myRefresh.
				if(((MainFrame)getTopLevelAncestor()).getDispatcher()==null) return;
				// Copying needs a current event, so with the box ticked but none selected the else
				// branch creates a plain event.
				if(copie.isSelected() && current!=null)
				{
					// The dispatcher returns an id; the object is then fetched from the store as an EVENEMENT
					// under that id.
					int temp=((MainFrame)getTopLevelAncestor()).getDispatcher().createEvent();
				 	ev=(IEvenement)(((MainFrame)getTopLevelAncestor()).getStore().getFromStore(IASGObject.EVENEMENT,temp));
					if(ev!=null)
					{
						ev.setname(T1.getText());
						ev.setDescription(current.getDescritpion());
						ev.setCode(current.getCode());
						// Only refreshes when the store returned the new object; the plain branch
						// below refreshes even with null, which then shows the first stored event.
						myRefresh(ev);
					}
				}
				else
				{
					int temp=((MainFrame)getTopLevelAncestor()).getDispatcher().createEvent();
				    ev=(IEvenement)(((MainFrame)getTopLevelAncestor()).getStore().getFromStore(IASGObject.EVENEMENT,temp));
				    if(ev!=null)
					{
					    ev.setname(T1.getText());
					}
					myRefresh(ev);
				}
			}
			}
		);

		T1=new JTextField();
		// Equal minimum and maximum sizes pin the field at 180 by 20 pixels, so the horizontal
		// BoxLayout does not stretch it.
		T1.setMinimumSize(new Dimension(180,20));
		T1.setMaximumSize(T1.getMinimumSize());

        copie=new JCheckBox("",false);

        JPanel vide=new JPanel();
        vide.setLayout(new BoxLayout(vide,BoxLayout.X_AXIS));
        vide.add(button);
        vide.add(new JLabel("  Nom : ",JLabel.RIGHT));
        vide.add(T1);
        vide.add(new JLabel("  Copie de l'evenement courant : ",JLabel.RIGHT));
        vide.add(copie);
        return vide;
    }

    public JComponent buildBas()
    {
		// Reset so that MyEditPanel, built below, starts with no event and an empty usage list.
		current=null;
		choice = new JComboBox();
	    // Runs only when the panel already sits in a MainFrame with a store; otherwise choiceNames
	    // and choiceElements keep their previous values, which are null on the first build.
	    if (((MainFrame) this.getTopLevelAncestor()) != null && ((MainFrame) this.getTopLevelAncestor()).getStore() != null)
	    {
		    Enumeration e = ((MainFrame) this.getTopLevelAncestor()).getStore().getEvents();
			choiceNames = new Vector();
			choiceElements = new Hashtable();
			while (e.hasMoreElements())
			{
				IEvenement trans = (IEvenement) e.nextElement();
				choiceElements.put(trans.getName(), trans);
				choiceNames.add(trans.getName());
		    }
		    choice.setModel(new DefaultComboBoxModel(choiceNames));
		}

		choice.addItemListener(this);
	    choice.setPreferredSize(new Dimension(-1, 20));

	    comboPanel = new JPanel(new BorderLayout());
	    // Only the 20-pixel height matters in the NORTH slot of bas, because that slot stretches
	    // the width.
	    comboPanel.setPreferredSize(new Dimension(-1, 20));

	    comboPanel.add(new JLabel("Liste des evenements : "), BorderLayout.WEST);
	    comboPanel.add(choice, BorderLayout.CENTER);

	    nom = new JTextField("");
	    nom.addFocusListener(new FocusAdapter()
	    {
		    boolean byPass1 = false;
		    public void focusGained(FocusEvent e)
		    {
				// Remembers the name on entry so focusLost can tell whether it was edited.
				oldName = nom.getText();
		    }

			public void focusLost(FocusEvent e)
			{
			    if (byPass1)
				{
					byPass1 = false;
					return;
				}

			    String temp = nom.getText();
			    // An unchanged name or no current event skips the rename. Otherwise the event is
			    // renamed and myRefresh rebuilds the combo under the new name.
			    if (oldName.equals(temp) || current == null)
				{
					return;
				}
			    current.setname(temp);
			    myRefresh(current);
		    }
		}
	    );

	    namePanel = new JPanel(new BorderLayout());
	    namePanel.add(new JLabel("Nom : "), BorderLayout.WEST);
	    namePanel.setPreferredSize(new Dimension(-1, 20));
	    namePanel.add(nom, BorderLayout.CENTER);

	    JPanel bas = new JPanel(new BorderLayout());
	    bas.add(comboPanel, BorderLayout.NORTH);
	    bas.add(namePanel, BorderLayout.SOUTH);

	    editPanel = new MyEditPanel(this);

	    JPanel v = new JPanel(new BorderLayout());
	    v.add(bas, BorderLayout.NORTH);
	    v.add(editPanel, BorderLayout.CENTER);
	    return v;
    }

	//pour ComboBox
	public void itemStateChanged(ItemEvent e)
	{
		// Looks the selected name up in the table. A name not found gives null, which myRefresh
		// replaces with the first stored event.
		IEvenement ev=ev=(IEvenement)(choiceElements.get(choice.getSelectedItem()));
		myRefresh(ev);
	}

	/**
	 * Example: after a deletion, myRefresh(null) with events A and B left in the store selects
	 * whichever the store enumerates first. With none left, current becomes null, the name field
	 * empties and the editor clears.
	 */
	public void myRefresh(IEvenement ev)
	{
		MainFrame mf=(MainFrame)this.getTopLevelAncestor();
		if(mf.getDispatcher()==null)return;

	    if(ev == null)
	    {
			if(mf.getStore().getEvents().hasMoreElements())
			{
			    //Il existe d'autres evenements
	    		ev=(IEvenement)mf.getStore().getEvents().nextElement();
			}
		}
		// The table and combo are rebuilt on every refresh, so renames, creations and deletions
		// made elsewhere show up.
		Enumeration e = mf.getStore().getEvents();
        choiceElements=new Hashtable();
		choiceNames=new Vector();
		while(e.hasMoreElements())
		{
			IEvenement temp=(IEvenement)e.nextElement();
			choiceElements.put(temp.getName(),temp);
			choiceNames.add(temp.getName());
		}
		choice.setModel(new DefaultComboBoxModel(choiceNames));

		// Detaching this listener while selecting keeps setSelectedItem from firing
		// itemStateChanged, which would call myRefresh again.
		choice.removeItemListener(this);
		if(ev!=null)
		{
			choice.setSelectedItem(ev.getName());
		}
    	choice.addItemListener(this);

		current=ev;
		nom.setText(current!=null?current.getName():"");
		editPanel.myRefresh(current);
	}

	/**
	 * Editor for current. Radio buttons choose whether the text area shows and saves the
	 * natural-language description or the boolean code, a list shows the names of transitions
	 * using the event, and a button deletes it.
	 */
	private class MyEditPanel extends JPanel
	{
		JButton delete;
	  	JRadioButton lg_nat, lg_formel;
	  	JPanel left,etats_utilisateurs;
  		JTextArea textDescription;
		IAction action;
		EventPanel father;
		JScrollPane st_lst;

		public MyEditPanel(EventPanel father)
		{
			this.father=father;
			lg_nat= new JRadioButton("Langue naturelle", true);
			lg_nat.addActionListener(
				new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
						// Reloads the text from current in the chosen language; without a current
						// event nothing changes.
						if(lg_nat.isSelected())
						{
						if(current == null)return;
	    			    textDescription.setText(current.getDescritpion());
						}
					}
				}
			);

			lg_formel = new JRadioButton("Expression booleenne", false);
			lg_formel.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e) {if(lg_formel.isSelected()) {if(current == null)return;textDescription.setText(current.getCode()); } } } );

			ButtonGroup langue = new ButtonGroup();
			langue.add(lg_nat);
			langue.add(lg_formel);

			delete=new JButton("Supprimer");
			delete.addActionListener
			(new ActionListener()
			 {
			     public void actionPerformed(ActionEvent e)
			     {
			     	// After deletion current is cleared, and myRefresh(null) falls back to the
			     	// first remaining event or to an empty editor.
			     	if(father.current==null)return;
					((MainFrame)getTopLevelAncestor()).getDispatcher().deleteEvent(father.current);
			     	father.current=null;
			     	father.myRefresh(null);
			 	}
		     }
			);
			Vector v=new Vector();
			// buildBas sets current to null just before this constructor runs, so the list starts
			// empty; myRefresh refills it.
			if(father.current!=null)
			{
				Enumeration e=father.current.getUsingTransitions();
				while(e.hasMoreElements())
				{
					Object temp=e.nextElement();
					v.add(temp);
				}
			}
			JList jl=new JList(v);
			jl.setFixedCellWidth(150);
			st_lst = new JScrollPane(jl);

			//father->current, soit = null, soit = evenement courant et en cour d'edition
		    textDescription = new JTextArea("Pas d'evenement selectionné");
		    // byPass2 marks a focus loss that must not save: one caused by the warning dialog, or
		    // one following a failed lookup.
		    textDescription.addFocusListener(new FocusAdapter()
		    {
				boolean byPass2=false;
				public void focusGained (FocusEvent e)
	    		{
	    			byPass2=false;
					// With no event selected, editing is refused: the dialog warns and focus moves
					// on from the combo.
					if(choice.getSelectedItem()==null)
					{
		                // Le dialogue prend le focus : cette perte-la ne sauve rien non plus.
		                byPass2=true;
		                JOptionPane.showMessageDialog(null, "Créez un evenement avant d'éditer!");
		                byPass2=true;
		                FocusManager.getCurrentManager().focusNextComponent(choice);
		                return;
					}
				}

				public void focusLost(FocusEvent e)
		    	{
					if(byPass2){byPass2=false;return;}
					// Saves into the event selected in the combo, looked up by name, writing its
					// description or its code according to the radio buttons.
					IEvenement temp=(IEvenement)choiceElements.get(choice.getSelectedItem());
					// No event under that name: nothing is saved, and the flag stays set until the
					// next focusGained resets it.
					if(temp==null){byPass2=true;return;}
	                if (lg_nat.isSelected())
	                	temp.setDescription(textDescription.getText());
	                else
						temp.setCode(textDescription.getText());
				}
			});


			JPanel jp=new JPanel();
			jp.setLayout(new BoxLayout(jp,BoxLayout.Y_AXIS));
		    jp.add(lg_nat);
		    jp.add(lg_formel);

		    etats_utilisateurs=new JPanel(new BorderLayout());
		    etats_utilisateurs.add(new JLabel(" Utilisé par : "),BorderLayout.NORTH);
		    etats_utilisateurs.add(st_lst,BorderLayout.CENTER);

		    left= new JPanel(new BorderLayout());
	    	left.add(jp,BorderLayout.NORTH);
	    	left.add(delete,BorderLayout.SOUTH);
	   		left.add(etats_utilisateurs,BorderLayout.CENTER);
	    	JScrollPane sc = new JScrollPane(textDescription);

		    this.setLayout(new BorderLayout());
		    this.add(left,BorderLayout.WEST);
		    this.add(sc,BorderLayout.CENTER);
		}

		public void myRefresh(IEvenement e)
		{
			// Example: with lg_formel selected and event e, the area shows e.getCode(); with null
			// it is emptied.
			textDescription.setText(e==null?"":lg_nat.isSelected()?e.getDescritpion():e.getCode());
			Vector v=new Vector();
			if(e!=null)
			{
				Enumeration temp=e.getUsingTransitions();
				while(temp.hasMoreElements())
				{
					ITransition t=(ITransition)temp.nextElement();
					v.add(t.getName());
				}
			}

			// The scroll pane is replaced rather than updated, because the list is built from a
			// fresh Vector each time.
			JList jl=new JList(v);
			jl.setFixedCellWidth(150);
			etats_utilisateurs.remove(st_lst);
			st_lst = new JScrollPane(jl);
			etats_utilisateurs.add(st_lst,BorderLayout.CENTER);
		}
	}
}
