package server.backupManager;

import java.nio.charset.StandardCharsets;

import server.object.ASGObject;
import server.store.Store;

/** Gère les backup et le logs du serveur
 *
 */
public class BackupManager extends Thread implements java.io.Serializable {

    //Une sauvegarde est déclenché tous les NBLOGS modifications
    private final static int NBLOGS = 100;

    private final static int OBJECT = 0;
    private final static int STORE = 1;
    private final static int BEGIN_TRANSACTION = 2;
    private final static int END_TRANSACTION = 3;

    //path pour la sauvegarde
    private String path;
    //Nom du projet
    private String project;
    //Version de la sauvegarde courante
    private int currentVersion;
    //Log courant
    private transient java.io.FileWriter currentLog;
    //Nombre de log depuis la dernière copie
    private int nbLogs;
    // Le Store du projet
    private transient Store store;

    /**
     * Monitor shared by log, launch and run. Creating a new String gives a private lock object
     * rather than a shared interned literal.
     */
    private String sync;

    public BackupManager(String path, String project) {
	// The project name is appended as a subdirectory. For example, path "/data/" and project "p"
	// give "/data/p/".
	this.path = path + project + java.io.File.separator;
	this.project = project;
	sync = new String(" ");
    }

    /** Attend un signal sur sync puis enregistre une copie du store ;
     * une interruption déclenche aussi une sauvegarde.
     */
    public void run() {
	// The lock is held for the whole loop. wait() releases it, which lets log and launch take it
	// and send notify.
	synchronized( sync) {
	    while(true) {
		try {	
		    sync.wait();
		    // Holding the store's monitor during serialization keeps the written copy consistent,
		    // provided writers lock the store too.
		    synchronized( store) {
			saveStore();
		    }
		    // Only this thread resets the counter, so log can trigger another save only after a
		    // save has run; it takes log's lock, so that no increment is lost.
		    synchronized( this) {
			nbLogs = 0;
		    }
		}	
		catch (InterruptedException e) {
		    // An interrupt saves immediately, without taking the store lock, and the loop keeps
		    // waiting.
		    saveStore();
		}
	    }
	}
    }

    /** Ajoute l'enregistrement au log courant, ouvert à sa première écriture
     */
    protected synchronized void log( String message) {
	try {
	    if( currentLog == null)
		currentLog = new java.io.FileWriter( getLogFile( currentVersion), StandardCharsets.UTF_8, true);
	    currentLog.write( message);
	    currentLog.flush();
	}
	catch( java.io.IOException e){}
	// Post-increment compares the old value. With NBLOGS 100, the 101st call since the last reset
	// fires the signal. The counter then keeps climbing and the equality is never true again until
	// run resets it.
	if( nbLogs++ == NBLOGS) {
	    synchronized( sync) {
		sync.notify();
	    }
	}

    }
	
    /**
     * Permet de lancer la procédure de sauvegarde
     */
    protected void launch() {
	synchronized( sync) {
	    sync.notify();
	}
    }

    /** Enregistre le store au fichier, puis ferme le log que cette copie couvre ;
     * le log suivant porte le numéro de la prochaine copie
     */
    public synchronized void saveStore(){
	try {
	    // The file name is the project plus the version. For example, version 3 gives
	    // "/data/p/p-3.asg".
	    java.io.File fichier = new java.io.File(path + project + "-"+ String.valueOf( currentVersion) + ".asg");
	    try (java.io.FileOutputStream out= new java.io.FileOutputStream( fichier)) {
		java.io.ObjectOutputStream objOut= new java.io.ObjectOutputStream( out);
		objOut.writeObject(store);
		objOut.close();
	    }
	    // The version advances only after a successful write. A failure is reported and the
	    // same version number is reused next time.
	    currentVersion++;
	    if( currentLog != null) currentLog.close();
	    currentLog = null;
	} 
	catch( Exception e){
	    System.out.println("can't save store, sorry");
	    e.printStackTrace();
	}
    }

    /** Log des modifications faites après la copie version - 1
     */
    private java.io.File getLogFile( int version) {
	return new java.io.File(path + project + "-"+ String.valueOf( version) + ".log");
    }

    /** Un enregistrement : le type, les entiers, le nombre d'arguments, puis chaque argument
     * précédé de sa longueur (-1 pour null), chacun suivi d'un saut de ligne
     */
    private static String record( int kind, int[] ints, String[] args) {
	StringBuffer buffer = new StringBuffer().append( kind);
	for( int i = 0; i < ints.length; i++) buffer.append( ' ').append( ints[i]);
	buffer.append( ' ').append( args == null ? 0 : args.length).append( '\n');
	for( int i = 0; args != null && i < args.length; i++) {
	    if( args[i] == null) buffer.append( "-1\n");
	    else buffer.append( args[i].length()).append( '\n').append( args[i]).append( '\n');
	}
	return buffer.toString();
    }

    /** Rejoue sur le store le log écrit après la copie chargée
     */
    private void replayLog() {
	java.io.File file = getLogFile( currentVersion);
	if( !file.exists()) return;
	try {
	    java.io.BufferedReader in = new java.io.BufferedReader( new java.io.FileReader( file, StandardCharsets.UTF_8));
	    String header;
	    while( (header = in.readLine()) != null) {
		String[] t = header.split( " ");
		String[] args = new String[ Integer.parseInt( t[ t.length - 1])];
		for( int i = 0; i < args.length; i++) {
		    int length = Integer.parseInt( in.readLine());
		    if( length < 0) continue;
		    char[] chars = new char[ length];
		    for( int n = 0, r; n < length; n += r)
			if( (r = in.read( chars, n, length - n)) < 0) throw new java.io.EOFException();
		    args[i] = new String( chars);
		    in.readLine();
		}
		int kind = Integer.parseInt( t[0]);
		if( kind == STORE)
		    store.redo( Integer.parseInt( t[2]), args);
		else if( kind == OBJECT) {
		    ASGObject object = (ASGObject) store.getFromStore( Integer.parseInt( t[1]), Integer.parseInt( t[2]));
		    if( object != null) object.redoMethod( Integer.parseInt( t[3]), args);
		}
	    }
	    in.close();
	}
	catch( Exception ex) {
	    System.out.println("can't replay log, sorry");
	}
    }

    /** Récupére le dernier fichier de sauvegarde créé, et crée un nouveau store si on ne l'a pas
     */
    public synchronized Store getLastStore() {
	Object[] retour = getLastCopy();
	java.io.File copy = (java.io.File)retour[0];
	if( copy != null) {
	    try (java.io.FileInputStream in = new java.io.FileInputStream( copy)) {
		java.io.ObjectInputStream objIn = new java.io.ObjectInputStream( in);
		// If the file cannot be read, the message is printed and store stays as it was, null on a
		// first call.
		store = (Store)objIn.readObject();
	    }
	    catch ( Exception ex1) {
		System.out.println("can't read saved store, sorry");
	    }
	}
	if( store == null) store = new Store();
	// The next save goes one version past the newest file found. With no file found, the found
	// version is 0, so the first save is version 1.
	currentVersion = ((Integer)retour[1]).intValue()+1;
	replayLog();
	nbLogs = 0;
	// Starts the save thread. A Thread can be started only once, so a second call to this method
	// throws IllegalThreadStateException.
	start();
	return store;
    }

    /**
     * Trouve le dernier fichier de sauvegarde .asg
     * @return Object[] : un objet File
     *                     et la version de celui-ci
     */
    private Object[] getLastCopy() {
	// Chercher dans le répertoire indiqué les saves
	Object[] courant = new Object[2];
	courant[0] = null;
	courant[1] = new Integer(0);
	java.io.File dir = new java.io.File(path);
	// si le répertoire n'existe pas, le créer pour la prochaine fois
	if (!dir.exists()) dir.mkdirs();
	String fichiers[] = dir.list();
	if (fichiers == null) fichiers = new String[0];
	// Starting at 0 with a strict comparison means a file with version 0 is never chosen.
	int maxV = 0;
	for (int i=0; i<fichiers.length; i++) {
	    String nomFichier = fichiers[i];
	    if (nomFichier.startsWith(project + "-") && 
		nomFichier.endsWith(".asg")) {
		// Strips "project-" and ".asg". For example, "p-12.asg" gives "12".
		String sVersion = nomFichier.substring((project).length()+1, nomFichier.length()-4);
		// A matching name with a non-numeric middle is not a copy, and is skipped.
		int version;
		try {
		    version = Integer.parseInt(sVersion);
		} catch (NumberFormatException e) {
		    continue;
		}
		if (maxV < version) {
		    maxV = version;
		    courant[0] = new java.io.File(path + nomFichier);
		    courant[1] = new Integer(version);
		}
	    }	
	}
	return courant;
    }

    /** Enregistre un appel de méthode sur un objet
     * @param type le type de l'objet
     * @param objectId l'id de l'objet
     * @param methodId l'identifiant de la méthode à enregistrer
     * @param args les arguments passés en string
     */ 
    public void registerMethod(int type, int objectId, int methodId, String[] args) {
	log( record( OBJECT, new int[]{ type, objectId, methodId}, args));
    }

    /** Enregistre un appel de méthode sur le store
     * @param objectId l'id de l'objet
     * @param methodId l'identifiant de la méthode à enregistrer
     * @param args les arguments de la méthode
     */ 
    public void registerMethod(int objectId, int methodId, String[] args) {
	log( record( STORE, new int[]{ objectId, methodId}, args));
    }

    /** Enregistre une demande de transaction dans les logs
     */ 
    public void registerTransaction(int transactionId) {
	log( record( BEGIN_TRANSACTION, new int[]{ transactionId}, null));
    }

    /** Enregistre une demande de fin de transaction dans les logs
     */ 
    public void unregisterTransaction(int transactionId) {
	log( record( END_TRANSACTION, new int[]{ transactionId}, null));
    }

}
