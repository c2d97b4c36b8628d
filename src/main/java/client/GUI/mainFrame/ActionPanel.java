/*
 * Specialises the single-object panel for actions. The list comes from the dispatcher's store, the
 * edit panel reads and writes an action's description and code, and creating or deleting an action
 * goes through the dispatcher. The MainFrame is reached through getTopLevelAncestor, so the list
 * and the dispatcher are only available once the panel sits inside a MainFrame.
 */
package client.GUI.mainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IAction;
import server.object.clientInterface.IState;

public class ActionPanel extends AbstractDataSinglePanel{

	public ActionPanel(MainFrame mf)
	{
		myFrame=mf;
		// The panel is not yet inside a frame here, so getList returns null and the combo starts
		// empty.
		listePanel = buildBas();

		this.setLayout(new BorderLayout());
		this.add(buildHaut(),BorderLayout.NORTH);
		this.add(listePanel,BorderLayout.CENTER);

	}

	/**
	 * Hides the inherited abstract class of the same name. getMyEditPanel returns an instance of
	 * this one.
	 */
	private class MyEditPanel extends AbstractDataSinglePanel.MyEditPanel
	{
		MyEditPanel(){super();}

		MyEditPanel(AbstractDataSinglePanel p1)
		{
			super(p1);
		}

		void deleteObj(IASGObject r)
		{
			((MainFrame)getTopLevelAncestor()).getDispatcher().deleteAction((IAction)r);
		}

		/**
		 * Collects the names of the states that the current action reports as using it.
		 * father.current must be non-null.
		 */
		Vector getUsingStateNames()
		{
			Vector v = new Vector();
			Enumeration e = ((IAction)father.current).getUsingStates();
			while(e.hasMoreElements()) v.add(((IState)e.nextElement()).getName());
			return v;
		}

		String getLgFormelBoutonName()
		{
			return "Langage formel";
		}
		String getEditionAvert()
		{
			return "Créez une action avant d'éditer!";
		}

		String getCode(IASGObject r)
		{
			return ((IAction)r).getCode();
		}
		String getDescription(IASGObject r)
		{
			return ((IAction)r).getDescritption();
		}

		void setCode(IASGObject r,String s)
		{
			((IAction)r).setCode(s);
		}
		void setDescription(IASGObject r,String s)
		{
			((IAction)r).setDescriptions(s);
		}
	}
	String getCopieBoutonName()
	{
		return " copie de l'action courante : ";
	}


	String getListName()
	{
		return "Liste des Actions ";
	}

	/**
	 * Copies the store's enumeration into a new Vector on every call. Returns null when there is
	 * no MainFrame or dispatcher, which myRefresh treats as nothing to show.
	 */
	Vector getList ()
	{

		if (((MainFrame)getTopLevelAncestor())==null)return null;
		if (((MainFrame)getTopLevelAncestor()).getDispatcher()==null)return null;

		Vector w = new Vector();
		Enumeration e =((MainFrame)getTopLevelAncestor()).getDispatcher().getStore().getActions();
		while (e.hasMoreElements())
			w.add(e.nextElement());
		return w;
	}

	JButton getCreateButton()
	{
		JButton create = new JButton("Nouvelle action");
		create.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{	IAction A=null;
					// Without a dispatcher there is no project to create in, as in getList.
					if (((MainFrame)getTopLevelAncestor()).getDispatcher()==null) return;
					// Copies code and description only when the box is ticked and an action is
					// selected. Otherwise the new action starts with empty code and description.
					if ((copie.isSelected()) && (current !=null))
						A = ((MainFrame)getTopLevelAncestor()).getDispatcher().createAction(T1.getText(),editPanel.getCode(current),editPanel.getDescription(current));
					else
						A = ((MainFrame)getTopLevelAncestor()).getDispatcher().createAction(T1.getText(),"","");

					// Selects the new action. If A is null, myRefresh falls back to the first
					// action in the list.
					myRefresh(A);

				}
			}
		);
		return create;
	}
	AbstractDataSinglePanel.MyEditPanel getMyEditPanel(AbstractDataSinglePanel p)
	{
			return this.new MyEditPanel(p);
	}

	FocusListener getNameListener()
	{
		return new FocusAdapter()
			{
				boolean byPass1 = false;
				public void focusGained(FocusEvent e)
				{
					oldName=nom.getText();
				}
				public void focusLost(FocusEvent e)
				{

					if (byPass1) {byPass1 = false;return;}
	       	 				String newName=nom.getText();
       		 				// An unchanged name leaves the action alone.
       		 				if (oldName.equals(newName)) return;
       			 			if (current == null) return;
       			 			current.setname(newName);
						// Refreshing rebuilds the name table, so the action is found under its new
						// name.
						myRefresh(current);
     				}
       			}; //FocusADapter

	}

}
