package com.talrerel.fotos.viewport;

/**
 * Told by KeyboardHeightProvider on every layout of its popup. Both positions are measured from
 * the top of the activity's window.
 */
public interface KeyboardHeightObserver {
    /**
     * newKeyboardHeight is 0 while the keyboard is closed. inicioYFormTexto is where the area
     * above the keyboard ends, and the bottom menu starts there too.
     */
    void onKeyboardHeightChanged(int newKeyboardHeight, int inicioYFormTexto, int inicioYMenuInferior);
}
