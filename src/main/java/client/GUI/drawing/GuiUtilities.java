/*
 * Reads the Ctrl and Shift states of a mouse event from its modifier bit mask.
 */
package client.GUI.drawing;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class GuiUtilities{
    
    public static boolean isCtrlPressed(MouseEvent m){
	return (m.getModifiers() & InputEvent.CTRL_MASK) != 0;
    }
    
    public static boolean isShiftPressed(MouseEvent m){
	return (m.getModifiers() & InputEvent.SHIFT_MASK) != 0;
    }

}
