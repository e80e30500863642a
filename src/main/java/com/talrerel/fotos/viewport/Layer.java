package com.talrerel.fotos.viewport;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap placed on its ViewPort by a Matrix (bitmap coordinates to ViewPort coordinates).
 */
public class Layer {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public ViewPort vp_parent;
    public boolean undeleteable=false;

    public Layer(ViewPort vp_parent, Bitmap bitmap) {
        this.vp_parent=vp_parent;
        this.bitmap=bitmap;
    }

    public Matrix getMatrix(){ return matrix; }
    public void setMatrix(Matrix matrix){ this.matrix=matrix; vp_parent.invalidate(); }

    public void remove(){ vp_parent.removeLayer(this); }

    /**
     * Mirrors the bitmap itself left-right, so the matrix (position, rotation, scale) and the
     * selection buttons stay where they were.
     */
    public void voltear(){
        Matrix espejo = new Matrix(); espejo.setScale(-1, 1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), espejo, true);
        vp_parent.invalidate();
    }
}
