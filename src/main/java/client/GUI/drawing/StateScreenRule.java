package client.GUI.drawing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;

public class StateScreenRule extends JComponent {

	/**
	 * Pixels per inch of the screen; units is one centimetre in pixels.
	 */
	public final static int INCH = Toolkit.getDefaultToolkit().getScreenResolution();	// Résolution de l'écran en points par pouce
	public static final int HORIZONTAL = 0;	// Orientation de la bande graduée
	public static final int VERTICAL = 1;
	public static final int SIZE = 35;	// Epaisseur de la bande graduée
	public int orientation;

	private float increment; // pas entre deux graduations, en pixels
	private float baseIncrement;
	private int units;	// Unités curseur en pixel ie 1 cm.
	private int baseUnits;  // en zoom normal.. 
	private int legendStep;	// valeur de la légende entre deux graduations principales

	public StateScreenRule(int orientation) {
		this.orientation = orientation;

		baseUnits = units = (int) (INCH / 2.54f); // en zoomNormal.
		baseIncrement = increment = units/2.0f;
		
		legendStep = 1;
	}

	public void setPreferredHeight(int ph) {
		setPreferredSize(new Dimension(SIZE, ph));
	}

	public void setPreferredWidth(int pw) {
		setPreferredSize(new Dimension(pw, SIZE));
	}
	
	// il ne peut y avoir au plus que 10 divisions...rem : encore plus subtil on y joue aussi sur 
	// "increment" et "legendStep"
	public void setZoomFactor(float k) {
		
		if (k < 1) {
			// pour conserver le increment autant segmente tout en gardant les "sous entiers comme separateur")
			if (k >= 0.5F) {
				legendStep = 2;				
				units = baseUnits;
				increment = units/2.0f;
			}
			else {
				legendStep = 5;

				// At 1/4, five ticks over 1.25 cm, each labelled step worth 5.
				units = baseUnits*5/4;
				increment = units/5.0f;
			}
		}
		else {
			legendStep = 1;
			if (k==1.0F) {
				units = baseUnits;
				increment = baseIncrement;
			}
			else if (k==2.0F) {
				units = 2*baseUnits;
				increment = units/4.0f;
			}
			else {				
				units = (int) (baseUnits*k);
				increment = units/10.0f;
			}
		}
	}
	
	public void paintComponent(final Graphics g) {
		final Rectangle drawHere = g.getClipBounds();
		final Font font = new Font("dialog", Font.PLAIN, 11);
		final FontMetrics metrics = getFontMetrics(font);

		int increments = 0;
		int base = 0;
		int mark = 0;
		int hack = 0;
		String text = null;

		g.setFont(font);
		g.setColor(GuiConstants.swingBlue);
		
		if (orientation == HORIZONTAL) {
			// Paints only the ticks inside the clip, one past the end so the last tick is drawn.
			mark = (int) (drawHere.x /increment);
			base = (int) ((drawHere.x + drawHere.width) / increment) + 1;
		}
		else {
			mark = (int) (drawHere.y / increment);
			base = (int) ((drawHere.y + drawHere.height) / increment) + 1;
		}
		
		hack = -1;
		
		for (int i = mark; i < base; i++) {
			// les points de la rule valent des multipl. de increment
			final int pos = (int) (i * increment);
			// A tick is a main tick when its pixel position falls exactly on a multiple of units;
			// rounding can make some main ticks fall short and draw as minor ones.
			if ((pos % units) == 0) {
				increments = 12; // constante tres sensible
				text = Integer.toString(legendStep*(pos/units));		
			}
			else {
				text = null;
				increments = 7;
			}
			if (increments != 0) {
				if (orientation == HORIZONTAL) {
					// un simple repere + trait vertical
					g.drawLine(pos, SIZE - 1, pos, SIZE - increments - 1);
					if (text != null) {
						g.drawString(text, pos , SIZE - increments - 6);
					}
				}
				else {
					// un simple repere + trait  horizontal
					g.drawLine(SIZE - 1, pos, SIZE - increments - 1, pos);
					if (text != null) {
						g.drawString(text, SIZE - increments - 6 - metrics.stringWidth(text), pos + metrics.getMaxAscent());
					}
				}
			}
		}
	}
}
