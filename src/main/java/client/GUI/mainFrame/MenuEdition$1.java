/*
 * Declares an empty package-private class with no members.
 */
package client.GUI.mainFrame;

class MenuEdition$1 {}
