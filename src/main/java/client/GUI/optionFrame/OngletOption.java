package client.GUI.optionFrame;

import client.GUI.mainFrame.MainFrame;

import javax.swing.JTabbedPane;

/**
 * Panneau d'options de l'éditeur.
 * C'est un Panel à onglet avec 1 seul onglet
 * pour l'éditeur (c'est en prevision d'ajout de plugin).
 */
public class OngletOption extends JTabbedPane {

  // le panel d'edition des options de l'explorateur
  ExplorerOption explorerOption=null;

  // le MainFrame
  MainFrame mainFrame=null;

  /**
   * Constructeur
   * @select l'onglet à afficher
   * @param mf le mainFrame de NaStatEd
   */
  public OngletOption(int select,MainFrame mf) {

    // on recupere le mainFrame
    mainFrame=mf;

    //on créé le panel d'edition des options de l'explorateur
    explorerOption=new ExplorerOption(mainFrame);
    // on l'ajoute au panel à onglet
    this.addTab("Explorer",explorerOption);

  }

  /**
   * Ajout d'un panel important dynamiquement.
   */
  public void addPluginOptionTab() {

    // <-- A faire quand il y aura des plugin !!!

  }

  /**
   * Suppression d'un panel dans la liste des onglets.
   */
  public void removePluginOptionTab() {

    // <-- A faire quand il y aura des plugin !!!

  }

}
