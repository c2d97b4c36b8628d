package client.GUI.optionFrame;

import client.GUI.mainFrame.MainFrame;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Panneau d'options de l'éditeur.
 * C'est une fenetre simple pour l'instant, mais ce
 * découplage pourrait se révelé utile si on l'on
 * veux pouvoir manipuler des options pendant
 * que l'on dessine quelquechose.
 * Actuelement il n'y a qu'une seule option,
 * celle de l'explorer d'état, mais on pourrait
 * en imaginer d'autres comme le choix des couleurs,
 * ou encore l'autorisation d'utilisé des images de
 * fond etc.
 */
public class OptionFrame extends JFrame {

  // onglets positionné suivant selection
  int selection;

  // les onglets
  public OngletOption onglets;

  // le MainFrame
  MainFrame mainFrame;

  /**
   * Constructeur qui demande de préciser
   * le MainFrame.
   */
  public OptionFrame(MainFrame mf) {

    //recuperation du MainFrame
    mainFrame=mf;

    //Ajout du titre
    setTitle("Options de l'éditeur");

    // l'onglet sélectionné par défaut
    selection=0;

    // taille
    this.setSize(new Dimension(640,480));

    // on force le callback lors de la fermeture de la fenetre
    this.addWindowListener(new WindowAdapter() {
      // Closing only hides the frame, so its options stay in memory and can be shown again.
      @Override
      public void windowClosing(WindowEvent e) {
        // Hidden rather than disposed, so the window can be reopened with its state intact.
        closingOptionFrame();
      }
    });

    // on cree les onglet
    onglets=new OngletOption(selection,mainFrame);
    // que l'on ajoute au JFrame
    this.getContentPane().add(onglets,java.awt.BorderLayout.CENTER);

  }

  /**
   * Appellé lorsque l'on veux fermer la fenetre.
   * ce n'est pas une fermeture, mais juste un cachage de la fenetre;
   */
  void closingOptionFrame() {

    // on efface la fenetre
    this.hide();

  }
}
