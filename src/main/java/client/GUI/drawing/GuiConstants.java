/*
 * Shared colour constants: a custom green, pure red and a muted blue.
 */
package client.GUI.drawing;

import java.awt.Color;

public class GuiConstants{
    
    public  static Color customGreen  = new Color(0x008C00);
    public  static Color customRed    = new Color(0xFF0000);
    public  static Color swingBlue    = new Color(102,102, 153);
}
