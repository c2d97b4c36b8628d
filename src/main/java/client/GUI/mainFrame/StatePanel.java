package client.GUI.mainFrame;

import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import server.object.clientInterface.IState;

/**
 * Split view with the state tree on the left and the details of the selected state on the right.
 */
public class StatePanel extends JSplitPane {
    StateTreePanel panelGauche;
    StateInfoPanel panelDroit;
    MainFrame myFrame = null;
    /** L'état du panel affiché à droite. */
    IState etatAffiche = null;
    /**
     * Un panel d'états scindé en deux. A gauche un panel contenant les états
     * sous forme d'arborescence, à droite un panel les caractéristiques d'un
     * état cliqué gauche.
     * 
     **/
    public StatePanel(int param, MainFrame mainFrame) {
        this.myFrame = mainFrame;
        this.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        panelGauche = new StateTreePanel(myFrame);
        this.setLeftComponent(panelGauche);

        panelDroit = new StateInfoPanel(null,myFrame);
        this.setRightComponent(panelDroit);


        panelGauche.addTreeSelectionListener(
        new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                MyStateTree tree= (MyStateTree)e.getSource();
                // Null when the selection is cleared, for example after the tree is rebuilt. The
                // right panel is then emptied.
                TreeNodeImpl mtn = (TreeNodeImpl)tree.getLastSelectedPathComponent();
                if (mtn == null) {
                    if (panelDroit != null) {
                        panelDroit.myRefresh(null);
                    }
                    return;
                }
                // The divider position is saved and restored so replacing or refreshing the right
                // panel does not move it.
                int a = StatePanel.this.getDividerLocation();
                if (mtn.getState().equals(etatAffiche))
                    // L'arbre rechargé (après un renommage) resélectionne l'état affiché : son
                    // panel reste, avec le champ où l'utilisateur vient de cliquer.
                    panelDroit.myRefresh(etatAffiche);
                else {
                    // Un autre état a son propre panel, où vont les valeurs tapées dans l'ancien ;
                    // c'est lui que reçoivent les rafraîchissements suivants.
                    setRightComponent(panelDroit = new StateInfoPanel(etatAffiche = mtn.getState(),myFrame));
                    
                }
                setDividerLocation(a);
            }
        });



   }

    /**
     * called with no parameters: refreshes both panels.
     **/
    public void myRefresh() {
       // The null checks cover a refresh that arrives before both panels exist.
       if (panelGauche != null)
           panelGauche.myRefresh();
       if (panelDroit != null)
           panelDroit.myRefresh();
   }

    /** 
     * called with a parameter: a selected state, passed on to both
     * panels.
     **/
    public void myRefresh(IState p) {
        if (panelGauche != null)
            panelGauche.myRefresh(p);
        if (panelDroit != null)
            panelDroit.myRefresh(p);
    }
}
