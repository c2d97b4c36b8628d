/*
 * Builds an IClient whose confirm and notification do nothing and always return 0. If construction
 * fails, the error is printed and clientImpl stays null.
 */
package generateur;

import client.IClient;

public class Client {
	public IClient clientImpl;

 	public Client() {
		// Utilisation de l'interface qui est codée ici.
		try {
			this.clientImpl = new ClientImpl();	
		}
		catch (Exception ex) {
			System.out.println("Trouble : " + ex);
		}
    }
   
    public void unregister() {
    }

    public class ClientImpl implements IClient {
	public int confirm(String message, int user, boolean succes) {
	    return 0;
	}

	public int notification(int type, int numero, int numero_objet) {
	    return 0;
	}
    }
}
