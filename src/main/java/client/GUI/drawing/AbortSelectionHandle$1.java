/*
 * Declares an empty package-private class with no members or behaviour.
 */
package client.GUI.drawing;

class AbortSelectionHandle$1 {}
