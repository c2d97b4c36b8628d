package server.util;

/**
 * Une cette exception est levee lorsque l'on se retrouve en presence d'une position non valide.
 */
public class InvalidPositionException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public InvalidPositionException(String message){

        super(message);

    }
}
