package com.talrerel.fotos.viewport;

/**
 * Told by In_DrawViewPort.onDoubleTapListener before a layer becomes the selected one.
 */
public interface OnLayerSelected {
    public void onLayerSelected(Layer layer);
}
