package server.object.clientInterface;

/**
 * Interface de base l'ASG representant tuou les objet pouvant etre affiche
 * par le client identifie par son id.
 */
public interface IASGObject {

    /**
     * Type codes that identify object kinds to the backup and client managers.
     */
    public static final int ACTION = 0;
    public static final int EVENEMENT = 1;
    public static final int RDV = 2;
    public static final int RESSOURCE = 3;
    public static final int STATE = 4;
    public static final int TRANSITION = 5;

    public String getName();
    public void setname(String name);
    public int getId();
}
