/*
 * Builds an opaque light-gray menu bar that holds a file menu and an edit menu, with the edit menu
 * tied to the given frame.
 */
package client.GUI.mainFrame;

import java.awt.Color;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class MenuBar extends JMenuBar{
    
    /**
     * These are static, so each new bar replaces the menus kept here.
     */
    static MenuFichier menufichier;
    static MenuEdition menuedit;
    public static JMenu menuplugin;
    private MainFrame myFrame ;
    public MenuBar(MainFrame f){
	myFrame = f;
        setOpaque(true);
        setBackground(Color.lightGray);
    
    menufichier = new MenuFichier();
    menuedit = new MenuEdition(myFrame); 
    add (menufichier);
    add (menuedit);
}
}
