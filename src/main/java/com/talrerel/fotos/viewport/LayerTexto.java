package com.talrerel.fotos.viewport;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * A layer rendered from a text. It keeps what it was made from, so the form can edit it again.
 */
public class LayerTexto extends Layer {
    public String texto;
    public Typeface fuente;
    public int color;
    public int alineamiento;

    public LayerTexto(ViewPort vp_parent, Bitmap bitmap, String texto, Typeface fuente, int color, int alineamiento) {
        super(vp_parent, bitmap);
        this.texto=texto; this.fuente=fuente; this.color=color; this.alineamiento=alineamiento;
    }

    /**
     * Loads this layer into the form's input and opens the form keeping the selection, so that
     * accepting it replaces this layer where it is.
     */
    public void seleccionar(){
        In_DrawViewPort padre = vp_parent.padre;
        padre.input.setText(texto);
        padre.input.setTextColor(color);
        padre.input.setTypeface(fuente);
        padre.input.setTextAlignment(alineamiento);
        padre.mostrarOcultarTexto();
    }
}
