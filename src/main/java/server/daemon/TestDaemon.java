/*
 * Installs an RMI security manager, looks up the daemon in the local registry, reads its project
 * list and opens the first project under the client name "localhost".
 */
package server.daemon;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.util.Enumeration;

public class TestDaemon {

	private static final String server = "localhost";

	public static void main(String[] args) {
		System.setSecurityManager(new RMISecurityManager());
		//On contact le Daemon
	    IDaemon daemon;
	    Enumeration projects;
	    
	    try{
	    	daemon = (IDaemon) Naming.lookup("rmi://localhost/ASGDaemon");
	    	projects = daemon.getProjects();
	    	
	    	// An empty project list makes nextElement throw, and the catch below prints that like
	    	// any lookup or remote failure.
	    	daemon.openProject((String)projects.nextElement(),"localhost");
	    } catch (Exception e) {
			e.printStackTrace();
		}
	   
		
	}
	
}
