/*
 * Holds one boolean flag and notifies every registered observer each time setMode is called, even
 * when the value is unchanged.
 */
package client.GUI.drawing;

import java.util.Observable;

class ObservableMode extends Observable {
    private boolean mode = false;

    public ObservableMode(boolean mode) {
        this.mode = mode;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
        super.setChanged();
        super.notifyObservers();
    }

    public boolean getMode() {
        return this.mode;
    }
}
