/*
 * Main application window. It holds a menu bar and a Dispatcher that is null while no project is
 * open; once createProject runs, it also holds a tabbed pane of seven views of the project.
 * Changing tab refreshes the newly shown view, and the explorer and state tabs pass their split
 * divider position to each other. Closing the window or the project goes through fermer, a yes/no
 * dialog. The tab pane is held in a static field so that static methods can open a state or
 * transition for editing.
 */
package client.GUI.mainFrame;

import client.Client;
import client.Dispatcher;
import client.GUI.drawing.StateExplorer;
import client.GUI.optionFrame.ExplorerOption;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OptionalDataException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import server.daemon.IDaemon;
import server.object.clientInterface.IAction;
import server.object.clientInterface.IEvenement;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;
import server.store.IClientStore;

public class MainFrame extends JFrame 
{
	/**
	 * Static, so one menu bar and one tab pane are shared by all MainFrame instances. The static
	 * display methods need createProject to have set mainPanel.
	 */
	static MenuBar menuBar;
	static Onglets mainPanel;
	Dispatcher myDispatcher=null;// can be = null if no project opened
	
	public IDaemon daemon;
    public String project, url;
    public Client client;
    
    public ExplorerOption.ExplorerOptionData explorerOption = null;

    public MainFrame(String name)
    {
		super(name+" (pas de projet ouvert)");
		// Closing is handled in windowClosing, so a refused confirmation keeps the window open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener (new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// With a project open, closing asks for confirmation through quitter; without one,
				// the program exits at once.
				if (myDispatcher != null)
					quitter(true);
				else
					System.exit(0);
				
			}
		});
		
	    menuBar=new MenuBar(this);
	    setJMenuBar(menuBar);	    	
	    setSize(640,480);
	    setVisible(true);
    }
    
    public boolean quitter(boolean systemExit)
    {
    	// A refusal in the dialog leaves everything open and returns false.
    	boolean retour = fermer();
    	if (! retour)
    	{
    		return false;		
    	}
    	// The project is closed only if the dispatcher reports one open.
    	if (myDispatcher != null && myDispatcher.hasOpenedProjects())
    		myDispatcher.closeProject();
    	if (systemExit)
    		System.exit(0);
		return true;
    }

	public IClientStore getStore()
	{
	        // Dereferences the dispatcher, so callers check getDispatcher for null first, as
	        // EventPanel does.
	        return myDispatcher.getStore();
	}

	public Dispatcher getDispatcher()
	{
	        return myDispatcher;
	}

	public void setDispatcher(Dispatcher d)
	{
	        myDispatcher=d;
	}

    /**
     * Tab order fixes the indices myRefresh(int) works with: 0 explorer, 1 states, 2 transitions,
     * 3 rendez-vous, 4 resources, 5 events, 6 actions.
     */
    public class Onglets extends JTabbedPane
    {
        StateExplorer explorer = null;
        StatePanel panelDesEtats = null;
        TransitionPanel panelDesTransitions=null;
        GlobalDataPanel panelDesRdvs=null;
        GlobalDataPanel panelDesRessources=null;
        EventPanel panelDesEvenements=null;
        ActionPanel panelDesActions=null;
        JSplitPane lastPane = null;

        public Onglets(IState root, MainFrame mf)
        {
			super(JTabbedPane.BOTTOM);
		    panelDesEtats=new StatePanel(JSplitPane.VERTICAL_SPLIT,mf);
		    
		    if (root != null)
		    {
		        // With a root state, the explorer gets the root and all stored transitions;
		        // otherwise it is built from the frame alone.
		        explorer = new StateExplorer(mf, root, MainFrame.this.getDispatcher().getStore().getTransitions());
		    }
		    else
			{
				explorer = new StateExplorer(mf);
			}
		    this.addTab("Explorateur", explorer);
		    
		    this.addTab("Etats", panelDesEtats);

		    panelDesTransitions=new TransitionPanel(mf);
		    this.addTab("Transitions",panelDesTransitions);

		    panelDesRdvs=new RdvDataPanel(mf);
		    this.addTab("Rendez-vous",panelDesRdvs);

		    panelDesRessources=new ResDataPanel(mf);
		    this.addTab("Ressources",panelDesRessources);

			panelDesEvenements=new EventPanel(mf);
			this.addTab("Evenements",panelDesEvenements);

			panelDesActions=new ActionPanel(mf);
			panelDesActions.myRefresh(null);
			this.addTab("Actions",panelDesActions);

		    this.setSelectedComponent(explorer);
		    lastPane = explorer;

		    // Added after the tabs and the initial selection, so building the pane fires no
		    // refresh. The listener goes through the static mainPanel, which is assigned only
		    // after this constructor returns.
		    this.addChangeListener
		    (new ChangeListener()
		    	{
			    	public void stateChanged(ChangeEvent e) 
			    	{
			    		myRefresh(mainPanel.getSelectedIndex());
			    	}
		    	} 
		    );
		}
		    
	    /**
	     * Refreshes the view at index i and selects it. When the change listener calls it, the tab
	     * is already selected, so setSelectedIndex fires no new change.
	     */
	    public void myRefresh(int i)
	    {
			//myRefresh des onglets independamment
			if(i==0)
			{
				explorer.myRefresh();
				// Example: moving from the states tab to the explorer gives the explorer the
				// divider position the states tab had. lastPane records which of the two split
				// views was shown last.
				if (lastPane == panelDesEtats)
				{
					explorer.setDividerLocation(panelDesEtats.getDividerLocation());
				}
				lastPane = explorer;
			}
			
			if(i==1)
			{			
				panelDesEtats.myRefresh();
				if (lastPane == explorer)
				{
					panelDesEtats.setDividerLocation(explorer.getDividerLocation());
				}
				lastPane = panelDesEtats;
			}
			if(i==2)
			{
				panelDesTransitions.myRefresh();
			}
			if(i==3)
			{
				panelDesRdvs.myRefresh();
			}
			if(i==4)
			{
				panelDesRessources.myRefresh();
			}
			if(i==5)
			{
				// choiceElements stays null until the event panel has been filled once, and the
				// choice is empty without events; then myRefresh(null) falls back to the first event.
				if(panelDesEvenements.choiceElements!=null && panelDesEvenements.choice.getSelectedItem()!=null)
				panelDesEvenements.myRefresh((IEvenement)panelDesEvenements.choiceElements.get(panelDesEvenements.choice.getSelectedItem()));
				else
				panelDesEvenements.myRefresh(null);
			}
			if(i==6)
			{
				// Same fallback as the event tab: with no table or no selection, myRefresh(null)
				// is called.
				if(panelDesActions.elements!=null && panelDesActions.choice.getSelectedItem()!=null)
				panelDesActions.myRefresh((IAction)panelDesActions.elements.get(panelDesActions.choice.getSelectedItem()));
				else
				panelDesActions.myRefresh(null);

			}
			this.setSelectedIndex(i);
	    }
    }

    public boolean fermer()
    {
		Object[] options = { "Oui", "Non"};
		String str = "Voulez-vous vraiment fermer ";
		String str2 = "Fermer ";
		if(myDispatcher != null)
		{
	        str += "le projet ?";
		    str2 += myDispatcher.getProjectName();
		}
	    else
		{
			str += "l'application ?";
            str2 += "le programme";
		}

	    // Uses custom Oui and Non options. getValue returns the chosen option object, hence the
	    // identity checks below.
	    JOptionPane optionPane = new JOptionPane(str,
	                        JOptionPane.WARNING_MESSAGE,
	                        JOptionPane.YES_NO_OPTION,null, options);
    	JDialog dialog = optionPane.createDialog(null, str2);
	    // The dialog from createDialog is modal, so show blocks until the user answers or closes
	    // it.
	    dialog.show();
    	Object returnValue = optionPane.getValue();
	    if (returnValue == options[0])
		{
			return true;
		}
        if (returnValue == options[1])
		{
			return false;
		}
        // Closing the dialog without choosing counts as No.
        return false;
    }

    public Dispatcher load(String urlName) throws ClassNotFoundException, FileNotFoundException, OptionalDataException, IOException
    {
		return null;
    }

    public void createProject(IState racine)
    {
    	// The previous project's tabs are removed before new ones are built for racine.
    	if (mainPanel != null)
    		getContentPane().remove(mainPanel);
    	try {
        	mainPanel=new Onglets(racine, this);
        	getContentPane().add(mainPanel);
    	} catch (Exception e) {
    		System.out.println("Exception dans MainFrame->createProject");
    		e.printStackTrace();
    	}    	
    	repaint();
    }
    
public void removeProject()
{
	if (mainPanel != null)
	{
		getContentPane().remove(mainPanel);
		mainPanel = null;
		repaint();
	}
}

public StateExplorer getStateExplorer()
{
	StateExplorer explorer = null;
	
	if (mainPanel != null)
		explorer = mainPanel.explorer;
	
	return explorer;
}

/********************************************************************
 * Fonctions relatives aux evenements de MainFrame
 * 
 * ********************************************************************/

public void deleteState(IState etat)
{
	// The parent is read before deletion so that both halves of the states tab can be redisplayed
	// on it.
	IState s=etat,parent=s.getFather();
	myDispatcher.deleteState(s);
	mainPanel.panelDesEtats.panelGauche.myRefresh(parent);
	mainPanel.panelDesEtats.panelDroit.myRefresh(parent);
}

public IState createState(IState father,int PT_calcule)
{
	IState t;
	t=this.myDispatcher.createState(father, PT_calcule);
	// The states tab is rebuilt so the new state appears.
	mainPanel.panelDesEtats.myRefresh();
	return t;
}

public void modifierTitre(String s)
{
	setTitle(s);
}

//Affiche directement la page d'edition de l'etat de la page StatePanel
	public static void displayStateProperties(IState state)
	{
		StatePanel sp=mainPanel.panelDesEtats;
		// The right panel is given the state before the tab is selected and then refreshed on it.
		sp.panelDroit.S=state;
		mainPanel.setSelectedComponent(sp);
        mainPanel.panelDesEtats.myRefresh(state);
	}
	
	public static void displayTransitionProperties(ITransition t)
	{
		JFrame jf=new JFrame();
		// Reuses the transition tab's row renderer to show one transition in its own window of 500
		// by 60.
		JPanel jp=mainPanel.panelDesTransitions.createLigne(t,mainPanel.panelDesTransitions.myFrame);
		jp.setPreferredSize(new Dimension(500,60));
		jf.setTitle(t.toString());
		jf.getContentPane().add(jp);
		jf.pack();
		jf.setVisible(true);
	}
	
	public IState createParaState(IState father, IState carte)
	{
		return null;
	}
}
