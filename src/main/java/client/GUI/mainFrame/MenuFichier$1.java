/*
 * Declares an empty package-private class with no members.
 */
package client.GUI.mainFrame;

class MenuFichier$1 {}
