/*
 * Runs one callback on an IClient in its own thread so the caller does not wait; call start() once
 * it is built.
 */
package server.util;

import client.IClient;

public class ClientCommandExecuter extends Thread{

    private final IClient client;
    private final int method;
    private final Object[] args;

    public ClientCommandExecuter(IClient client, int method, Object[] args){
        this.client = client;
        this.method = method;
        this.args = args;
    }

   public void run(){

        try {

            switch (method){

                // 1 : confirmation, 2 : notification
                case IClient.CONFIRM:

                    // args must hold a String, an Integer and a Boolean in that order; a mismatch
                    // throws, and the catch below drops it.
                    client.confirm((String)args[0], (Integer)args[1], (Boolean)args[2]);

                    break;

                case IClient.NOTIFICATION:

                    client.notification((Integer)args[0], (Integer)args[1], (Integer)args[2]);

                    break;
            }
        }catch (Exception e){}
    }
}
