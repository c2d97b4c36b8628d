package client.GUI.mainFrame;

import client.Client;
import client.Dispatcher;
import client.GUI.selectionFrame.SelectionFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import server.daemon.Daemon;
import server.daemon.IDaemon;
import server.transactionServer.ITransactionServer;

/**
 * File menu: open, close and quit. Open and Close are enabled as opposites to track whether a
 * project is loaded.
 */
public class MenuFichier extends JMenu {
	
		JMenuItem openfile;
		JMenuItem closefile;
		JMenuItem quit;
		
		
    public MenuFichier (){
    	init("Fichier",null) ;
        setMnemonic(KeyEvent.VK_F);
        getAccessibleContext().setAccessibleDescription("Manipuler des fichiers");
        //build open file item & link it to appropriate ActionListener
        openfile = new JMenuItem("Ouvrir...",KeyEvent.VK_O);
        //build close file item & link it to appropriate ActionListener
        closefile = new JMenuItem("Fermer");
        //build quit item & link it to appropriate ActionListener
        quit = new JMenuItem("Quitter",KeyEvent.VK_Q);
        
        openfile.setAccelerator(KeyStroke.getKeyStroke(
        	    KeyEvent.VK_O, ActionEvent.ALT_MASK));
        openfile.getAccessibleContext().setAccessibleDescription("Ouvrir un projet");
        openfile.addActionListener(new OpenProjectActionAdapter());
        this.add(openfile);
         
        closefile.getAccessibleContext().setAccessibleDescription("Fermer le projet en cours");
        closefile.setEnabled(false);
        closefile.addActionListener(new CloseProjectActionAdapter());
        this.add(closefile);
        
        quit.setAccelerator(KeyStroke.getKeyStroke(
        	    KeyEvent.VK_Q, ActionEvent.ALT_MASK));
        quit.getAccessibleContext().setAccessibleDescription("Quitter Editeur Asg");
        quit.addActionListener(new QuitActionAdapter());
        this.add(quit);

       
    }
                      
                      
  //************* private classes *****************
    private class QuitActionAdapter implements ActionListener 
    {
		public void actionPerformed(ActionEvent e) 
		{
			// The cast is done before the null test, so a null ancestor reaches System.exit(0).
			if( (MainFrame)getTopLevelAncestor() != null)
			  ((MainFrame)getTopLevelAncestor()).quitter(true);	
			else
			  System.exit(0);
		}
	}
        
    private class CloseProjectActionAdapter implements ActionListener 
    {
    	public void actionPerformed(ActionEvent e) 
    	{
    		//ferme un projet 
    		if (((MainFrame)getTopLevelAncestor()).quitter(false))
    		{
				closefile.setEnabled(false);
				openfile.setEnabled(true);
				     
				// Four getParent() calls to reach the frame, so this depends on how deep the menu
				// sits in the component tree.
				MainFrame mainFrame = (MainFrame)getParent().getParent().getParent().getParent();
             	mainFrame.removeProject();
             	     //modifie le titre du cadre 
              	mainFrame.modifierTitre("Editeur Asg (pas de projet ouvert)");
      		}
		} 
    }
	    
	//classe pour traiter le dialogue et lobjet open    
    public class OpenProjectActionAdapter implements ActionListener 
    {
    	IDaemon daemon;
    	//charge la liste des projets et affiche la fenetre de selection
		public void actionPerformed(ActionEvent e) 
		{
   			try {
   					//get reference to parent and initialize IClient
					((MainFrame)getTopLevelAncestor()).client = 
						new Client(((MainFrame)getTopLevelAncestor()).mainPanel);
					// Uses the shared daemon from TestFrame; openProject later reads the same daemon.
					daemon = TestFrame.daemon;
					
					((MainFrame)getTopLevelAncestor()).daemon = daemon;
					//recupere la liste des projets
					 Enumeration projects = daemon.getProjects();
					 // Copies the enumeration into a Vector, which the selection frame takes as
					 // its list.
					 Vector listeNom = new Vector();
					 while (projects.hasMoreElements())
						listeNom.add(projects.nextElement());
					 
					new SelectionFrame(listeNom,this);
                    // Open stays disabled while the selection frame is shown; a failed open turns
                    // it back on.
                    openfile.setEnabled(false);
                    
		    }
		 				
  		catch(Exception ex)
     	    	{
     		    	 System.out.println("ERREUR: erreur de lecture (IOException).\n");
                	 System.out.println(ex.getMessage());
                	 ex.printStackTrace(System.out);
         	}
		}
		
		/**
		 * Called back by SelectionFrame with the chosen name, so actionPerformed must have set daemon
		 * first.
		 */
		public void openProject(String name)
		{
			try {
				daemon.openProject(name,"editeur");
				((MainFrame)getTopLevelAncestor()).project = name;
		        //cree un dispatcher local au client
				Dispatcher dispatcher = new Dispatcher(
							((MainFrame)getTopLevelAncestor()),name);
				// The cast needs a local Daemon, so a remote IDaemon would fail here and land in
				// the catch.
				dispatcher.setTransactionServer((ITransactionServer)((Daemon) daemon).transactionServer);
				dispatcher.addNotifications();
		        ((MainFrame)getTopLevelAncestor()).myDispatcher = dispatcher;
	                
		        MainFrame mainFrame = (MainFrame)getParent().getParent().getParent().getParent();
		        mainFrame.modifierTitre("Editeur Asg (" 
				    + ((MainFrame)getTopLevelAncestor()).myDispatcher.getProjectName() + ")");
		        openfile.setEnabled(false);
		        closefile.setEnabled(true);
				mainFrame.createProject(
	    			((MainFrame)getTopLevelAncestor()).getDispatcher().getRootState());
				// reaffiche la fenetre
         		mainFrame.setVisible(true);
		} catch (Exception ex) {
		      // On any failure the menus return to the "no project" state and the error is
		      // printed.
		      System.out.println("ERREUR: ouverture du projet impossible.\n");
		      System.out.println(ex.getMessage());
		      openfile.setEnabled(true);
		      closefile.setEnabled(false);
		      quit.setEnabled(true);  
		}

		}


}
}
