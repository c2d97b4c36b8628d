/*
 * Shows a window where a project name is chosen from a single-selection list or typed into a text
 * field. Selecting a list entry copies it into the field. Pressing OK passes the field's text to
 * response.openProject and hides the window.
 */
package client.GUI.selectionFrame;

import client.GUI.mainFrame.MenuFichier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Le but de cette classe est de proposer à l'utilisateur une liste de projets ouvert,
 * ainsi qu'un nom de projet à tapper
 *
 */

public class SelectionFrame extends JFrame {
  /**
   * Gives the anonymous OK listener a reference to this window so it can hide it.
   */
  final JFrame frame = this;
  final JList liste;
  final JTextField openProject;
  final MenuFichier.OpenProjectActionAdapter response;
	
	public SelectionFrame(Vector choixPossible, MenuFichier.OpenProjectActionAdapter response){
		super();
    this.response = response;
    getContentPane().setLayout(new BorderLayout());
		liste = new JList(choixPossible);
		liste.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		liste.setVisibleRowCount(5);
		JScrollPane listeScrollPane = new JScrollPane(liste);
		openProject = new JTextField(15);
    openProject.setText("");
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    panel.add(openProject);
    JButton button = new JButton("OK");
    button.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e){
        String chosenProject = openProject.getText();
        // Whatever the field holds is passed on, even if nothing was typed or selected.
        response.openProject(chosenProject);
        frame.setVisible(false);
      }
    });
    liste.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
        // A cleared selection yields null; skipping it keeps the field's current text. The cast
        // below requires list entries to be Strings.
        if( liste.getSelectedValue() != null){
          String chosenProject = (String)liste.getSelectedValue();
          openProject.setText(chosenProject);
        }
      }
    });
    panel.add(button);
    getContentPane().add(listeScrollPane, "Center");
    // "Last" is the BorderLayout PAGE_END position, so the field and button sit below the list.
    getContentPane().add(panel, "Last");
		setTitle("Ouverture d'un projet");
    // The window's close box is ignored, so OK is the only control in this window that hides it.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setSize(new Dimension(300, 400));
    setResizable(false); 
		// Calling the constructor displays the window immediately.
		setVisible(true);
	}
}
