package client;

import client.GUI.mainFrame.MainFrame;

/**
 * Cette classe represente un client.
 * Un client est un programme qui interagit avec un utilisateur.
 * <P>Attention, il ne s'agit pas vraiment d'une impl√©mentation de client,
 * il manque la partie communication.
 */
public class Client  {
	/**
	 * The tab container whose selected tab is refreshed on every notification.
	 */
	MainFrame.Onglets onglets;
	// Variables exports
	public IClient clientImpl;


	public Client(MainFrame.Onglets onglets) {
		super();
		try {
			this.onglets = onglets;
			clientImpl = new ClientImpl();
		}
		catch (Exception e) {
			// A failure here is only printed, leaving clientImpl null for later callers.
			System.out.println("Trouble : " + e);
		}
	}


	/**
	 * Cette classe est un implementation minimale de l'interface IClient.
	 */
	public class ClientImpl implements IClient {


		public ClientImpl() {
			super();
		}


		public int confirm(String msg, int timeOut, boolean dispatchable) {
			return 0;
		}


		public int notification(int etat, int ref, int type) {
			// Any notification, whatever its state, reference or type, redraws only the currently
			// selected tab.
			onglets.myRefresh(onglets.getSelectedIndex());
			return 0;
		}
	}
}
