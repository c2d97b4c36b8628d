package client.GUI.optionFrame;

import client.GUI.mainFrame.MainFrame;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *  Panel des otpions du panneau Explorer.
 * ( C'est le premier et le seul, mais on pourra dans le futur
 * ajouté d'autres options.)
 */
public class ExplorerOption extends JPanel {
  
  // le mainFrame
  transient MainFrame mainFrame = null;
  
  // le choix de niveau à editer
  transient ChooseProf choice = null;
  
  // le panel d'option au niveau de la profondeur selectionner par le ChooseProf
  transient UneProf selectedProf = null;
  
  // les données courantes (stockées dans un fichier .explorerOption)
  ExplorerOptionData currentData = null;
  
  /****************************************
   * Le constructeur du panel.
   * Il doit recevoir une reference sur le
   * MainFrame de NaStatEd.
   ****************************************/
  public ExplorerOption(MainFrame mainFrame) {
    
    // on recupere le mainFrame
    this.mainFrame = mainFrame;
    
    // on recupere les parametres existants
    currentData = readExplorerOptionData();
    
    // on indique ça au mainFrame
    mainFrame.explorerOption = currentData;
    
    // on cree le panel superieur
    JPanel panel1 = new JPanel(new GridLayout(3,1));
    // The two labels plus the level chooser fill the three rows of the grid.
    panel1.add(new JLabel("Choisissez une profondeur d'affichage relative.", SwingConstants.LEFT));
    panel1.add(new JLabel("Indiquez ensuite l'apparence des états à cette profondeur.", SwingConstants.LEFT));
    
    // Must exist before UneProf, which reads the selected level and is told of each change.
    choice = new ChooseProf();
    panel1.add(choice);
    
    // The level chooser goes above the per-level settings panel.
    this.add(panel1);
    
    // le panel de definition pour la premiere profondeur
    selectedProf = new UneProf(choice.getSelectedProf(),choice);
    // The settings panel starts on level 0, the chooser's default, and its fields are filled from
    // index 0.
    this.add(selectedProf);
    
  }
  
  
  /***************************************
   * Getter de l'objet de de donnees.
   * il existe également dans mainFrame
   * comme variable globale.
   ***************************************/
  public ExplorerOptionData readExplorerOptionData() {
    
    // Never null: loadFromFile falls back to default values.
    return loadFromFile();
    
  }
  
  /***************************************
   * Setter de l'objet de de donnees.
   * il existe également dans mainFrame
   * comme variable globale.
   * Il lance également un rafraichissement
   * du stateScreen de stateExplorer.
   ***************************************/
  public void writeExplorerOptionData() {
    
    // on enregistre dans le fichier
    currentData.saveToFile();
    
    // on verifie que l'explorateur d'état est crée
    if (mainFrame.getStateExplorer() != null) {
      // on rafraichi l'explorateur d'état
      mainFrame.getStateExplorer().refreshStateScreen();
    }
    
  }
  
  /***************************************
   * Classe contenant les données.
   * Pour éviter trop de contruction, c'est
   * un seul gros Object, avec tous les donnée
   * réunies.
   ***************************************/
  public class ExplorerOptionData implements Serializable {
    
    /**
     * Epaisseur des bords de chaque niveau de profondeur.
     * Créé à partir d'un Vector plutot que d'un simple tableau
     * pour l'enregistrer dans un fichier.
     * L'indice du Vector corresond à la profondeur demandé.
     * (ou à 10 pour la profondeur globale).
     * Le résultat est attendu sous la forme d'un entier.
     */
    Vector epaisseur=null;
    
    /**
     * Police à utiliser.
     * Créé à partir d'un Vector plutot que d'un simple tableau
     * pour l'enregistrer dans un fichier.
     * L'indice du Vector corresond à la profondeur demandé.
     * (ou à 10 pour la profondeur globale).
     * Le résultat est attendu sous la forme d'une chaine.
     */
    Vector fontName=null;
    
    /**
     * Taille des polices.
     * Créé à partir d'un Vector plutot que d'un simple tableau
     * pour l'enregistrer dans un fichier.
     * L'indice du Vector corresond à la profondeur demandé.
     * (ou à 10 pour la profondeur globale).
     * Le résultat est attendu sous la forme d'un entier.
     */
    Vector fontSize=null;
    
    /**
     * Constructeur
     */
    public ExplorerOptionData() {
      
      // on créé les 3 Vector
      epaisseur = new Vector();
      // The three Vectors are kept index for index: index 0 to 9 is a depth and index 10 the
      // default level.
      fontName = new Vector();
      fontSize = new Vector();
      
    }
    
    /**
     * Methode qui donne la bonne valeur d'epaisseur suivant une
     * profondeur demandé.
     * @prof prodondeur des bords (ramenée entre 0 et 10).
     * @return epaisseur
     */
    public int getBorderThickness(int prof) {
      
      // Depth is clamped to 0 to 10, so anything deeper than 9 uses the default entry at 10 and
      // negative depths use entry 0.
      if (prof > 10) prof=10;
      prof = Math.max(Math.min(10,prof),0);
      
      // Expects at least 11 Integer entries, as initToDefaultValues adds.
      return ( (Integer)this.epaisseur.get(prof)).intValue();
      
    }
    
    
     
    /**
     * Methode qui donne la bonne valeur de font size suivant une
     * profondeur demandé.
     * @prof prodondeur (ramenée entre 0 et 10).
     * @return fontSize
     */
    public int getFontSize(int prof) {
      
      if (prof > 10) prof=10;
      prof = Math.max(Math.min(10,prof),0);
      
      return ( (Integer)this.fontSize.get(prof)).intValue();
      
    }
    
    /**
     * Methode qui donne la police suivant une
     * profondeur demandé.
     * @prof prodondeur (ramenée entre 0 et 10).
     * @return la police
     */
    public Font getFont(int prof) {
      
      if (prof > 10) prof=10;
      prof = Math.max(Math.min(10,prof),0);
      
      // The font is built from the name and size stored at the same index, always in plain style.
      return new Font((String)this.fontName.get(prof),Font.PLAIN,( (Integer)this.fontSize.get(prof)).intValue());
      
    }
    
    
    /**
     * Enregistre les données dans un fichier.
     */
    public void saveToFile() {
      
      // Relative name, so the file lands in the process's working directory.
      String fileName = ".explorerOption";
      
      try (FileOutputStream out = new FileOutputStream(fileName)) {
        // A failed save leaves the previous file or none, and is reported.
        ObjectOutputStream s = new ObjectOutputStream(out);
        // Writing this inner-class object also serializes the enclosing ExplorerOption; the JPanel
        // and its non-transient fields go into the file with it.
        s.writeObject(this);
        s.flush();
      } catch (Exception e) {
        System.out.println("Problème lors de l'enregistrement des options : " + e);
      }
      
    }
    
    /**
     * Methode pour initier les données à des valeurs
     * par defaut...
     */
    public void initToDefaultValues() {
    // on defini les valeurs par défaut des epaisseurs des bords par tailles adjacente
    epaisseur.add(new Integer(4));
    // Eleven entries each: depths 0 to 9 plus the default at index 10, which the getters and the
    // chooser rely on.
    epaisseur.add(new Integer(3));
    epaisseur.add(new Integer(2));
    epaisseur.add(new Integer(1));
    epaisseur.add(new Integer(1));
    epaisseur.add(new Integer(1));
    epaisseur.add(new Integer(1));
    epaisseur.add(new Integer(1));
    epaisseur.add(new Integer(1));
    epaisseur.add(new Integer(1));
    epaisseur.add(new Integer(1));
    
    // on defini les valeurs par défaut des taille de police par tailles adjacente
    fontSize.add(new Integer(24));
    fontSize.add(new Integer(20));
    fontSize.add(new Integer(14));
    fontSize.add(new Integer(10));
    fontSize.add(new Integer(10));
    fontSize.add(new Integer(10));
    fontSize.add(new Integer(10));
    fontSize.add(new Integer(10));
    fontSize.add(new Integer(10));
    fontSize.add(new Integer(10));
    fontSize.add(new Integer(10));
    
    // on defini les valeurs par défaut des noms de police par tailles adjacente
    fontName.add("Helvetica Bold");
    fontName.add("Helvetica Bold");
    fontName.add("Helvetica Bold");
    fontName.add("Helvetica Bold");
    fontName.add("Helvetica Bold");
    fontName.add("Helvetica Bold");
    fontName.add("Helvetica Bold");
    fontName.add("Helvetica Bold");
    fontName.add("Helvetica Bold");
    fontName.add("Helvetica Bold");
    fontName.add("Helvetica Bold");
    
  }
  }
  
  /********************************
   * Retourne les données.
   * Methode MagiQue !!! a
   * vous d'aller voir comment il
   * elle marche.
   ********************************/
  public ExplorerOptionData loadFromFile() {
    
    // le fichier de setting
    String fileName = ".explorerOption";
    
    // Any read or cast failure, not only a missing file, falls back to defaults.
    ExplorerOptionData objet = null;
    
    // on les charge
    try (FileInputStream in=new FileInputStream(fileName)) {
      
      // Fonction magique !!!!
      objet=(ExplorerOptionData)new ObjectInputStream(in).readObject();
      
    } catch (Exception e) {
      
      // si le fichier n'existe pas, on les initialise
      objet= new ExplorerOptionData();
      // Without this the Vectors are empty and every get by depth throws.
      objet.initToDefaultValues();
      
    }
    
    // Never null.
    return objet;
    
  }
  
  /********************************
   * Le JPanel permettant de choisir la profondeur
   * relative des états que l'on veut editer.
   ********************************/
  private class ChooseProf extends JPanel implements ActionListener {
    
    /**
     * Radio buttons map to levels 0 to 9, and "par defaut" to 10, the default entry in the data
     * Vectors.
     */
    transient JRadioButton def = null;
    transient JRadioButton zero = null;
    transient JRadioButton un = null;
    transient JRadioButton deux = null;
    transient JRadioButton trois = null;
    transient JRadioButton quatre = null;
    transient JRadioButton cinq = null;
    transient JRadioButton six = null;
    transient JRadioButton sept = null;
    transient JRadioButton huit = null;
    transient JRadioButton neuf = null;
    
    /**
     * Level shown before the latest click, so its fields are saved before the new level is loaded.
     */
    transient int oldSel = 0;
    
    
    
    /*******************
     * Le constructeur
     *******************/
    public ChooseProf() {
      
      // Level 0 starts selected, matching oldSel and the first values UneProf shows.
      def = new JRadioButton("par defaut");
      zero = new JRadioButton("0",true);
      un = new JRadioButton("1");
      deux = new JRadioButton("2");
      trois = new JRadioButton("3");
      quatre = new JRadioButton("4");
      cinq = new JRadioButton("5");
      six = new JRadioButton("6");
      sept = new JRadioButton("7");
      huit = new JRadioButton("8");
      neuf = new JRadioButton("9");
      
      // One group makes the choices exclusive, so getSelectedProf finds exactly one.
      ButtonGroup bg = new ButtonGroup();
      bg.add(def);
      bg.add(zero);
      bg.add(un);
      bg.add(deux);
      bg.add(trois);
      bg.add(quatre);
      bg.add(cinq);
      bg.add(six);
      bg.add(sept);
      bg.add(huit);
      bg.add(neuf);
      
      // Every button shares this listener, which uses the selection rather than the event source.
      def.addActionListener(this);
      zero.addActionListener(this);
      un.addActionListener(this);
      deux.addActionListener(this);
      trois.addActionListener(this);
      quatre.addActionListener(this);
      cinq.addActionListener(this);
      six.addActionListener(this);
      sept.addActionListener(this);
      huit.addActionListener(this);
      neuf.addActionListener(this);
      
      // The default choice is placed last although it was created first.
      this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
      
      this.add(zero);
      this.add(un);
      this.add(deux);
      this.add(trois);
      this.add(quatre);
      this.add(cinq);
      this.add(six);
      this.add(sept);
      this.add(huit);
      this.add(neuf);
      this.add(def);
      
    }
    
    /**
     * Listener pour la selection d'un autre niveau.
     */
    public void actionPerformed(ActionEvent e) {
      
      // on dit au UneProf.changeSelectedLevel qu'il faut
      // enregistrer le parametres du niveau precedement selectionner, et est
      // enregister celui defini par le nouveau niveau selectionner..
      selectedProf.changeSelectedLevel(oldSel, getSelectedProf());
      
      // il ne reste plus qu'a faire suivre !
      oldSel = getSelectedProf();
      
    }
    
    /**
     * Donne le niveau sur lequel on est.
     * @return niveau
     */
    public int getSelectedProf() {
      
      // Must return the same numbers the data Vectors are indexed by.
      if (zero.isSelected()) {
        return 0;
      }
      
      if (un.isSelected()) {
        return 1;
      }
      
      if (deux.isSelected()) {
        return 2;
      }
      
      if (trois.isSelected()) {
        return 3;
      }
      
      if (quatre.isSelected()) {
        return 4;
      }
      
      if (cinq.isSelected()) {
        return 5;
      }
      
      if (six.isSelected()) {
        return 6;
      }
      
      if (sept.isSelected()) {
        return 7;
      }
      
      if (huit.isSelected()) {
        return 8;
      }
      
      if (neuf.isSelected()) {
        return 9;
      }
      
      if (def.isSelected()) {
        return 10;
      }
      
      // sinon, le niveau 0
      return 0;
      
    }
    
  }
  
  /********************************
   * Le panel d'option au niveau de la
   * profondeur selectionner par le ChooseProf
   ********************************/
  private class UneProf extends JPanel implements ItemListener {
    
    /**
     * Le choix des polices.
     */
    transient JComboBox policeChooser = null;
    
    /**
     * Editeur pour la taille des polices.
     */
    transient JTextField sizeChooser;
    
    /**
     * Editeur pour l'épaisseur des bords.
     */
    transient JTextField ticknessChooser;
    
    /**
     * Lien vers le ChooseProf, c'est à dire le panel
     * où l'on précise de quel niveau on parle.
     */
    transient ChooseProf chooseProf;
    
    /**
     * Le bouton "Appliquer".
     */
    transient JButton saving = null;
    
    
    /********************
     * Le constructeur.
     ********************/
    public UneProf(int prof, ChooseProf chooseProf) {
      
      // on RETIENT le chooseProf
      this.chooseProf = chooseProf;
      
      // Le label du MenuList (le choix des polices)
      JLabel policeLabel = new JLabel("Police : ",SwingConstants.LEFT);
      
      // le label de la taille des polices
      JLabel sizeLabel = new JLabel("Taille de police: ",SwingConstants.LEFT);
      
      // le troisieme label (l'épaisseur des bords)
      JLabel ticknessLabel = new JLabel("Epaisseur de bord : ",SwingConstants.LEFT);
      
      // les polices à utiliser
      policeChooser = new JComboBox(getAvailableFontsName());
      
      // on cree l'editeur pour la taille des polices
      sizeChooser = new JTextField();
      
      // on cree l'editeur pour l'épaissuer des bords
      ticknessChooser = new JTextField();
      
      // On indique le nb de caracteres des éditeurs de taille de police et d'epaisseur de bord
      sizeChooser.setColumns(4);
      // Widths in columns only; no value limit is enforced.
      ticknessChooser.setColumns(2);
      
      // On met à jour les données de la liste des polices
      // on réutilise les valeurs definie dans le Vector du ExplorerOptionData
      policeChooser.setSelectedItem(currentData.fontName.get(0));
      // on écoute l'objet
      policeChooser.addItemListener(this);
      
      // On met à jour les données des éditeurs de taille de police et d'epaisseur de bord
      sizeChooser.setText(currentData.fontSize.get(0).toString());
      // Fields start at level 0, matching the chooser's first selection.
      ticknessChooser.setText(currentData.epaisseur.get(0).toString());
      
      // le bouton "Appliquer"
      saving = new JButton("Appliquer");
      // Applies to the currently selected level, then saves and refreshes the explorer.
      saving.addActionListener(new ActionListener() {
        // The font name is always applied; each number is applied only if it parses, else the
        // field reverts to the stored value.
        public void actionPerformed(ActionEvent e) {
          
          // on applique les modifications pour la police au vector
          currentData.fontName.setElementAt((String)policeChooser.getSelectedItem(), chooseProf.getSelectedProf());
          
          // si un nombre se cache dans le texte du editeur
          try {
                        
            // on cree l'entier
            Integer toPut = new Integer(sizeChooser.getText());
            
            // on met à jour les données
            currentData.fontSize.setElementAt(toPut,chooseProf.getSelectedProf());
            
          } catch (NumberFormatException nfe) {
            
            // sinon, on remet les donnée anciennes
            sizeChooser.setText(((Integer)currentData.fontSize.elementAt(chooseProf.getSelectedProf())).toString());
            
          }
          
          
          // si un nombre se cache dans le texte de l'éditeur de l'épaisseur des bord
          try {
            
            // on cree l'entier
            Integer toPut = new Integer(ticknessChooser.getText());
            
            // on met à jour les données
            currentData.epaisseur.setElementAt(toPut,chooseProf.getSelectedProf());
            
          } catch (NumberFormatException nfe) {
            
            // sinon, on remet les donnée anciennes
            ticknessChooser.setText(((Integer)currentData.epaisseur.elementAt(chooseProf.getSelectedProf())).toString());
            
          }
          
          // on enregistre les données dans le fictier
          writeExplorerOptionData();
          
          
        }
      });
      
      
      // on cree les autres panels
      JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      panel2.add(policeLabel);
      panel2.add(policeChooser);
      
      JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      panel3.add(sizeLabel);
      panel3.add(sizeChooser);
      
      JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      panel4.add(ticknessLabel);
      panel4.add(ticknessChooser);
      
      
      // on met tous ces panels dans le panel resault
      this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
      this.add(panel2);
      this.add(panel3);
      this.add(panel4);
      this.add(saving);
      
    }
    
    /** Listener pour la liste des polices */
    public void itemStateChanged(ItemEvent e) {
      
      // rien !...
      
    }
    
    
    /***********************************
     * Pour indiquer que le Panel doit
     * prendre en compte un changement de profondeur.
     ***********************************/
    public void changeSelectedLevel(int oldPICK,int newPICK) {
      
      // on enregistre les parametres affichés (pour le niveau oldPICK)
      currentData.fontName.setElementAt((String)policeChooser.getSelectedItem(),oldPICK);
      // un texte qui n'est pas un nombre laisse la donnee ancienne, comme pour "Appliquer"
      try {
        currentData.fontSize.setElementAt(new Integer(sizeChooser.getText()),oldPICK);
      } catch (NumberFormatException nfe) {}
      try {
        currentData.epaisseur.setElementAt(new Integer(ticknessChooser.getText()),oldPICK);
      } catch (NumberFormatException nfe) {}
      
      // on ecrit les nouvels donnees
      policeChooser.setSelectedItem(currentData.fontName.get(newPICK).toString());
      // Only the in-memory data changes when switching level; the file is written only by
      // "Appliquer".
      sizeChooser.setText(currentData.fontSize.get(newPICK).toString());
      ticknessChooser.setText(currentData.epaisseur.get(newPICK).toString());
      
    }
    
    /**
     * Methode pour avoir la liste des polices
     * proposees
     */
    private Vector getAvailableFontsName() {
      
      // The saved default name must be in this list for setSelectedItem to select it.
      Vector nom = new Vector();
      nom.add("Times");
      nom.add("Times Italic");
      nom.add("Times Bold");
      nom.add("Times Bold Italic");
      nom.add("AvantGarde Book");
      nom.add("AvantGarde Book Oblique");
      nom.add("AvantGarde DemiBold");
      nom.add("AvantGarde DemiBold Oblique");
      nom.add("Bookman Light");
      nom.add("Bookman Light Italic");
      nom.add("Bookman DemiBold");
      nom.add("Bookman DemiBold Italic");
      nom.add("Courier");
      nom.add("Courier Oblique");
      nom.add("Courier Bold");
      nom.add("Courier Bold Oblique");
      nom.add("Helvetica");
      nom.add("Helvetica Oblique");
      nom.add("Helvetica Bold");
      nom.add("Helvetica Bold Oblique");
      nom.add("Helvetica Narrow");
      nom.add("Helvetica Narrow Oblique");
      nom.add("Helvetica Narrow Bold");
      nom.add("Helvetica Narrow Bold Oblique");
      nom.add("New Century Schoolbook");
      nom.add("New Century Schoolbook Italic");
      nom.add("New Century Schoolbook Bold");
      nom.add("New Century Schoolbook Bold Italic");
      nom.add("Palatino");
      nom.add("Palatino Italic");
      nom.add("Palatino Bold");
      nom.add("Palatino Bold Italic");
      return nom;
    }
    
  }
  
}
