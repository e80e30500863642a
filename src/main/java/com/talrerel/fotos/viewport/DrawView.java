package com.talrerel.fotos.viewport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Painting layer: strokes drawn with a finger over a background bitmap. Every stroke keeps a copy
 * of the paint it was drawn with, so later colour or size changes only affect what follows.
 */
public class DrawView extends View {

    // One Path per segment. A stroke is one segment, except in magic mode where each move adds
    // one in a new colour. inicios holds the first segment of every stroke, for deshacer.
    private final ArrayList<Path> trazos = new ArrayList<>();
    private final ArrayList<Paint> pinturas = new ArrayList<>();
    private final ArrayList<Integer> inicios = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap fondo;
    private Rect destino;
    private boolean habilitado = true, magico = false;
    private float tono = 0;

    public DrawView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * fondo is drawn stretched to w×h under the strokes. The eraser clears it too.
     */
    public void setBitmap(Bitmap fondo, int w, int h) {
        this.fondo = fondo;
        this.destino = new Rect(0, 0, w, h);
        invalidate();
    }

    public void enable() { habilitado = true; }
    public void disable() { habilitado = false; }

    public void setColor(int color) {
        magico = false;
        paint.setXfermode(null);
        paint.setColor(color);
    }
    public void setColor(String hexa) {
        setColor(Color.parseColor(hexa));
    }
    public void setTamanyo(float tamanyo) {
        paint.setStrokeWidth(tamanyo);
    }
    /**
     * CLEAR makes what follows erase to transparent. It works because onDraw paints into its own
     * layer, so the views below show through.
     */
    public void eraserMode() {
        magico = false;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    /**
     * Until a colour is set again, the hue moves on at every segment of the stroke.
     */
    public void setColorMagico() {
        magico = true;
        paint.setXfermode(null);
    }

    /**
     * Removes the last stroke, all its segments. false when there is none left.
     */
    public boolean deshacer() {
        if (inicios.isEmpty()) return false;
        int inicio = inicios.remove(inicios.size() - 1);
        trazos.subList(inicio, trazos.size()).clear();
        pinturas.subList(inicio, pinturas.size()).clear();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int capa = canvas.saveLayer(null, null);
        if (fondo != null) canvas.drawBitmap(fondo, null, destino, null);
        for (int i = 0; i < trazos.size(); i++) canvas.drawPath(trazos.get(i), pinturas.get(i));
        canvas.restoreToCount(capa);
    }

    /**
     * Disabled, it returns false so touches go on to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!habilitado) return false;
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            inicios.add(trazos.size());
            nuevoSegmento(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            trazos.get(trazos.size() - 1).lineTo(x, y);
            if (magico && event.getAction() == MotionEvent.ACTION_MOVE) nuevoSegmento(x, y);
        }
        invalidate();
        return true;
    }

    private void nuevoSegmento(float x, float y) {
        if (magico) {
            tono = (tono + 10) % 360;
            paint.setColor(Color.HSVToColor(new float[]{tono, 1, 1}));
        }
        Path p = new Path();
        p.moveTo(x, y);
        trazos.add(p);
        pinturas.add(new Paint(paint));
    }
}
