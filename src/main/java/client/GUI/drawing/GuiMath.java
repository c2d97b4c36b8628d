/*
 * Static arithmetic helpers for screen geometry on ints, floats and points, used for distances,
 * dot products and snapping control points to an axis.
 */
package client.GUI.drawing;

import java.awt.Point;

public class GuiMath
{

    public static int abs(int x)
    {
	return x < 0 ? -x : x;
    }

    public static float abs(float x)
    {
	return x < 0 ? -x : x;
    }

    public static float min(float x1, float x2)
    {
	return x1 < x2 ? x1 : x2;
    }

    public static int min(int x, int y) { return x < y ? x : y ; }
	
    public static int max(int x1, int x2){ return x1 < x2 ? x2 : x1 ; }
	
    public static int square(int x){ return x*x ; }

    public static float square(float x){ return x*x ; }

    public static int squareDistance(Point p1, Point p2){ return square(p1.x-p2.x) + square(p1.y-p2.y); }

    /**Calcul le produit scalaire de 2 handels*/
    public static int scalarProduct(Point p1, Point p2){ return p1.x*p2.x + p1.y*p2.y ;} 

    public static int scalarProduct(Point ref, Point p1, Point p2)
    {
	// The clones keep the caller's points from being shifted; ref (1,1), p1 (3,1) and p2 (1,4)
	// give (2,0)·(0,3) = 0.
	p1 =  (Point)p1.clone() ;
	p2 =  (Point)p2.clone() ;

	p1.x -= ref.x ;
	p1.y -= ref.y ;

	p2.x -= ref.x ;
	p2.y -= ref.y ;      

	return scalarProduct(p1,p2);

    }


    public static TransitionControlPoint getAxisPoint(TransitionControlPoint p1, TransitionControlPoint p2){
	
	// Snaps a copy of p2 onto the horizontal or vertical line through p1, whichever is nearer its
	// direction: p1 (0,0) and p2 (5,2) give (5,0). A tie snaps onto the vertical line.
	TransitionControlPoint temp = (TransitionControlPoint)p2.clone();
	
	if(abs(p2.x-p1.x) > abs(p2.y-p1.y))
	    temp.y = p1.y;

	else temp.x = p1.x;
	
	return temp;
    }
}
