/*
 * Lists the project's transitions, one row each. A row lets the user toggle abort, edit the
 * priority, tick rendezvous and choose the triggering event, and it shows the states the
 * transition leaves. createLigne wraps each transition given to it in such a row; transitions are
 * only added or removed from the graphical editor, as the top banner says. Each edit goes out when
 * its widget fires: abort, rendezvous and event go through the frame's dispatcher, while priority
 * goes straight onto the transition.
 */
package client.GUI.mainFrame;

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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IEvenement;
import server.object.clientInterface.IRDV;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;

public class TransitionPanel extends GlobalDataListPanel {

    public TransitionPanel(MainFrame _mainFrame) {
        super("trs",_mainFrame);
    }

    public TransitionPanel(IState r, boolean b, MainFrame mainFrame) {
        super(r,b,mainFrame);
    }

	
	public JPanel createLigne(IASGObject o, MainFrame mainFrame) {
        return (JPanel) new UneTransitionPanel((ITransition)o);
    }

	public JPanel buildHaut() {
        JPanel leHaut = new JPanel();
        leHaut.add(new JLabel("Pour créer ou supprimer une transition: Utilisez l'interface graphique."));
        return leHaut;
    }

    /**
     * Ligne décrivant une transition : son nom, 'abort', sa priorité,
     * le menu des rendez-vous, le menu des états quittés et son événement.
    **/
    
    private class UneTransitionPanel extends JPanel {
        ITransition T;
        JLabel nameLabel;
        JCheckBox abortChoice;
        JComboBox eventChoice;
        /**
         * Maps each event name shown in eventChoice to its event; it is filled by
         * buildEventListForCombo.
         */
        Hashtable eventElements;
        Vector eventNames;
	    JMenuBar smallMenuBar;
        RdvMenu menuRendezVous;
        SttMenu menuEtatsQuittes;
        JTextField priorityField;
    
        public UneTransitionPanel(IASGObject o) {
            T = (ITransition) o;
            // A null transition leaves an empty row with no widgets or listeners.
            if (o == null ) {
                return;
            }
            nameLabel = new JLabel(T.getName());
            abortChoice = new JCheckBox("", T.isAbort());
            abortChoice.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (abortChoice.isSelected()) {
                        // The dispatcher may refuse abort; the box is then unticked so it shows
                        // the transition's real flag.
                        if (!(myFrame.getDispatcher().setAbort(T,true))) {
                            abortChoice.setSelected(false);
                        }
                    } else {
                        myFrame.getDispatcher().setAbort(T,false);
                    }
                    // This runs on every click, so the drawn shape follows whichever flag was
                    // kept.
                    myFrame.getDispatcher().getTransitionShape(T).refreshAbort();
                }
            });
            priorityField = new JTextField(new Integer(T.getPriority()).toString());
            priorityField.addFocusListener(new FocusAdapter() { // listener appelé quand l'on valide la priorité
                // Holds the text as it was when the field got focus; focusLost compares against
                // it, so merely tabbing through sends nothing.
                String old_val;
                public void focusGained( FocusEvent e ) {
                    // appelée quand le focus est donné au RT
                    old_val = priorityField.getText();
                }
                public void focusLost( FocusEvent e ) {
                    if (old_val.equals(priorityField.getText())) {
                        return ;
                    } else {
                        try{
                            int qy = new Integer(priorityField.getText()).intValue();
                            // For example "12" sets priority 12 on the transition itself, while
                            // "1.5" shows the dialog and puts the current priority back.
                            T.setPriority(qy);
                        } catch (NumberFormatException exc) {
                            JOptionPane.showMessageDialog(null, "La priorité doit être un nombre entier!");
                            priorityField.setText(new Integer(T.getPriority()).toString());
                        }
                    }
                }
            });
            menuRendezVous = new RdvMenu(T);
            menuEtatsQuittes = new SttMenu(T);
            smallMenuBar = new JMenuBar();
            smallMenuBar.add(menuRendezVous);
            smallMenuBar.add(menuEtatsQuittes);
            smallMenuBar.setBorderPainted(false);
    
            eventChoice = new JComboBox();
            // Building the list also fills eventElements, which the item listener below reads, so
            // this must come first.
            eventChoice.setModel(new DefaultComboBoxModel(buildEventListForCombo()));

            // The initial selection is made before the listener is attached, so opening the row
            // does not call setEvent.
            if (myFrame.getDispatcher().getStore().getTransitionEvent(T.getId()) != null) {
                eventChoice.setSelectedItem(myFrame.getDispatcher().getStore().getTransitionEvent(T.getId()).getName());
            } else {
                eventChoice.setSelectedItem("Aucun");
            }
            eventChoice.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ev) {
                    IEvenement myEvent = null;
                    String selectedEvent = (String)eventChoice.getSelectedItem();
                    // "Aucun" has no entry in eventElements, so choosing it passes null to
                    // setEvent; a change fires both a deselect and a select event, and both read
                    // the current selection.
                    myEvent = (IEvenement)eventElements.get(selectedEvent);
                    myFrame.getDispatcher().setEvent(T,myEvent);
                }
    
            });
    
    
            nameLabel.setPreferredSize(new Dimension(250, 25));
            abortChoice.setPreferredSize(new Dimension(60,15));
            priorityField.setPreferredSize(new Dimension(40,15));
            smallMenuBar.setPreferredSize(new Dimension(250,25));
    
            JPanel aborPrio = new JPanel(new FlowLayout(FlowLayout.LEFT));
    
                aborPrio.add(new JLabel("abort : "));
                aborPrio.add(abortChoice);
                aborPrio.add(new JLabel("priorite : "));
                aborPrio.add(priorityField);
            JPanel evPan = new JPanel(new FlowLayout(FlowLayout.LEFT));
                evPan.add( new JLabel("evenement : "));
                evPan.add(eventChoice);
            evPan.setPreferredSize(new Dimension(250,35));
            aborPrio.setPreferredSize(new Dimension(250,25));
            // Zero gaps and a 60-pixel preferred height give each row the same height.
            this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            this.setPreferredSize(new Dimension(0,60));
            this.add(nameLabel );
            this.add(aborPrio);
            this.add(smallMenuBar);
            this.add(evPan);
        }
    
        public Vector buildEventListForCombo() {
            Enumeration enum1 = myFrame.getStore().getEvents();
            Vector v = new Vector();
            // "Aucun" stays first so the empty choice heads the combo.
            v.add("Aucun");
            while (enum1.hasMoreElements()) {
                Object o = enum1.nextElement();
                v.add((IEvenement)o);
            }
            eventElements = new Hashtable();
            eventNames = new Vector();
            Enumeration enum2= v.elements();
            while(enum2.hasMoreElements()) {
                Object o = enum2.nextElement();
                if (o instanceof String) {
                    eventNames.add((String)o);
                } else {
                    IEvenement even = (IEvenement)o;
                    // Names key the map, so two events with the same name both appear in the list
                    // but both resolve to the later one.
                    eventElements.put(even.getName(), even);
                    eventNames.add(even.getName());
                }
            }
            return eventNames;
        }
        
        private class SttMenu extends JMenu {
            public SttMenu(ITransition _t) {
                super();
                init("Etats Quittés",null);
                // This assigns the row's T field, since SttMenu declares none.
                T = _t;
                IState uneR = T.getToState();
                IState uneS = T.getFromState();
                // remonte depuis l'état de départ jusqu'à un frère de l'état d'arrivée, ou jusqu'à
                // l'état d'arrivée quand c'est un ancêtre (la racine n'a pas de frère)
                while (uneS != uneR && !uneS.isBrother(uneR.getId())) {
                    add(uneS.getName());
                    uneS = uneS.getFather();
                }
                // Stopping at a brother rather than at the target itself means that brother is
                // left too. For example, from x, a child of A1, to A2, where A1 and A2 are
                // brothers, the loop adds x, stops at A1, and this adds A1. From C to its father
                // P, only C is added.
                if (uneS != uneR) {
                    add(uneS.getName());
                }
            }
        }
    
        private class RdvMenu extends JMenu {
            JCheckBoxMenuItem rdvItem;
            ITransition T;
            IRDV R;
            
            public RdvMenu(ITransition _t) {
                super();
                init("Rendez-Vous",null);
                T = _t;
                // There is one check item per rendezvous in the store, ticked when the transition
                // already uses it; rdvItem and R end up holding only the last one.
                Enumeration enum1 = myFrame.getStore().getRdvs();
                while (enum1.hasMoreElements()) {
                    R = (IRDV)enum1.nextElement();
                    rdvItem = new MyCheckBoxMenuItem(R.getName(), T.hasRdv(R), R);
                    add(rdvItem);
                }
            }
            private class MyCheckBoxMenuItem extends
            JCheckBoxMenuItem {
                /**
                 * Each item keeps its own rendezvous because the menu's R field is overwritten on
                 * every loop pass and would point at the last one when clicked.
                 */
                IRDV localRdv;
    
                public MyCheckBoxMenuItem(String name, boolean s, IRDV _r) {
                    super(name, s);
                    localRdv = _r;
                    this.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent ev) {
    
                            // The item's selected state has already flipped when the action fires,
                            // so ticking adds and unticking removes.
                            if(isSelected()) {
                                myFrame.getDispatcher().addRdv(T,localRdv);
                            } else {
                                myFrame.getDispatcher().removeRdv(T,localRdv);
                            }
                        }
                    });
                }
            }
        }
    
    }
}
