package client.GUI.mainFrame;

import client.Dispatcher;
import client.GUI.drawing.StateShape;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.tree.TreeNode;

import server.object.clientInterface.IState;
import server.util.MyEnumeration;

/**
 * Classe qui représente un noeud de l'arbre de composition.
 * 
 * C'est juste une interface entre un état NaStatEd, et un noeud format TreeNode.
 */
public class TreeNodeImpl implements javax.swing.tree.TreeNode {
    
  // NB : ces deux éléments SUFFISENT à définir le outPutState
  
  /** 
   * Etat dont on a cree ce TreeNode et qu'il représente.
   */
  private final IState state;
  
  /**
   * Numero de la composante representee, 0 si c'est un etat normal. 
   */
  private final int comp;
 
  
  /** Construit un treeNodeImpl representant l'etat s, ou sa composante de numero comp.
   *  Si comp = 0, c'est un etat non decompose en composante 
   */
  public TreeNodeImpl(IState s, int comp) {
    this.state=s;
    this.comp=comp;
  }
    
  /* --- Interface TreeNode ---*/
  
  /**
   * Donne le n-ieme fils de state dans le composite.
   */
  public TreeNode getChildAt(int n) {
    
    try { 
        
        // A parallel state with no component number lists its components as children; every other
        // node lists plain child states.
        if (this.comp==0 && state.isPara()) { // on va prendre la liste des composantes de cet état
            // on recupere l'enumeration de toutes les composante
            Enumeration e=state.getComposantes();
            // Child n is reached by walking the enumeration n+1 times, so an index past the end
            // throws and falls into the catch, which returns null.
            Integer compNum=null;
            
            // on parcours jusqu'à trouver la n-ieme comp
            for (int i=0; i<=n; i++)
                compNum=(Integer)e.nextElement();
            
            return new TreeNodeImpl(state,compNum.intValue());
            
        } else { // sinon on prend les enfants sans parallele
                
            // Shadows the field so the default of 1 below never changes this node.
            int comp=this.comp;
                    
            // si l'on veut les etats files dans un para, on considere comme des files
            // decomposees en composantes de numero 1.
            if (comp==0)
                comp=1;
            
            // on ordonne les enfants selon leur  id (qui est leur ordre de création)
            // oui je sais... ça n'est pas de la beeeellle programmation ;)

            SortedSet set=new TreeSet();
            
            // les enfants
            Hashtable eTree=new Hashtable();
      
            // on recupere l'enumeration des états enfants
            Enumeration e=state.getChildrenInComp(comp);
            
            // Children are keyed by id so they come out in ascending id order, not in the
            // enumeration's order; getIndex must sort the same way or indexes will not match.
            while (e.hasMoreElements()) {
                
                // l'état enfant
                IState st=(IState)e.nextElement();
                
                // on le met dans la table de hach
                Integer key=new Integer(st.getId());
                eTree.put(key,st);
                
                // on le met aussi dans l'arbre, en guise d'index :)
                set.add(key);
                  
            }
            
            // on met l'ensemble index en enumeration
            Iterator i=set.iterator();

            // on avance jusqu'au n-ième
            Integer id=null;
            // Same walk as for components: child n is the (n+1)th id of the sorted set.
            for (int j=0 ; j<=n ; j++)
                id=(Integer)i.next();
            
            // on renvoit une treeNodeImpl représentant cette état
            return new TreeNodeImpl((IState)eTree.get(id),0);
            
        }
        
      } catch (Exception ex) {
          // Any failure, including a bad index or a wrong cast, is printed and turned into a null
          // child.
          System.out.println("Exception dans TreeNodeImpl...");
          ex.printStackTrace();
          return null; 
      }
  }

    
  /** 
   * Donne le nombre d'enfants de state
   */
  public int getChildCount() {

      // si l'état est decompose en paralleles , les fils sont les composantes
      int count=0;
      Enumeration e=null;
      
      // Must test the same cases, in the same order, as getChildAt and children(), or the count
      // and the children disagree.
      if (comp==0 && state.isPara())  // on va prendre la liste des composantes de cet état
          return state.getNbComp();
      else // sinon on prend les enfants sans parallele
          if (comp==0)
              e=state.getAllChildren();
          else
              e=state.getChildrenInComp(comp);
      
      
      // on dénombre
      while (e.hasMoreElements()) {
          // Counting drains the enumeration; a fresh one is fetched on each call.
          e.nextElement();
          count++;
      }
      
      return count;
      
  }
    
    
  /**
   * Donne le pere de state dans l'arbre.
   * 
   * Si le pere a plusieurs composantes, on renvoit l'état avec le num
   * de la composante.
   */
  public TreeNode getParent() {
      
    // si l'on est une composante, le pere est l'etat lui-meme sans comp
    if (comp>0)
        return new TreeNodeImpl(state,0) ;
        
    // sinon le pere dans le pere sans comp
    IState father=state.getFather();
    
    // A root state has no parent node.
    if (father==null)
        return null;
    
    // on regarde si le pere est decompose en paralleles
    if (father.isPara()) 
        return new TreeNodeImpl(father,state.getInComp());
    else
        return new TreeNodeImpl(father,0);
        
  }

    
  /** 
   * Donne l'index de la composante representee par 'node' dans state.
   */
  public int getIndex(TreeNode node) {
    
    // Exceptions here, such as a node that is not a TreeNodeImpl, come back as -1.
    try {
        
    // si c'est un etat decompose, ses fils sont ses composantes
    if (comp==0 && state.isPara()) {
        // on recupere l'enumeration des comp
        Enumeration e=state.getComposantes();
        // on compare
        int i=-1;
        // Position of the node's component number among the state's components.
        while (e.hasMoreElements())  {
            i++;
            Integer numComp=(Integer)e.nextElement();
            if (numComp.intValue()==((TreeNodeImpl)node).comp) 
                return i;
        }
        
        // si pas trouve
        return -1;
    }   
    
      // The index is looked up among this node's children: those of the state, or those of the
      // component.
      if (comp==0) { // pas de parallele

          // on ordonne les enfants selon leur  id (qui est leur ordre de création)
          // oui je sais... ça n'est pas de la beeeellle programmation ;)
          
          SortedSet set=new TreeSet();
          
          // les enfants
          Hashtable eTree=new Hashtable();
          
          // on recupere l'enumeration des états enfants
          Enumeration e=state.getAllChildren();
          
          // Built the same way as getChildAt so the same ascending id order yields matching
          // indexes.
          while (e.hasMoreElements()) {
              
              // l'état enfant
              IState s=(IState)e.nextElement();
              
              // on le met dans la table de hach
              Integer key=new Integer(s.getId());
              eTree.put(key,s);
              
              // on le met aussi dans l'arbre, en guise d'index :)
              set.add(key);
              
          }
          
          // l'état représenté par le node es
          int id=((TreeNodeImpl)node).getState().getId();
          
          // on met l'ensemble index en enumeration, et on compare
          Iterator i= set.iterator();
          // Returns the position in ascending id order, or -1 if the node's state is not among
          // them.
          Integer dunode=null;
          int j=-1;
          while (i.hasNext()) {
              j++;
              dunode=(Integer)i.next();
              IState courant=(IState)eTree.get(dunode);
              if (id==courant.getId())
                  return j;
          }
          
          // si on l'a pas trouvé
          return -1;
          
          
      } else // si c'est une composante
          
          

          {
          // on ordonne les enfants selon leur  id (qui est leur ordre de création)
          // oui je sais... ça n'est pas de la beeeellle programmation ;)
          
          SortedSet set=new TreeSet();
          
          // les enfants
          Hashtable eTree=new Hashtable();
          
          // on recupere l'enumeration des états enfants
          Enumeration e=state.getChildrenInComp(comp);
          
          // Children are taken from the component this node represents; ordering and search match
          // the plain case.
          while (e.hasMoreElements()) {
              
              // l'état enfant
              IState s=(IState)e.nextElement();
              
              // on le met dans la table de hach
              Integer key=new Integer(s.getId());
              eTree.put(key,s);
              
              // on le met aussi dans l'arbre, en guise d'index :)
              set.add(key);
              
          }
          
          // l'état représenté par le node es
          int id=((TreeNodeImpl)node).getState().getId();
          
          // on met l'ensemble index en enumeration, et on compare
          Iterator i= set.iterator();
          Integer dunode=null;
          int j=-1;
          while (i.hasNext()) {
              j++;
              dunode=(Integer)i.next();
              IState courant=(IState)eTree.get(dunode);
              if (id==courant.getId())
                  return j;
          }
          
          // si on l'a pas trouvé
          return -1;
          
      }
      
    } catch (Exception e) {
        System.out.println("Exception dans TreeNodeImpl->getIndex");
        e.printStackTrace();
        return -1;
    }
    
  }
  
  
    
  /** 
   * Permet d'ajouter des fils. 
   */
  public boolean getAllowsChildren() {
    // Always true, even for leaves.
    return true;
  }
  
    
  /** 
   * Predicat testant si c'est une feuille. 
   */
  public boolean isLeaf() {
      
      // A parallel state is never a leaf, even with no components.
      if ((comp==0) && (state.isPara())) // alors ca peut etre decompose
          return false;
      else
          if (comp==0)
              return  ! (state.getAllChildren().hasMoreElements());
          else
              return  ! (state.getChildrenInComp(comp).hasMoreElements());
      
  }

    
  /** 
   * Donne l'enumeration des fils. 
   */
  public Enumeration children() { 
      
      // Children are added in enumeration order, with no sorting by id as in getChildAt.
      MyEnumeration outputEnum = new MyEnumeration();
      
      
      if ((comp==0) && (state.isPara())) { // alors ca peut etre decompose avec les comp 
          
          // on recupere l'enumeration des composantes contenues dans l'état
          Enumeration compEnum=state.getComposantes();
          
          // pour chque composante on cree un TreeNodeImpl representant
          
          while (compEnum.hasMoreElements()) 
              outputEnum.addElement(new TreeNodeImpl(state,((Integer)compEnum.nextElement())));
          
          return outputEnum;
          
      } else // c'est une simple chose
          if (comp==0) {
              Enumeration childEnum=state.getAllChildren();
              while (childEnum.hasMoreElements()) 
                  outputEnum.addElement(new TreeNodeImpl((IState)childEnum.nextElement(),0));
              return outputEnum;
          } else { // si la comp precedente a des enfants
              Enumeration childEnum=state.getChildrenInComp(comp);
              while (childEnum.hasMoreElements()) 
                  outputEnum.addElement(new TreeNodeImpl((IState)childEnum.nextElement(),0));
              return outputEnum;   
          }
      
      
  }
  
  /**
   * Deux noeuds sont egaux s'ils representent le meme etat
   * avec le meme numero de composante.
   */
  @Override
  public boolean equals(Object o) {
      // A non-TreeNodeImpl or null argument makes the cast or the call throw, which yields false.
      try {
          TreeNodeImpl other=(TreeNodeImpl)o;
          return   ((other.getState().getId() ==state.getId()) && (other.comp ==comp));
      } catch (Exception e) {
          e.printStackTrace();
          return false; 
      }
  }
  
  /**
   * Egal pour deux noeuds egaux, pour que l'arbre retrouve un chemin fait de nouveaux noeuds.
   */
  @Override
  public int hashCode() {
      return state.getId() * 31 + comp;
  }

  /**
   * Donne l'état représenté par cet objet.
   */
  public IState getState() {
      return state;
  }
  
  // methodes ajoutees par rapport a l'interface TreeNode     
 
    
  
  /**
   * Predicat testant si ce node represente un etat decompose
   * en paralleles ou non
   */
  public boolean isParaDecomposed() {
        // Must stay aligned with the first branch of getChildAt, getChildCount, isLeaf and
        // children().
        if ((comp==0) && (state.isPara())) 
            return true;
        else 
            return false;
 
  }
  
  
  /**
   * Predicat testant si ce node represente une des composantes 
   * d'un état decompose
   */
  public boolean isParaComp() {
        // Component numbers start at 1; 0 means a plain state.
        return comp>0;
 
  }
  
  /**
   * Predicat testant si ce node a des fils
   */
  public boolean isRaffined() {
       return !isLeaf();

  }
  
  
  /**
   * Donne le nom a afficher
   * - si composante, "Composante num"
   * - sinon, nom de l'etat
   */
  public String getName() {
      // Components have no name of their own, so their number is shown instead.
      if (isParaComp())
          return "Composante "+comp;
      else
          return state.getName();
  }

  /**
   * Donne la position du node dans son pere
   * 0 si premier, 2 si dernier, 1 sinon
   */
  public int position() {
      
      // Component 1 counts as first. With a single component it is reported first, not last,
      // because this test runs before the last-component test.
      if (comp==1) // premier
          return 0;
      
      // Assumes components are numbered 1 to getNbComp(); with 4 components, comp 4 gives 2 and
      // comp 2 or 3 gives 1.
      if (comp==state.getNbComp()) // on regarde si c'est le dernier fils
          return 2;
      
      // sinon
      return 1;
  }

  /**
   * Donne le StateShape associe a ce node
   */
  public StateShape getStateShape(Dispatcher dispatcher) {

      // si le dispatcher n'est pas initialise

      if (dispatcher == null)
          return null;

      // Components and plain states are drawn by different shapes kept by the dispatcher.
      if (isParaComp())
          return dispatcher.getCompShape(state, comp);
      else
          return dispatcher.getStateShape(state);
  }

}
