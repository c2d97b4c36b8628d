/*
 * Declares an empty package-private class with no fields or methods.
 */
package client.GUI.drawing;

class SelectionManager$1 {}
