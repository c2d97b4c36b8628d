/*
 * Builds a Swing panel that shows and edits one state: name and timing fields at the top, the
 * state's action in the middle, and tabs for resources, rendez-vous and transitions at the bottom.
 * Every inner view reads the current state from the static field S, so myRefresh(IState) swaps S
 * and then cascades myRefresh() down to each sub-view, which rebuilds its lists from the store.
 * Edits go to the state's own setters or through the frame's Dispatcher (setInitial,
 * addRdvToState, setUsedRessource, setActionToState and the like), and the touched view then
 * reloads itself. The sub-views are only created when the constructor receives a non-null state.
 */
package client.GUI.mainFrame;

import client.Dispatcher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IAction;
import server.object.clientInterface.IRDV;
import server.object.clientInterface.IRessource;
import server.object.clientInterface.IState;
import server.store.IClientStore;

public class StateInfoPanel extends JPanel {

    /**
     * Index of the selected tab in MyOnglets. It is static, so a newly built tab pane reopens on
     * the tab the user last chose; the tab change listener writes it and the MyOnglets constructor
     * reads it.
     */
    static int sel = 0;
    /**
     * Static and shared by every instance and inner class; all inner views read the current state
     * from here. MyStateView saves into its own etat, as S may already be the next state when
     * one of its fields loses the focus.
     */
    static IState S = null;
	/**
	 * The three sub-views stay null when the panel is built without a state; myRefresh() tests
	 * stateView to detect that case.
	 */
	MyStateView stateView = null;
    ActionList actionList = null;
    MyOnglets myOnglets = null;

    /**
     * Frame that gives the inner views access to the Dispatcher and the store.
     */
    MainFrame myFrame=null;

    public StateInfoPanel(IState s, MainFrame f)
    {
       // Because S is static, this assignment also changes the state seen by the views of any
       // other StateInfoPanel instance.
       S = s; myFrame=f;

       setLayout(new BorderLayout());
       // The sub-view constructors read S directly (MyStateView's field initialisers call
       // S.getName()), so they can only be built here, behind this null check.
       if (S != null) {
            stateView = new MyStateView();
            actionList = new ActionList();
            myOnglets = new MyOnglets();
            add(stateView, BorderLayout.NORTH);
            add(actionList, BorderLayout.CENTER);
            add(myOnglets, BorderLayout.SOUTH);
        }
       else add(makeTextPanel("Pas d'état selectionné"));
    }

    public void myRefresh(IState s) {
        // Sets the shared state before the refresh, because every sub-view's myRefresh reads S
        // rather than taking a parameter.
        S = s;
        myRefresh();
    }
    
    /**
     * If the panel was first built without a state, the sub-views stay null, so a later non-null
     * state still shows only the placeholder text. Sub-views taken off by a refresh with no state
     * are put back with the next state.
     */
    public void myRefresh() {
        if (S==null || stateView==null)
        {
            this.removeAll();
            this.add(makeTextPanel("Pas d'état selectionné"));
        }
        else {
            // A refresh with no state calls removeAll, which takes the sub-views off the panel;
            // their parent is then no longer this panel, so they are put back and revalidate makes
            // the layout run again.
            if (stateView.getParent() != this) {
                this.removeAll();
                add(stateView, BorderLayout.NORTH);
                add(actionList, BorderLayout.CENTER);
                add(myOnglets, BorderLayout.SOUTH);
                revalidate();
            }
            // Each sub-view reloads from S. The views do not depend on each other, so the order
            // only affects which one repaints first.
            stateView.myRefresh();
            actionList.myRefresh();
            myOnglets.myRefresh();
        }
    }

    /**
     * Panel affichant les informations générales d'un état.
     */
    private class MyStateView extends JPanel {
        /**
         * Text a field held when it gained focus. A single field is shared by all four focus
         * adapters, which works because only one field has the focus at a time. On focus loss it
         * is compared with the current text, so leaving a field unchanged writes nothing.
         */
        String old_val;
        JCheckBox init;
        /**
         * Field initialisers run before the constructor body and call S.getName(), so S must be
         * non-null when a MyStateView is created.
         */
        JTextField T1 = new JTextField(S.getName()), T2, T3, T4, T5;
        // l'état affiché par cette vue, celui où vont les valeurs saisies
        IState etat = S;
        JLabel J2b;
        /**
         * The adapters are kept in fields so that myRefresh can detach them and re-attach them
         * around its own setText calls.
         */
        FocusAdapter nameFocusAdapter, minvtFocusAdapter, deadlineFocusAdapter, timeoutFocusAdapter;
        ActionListener initActionListener;

        public MyStateView()
        {
            // Name edits go to etat, the state captured when the view was built or last refreshed.
            // After a change, the enclosing StatePanel, two levels up, is refreshed with S, so the
            // new name shows up outside this view as well.
            nameFocusAdapter = new FocusAdapter() {
                public void focusGained(FocusEvent fe) {
                    old_val = T1.getText();
                }
                public void focusLost(FocusEvent fe) {
                    if (old_val.equals(T1.getText())) return;
                    etat.setname(T1.getText());
                    old_val=T1.getText();
                    // AU lieu d'appeler myRefresh, refresh direct du Panel
                    if (getParent() == null) {
                        System.out.println("NULL pointer --> no refresh!");
                        return;
                    }
                    if (getParent().getParent() == null) {
                        System.out.println("NULL pointer 2 --> no refresh!");
                        return;
                    }
                    ((StatePanel)getParent().getParent()).myRefresh(S);
                }
            };
            T1.addFocusListener(nameFocusAdapter);

            // A state that is already initial gets a disabled checkbox. From here a state can only
            // be made initial, never unmarked.
            boolean isinitial=S.isinitial();
            init = new JCheckBox("",isinitial);
            if (isinitial) init.setEnabled(false);
            initActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Only a check does anything. After it the box is disabled, so it cannot be
                    // unchecked from this view.
                    if (init.isSelected())
                    {
                        myFrame.getDispatcher().setInitial(S);
                        init.setEnabled(false);
                        // AU lieu d'appeler myRefresh, refresh direct du Panel
                        ((StatePanel)getParent().getParent()).myRefresh(S);
                    }
                }
            };
            init.addActionListener(initActionListener);

            // The father label shows the parent state's name, or the placeholder text when
            // getFather() returns null.
            J2b = null;
            if (S.getFather() != null)
                J2b = new JLabel(S.getFather().getName());
            else J2b = new JLabel("Pas de père");

            // The value -1 is shown as an empty field. For example, getMivt() == -1 gives "-1",
            // which is then cleared to "". The 25 sets the field's preferred width in columns.
            T3 = new JTextField(new Integer(S.getMivt()).toString(), 25);
            if (T3.getText().equals("-1")) T3.setText("");
            minvtFocusAdapter = new FocusAdapter() {
                public void focusGained(FocusEvent fe) {
                    old_val = T3.getText();
                }
                public void focusLost(FocusEvent fe) {
                    // Clearing a field that held a number makes new Integer("") throw, which shows
                    // the dialog. Leaving an empty field empty writes nothing, because "" equals
                    // old_val.
                    if (old_val.equals(T3.getText())) return;
                    try {
                        etat.setMinvt(new Integer(T3.getText()));
                    }
                    catch (NumberFormatException nfe) {
                        JOptionPane.showMessageDialog(null,"Le MINVT doit être un nombre entier!");
                        // Invalid text such as "12a" is replaced by the stored value read from S.
                        // Unlike the constructor and myRefresh, this path does not blank out -1,
                        // so -1 can appear as "-1" here.
                        T3.setText(new Integer(S.getMivt()).toString());
                    }
                }
            };
            T3.addFocusListener(minvtFocusAdapter);

            // Same -1-to-empty rule as MINVT. Valid text goes to etat.setTimeout, and invalid text
            // is reset from S.getTimeout().
            T4 = new JTextField(new Integer(S.getTimeout()).toString());
            if (T4.getText().equals("-1")) T4.setText("");
            timeoutFocusAdapter = new FocusAdapter() {
                public void focusGained(FocusEvent fe) {
                    old_val = T4.getText();
                }
                public void focusLost(FocusEvent fe) {
                    if (old_val.equals(T4.getText())) return;
                    try {
                        etat.setTimeout(new Integer(T4.getText()));
                    }
                    catch (NumberFormatException nfe) {
                        JOptionPane.showMessageDialog(null,"Le time-out doit être un nombre entier!");
                        T4.setText(new Integer(S.getTimeout()).toString());
                    }
                }
            };
            T4.addFocusListener(timeoutFocusAdapter);
            
            // Same pattern for the deadline: -1 is shown empty, valid input goes to
            // etat.setDeadline, and invalid input is reset from S.getDeadline().
            T5 = new JTextField(new Integer(S.getDeadline()).toString());
            if (T5.getText().equals("-1")) T5.setText("");
            deadlineFocusAdapter = new FocusAdapter() {
                public void focusGained(FocusEvent fe) {
                    old_val = T5.getText();
                }
                public void focusLost(FocusEvent fe) {
                    if (old_val.equals(T5.getText())) return;
                    try {
                        etat.setDeadline(new Integer(T5.getText()));
                    }
                    catch (NumberFormatException nfe) {
                        JOptionPane.showMessageDialog(null,"La deadline doit être un nombre entier!");
                        T5.setText(new Integer(S.getDeadline()).toString());
                    }
                }
            };
            T5.addFocusListener(deadlineFocusAdapter);

            // With zero rows and four columns, each label/field pair takes half a row, giving
            // three rows: Nom/MINVT, Initial/Time-out and Père/Deadline.
            setLayout(new GridLayout(0,4));
            add(new JLabel("Nom : ",JLabel.RIGHT)); add(T1);
            add(new JLabel("MINVT : ",JLabel.RIGHT)); add(T3);
            add(new JLabel("Initial : ",JLabel.RIGHT)); add(init);
            add(new JLabel("Time-out : ",JLabel.RIGHT)); add(T4);
            add(new JLabel("Père : ",JLabel.RIGHT)); add(J2b);
            add(new JLabel("Deadline : ",JLabel.RIGHT)); add(T5);
        }
        public void myRefresh() {
            // Rebinding etat here means edits made after a refresh go to the newly shown state,
            // not to the one displayed before.
            etat = S;
            T1.removeFocusListener(nameFocusAdapter);
            T1.setText(S.getName());
            T1.addFocusListener(nameFocusAdapter);

            if (S.getFather() != null)
                J2b.setText(S.getFather().getName());
            else J2b.setText("Pas de père");

            // Champ MINVT
            T3.setText(new Integer(S.getMivt()).toString());
            // The field is first filled with the raw number and then blanked when it equals -1,
            // mirroring what the constructor shows.
            if (T3.getText().equals("-1")) {
                T3.removeFocusListener(minvtFocusAdapter);
                T3.setText("");
                T3.addFocusListener(minvtFocusAdapter);
            }

            T4.setText(new Integer(S.getTimeout()).toString());
            if (T4.getText().equals("-1")) {
                T4.removeFocusListener(timeoutFocusAdapter);
                T4.setText("");
                T4.addFocusListener(timeoutFocusAdapter);
            }
            
            T5.setText(new Integer(S.getDeadline()).toString());
            if (T5.getText().equals("-1")) {
                T5.removeFocusListener(deadlineFocusAdapter);
                T5.setText("");
                T5.addFocusListener(deadlineFocusAdapter);
            }

            // The checkbox is editable only while the state is not initial, which is the same rule
            // the constructor applies.
            boolean isinitial=S.isinitial();
            init.setSelected(isinitial);
            init.setEnabled(!isinitial);
        }

    } // Class MyStateView

    /**
     * Panel propriété d'un état affichant les liaisons, les ressources utilisées, etc.
     */
    private class MyOnglets extends JTabbedPane {
        /**
         * The four tab contents stay null if the constructor returns early because no state is
         * set.
         */
        private MyResListView resTab;
        private MyRdvListView rdvTab;
        private TransitionPanel trsInTab, trsOutTab;

        public MyOnglets()
        {
            // With no state, no tabs are built. myRefresh would then have null tabs to refresh, so
            // this pane is only created when S is non-null.
            if (S == null) return;
            IClientStore ms = myFrame.getStore();

            Vector ressources = new Vector();
            Enumeration en = ms.getRessources();
            while (en.hasMoreElements()) ressources.add(en.nextElement());
            // The resource tab receives every resource in the store and the state itself. It works
            // out the used and free resources on its own.
            resTab = new MyResListView("Ressources : ", ressources, S);

            Vector allRendezVous = new Vector();
            Vector stateRendezVous = new Vector();
            en = ms.getRdvs();
            while (en.hasMoreElements()) allRendezVous.add(en.nextElement());
            // Rendez-vous attached to this state are fetched by the state's id. The rendez-vous
            // tab receives both the attached ones and all of them.
            en = ms.getRdvsFromState(S.getId());
            while (en.hasMoreElements()) stateRendezVous.add(en.nextElement());
            rdvTab = new MyRdvListView("Rendez-vous : ", stateRendezVous, allRendezVous);

            Vector entrantes = new Vector();
            en = S.getInTransitions();
            while (en.hasMoreElements()) entrantes.add(en.nextElement());
            // TransitionPanel takes the state and a direction flag: true for the incoming tab and
            // false for the outgoing one.
            trsInTab = new TransitionPanel(S, true, myFrame); // entrantes

            Vector sortantes = new Vector();
            en = S.getOutTransitions();
            while (en.hasMoreElements()) sortantes.add(en.nextElement());
            trsOutTab = new TransitionPanel(S, false, myFrame); // sortantes
           
            addTab("Ressources",resTab);
            addTab("Rendez-vous",rdvTab);
            addTab("Trs entrantes",trsInTab);
            addTab("Trs sortantes",trsOutTab);
            // The saved tab index is restored before the change listener is added, so this call
            // does not trigger a refresh.
            setSelectedIndex(sel);
            
            addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e)
                {
                    // Stores the new tab index for future instances, then reloads all four tabs so
                    // the visible one matches the store.
                    sel = getSelectedIndex();
                    myRefresh();
                }
            });
        }

        public void myRefresh() {
            // Refreshes all four tabs whichever one is visible; each tab pulls fresh data from the
            // store or the state.
            resTab.myRefresh();
            rdvTab.myRefresh();
            trsInTab.myRefresh();
            trsOutTab.myRefresh();
        }
        
        /*************************************************************************************
         * Partie "Gestion des rendez-vous"
         */
        private class MyRdvListView extends JPanel
        {
            /**
             * RdvChoice lists rendez-vous not yet attached to the state. RdvState wraps a JList of
             * the attached ones. rdvStateElem maps an attached rendez-vous name to its object, and
             * rdvStateName is the list shown.
             */
            JComboBox RdvChoice;
            JScrollPane RdvState;
            Hashtable rdvStateElem; Vector rdvStateName;


            /**
             * The left half holds the chooser and the add/remove buttons; the right half lists the
             * rendez-vous already attached.
             */
            public MyRdvListView(String name, Vector rendezVousList, Vector allRsx)
            {
                setLayout(new GridLayout(1,2));
                add(buildLeft(name));
                add(buildRight(rendezVousList, allRsx));
            }

            public JPanel buildLeft(String name)
            {
                // Builds its own lists from the store rather than using the constructor's vectors.
                Vector allRendezVous = new Vector();
                Enumeration en = myFrame.getStore().getRdvs();
                while (en.hasMoreElements()) allRendezVous.add(en.nextElement());

                Vector stateRendezVous = new Vector();
                en = myFrame.getStore().getRdvsFromState(S.getId());
                while (en.hasMoreElements()) stateRendezVous.add(en.nextElement());

                // The difference uses equals. For example, if the store holds A, B and C and the
                // state has B, the chooser offers A and C.
                allRendezVous.removeAll(stateRendezVous); // remove intersection
                // These maps belong to the enclosing MyOnglets (declared below) and are replaced
                // on every build or refresh. Names are the keys, so two rendez-vous with the same
                // name keep only the last one in the map while both names stay in the list.
                rdvElements = new Hashtable();
                rdvNames = new Vector();
                en = allRendezVous.elements();

                while (en.hasMoreElements())
                {
                    IASGObject as = (IASGObject)en.nextElement();
                    rdvElements.put(as.getName(),as);
                    rdvNames.add(as.getName());
                }

                RdvChoice = new JComboBox(rdvNames);

                // Resolves the chosen name back to its object, attaches it through the Dispatcher,
                // then reloads both halves so the name moves from the chooser to the list.
                JButton add = new JButton(">>"); // add rendez vous to state
                add.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        String selected = (String)RdvChoice.getSelectedItem();
                        if (selected != null)
                        {
                            IRDV r = (IRDV)rdvElements.get(selected);
                            if (r == null) return;
                            myFrame.getDispatcher().addRdvToState(S,r);
                            MyRdvListView.this.myRefresh();
                        }
                    }
                });
                JButton rem = new JButton("<<"); // remove rendez vous from state
                rem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // Works from the selected name in the right-hand list. A name missing from
                        // rdvStateElem returns without changes.
                        if (((JList)RdvState.getViewport().getView()).getSelectedValue() != null)
                        {
                            String selstr = (String)((JList)RdvState.getViewport().getView()).getSelectedValue();
                            IRDV r = (IRDV)rdvStateElem.get(selstr);
                            if (r == null) return;
                            myFrame.getDispatcher().removeRdvFromState(S,r);
                            MyRdvListView.this.myRefresh();
                        }
                    }
                });
                // The add button sits above the remove button, to the right of the combo box,
                // under the tab's title label.
                JPanel right = new JPanel(new BorderLayout());
                right.add(add, BorderLayout.NORTH);
                right.add(rem, BorderLayout.SOUTH);
                JPanel mid = new JPanel(new BorderLayout());
                mid.add(RdvChoice, BorderLayout.NORTH);

                JPanel lbottom = new JPanel(new BorderLayout());
                lbottom.add(mid, BorderLayout.WEST);
                lbottom.add(right, BorderLayout.EAST);

                JPanel left = new JPanel(new BorderLayout());
                left.add(new JLabel(name), BorderLayout.NORTH);
                left.add(lbottom, BorderLayout.SOUTH);

                return left;
            }
            public JScrollPane buildRight(Vector rdvList, Vector allRdv)
            {
                // The right-hand list is built from the attached rendez-vous passed in, keyed by
                // name the same way as the chooser.
                rdvStateElem = new Hashtable(); rdvStateName = new Vector();
                Enumeration en = rdvList.elements();

                while (en.hasMoreElements())
                {
                    IRDV rdv = (IRDV)en.nextElement();
                    rdvStateElem.put(rdv.getName(),rdv);
                    rdvStateName.add(rdv.getName());
                }

                // The JList is kept inside RdvState, and myRefresh reaches it later through the
                // viewport instead of holding it in a field.
                RdvState = new JScrollPane(new JList(rdvStateName));
                
                return RdvState;
            }

            /**
             * Refresh des rendez-vous de l'état (associés et à associer).
             */
            public void myRefresh()
            {
                // Reloads the attached rendez-vous for S, which may now be a different state, and
                // replaces the list's data in place.
                Vector stateRendezVous = new Vector();
                Enumeration en = myFrame.getStore().getRdvsFromState(S.getId());
                while (en.hasMoreElements()) stateRendezVous.add(en.nextElement());
                rdvStateElem = new Hashtable(); rdvStateName = new Vector();
                en = stateRendezVous.elements();

                while (en.hasMoreElements())
                {
                    IRDV rdv = (IRDV)en.nextElement();
                    rdvStateElem.put(rdv.getName(),rdv);
                    rdvStateName.add(rdv.getName());
                }
                ((JList)RdvState.getViewport().getView()).setListData(rdvStateName);

                Vector allRendezVous = new Vector();
                en = myFrame.getStore().getRdvs();
                while (en.hasMoreElements()) allRendezVous.add(en.nextElement());
                // The chooser again offers every rendez-vous not attached to the state, recomputed
                // after any add or remove.
                allRendezVous.removeAll(stateRendezVous); // remove intersection

                rdvNames = new Vector(); rdvElements = new Hashtable();
                en = allRendezVous.elements();
                while (en.hasMoreElements())
                {
                    IASGObject as = (IASGObject)en.nextElement();
                    rdvElements.put(as.getName(),as);
                    rdvNames.add(as.getName());
                }

                // A new model replaces the chooser contents in one step, and it selects the first
                // free rendez-vous when there is one.
                RdvChoice.setModel(new DefaultComboBoxModel(rdvNames));
            }
        } // Class MyRdvListView


        /**
         * Name-to-object map and name list behind the rendez-vous chooser; only MyRdvListView
         * writes them.
         */
        Vector rdvNames;
        Hashtable rdvElements;


        /*************************************************************************************
         * Partie "Gestion des ressources"
         */
        private class MyResListView extends JPanel
        {
            /**
             * ResChoice offers the resources the state does not use yet. ResState wraps a JList of
             * used resources. The use button adds the chosen one.
             */
            public JComboBox ResChoice;
            public JScrollPane ResState;
            public JButton use;

            /**
             * Maps each displayed used-resource string, such as "R(2)", to its resource so that
             * the remove button can find it.
             */
            Hashtable resStateElem; private Vector resStateName;

            /**
             * Inside this constructor, S is the parameter, which hides the outer static field.
             * buildLeft and buildRight still read the outer S.
             */
            public MyResListView(String name, Vector resList, IState S)
            {
                setLayout(new GridLayout(1,2));
                add(buildLeft(name));
                Vector rL = new Vector();

                Enumeration rl = S.getUsedRessources();
                // When the state uses nothing, a single "aucune" string is listed instead. It gets
                // no entry in resStateElem.
                if (!rl.hasMoreElements()) rL.add("aucune"); // test si aucune ressource
                while (rl.hasMoreElements()) rL.add(rl.nextElement());
                add(buildRight(rL, resList));
            }
            
            /**
             * Accepts a resource given as an int[] whose first cell is the id, as an Integer id,
             * or as the resource itself; ids are looked up in the store as RESSOURCE.
             */
            private class MyCellRenderer extends JLabel implements ListCellRenderer
            {
                private Dispatcher myDispatcher = null;

                public MyCellRenderer()
                {
                    setOpaque(true); // fond visible
                    myDispatcher = myFrame.getDispatcher();
                }

                /**
                 * The same label is reused for every cell, with text "name(#total quantity)", for
                 * example "R(#3)". An int[] or Integer is looked up in the store first. When the
                 * lookup gives null, the text from the previous cell stays.
                 */
                public Component getListCellRendererComponent(JList list, Object o,
                    int index, boolean isSelected, boolean cellHasFocus)
                {
                    IRessource rsc = null;
                    if (o instanceof int[])
                        rsc = (IRessource)myFrame.getDispatcher().getStore().getFromStore(IASGObject.RESSOURCE, ((int[])o)[0]);
                    else if (o instanceof Integer)
                        rsc = (IRessource)myFrame.getDispatcher().getStore().getFromStore(IASGObject.RESSOURCE, ((Integer)o).intValue());
                    else rsc = (IRessource)o;
                    if (rsc != null) setText(rsc.getName() + "(#"+rsc.getQuantity()+")");
                    return this;
                }
            }



            public JPanel buildLeft(String name)
            {
                // Records S as the Dispatcher's current resource state before the lists are built.
                Dispatcher myDispatcher = myFrame.getDispatcher();
                myDispatcher.setActualRessourceState(S);
                Vector availableR = new Vector();
                Enumeration nr1 = myDispatcher.getStore().getRessources();
                while(nr1.hasMoreElements())
                {
                    IRessource rsc = (IRessource)nr1.nextElement();
                    boolean free=true; // libre si pas utilise
                    // A resource counts as used when its id is the first cell of one of the
                    // state's int[] entries. For example, {4,2} removes the resource with id 4
                    // from the chooser.
                    Enumeration nr2 = S.getResList().elements();
                    while(nr2.hasMoreElements())
                    {
                      // Ressource utilisee
                      if ( ( (int[])nr2.nextElement() ) [0] == rsc.getId())
                      {
                          free=false;
                          break;
                      }
                    }
                    if (free) availableR.add(rsc); // ajout ressources libres ds ComboBox
                }
                ResChoice = new JComboBox(availableR);
                ResChoice.setRenderer(new MyCellRenderer());
                use = new JButton(">>"); // use / add ressource
                use.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // With a total quantity of 1 the amount is 1 without asking. Otherwise the
                        // user is prompted, and cancel returns.
                        IRessource r = (IRessource)ResChoice.getSelectedItem();
                        if (r == null) return;
                        try {
                            int quant=1; // quantite utilisee
                            if (r.getQuantity() > 1) {
                              String input = JOptionPane.showInputDialog("Quelle quantité de cette ressource ("+r.getName()+") \nsouhaitez-vous utiliser ? (max="+r.getQuantity()+")");
                              if (input==null) return;
                              quant = new Integer(input).intValue();
                            }
                            // Amounts below 1 are dropped silently, and amounts above the total
                            // are refused with a message. For example, with a total of 5, "7"
                            // shows the message, "0" does nothing and "x" reaches the
                            // NumberFormatException dialog.
                            if (quant < 1) return;
                            if (quant > r.getQuantity()) {
                                JOptionPane.showMessageDialog(null,"Désolé, il n'y a pas suffisament de ressources de ce type.");
                                return;
                            }
                            myFrame.getDispatcher().setUsedRessource(r, S, quant);
                            MyResListView.this.myRefresh();
                        }
                        catch (NumberFormatException nfe) {
                          JOptionPane.showMessageDialog(null,"Erreur: Un nombre entier s.v.p.");
                        }
                    }
                    });
                // Empecher de modifier les ressources d'etats destinations d'abort
                use.setEnabled(!myFrame.getDispatcher().isDestOfAbortTransition(S) || S.getNbComp()>1);
                JButton rem = new JButton("<<"); // remove Ressource
                rem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // The selected display string is looked up in resStateElem and the
                        // resource is released through the Dispatcher; the tab then reloads.
                        Object selected_obj = ((JList)ResState.getViewport().getView()).getSelectedValue();
                        if (selected_obj == null) return;
                        IRessource r = (IRessource) resStateElem.get(selected_obj);
                        myFrame.getDispatcher().removeUsedRessource(r,S);
                        MyResListView.this.myRefresh();
                    }
                    });
                // Same arrangement as the rendez-vous tab: the use button above the remove button,
                // beside the chooser.
                JPanel right = new JPanel(new BorderLayout());
                right.add(use, BorderLayout.NORTH);
                right.add(rem, BorderLayout.SOUTH);
                JPanel mid = new JPanel(new BorderLayout());
                mid.add(ResChoice, BorderLayout.NORTH);

                JPanel lbottom = new JPanel(new BorderLayout());
                lbottom.add(mid, BorderLayout.WEST);
                lbottom.add(right, BorderLayout.EAST);

                JPanel left = new JPanel(new BorderLayout());
                left.add(new JLabel(name), BorderLayout.NORTH);
                left.add(lbottom, BorderLayout.SOUTH);

                return left;
            }

            public JScrollPane buildRight(Vector usedRsc, Vector availableRsc)
            {
                // Sets the Dispatcher's current resource state and usage flag before the list is
                // built.
                myFrame.getDispatcher().setActualRessourceState(S);
                myFrame.getDispatcher().setActualRessourceUsage(true);
                resStateElem = new Hashtable(); resStateName = new Vector();
                Enumeration en = usedRsc.elements();
                String string; Object o;

                while (en.hasMoreElements())
                {
                    o = en.nextElement();
                    // String entries, such as the "aucune" placeholder, are shown as they are and
                    // cannot be looked up.
                    if (o instanceof String)
                    {
                        resStateName.add(o);
                    }
                    else
                    {
                        // Otherwise the entry is an int[] of {id, quantity}. For example, {4,2}
                        // where resource 4 is named R shows "R(2)": the amount used, not the total
                        // that the renderer shows.
                        IRessource rsc = (IRessource) myFrame.getDispatcher().getStore().getFromStore(IASGObject.RESSOURCE, ((int[])o)[0]);
                        int quant = (((int[])o)[1]);
                        string = rsc.getName()+"("+quant+")";

                        resStateElem.put(string, rsc); // (by string)
                        resStateName.add(string);
                    }
                }
                ResState = new JScrollPane(new JList(resStateName));
                return ResState;
            }

            public void myRefresh()
            {
                // Sets the same Dispatcher context as buildRight before reloading the lists.
                myFrame.getDispatcher().setActualRessourceState(S);
                myFrame.getDispatcher().setActualRessourceUsage(true);

                Vector usedRessources = new Vector();
                Enumeration en = S.getUsedRessources();
                while (en.hasMoreElements()) usedRessources.add(en.nextElement());

                resStateElem = new Hashtable(); resStateName = new Vector();
                en = usedRessources.elements();

                String string; Object o;
                while (en.hasMoreElements())
                {
                    o = en.nextElement();
                    // Three kinds of entry are handled: a String placeholder, an int[] {id,
                    // quantity} shown as "name(quantity)", or a resource object shown by name
                    // only.
                    if (o instanceof String)
                    {
                        resStateName.add(o);
                    }
                    else if (o instanceof int[])
                    {
                        IRessource rsc = (IRessource) myFrame.getDispatcher().getStore().getFromStore(IASGObject.RESSOURCE, ((int[])o)[0]);
                        int quant = (((int[])o)[1]);
                        string = rsc.getName()+"("+quant+")";
                        resStateElem.put(string, rsc); // (by string)
                        resStateName.add(string);
                    }
                    else
                    {
                        IRessource rsc = (IRessource)o;
                        resStateElem.put(rsc.getName(),rsc); // (by string)
                        resStateName.add(rsc.getName());
                    }
                }
                ((JList)ResState.getViewport().getView()).setListData(resStateName);

                // Recomputes the free resources with the same id test as buildLeft, so a resource
                // just used or released moves between the chooser and the list.
                Vector availableR = new Vector();
                Enumeration nr1 = myFrame.getDispatcher().getStore().getRessources();
                while(nr1.hasMoreElements())
                {
                    IRessource rsc = (IRessource)nr1.nextElement();
                    boolean free=true; // libre si pas utilise
                    Enumeration nr2 = S.getResList().elements();
                    while(nr2.hasMoreElements())
                    {
                      if ( (( (int[])nr2.nextElement() ) [0]) == rsc.getId())
                      {
                          free=false;
                          break;
                      }
                    }
                    if (free) availableR.add(rsc); // ajout ressources libres ds ComboBox
                }

                ResChoice.setModel(new DefaultComboBoxModel(availableR));

                // The use button is disabled for a state that is the destination of an abort
                // transition, unless getNbComp() is above 1.
                use.setEnabled(!myFrame.getDispatcher().isDestOfAbortTransition(S) || S.getNbComp()>1);
            }

        } // Class MyResListView


    } // Class MyOnglets




    /*************************************************************************************
     * Partie "Liste des actions"
     */
    private class ActionList extends JPanel implements ItemListener {
        /**
         * actionElem maps action names to actions. actionName is the combo list, whose first entry
         * is the "Aucune" string. comboDescr is the description panel below the combo.
         */
        JComboBox actionChoice=null;
        Hashtable actionElem; Vector actionName;
        UneditableActionPanel comboDescr=null;
        JPanel comboPanel=null;
        public ActionList()
        {
            setLayout(new BorderLayout());

            comboPanel = new JPanel(new BorderLayout());
            comboPanel.add(new JLabel("Action : "), BorderLayout.WEST);
            actionChoice = new JComboBox();
            Vector actionList = new Vector();
            // "Aucune" is added as a plain String, so it goes into the names but not the map.
            // Choosing it therefore resolves to a null action.
            actionList.add("Aucune");

            Enumeration en = myFrame.getDispatcher().getStore().getActions();
            while (en.hasMoreElements()) actionList.add(en.nextElement());
            actionElem = new Hashtable();
            actionName = new Vector();
            en = actionList.elements();
            while (en.hasMoreElements())
            {
                Object o = en.nextElement();
                if (o instanceof String)
                    actionName.add(o);
                else
                {
                    IAction act = (IAction)o;
                    actionElem.put(act.getName(), act);
                    actionName.add(act.getName());
                }
            }
            actionChoice.setModel(new DefaultComboBoxModel(actionName));
            // The listener is attached before the current action is selected, so that selection
            // fires itemStateChanged.
            actionChoice.addItemListener(this);
            comboPanel.add(actionChoice, BorderLayout.CENTER);
            add(comboPanel, BorderLayout.NORTH);

            if (S.getAction() != null)
            {
                IAction a = S.getAction();
                // comboDescr is assigned before setSelectedItem, because the listener's myRefresh
                // removes comboDescr and must find a panel to remove.
                comboDescr = new UneditableActionPanel(a);
                actionChoice.setSelectedItem(a.getName());
            }
            else comboDescr = new UneditableActionPanel(null);

            // Adds whichever description panel is current at this point, which may be the one made
            // by the myRefresh that the selection triggered.
            add(comboDescr, BorderLayout.CENTER);
        }

        public void itemStateChanged(ItemEvent ie)
        {
            IAction a=null;
            try
            {
                // Selecting "Aucune" gives null from the map, which clears the state's action. The
                // Dispatcher is only called when the choice differs from the state's action, so a
                // deselect/select event pair does not set it twice.
                a = (IAction)actionElem.get(actionChoice.getSelectedItem());
                if (S.getAction() != a) myFrame.getDispatcher().setActionToState(S, a);
            }
            catch (ClassCastException ex) { a=null; }
            // The combo and description are rebuilt after every change, so the description always
            // reflects S.getAction().
            myRefresh();
        }
        public void myRefresh()
        {
            Vector actionList = new Vector();
            actionList.add("Aucune");

            // The name list is rebuilt from the store the same way as in the constructor, so
            // actions added elsewhere appear.
            Enumeration en = myFrame.getDispatcher().getStore().getActions();
            while (en.hasMoreElements()) actionList.add(en.nextElement());
            actionElem = new Hashtable();
            actionName = new Vector();
            en = actionList.elements();
            while (en.hasMoreElements())
            {
                Object o = en.nextElement();
                if (o instanceof String)
                    actionName.add(o);
                else
                {
                    IAction act = (IAction)o;
                    actionElem.put(act.getName(), act);
                    actionName.add(act.getName());
                }
            }
            actionChoice.setModel(new DefaultComboBoxModel(actionName));
            // The old description panel is removed before its replacement is put in the same
            // CENTER slot.
            remove(comboDescr);
            if (S.getAction() != null)
            {
                IAction a = S.getAction();
                comboDescr = new UneditableActionPanel(a);
                // The listener is detached while the current action is selected from code, so this
                // refresh does not call itemStateChanged and recurse.
                actionChoice.removeItemListener(this);
                actionChoice.setSelectedItem(a.getName());
                actionChoice.addItemListener(this);
            }
            else comboDescr = new UneditableActionPanel(null);
            add(comboDescr, BorderLayout.CENTER);
            // revalidate lays out the swapped description panel, and repaint draws it.
            revalidate();
            repaint();
        }
    }
    /**
     * Shows one action read-only, with a switch between its natural-language description and its
     * formal code, and a button that opens it for editing.
     */
    private class UneditableActionPanel extends JPanel {
        JRadioButton lg_nat, lg_formel;
        JPanel left;
        JTextArea textDescription;
        IAction action;
        JButton edition;
        
        public UneditableActionPanel(IAction action) {
            this.action = action;
            // A null action leaves an empty panel with no buttons or text.
            if (this.action==null) return;

            setLayout(new BorderLayout());
            left = new JPanel(new BorderLayout());
            lg_nat = new JRadioButton("Langue naturelle", true);
            lg_nat.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev)
                {
                    // The natural-language choice shows getDescritption() and the formal choice
                    // shows getCode(). The button group keeps exactly one of them selected.
                    if (lg_nat.isSelected()) textDescription.setText(action.getDescritption());
                }
            });
            lg_formel = new JRadioButton("Language formel", false);
            lg_formel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev)
                {
                    if (lg_formel.isSelected()) textDescription.setText(action.getCode());
                }
            });
            ButtonGroup bg=new ButtonGroup();
            bg.add(lg_nat); bg.add(lg_formel);
            JPanel mid = new JPanel();
            mid.setLayout(new BoxLayout(mid, BoxLayout.Y_AXIS));
            mid.add(lg_nat); mid.add(lg_formel);
            
            edition = new JButton("Editer...");
            edition.setEnabled(action != null);
            edition.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev)
                {
                    // Opens the action in the main window's actions tab, reached through the
                    // static MainFrame.mainPanel: that panel is loaded with this action, then its
                    // tab is selected.
                    MainFrame.Onglets mainPanel = MainFrame.mainPanel;
                    mainPanel.panelDesActions.myRefresh(action);
                    mainPanel.setSelectedComponent(mainPanel.panelDesActions);
                }
            });
            left.add(edition, BorderLayout.SOUTH); left.add(mid, BorderLayout.NORTH);
            add(left, BorderLayout.WEST);
            
            // The area starts with the description, matching the natural-language button, which
            // starts selected.
            textDescription = new JTextArea(action.getDescritption());
            textDescription.setEditable(false);
            add(new JScrollPane(textDescription), BorderLayout.CENTER);
        }
    }
    
    /**
     * Cree un panel à partir d'un texte
     */
    protected Component makeTextPanel(String text) {
        // The panel is built without double buffering. A one-cell grid stretches the label over
        // the whole panel, and the label centres the text horizontally.
        JPanel panel = new JPanel(false);
        JLabel filler = new JLabel(text);
        filler.setHorizontalAlignment(JLabel.CENTER);
        panel.setLayout(new GridLayout(1, 1));
        panel.add(filler);
        return panel;
    }

        /**
     * Concatenation de 2 Vecteurs
     *
     * @return list1 + list2
     */
    public Vector concatList(Vector list1, Vector list2)
    {
        Vector vec = new Vector();
        // A null argument counts as empty. The result is always a new vector, for example [a] and
        // [b, c] give [a, b, c], and both null give an empty vector.
        if (list1 == null) list1 = new Vector();
        if (list2 == null) list2 = new Vector();
        vec.addAll(list1); vec.addAll(list2);
        return vec;
    }
    

}
