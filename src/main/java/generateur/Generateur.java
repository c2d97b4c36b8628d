/*
 * Builds a C header named tables.h that encodes a hierarchical state graph held in a project
 * store, for a C engine included as moteur_ASG.h. main reads ./asg-editor.conf, checks that the
 * named project exists, opens it through a Daemon backed by a TransactionServer, and builds a
 * Generateur. The constructor must run generateStates before generateCode: the first pass walks
 * the state tree from the root and numbers states, transitions, rendezvous, events and resources
 * in shared Hashtables. The second pass inverts those tables, turns the numbers into C
 * initializers, bit masks and hex-packed fields, and overwrites the output file.
 */
package generateur;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import server.backupManager.BackupManager;
import server.clientManager.ClientManager;
import server.daemon.Daemon;
import server.daemon.IDaemon;
import server.object.clientInterface.IASGObject;
import server.object.clientInterface.IEvenement;
import server.object.clientInterface.IRDV;
import server.object.clientInterface.IRessource;
import server.object.clientInterface.IState;
import server.object.clientInterface.ITransition;
import server.store.IClientStore;
import server.store.Store;
import server.transactionServer.DTransactionServer;
import server.transactionServer.ITransactionServer;
import server.transactionServer.TransactionServer;

public class Generateur {
    /**
     * Maps each IState to its number: 1 for the root, then depth-first preorder; every emitted C
     * name (E<n>, t<n>, rdv<n>, ress<n>, AS<n>, action_E<n>) uses this number.
     */
    private Hashtable etat;
    /**
     * Maps a state's action object to the number of the state that owns it.
     */
    private Hashtable action;
    /**
     * Maps each outgoing transition to a number given in visiting order, counted across the whole
     * graph.
     */
    private Hashtable transition;
    /**
     * Maps each declared IRessource to a number from 1; the C side uses this number minus one as
     * the array index.
     */
    private Hashtable ressource;
    /**
     * Maps each IRDV to a number from 1, given only the first time that rendezvous is met, so each
     * rendezvous has a single number.
     */
    private Hashtable rdv;
    /**
     * Maps each IEvenement linked to a transition to a number from 1; event n is bit n-1 of
     * EVENEMENTS1 in the generated C.
     */
    private Hashtable evenement;
    private ITransactionServer transactionServer;
    private IClientStore store;
    
    /**
     * Running counters for the numbering pass; once it ends they hold the highest number given in
     * each table.
     */
    private int nbStates = 0;
    private int nbTransition = 0;
    private int nbRessource = 0;
    private int nbRdv = 0;
    private int nbEvent = 0;
    /**
     * Set when any visited state has a positive mivt or timeout; they decide whether MINVT,
     * TIMEOUT and the extra state-struct fields are emitted.
     */
    private boolean hasMinvt = false;
    private boolean hasTimeout = false;

    /** Connexion avec le serveur et le moniteur */
    public static Client client;

    /** Démon du système */
   private static IDaemon daemon;

    /** le répertoire où on va generer le code */
    private String path;

    /** le nom du projet sur lequel on travail */
    private static String name;

    /** le répertoire où on va generer le code */
    private static String targetDirectory;

    /** Le chemin où sont stockés les projets et qui est utilisé par le démon */
    private static String projectsPath; 

    /** Nom de l'éditeur */
    private static String exportingName;

    /** Le gestionnaire de client */
    public static ClientManager clientManager;

    /** Tableau retournant un objet IRDV si on lui passe en clé un Integer */
    Hashtable rdvInv;
    
    /** Tableau retournant un objet IRessources si on lui passe en clé un Integer */
    Hashtable ressInv;
    
    /** Tableau retournant un objet IEvenement si on lui passe en clé un Integer */
    Hashtable evtInv;
    
    /** Tableau retournant un objet IEvenement si on lui passe en clé un IState */
    Hashtable timeoutEvts;

    /**
     * Permet de parser le fichier de configuration et de mettre en mémoire les options
     */
    private static int parseConfig() {
    	// The file is looked up relative to the working directory; returns 0 only when both
    	// targetDirectory and projectsPath were found, and -1 otherwise.
    	File config = new File("./asg-editor.conf");
    	if (! config.exists()) {
    		System.out.println("Il n'y a pas de fichier de configuration dans " + System.getProperty("user.dir", "ah zut! Sûrement que la politique de sécurité ne m'autorise pas à connaître le répertoire courant!\n Revoyez peut-être votre fichier policy"));
            return -1;
        }
        try (FileInputStream file = new FileInputStream(config);
             BufferedReader br = new BufferedReader(new InputStreamReader(file))) {
            String line = br.readLine();
            boolean targetDirErr = true;
            boolean projectsPathErr = true;
            while (line != null) {
                // Each line is split on single spaces into a key and a value, e.g. "projectsPath
                // /data/projects" sets projectsPath; a later line with the same key overrides an
                // earlier one, and other keys or empty lines are ignored.
                String[] config_parse = line.split(" ");
            	if (config_parse[0].equals("targetDirectory")) {
                    targetDirectory = config_parse[1];
                	targetDirErr = false;
                }
            	if (config_parse[0].equals("projectsPath")) {
            	    projectsPath = config_parse[1];
            	    projectsPathErr = false;
                }
                line = br.readLine();
            }
            if (targetDirErr) {
                System.err.println("Fichier de configuration doit contenir"+ "targetDirectory <chemin où générer le fichier>");
                return -1;
            }
            if (projectsPathErr) {
                System.err.println("Fichier de configuration doit contenir"+ "ProjectsPath <chemin de stockage des projets>");
                return -1;
            }
            return 0;            
        } catch (Exception e) {
            System.out.println("Problème lors de la lecture du fichier de configuration");
            return -1;
        }
    }
    
    public static void main(String[] args) {
    	// A failed parse only prints a message; execution goes on with whatever static paths were
    	// set.
    	if (parseConfig() != 0) {
            System.out.println("Fichier de configuration incomplet");
    	}
    	if (args.length == 0) {
            System.out.println("Vous devez spécifier un projet à générer");
            System.exit(0);
        }

        // On lance le client :
    	name = args[0];
    	try {
            // Client and clientManager are static so that the constructor and the error path can
            // unregister and close the project later.
            client = new Client();
            clientManager = new ClientManager();
            Store store = new Store();

            // The project name must match one of the daemon's projects exactly (case-sensitive)
            // before the store is loaded, since loading creates the project's directory.
            java.util.Enumeration projects = new Daemon(projectsPath).getProjects();
            boolean found = false;
            while (projects.hasMoreElements()) {
                String name_tmp = (String) projects.nextElement();
                if (name_tmp.equals(name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                System.out.println("Le projet n'existe pas");
                System.exit(0);
            }
            // On recupere les projets
            BackupManager backupManager = new BackupManager(projectsPath, name);
            TransactionServer transactionServer =
                new TransactionServer(backupManager, store, clientManager);            
            // The daemon is stored in a static field because the two-argument constructor closes
            // the project through it once the file is written.
            daemon = new Daemon(projectsPath,
                                     (DTransactionServer)transactionServer);
            daemon.openProject(name, "generateur");
            // The constructor does all the work and ends the JVM itself with System.exit, so
            // nothing after this line runs on success.
            new Generateur(transactionServer, targetDirectory);
     	} catch (Exception e) {
            System.out.println("ERREUR: erreur de lecture (IOException).\n");
            System.out.println(e.getMessage());
            e.printStackTrace(System.out);
            // Both null checks are needed because the exception can come before either object is
            // created.
            if (client != null) client.unregister();
            if (daemon != null) daemon.closeProject(name, exportingName);
            System.exit(0);
    	}
    }
    
    /**
     * Requires main to have set the static daemon, client and name first; runs both passes, closes
     * the project, unregisters and exits the process.
     */
    public Generateur(ITransactionServer transactionServer, String path) throws Exception {
        this.path = path;
        etat = new Hashtable();
        action = new Hashtable();
        transition = new Hashtable();
        ressource = new Hashtable();
        rdv = new Hashtable();
        evenement = new Hashtable();
        this.transactionServer = transactionServer;
        System.out.println("genereting state");
        generateStates();
        System.out.println("genereting code");
        generateCode();
        // Closing happens only after tables.h has been written; an IOException from generateCode
        // skips this and reaches the handler in main.
        daemon.closeProject(name, exportingName);
        client.unregister();
        System.exit(0);
    }
    
    /**
     * Reads the configuration on its own and writes into targetDirectory; unlike the other
     * constructor it leaves the project open and the process running, so the caller keeps that
     * lifecycle.
     */
    public Generateur(ITransactionServer transactionServer) throws Exception {
        if (parseConfig() == -1) {
            System.out.println("Le fichier de configuration est incomplet");
            return;
        }
        this.path = targetDirectory;
        etat = new Hashtable();
        action = new Hashtable();
        transition = new Hashtable();
        ressource = new Hashtable();
        rdv = new Hashtable();
        evenement = new Hashtable();
        this.transactionServer = transactionServer;
        generateStates();
        generateCode();
    }
    
    private void generateStates() {

        // The store is kept in a field because generateCode and parseRdvs look up rendezvous,
        // resources and events by id through it.
        store = transactionServer.getStore();
        // L'etat racine porte le numero 1
        IState rootState = (IState) store.getFromStore(IASGObject.STATE,0);
        // The root is the store's STATE object with id 0; it gets number 1, which the C output
        // relies on for rootState = &E1.
        etat.put(rootState, new Integer(1));
        if (rootState.getAction() != null)
            action.put(rootState.getAction(), new Integer(1));
        // Same per-state numbering as the recursive method below, done here for the root because
        // the recursive method numbers only children.
        for (Enumeration e3=rootState.getOutTransitions(); e3.hasMoreElements();) {
            nbTransition++;
            ITransition trans = (ITransition) e3.nextElement();
            transition.put(trans, new Integer(nbTransition));
            for (Enumeration e4=trans.getRdvs(); e4.hasMoreElements();) {
                IRDV irdv = (IRDV) store.getFromStore(IASGObject.RDV,(Integer) e4.nextElement());
                // The containsKey check keeps the number given when a rendezvous is first seen,
                // whether it came through a transition or a state's rdv list.
                if(!rdv.containsKey(irdv)) {
                    nbRdv++;
                    rdv.put(irdv, new Integer(nbRdv));
                }
            }
            // On regarde l'evenement lie a cette transition
            IEvenement event = store.getTransitionEvent(trans.getId());
            if (event != null && !evenement.containsKey(event)) {
                nbEvent++;
                evenement.put(event, new Integer(nbEvent));
            }
        }
        // Resources have no duplicate check: each declaration takes the next number.
        for (Enumeration e5=rootState.getDeclaredRessources(); e5.hasMoreElements();) {
            nbRessource++;
            ressource.put((IRessource) store.getFromStore(IASGObject.RESSOURCE,(Integer) e5.nextElement()), new Integer(nbRessource));
        }
        for (Enumeration e6=rootState.getRdvList().elements(); e6.hasMoreElements();) {
            IRDV rdv_2 = (IRDV) store.getFromStore(IASGObject.RDV,(Integer) e6.nextElement());
            if(!rdv.containsKey(rdv_2)) {
                nbRdv++;
                rdv.put(rdv_2, new Integer(nbRdv));
            }
        }
        // The root's flags are checked here; the recursive call below checks the root again at its
        // end, with the same result.
        if(rootState.getMivt()>0) {
			hasMinvt = true;
		}
        if(rootState.getTimeout()>0) {
			hasTimeout = true;
		}
        // Reset to 1 so that the first child gets 2 from the pre-increment in the recursive
        // method.
        nbStates = 1;
        generateStates(rootState);
    }
    
    /**
     * Numbers the children of the given state depth-first: each child gets the next number and its
     * whole subtree is numbered before its next sibling, e.g. root with children A and B, and C
     * under A, gives A=2, C=3, B=4.
     */
    private void generateStates(IState state) {

        for (Enumeration e1=state.getFilsList().elements(); e1.hasMoreElements();) {
            nbStates++;
            IState stateFils = (IState) e1.nextElement();
            etat.put(stateFils, new Integer(nbStates));
            if (stateFils.getAction()!=null) {
                action.put(stateFils.getAction(), new Integer(nbStates));
            }
            for (Enumeration e3=stateFils.getOutTransitions(); e3.hasMoreElements();) {
                nbTransition++;
                ITransition trans = (ITransition) e3.nextElement();
                transition.put(trans, new Integer(nbTransition));
                for (Enumeration e4=trans.getRdvs(); e4.hasMoreElements();) {
                    IRDV rdv_2 = (IRDV) store.getFromStore(IASGObject.RDV,(Integer) e4.nextElement());
                    if(!rdv.containsKey(rdv_2)) {
                        nbRdv++;
                        rdv.put(rdv_2, new Integer(nbRdv));
                    }
                }
                // On regarde l'evenement lie a cette transition
                IEvenement event = store.getTransitionEvent(trans.getId());
                // Transitions with no linked event add nothing to the event table.
                if(event==null)
                    continue;
                if (!evenement.containsKey(event)) {
                    nbEvent++;
                    evenement.put(event, new Integer(nbEvent));
                }
            }
            for (Enumeration e5=stateFils.getDeclaredRessources(); e5.hasMoreElements();) {
                nbRessource++;
                ressource.put((IRessource) store.getFromStore(IASGObject.RESSOURCE,(Integer) e5.nextElement()), new Integer(nbRessource));
            }
            for (Enumeration e6=stateFils.getRdvList().elements(); e6.hasMoreElements();) {
                IRDV rdv_2 = (IRDV) store.getFromStore(IASGObject.RDV,(Integer) e6.nextElement());
                if(!rdv.containsKey(rdv_2)) {
                    nbRdv++;
                    rdv.put(rdv_2, new Integer(nbRdv));
                }
            }
            // Recursing here means every state is eventually the state argument of one call, so
            // the mivt and timeout checks below run for leaves too.
            generateStates(stateFils);
        }
        if(state.getMivt()>0) {
			hasMinvt = true;
		}
        if(state.getTimeout()>0) {
			hasTimeout = true;
		}
    }
    
    /**
     * Turns the numbering tables into C text; every lookup of a state, rendezvous, event or
     * resource here expects generateStates to have numbered it.
     */
    private void generateCode() throws IOException {
        
        // The inverse tables go from number back to object, so arrays can be filled in number
        // order, e.g. rdvInv.get(1) is the rendezvous numbered 1.
        rdvInv = new Hashtable(); 
        for (Enumeration r = rdv.keys(); r.hasMoreElements();) {
            // L'objet IRDV qui corespond à l'entier parcouru
            Object key = r.nextElement();
            // Mise à jour de la table d'inversion
            rdvInv.put(rdv.get(key), key);
        }

        ressInv = new Hashtable();
        for (Enumeration r = ressource.keys(); r.hasMoreElements();) {
            // L'objet IRessources qui corespond à l'entier parcouru
            Object key = r.nextElement();       
            Integer it = (Integer) ressource.get(key);
            // Mise à jour de la table d'inversion
            ressInv.put(it, key); 
        }        

        evtInv = new Hashtable();
        for (Enumeration r = evenement.keys(); r.hasMoreElements();) {
            // L'objet IEvenement qui corespond à l'entier parcouru
            Object key = r.nextElement();
            // Mise à jour de la table d'inversion
            evtInv.put(evenement.get(key), key); 
        }        

        // Links a ".timeout" event to its state: the first state in Hashtable order whose name is
        // a prefix of the event name wins, e.g. "S1.timeout" matches a state named "S1".
        timeoutEvts = new Hashtable();
        for (Enumeration r = evenement.keys(); r.hasMoreElements();) {
            // le nom de l'evenement conourant
            IEvenement evt = (IEvenement) r.nextElement();
            String name = evt.getName();
            // Si l'evenement est un timeout, on cherche a quel
            // etat il est associé
            if(name.endsWith(".timeout")) {
                for(Enumeration e = etat.keys();e.hasMoreElements();) {
                    IState state = (IState)e.nextElement();
                    String state_name = state.getName();
                    if(name.startsWith(state_name)) {
                        timeoutEvts.put(state, evt);
                        break;
                    }
                }            
            }
        }                

        String texte = "";
        
        texte += "#include <curses.h>\n";
        texte += "// ************************************************** //\n";
        texte += "// Parametres definis pour optimiser a la compilation //\n";
        texte += "// ************************************************** //\n";
        texte += "// defini lorsque le graphe comporte des evenements\n";
        // These defines come before the include of moteur_ASG.h so that the header can shape its
        // structures according to them.
        if(nbEvent>0) {
            texte += "#define EVENEMENT\n";
        }
        texte += "// defini lorsque le graphe comporte des rendez-vous\n";
        if(nbRdv>0) {
            texte += "#define RENDEZ_VOUS\n";
        }
        texte += "// defini lorsque le graphe comporte des minvts\n";
        if(hasMinvt) {
            texte += "#define MINVT\n";
        }
        texte += "// defini lorsque le graphe comporte des ressources\n";
        if(nbRessource>0) {
            texte += "#define RESSOURCE\n";
        }
        texte += "// defini lorsque le graphe comporte des timeouts\n";
        if(hasTimeout) {
            texte += "#define TIMEOUT\n";
        }
        texte += "// defini lorsque le graphe comporte des minvts ou des timeouts (ou les deux)\n";
        if(hasTimeout || hasMinvt) {
            texte += "#define MINVT_OR_TIMEOUT\n";
        }
        texte += "\n\n// *************************************************** //\n";
        texte += "// Inclusion des definitions des structures de donnees //\n";
        texte += "// *************************************************** //\n";
        texte += "// Les structures de donnees sont inclues ici car elles doivent etre\n// optimises en fonction des differents elements se trouvant dans le graphe.\n// Les parametres definis en haut permettent de determiner ces optimisations.\n";
        texte += "#include \"moteur_ASG.h\"\n\n";
        
        if(nbRessource>0) {

            String declaredRessources, usedRessources, provRessources;
            int nbRes = 0;
            // The initializer lists hold at most 8 entries, while NB_RESSOURCES keeps the full
            // count; C fills any remaining array elements with zero.
            if(nbRessource>8) {
                nbRes=8;
            } else {
                nbRes=nbRessource;
            }
            
            // Builds nbRes zeros, e.g. with 3 resources "0 ,0 ,0", for the used and provisional
            // counters that start empty.
            usedRessources = "0"; provRessources = "0";         
            for(int i=1;i<nbRes;i++) {
                usedRessources += " ,0";
                provRessources += " ,0";
            }                
            // Declared quantities come in resource-number order, e.g. quantities 5, 2 and 1 for
            // resources 1 to 3 give "5 ,2 ,1".
            declaredRessources = "" + ((IRessource) ressInv.get(new Integer(1))).getQuantity();
            for(int i=2;i<=nbRes;i++) {
                declaredRessources += " ," + ((IRessource) ressInv.get(new Integer(i))).getQuantity();
            }
            
            texte += "\n// *********************************************** //\n";
            texte += "// Definition des champs relatifs aux ressources : //\n";
            texte += "// *********************************************** //\n";
            texte += "// Nombre de ressources du graphe\n";
            texte += "#define NB_RESSOURCES  " + nbRessource + "\n";
	    texte += "// tableau contenant le nombre de ressources actuellement utilisees\n";            
            texte += "unsigned char usedRessources1[NB_RESSOURCES] = {" + usedRessources +"};\n";
            texte += "// tableau contenant le nombre de ressource declarees\n";
            texte += "// tableau servant a determiner le nombre de ressource qui serait\n// utilisees si on quittait un sous-graphe (sert a savoir si on sait\n// franchir la transition)\n";
            texte += "unsigned char provRessources1[NB_RESSOURCES] = {" + provRessources +"};\n";
            texte += "unsigned char declaredRessources1[NB_RESSOURCES] = {" + declaredRessources + "};\n\n";
        }

        if(nbRdv>0) {
            String neededRdvs, reachedRdvs;
            int nbRdvs = 0;
            // Unlike the resource arrays, these arrays take their size from the capped count
            // nbRdvs, not from NB_RDVS.
            if(nbRdv>8) {
                nbRdvs=8;
            } else {
                nbRdvs=nbRdv;
            }
            reachedRdvs="0";  
            // Each entry is the number of distinct parallel components whose states declare that
            // rendezvous, so reaching the rendezvous means that many components must arrive.
            neededRdvs = calculateNbRdvs((IRDV) rdvInv.get(new Integer(1)));
            for(int i=2;i<=nbRdvs;i++) {                
                neededRdvs += " ," + calculateNbRdvs((IRDV) rdvInv.get(new Integer(i)));                
                reachedRdvs += " ,0";
            }

            texte += "// ************************************** //\n";        
            texte += "// Definition des vecteurs de rendez-vous //\n";
            texte += "// ************************************** //\n";
            texte += "// nombre de rendez-vous dans le graphe\n";
            texte += "#define NB_RDVS " + nbRdv + "\n";
            texte += "// tableau contenant le nombre de rendez-vous qu'il faut atteindre\n";
            texte += "unsigned char neededRdvs1[" + nbRdvs + "] = {" + neededRdvs +"};\n";
            texte += "// tableau contenant le nombre de rendez-vous effectivement atteint\n";
            texte += "unsigned char reachedRdvs1[" + nbRdvs + "] = {" + reachedRdvs + "};\n\n";
        }

        if(nbEvent>0) {
            texte += "// *********************************** //\n";
            texte += "// Definition des vecteurs d'evenement //\n";
            texte += "// *********************************** //\n";
            texte += "#define NB_EVENEMENT "+nbEvent+"\n";
            // All events share one int used as a bit field, which updateEvents sets and clears.
            texte += "int EVENEMENTS1;\n\n";
        }
        
        texte += "// ********************************************** //\n";
        texte += "// Declaration de l'ensemble des tables du graphe //\n";
        texte += "// ********************************************** //\n\n";
        // Declaring every state first lets transitions and father pointers use &E<n> before that
        // state's definition; the root is always in the table, so the first nextElement has an
        // element.
        Enumeration p = etat.elements();
        String tmp2 = "etat E" + ((Integer) p.nextElement()).intValue();
        while (p.hasMoreElements()) {
            tmp2 += ", E" + ((Integer) p.nextElement()).intValue();
        }
        tmp2 += ";";
        texte += tmp2+"\n\n";
        // The engine's entry point is the root, which is always number 1.
        texte += "etat* rootState = &E1;\n\n";

        texte += "// ********************************************* //\n";
        texte += "// Definition de l'ensemble des tables du graphe //\n";
        texte += "// ********************************************* //\n\n";
        
        for (Enumeration r = etat.keys(); r.hasMoreElements();) {
            IState s = (IState) r.nextElement();
            int tmp1 = ((Integer) etat.get(s)).intValue();
            texte += "/* ************************* Etat " + tmp1 + " : "+s.getName()+" ************************* */\n\n";
            // cptTr counts getTrsOut, which sizes the t<n> pointer array below.
            int cptTr = 0;
            for (Enumeration trs=s.getTrsOut().elements(); trs.hasMoreElements();) {
                cptTr++;
                trs.nextElement();
            }
            int cpt1 = 0;
            String tmp = "";
            for (Enumeration trs=s.getTrsOut().elements(); trs.hasMoreElements();) {
                cpt1++;
                ITransition trans = (ITransition) trs.nextElement();
                tmp = "transition t" + tmp1 + "_" + cpt1 + " = {";
                // A transition initializer holds, in order, an event mask if the graph has events,
                // a rendezvous mask if it has rendezvous, then the target state pointer, e.g. "{4,
                // 0x21, &E3}".
                if(nbEvent>0) {
                    IEvenement evBarre = store.getTransitionEvent(trans.getId());
                    if(evBarre!=null) {
                        // The event's bit is its number minus one, so event 3 gives mask 2^2 = 4;
                        // a transition without an event gets 0.
                        tmp += twoExp(((Integer) evenement.get(evBarre)).intValue()-1);
                    } else {
                        tmp += "0";
                    }
                }            
                if((nbRdv>0)&&(nbEvent>0)) {
                    tmp += ", ";
                }
                if (nbRdv>0) {
                    tmp +=  parseRdvs(trans);
                }
                // The separator before the target is needed whenever at least one mask field came
                // before it.
                if((nbRdv>0)||(nbEvent>0)) {
                    tmp += ", ";
                }
                tmp += "&E" + ((Integer) etat.get(trans.getToState())).intValue() + "};";
                texte += tmp+"\n";
            }
            texte += "\n";
            // A state with no outgoing transitions gets no t<n> array.
            if (cptTr>0) {
                tmp = "transition* t" + ((Integer) etat.get(s)).intValue() + "[" + cptTr + "] = {&t" + ((Integer) etat.get(s)).intValue() + "_1";
                for (int i=2; i <= cptTr ; i++) {
                    tmp += ", &t" + ((Integer) etat.get(s)).intValue() + "_" + i;
                }
                tmp += "};";
                texte += tmp+"\n\n";
            }
        	
            if (!s.getRdvList().isEmpty()) {
                int cpt2 = 0;
                for (Enumeration trs2=s.getRdvList().elements(); trs2.hasMoreElements();) {
                    cpt2++;
                    // Each rdv<n>_<k> holds one rendezvous number, looked up from the id in the
                    // state's rdv list, and rdv<n> collects pointers to them.
                    texte += "char rdv" + ((Integer) etat.get(s)).intValue() + "_" + cpt2 + " = {" + ((Integer) rdv.get(store.getFromStore(IASGObject.RDV, ((Integer) trs2.nextElement()).intValue()))).intValue() + "};\n";
                }
                tmp = "&rdv" + ((Integer) etat.get(s)).intValue() + "_1";
                for (int i=2; i <= cpt2 ; i++) {
                    tmp += ", &rdv" + ((Integer) etat.get(s)).intValue() + "_" + i;
                }
                texte += "char* rdv" + ((Integer) etat.get(s)).intValue() + "[" + cpt2 + "] = {" + tmp + "};\n\n";
            }
            
            if ((s.getAction() != null) && (s.getAction().getDescritption() != null)) {
                texte += "/*\n"+s.getAction().getDescritption()+"\n*/\n\n";
            }
            texte += "char action_E" + ((Integer) etat.get(s)).intValue() + "(void) {\n";
            
            // on active l'etat initial de chaque composante non vide
            for (Enumeration e=s.getComposantes(); e.hasMoreElements();) {
                // Components with no children are skipped; in the others the loop looks for the
                // first child marked initial, so each such component needs one, or nextElement
                // runs past the end and throws.
                Enumeration f = s.getChildrenInComp((Integer) e.nextElement());
                if (f.hasMoreElements()) {
                    IState s1 = (IState) f.nextElement();
                    while (!s1.isinitial()) {
                        s1 = (IState) f.nextElement();
                    }
                    texte += "\tactivateState(&E" + ((Integer) etat.get(s1)).intValue() + ");\n";
                }
            }
            texte += "\n";
            
            // The user action code goes after the activations, so the initial sub-states are
            // already active when it runs.
            if ((s.getAction() != null) && (s.getAction().getCode() != null)) {
                texte += s.getAction().getCode() + "\n";
            }
            texte += "}\n\n";
            int cptRess = 0;

            // getUsedRessources is called again for each pass, which assumes every call returns a
            // fresh Enumeration.
            if (s.getUsedRessources().hasMoreElements()) {
                for (Enumeration usedRess=s.getUsedRessources(); usedRess.hasMoreElements();) {
                    cptRess++;
                    usedRess.nextElement();
                }

                cpt1 = 0;
                for (Enumeration e4=s.getUsedRessources(); e4.hasMoreElements();) {
                    cpt1++;
                    // table [identifiant de la ressource,nombre de ressources utilisees]
                    int[] tableRessourceqte = (int[]) e4.nextElement();
                    IRessource ressourceCourant = (IRessource) store.getFromStore(IASGObject.RESSOURCE,tableRessourceqte[0]);                            
                    // Each entry pairs the zero-based resource index with the quantity this state
                    // uses, e.g. resource numbered 2 used 3 times gives "{1, 3}".
                    texte += "ressource ress" + ((Integer) etat.get(s)).intValue() + "_" + cpt1 + " = {" + (((Integer) ressource.get(ressourceCourant)).intValue() - 1) + ", " + s.getUsedRessourceQty(ressourceCourant.getId()) +"};\n";
                }
                tmp = "ressource* ress" + ((Integer) etat.get(s)).intValue() + "[" + cptRess + "] = {&ress" + ((Integer) etat.get(s)).intValue() + "_1";
                for (int i=2; i <= cptRess; i++) {
                    tmp += ", &ress" + ((Integer) etat.get(s)).intValue() + "_" + i;
                }
                texte += tmp+"};\n\n";              
            }
        	
            if (!s.getFilsList().isEmpty()) {
                // AS<n> gets one 0x00 slot for each non-empty component, while its declared size
                // is getNbComp.
                tmp = "etat* AS" + ((Integer) etat.get(s)).intValue() + "[" + s.getNbComp() + "] = {";
                boolean first = true;
                for (Enumeration e=s.getComposantes(); e.hasMoreElements();) {
                    if (s.getChildrenInComp((Integer) e.nextElement()).hasMoreElements()) {
                        if (first) {
                            tmp += "0x00";
                            first = false;
                        } else {
                            tmp += ", 0x00";
                        }
                    }
                }
                texte += tmp+"};\n\n";
            }
               
            
            // Field order must match the C etat structure: father, packed component byte,
            // rendezvous, transitions, packed counts, mivt, action, sub-state array, then optional
            // resource and timeout fields.
            String tmp3 = "etat E" + ((Integer) etat.get(s)).intValue() + " = {";
            if (s.getFather() != null) {
                tmp3 += "&E" + ((Integer) etat.get(s.getFather())).intValue();
            } else {
                tmp3 += "0";
            }
            // The byte's high digit is the number of non-empty components and its low digit is the
            // component this state sits in, e.g. 2 components inside component 1 gives 0x21; the
            // root and leaves use 0 where the value is absent.
            tmp3 += ", 0x";
            if (s.getFilsList().isEmpty()) {
                tmp3 += "0";
            } else {
            	int comp = 0;
        	for (Enumeration e=s.getComposantes(); e.hasMoreElements();) {
                    if (s.getChildrenInComp((Integer) e.nextElement()).hasMoreElements()) {
        		comp++;
                    }
        	}
                tmp3 += hexConvert(comp);
            }
            
            if (s.getFather() != null) {
                tmp3 += hexConvert(s.getInComp());
            } else {
                tmp3 += "0";
            }
            // The rendezvous field is present only when the graph has rendezvous, which keeps this
            // initializer in step with the RENDEZ_VOUS define.
            if(nbRdv>0) {
                if (s.getRdvList().isEmpty()) {
                tmp3 += ", 0";
                } else {
                    tmp3 += ", rdv" + ((Integer) etat.get(s)).intValue();
                }
            }
            if (s.getOutTransitions().hasMoreElements()) {
                tmp3 += ", t" + ((Integer) etat.get(s)).intValue();
            } else {
                tmp3 += ", 0";
            }

            int cpt = 0;
            for (Enumeration e=s.getRdvList().elements(); e.hasMoreElements();) {
                    cpt++;
                    e.nextElement();
            }
            cpt1 = 0;
            for (Enumeration e=s.getOutTransitions(); e.hasMoreElements();) {
                    cpt1++;
                    e.nextElement();
            }
            // Packs two hex digits: the number of rendezvous in the state's rdv list and the
            // number of outgoing transitions, e.g. 1 and 3 give 0x13; hexConvert turns counts
            // above 15 into "0".
            tmp3 += ", 0x"+hexConvert(cpt)+hexConvert(cpt1);
            tmp3 += ", ";
            // The mivt value is followed by a 0 in both cases, leaving a zero-initialized field
            // next to it.
            if(s.getMivt()>0) {
                tmp3 += s.getMivt() + ", 0";
            } else {
                tmp3 += "0, 0";
            }
            tmp3 += ", action_E" + ((Integer) etat.get(s)).intValue();
            if (s.getFilsList().isEmpty()) {
                tmp3 += ", 0";
            } else {
                tmp3 += ", AS" + ((Integer) etat.get(s)).intValue();
            }
            // Resource fields are the ress<n> pointer array and its length cptRess, or two zeros.
            if(nbRessource>0 ) {                
               if (s.getUsedRessources().hasMoreElements()) {
                    tmp3 += " ,ress" + ((Integer) etat.get(s)).intValue();
                    tmp3 += ", " + cptRess;
                } else {
                    tmp3 += ", 0, 0";
                }
            }

            if(hasTimeout) {
                if(timeoutEvts.containsKey(s)) {
                    // A timed state gets its timeout, a 0, and the zero-based index of its timeout
                    // event; other states get three zeros so that all initializers keep the same
                    // shape.
                    tmp3 += ", " + s.getTimeout() + ", 0, " + (((Integer) evenement.get(timeoutEvts.get(s))).intValue() - 1) ;
                } else {
                    tmp3 += ", 0, 0, 0";
                }
            }
            texte += tmp3+"};\n\n\n";
        }
        
        if(nbEvent>0) {
            texte+="\n\nvoid updateEvents(void) {\n";
            for (Enumeration e1 = evenement.elements(); e1.hasMoreElements();) {
                int bit = ((Integer) e1.nextElement()).intValue();
                IEvenement ev = (IEvenement) evtInv.get(new Integer(bit));
                // Hashtable.contains searches the values, here the timeout events, so those bits
                // are left out of updateEvents.
                if(timeoutEvts.contains(ev)) {
                    continue;
                }
                String codeEvent = ev.getCode();
                String descEvent = ev.getDescritpion();
                if (descEvent==null) {
                    descEvent = "";
                }
                // An event with no code gets the condition "0", so its bit is always cleared.
                if ((codeEvent==null) || (codeEvent.equals(""))) {
                    codeEvent = "0";
                }
                texte+="/* bit "+bit+": "+descEvent+" */\n";
                // E.g. event 2 with code "x>0" gives "if (x>0) bitset(EVENEMENTS1,1); else
                // bitclr(EVENEMENTS1,1);".
                texte+="if ("+codeEvent+") bitset(EVENEMENTS1,"+(bit-1)+"); else bitclr(EVENEMENTS1,"+(bit-1)+");\n";
            }
            texte+="}\n";
        }
        
        // The file name is appended directly to path, so the target directory must end with a
        // separator; an existing tables.h is overwritten.
        File tableh = new File(path + "tables.h");
        FileWriter stableh = new FileWriter(tableh, false);
        stableh.write(texte);
        stableh.close();
    }
    
    /**
     * Packs up to eight rendezvous into one hex byte: numbers 1 to 4 set bits of the low digit and
     * 5 to 8 set bits of the high digit, e.g. rendezvous 2 and 6 give c=2, d=2 and "0x22"; numbers
     * above 8 add nothing.
     */
    private String parseRdvs(ITransition t) {
        String tmp = "";
        int c = 0;
        int d = 0;
        String chgt = "";
        String chgt2 = "";
        for (Enumeration e=t.getRdvs(); e.hasMoreElements();) {
        	int temp = ((Integer) rdv.get(store.getFromStore(IASGObject.RDV,(Integer) e.nextElement()))).intValue();
            if (temp < 5) {
                c += twoExp(temp-1);
            } else if (temp < 9) {
               d += twoExp(temp-5);
            }
        }
        chgt = hexConvert(c);
        chgt2 = hexConvert(d);
        // The high digit comes first because the string reads as a hex literal, most significant
        // digit first.
        tmp = "0x" + chgt2 + chgt;
        return (tmp);
    }
    
    /**
     * For degre 0 it returns 1; otherwise it starts at 2 and doubles for i from 2 to degre, e.g.
     * degre 3 gives 2, 4, 8.
     */
    private int twoExp (int degre) {
        // Effectue 2 ^ degre et retourne un entier theorique (peut depasser la taille de l'entier sur la machine)
        int resultat= 2;
        if (degre == 0) {
            resultat = 1;
        } else {
            for (int i=2; i <= degre; i++) {
                resultat *= 2;
            }
        }  
        return(resultat);
    }
    
    /**
     * Gives one hex digit for 0 to 15; any value from 16 up comes back as "0".
     */
    private String hexConvert(int i) {
        if (i < 10) {
            return "" + i;
        } else {
            switch(i) {
                case 10 : {
                    return "A";
                }
                case 11 : {
                    return "B";
                }
                case 12 : {
                    return "C";
                }
                case 13: {
                    return "D";
                }
                case 14 : {
                    return "E";
                }
                case 15 : {
                    return "F";
                }
                default : {
                    return "0";
                }
            }
        }
    }

  /**
   * Uses a Hashtable as a set of component numbers and returns its size as text; with no declaring
   * states it returns "0".
   */
  private String calculateNbRdvs(IRDV rdv) {
    /* Compte le nombre de composantes distinctes de l'ancetre parallele
     * dans lesquelles se trouvent les etats declarant ce rendez-vous
     */    
    Hashtable table = new Hashtable();
    Enumeration e = rdv.getDeclaringStates(); 
    // From the first declaring state it climbs to the first ancestor for which isPara holds, and
    // keeps in etat the child of that ancestor on the path; if the state itself is parallel, both
    // end up being that state.
    if(e.hasMoreElements()) {
      IState etat = (IState)e.nextElement();
      System.out.println(etat.getName());
      // recherche du premier ancetre parallele (plusieurs composantes)
      IState crt_etat = etat;
      while(!crt_etat.isPara()) {      
        etat = crt_etat;
        crt_etat = etat.getFather();
      }     
      // Records the component of the path child, e.g. a state inside component 1 of the parallel
      // ancestor adds 1.
      table.put(new Integer(etat.getInComp()),
                new Integer(etat.getInComp()));
      // Each further declaring state climbs until its father is the same parallel ancestor, so
      // deeper states count for the component that holds them.
      while (e.hasMoreElements()) {
        etat = (IState)e.nextElement();
        System.out.println(etat.getName());
        System.out.println(crt_etat.getName());
        System.out.println(etat.getFather().getName());
        while (etat.getFather().getId() != crt_etat.getId()) {
          etat = etat.getFather();
        }
        table.put(new Integer(etat.getInComp()),
                  new Integer(etat.getInComp()));
        }      
	// Duplicate components collapse as keys, e.g. declarers in components 1, 2 and 2 give "2".
	return "" + table.size();
      }

    return "0";
  }
}
