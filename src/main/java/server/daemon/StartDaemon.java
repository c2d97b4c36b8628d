package server.daemon;

import java.util.Properties;

/**
 * Class de lancement du daemon.
 *
 */
public class StartDaemon {

	private static String path;
	private static String policyFile;
	private static String location;
	private static String daemonExportingName;
	private static String projectsExportingName;
	
	/**
	 * Class de lancement du daemon.
	 * @param args
	 */
	public static void main(String[] args){
		try {
			Properties properties = new Properties();
			// The policy property goes into a local Properties object that is never used
			// afterwards.
			properties.put("java.security.policy", path + policyFile);
			
			//création du daemon serveur d'ASGEditor
			new Daemon();
			System.out.println("Daemon lancé avec succès.");
			// The process exits right after creating the daemon, so nothing stays running once
			// this returns.
			System.exit(0);
		
		} catch(Exception e) {
			System.out.println("Error exporting daemon.");
			e.printStackTrace();
			System.exit(1);
	    }
		
	
		
	}

}
