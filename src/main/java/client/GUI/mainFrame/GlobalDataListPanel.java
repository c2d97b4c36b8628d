/*
 * Lists one kind of project data, one row per object: resources, rendez-vous or transitions chosen
 * by the type key res, rdv or trs, or only the incoming or outgoing transitions of one state.
 * Subclasses draw each row through createLigne. buildBas puts the rows, each with a lowered bevel
 * border, into a one-column grid inside a scroll pane. H holds the objects currently shown and is
 * refilled from the store or the state whenever buildBas runs inside a frame.
 */
package client.GUI.mainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IState;
import server.util.MyEnumeration;

/**
 * Panel representant les donnees : 
 * - soit tout l'ASG
 * - soit le motif (transitions)
 * 
 * Chaque ensemble de donnees est affiche dans un JPanel et
 * un enumereur de donnees permet de parcourir ces donnees.
 * 
 * La ligne affichee est definie par createLigne.
 */
public abstract class GlobalDataListPanel extends GlobalDataPanel
{
    /**
     * Objects currently listed. It is null when no frame or store was available, and buildBas then
     * shows an empty scroll pane.
     */
    Vector H=null;
    String type=null;
    
    /**
     * True for the type-based lists. The state constructor clears it so that later rebuilds keep
     * listing only that state's transitions.
     */
    private boolean allTrans=true;
    private boolean inTrans;
    private IState state;
    

    public GlobalDataListPanel(String type, MainFrame mf)
    {
		this.myFrame=mf;
		this.type=type;
	    // An unknown type also leaves H null, since none of the three branches runs.
	    if(this.myFrame==null) H=null;
	    else if(this.myFrame.getStore()==null) H=null;
		else
		{
			if(type.equals("res"))
			{
				Enumeration e=this.myFrame.getStore().getRessources();
				H=new Vector();
				while(e.hasMoreElements())H.addElement(e.nextElement());
			}
			if(type.equals("rdv"))
			{
				Enumeration e=this.myFrame.getStore().getRdvs();
				H=new Vector();
				while(e.hasMoreElements())H.addElement(e.nextElement());
			}
			if(type.equals("trs"))
			{
				Enumeration e=this.myFrame.getStore().getTransitions();
				H=new Vector();
				while(e.hasMoreElements())H.addElement(e.nextElement());
			}		
		}
		// buildBas runs before the panel is in a frame, so it lists the H filled above instead of
		// reloading.
		listePanel=buildBas();
		this.setLayout(new BorderLayout());
		add(buildHaut(),BorderLayout.NORTH);
		add(listePanel,BorderLayout.CENTER);
	}

	public GlobalDataListPanel(IState st, boolean inTrans, MainFrame mf)
    {
		// Cleared first so that buildBas takes the state's transitions; inTrans chooses incoming
		// over outgoing.
		allTrans = false;
		this.inTrans = inTrans;
		this.state = st;
		this.myFrame = mf;
		
		this.type = "trs";
		this.H = new Vector();
		Enumeration e;
		if (inTrans)
			e = st.getInTransitions();
		else
			e = st.getOutTransitions();
		
		while (e.hasMoreElements())
		{
			this.H.add(e.nextElement());
		}
		
		listePanel = buildBas();
		this.setLayout(new BorderLayout());
		add(buildHaut(), BorderLayout.NORTH);
		add(listePanel, BorderLayout.CENTER);
	}

    public JComponent buildBas()
    {
		// Inside a frame with a store the list is reloaded, so a later rebuild picks up changes.
		if(((MainFrame)this.getTopLevelAncestor())!=null && ((MainFrame)this.getTopLevelAncestor()).getStore()!=null)
		{	 
			Enumeration e;
			if(type.equals("res"))e=myFrame.getStore().getRessources();
			else if(type.equals("rdv"))e=myFrame.getStore().getRdvs();
			else if(type.equals("trs"))
			{
				if (allTrans)
					e = myFrame.getStore().getTransitions();
				else
				{
					if (inTrans)
						e = state.getInTransitions();
					else
						e = state.getOutTransitions();
				}
			}
			else e=new MyEnumeration();
			H=new Vector();
			while(e.hasMoreElements())
			{
				H.addElement(e.nextElement());
			}
		}

		// Zero rows with one column lets the grid grow by one row per object.
		JPanel jp=new JPanel(new GridLayout(0,1));
		if(H==null)return new JScrollPane();
		Enumeration e=H.elements();
		// One border instance is shared by every row.
		Border tmp=BorderFactory.createBevelBorder(BevelBorder.LOWERED);
		while(e.hasMoreElements())
		{
			JPanel auxi=createLigne((IASGObject)e.nextElement(),myFrame);
			auxi.setBorder(tmp);
	    	jp.add(auxi);
		}

		JScrollPane jsp = new JScrollPane(jp);
		return jsp;
    }

   	abstract JPanel createLigne(IASGObject or,MainFrame mf);


}
