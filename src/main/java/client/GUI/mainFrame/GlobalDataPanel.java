package client.GUI.mainFrame;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Onglet de l'ASG pour l'affichage des donnees.
 * 
 * 2 panels principaux :
 * - le panel du haut (buildHaut)
 * - le panel liste (listePanel, construit par buildBas)
 */
public abstract class GlobalDataPanel extends JPanel 
{
    JComponent listePanel=null;
    MainFrame myFrame=null;

    /**
     * Subclasses' buildBas and buildHaut run here, before the subclass's own fields are
     * initialised.
     */
    public GlobalDataPanel(MainFrame mf)
    {
		myFrame=mf;
		listePanel=buildBas();
		this.setLayout(new BorderLayout());
		add(buildHaut(),BorderLayout.NORTH);
		add(listePanel,BorderLayout.CENTER);
	}

	/**
	 * The panel has no parent yet, so this leaves myFrame null.
	 */
	public GlobalDataPanel()
	{
		myFrame=(MainFrame)this.getTopLevelAncestor();
	}

 	//reconstruit le panel liste
 	public void myRefresh()
 	{
 		this.remove(listePanel);
		listePanel=buildBas();
		this.add(listePanel, BorderLayout.CENTER);
 		// validate is needed after swapping the child so the new list is laid out and shown.
 		this.validate();
 		this.doLayout();
 	}

    abstract public JPanel buildHaut();
    abstract public JComponent buildBas();
}
