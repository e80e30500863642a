package com.talrerel.fotos.viewport;

import android.graphics.Matrix;
import android.graphics.Typeface;

/**
 * What a text layer needs to be rendered again: getInfoLayersTexto returns these and cargarTextos
 * restores them.
 */
public class LayerTextoInfo {
    public String texto;
    public int color;
    public Typeface fuente;
    public int alineamiento;
    public Matrix matrix;

    public LayerTextoInfo(String texto, int color, Typeface fuente, int alineamiento, Matrix matrix) {
        this.texto=texto; this.color=color; this.fuente=fuente; this.alineamiento=alineamiento; this.matrix=matrix;
    }
}
