/*
 * Prints messages to standard output, filtered by a shared level that starts at DEBUG;
 * synchronized entry points keep an exception report's three lines together.
 */
package server.util;

public class LogSystem {

    public final static int ERROR     = 0;
    public final static int WARNING   = 1;
    public final static int DEBUG     = 2;

    private static int level = DEBUG;

    public static void setLevel(int level){

        // Values outside 0 to 2 are ignored.
        if(level > -1 && level < 3)
            LogSystem.level = level;

    }

    public static int getLevel(){

        return level;

    }

    public static synchronized void log(String message, int level){

        // ERROR always prints, WARNING prints at level WARNING or DEBUG, and at DEBUG everything
        // prints; at WARNING a DEBUG message fails all tests and is dropped.
        if(level == ERROR || (level == WARNING && LogSystem.level == WARNING) || LogSystem.level == DEBUG)
            log(message);
    }

    public static synchronized void log(Exception ex, String message){

        String msg = ex.getMessage();

        if(msg == null)

            msg = "aucun.";

        StackTraceElement stack[] = ex.getStackTrace();
        String stack_str = "";

        // Frames are joined with no separator.
        for(int i = 0; i < stack.length; i++)
            stack_str +=stack[i].toString();

        log("ERREUR : " + message);
        log("MESSAGE : " + msg);
        log("PILE : " + stack_str);

    }

    private static void log(String message){

        System.out.println(message);
    }
}
