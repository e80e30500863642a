package com.talrerel.fotos.viewport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A View that fills its In_DrawViewPort's contenedor and draws its layers, the first one at the
 * bottom, each bitmap through its matrix. It moves and selects them by touch.
 */
public class ViewPort extends View {

    In_DrawViewPort padre;
    private ArrayList<Layer> layers = new ArrayList<>();
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    // While transparentando, every layer but layer_opaca is drawn at ALPHA_TRANSPARENTIZAR
    private boolean transparentando=false;
    private Layer layer_opaca;

    private GestureDetector gestureDetector;
    private Layer arrastrada;
    private float ultimaX, ultimaY;

    public ViewPort(Activity activity, In_DrawViewPort padre) {
        super(activity);
        this.padre=padre;
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Layer l = getLayerEn(e.getX(), e.getY());
                if(l==null) return false;
                if(Config.SUBIR_STICKERS_A_CAPA_SUPERIOR_AL_SELECCIONAR && ViewPort.this.padre.vp_seleccionables){ layers.remove(l); layers.add(l); invalidate(); }
                ViewPort.this.padre.onDoubleTapListener(l);
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(Layer l : layers){
            paint.setAlpha(transparentando && l!=layer_opaca ? (int)(255*Config.ALPHA_TRANSPARENTIZAR) : 255);
            canvas.drawBitmap(l.bitmap, l.matrix, paint);
        }
    }

    /**
     * A touch that does not start on a layer is not consumed, so it reaches the views below. In a
     * selectable In_DrawViewPort only the selected layer is dragged (the rest wait for a double
     * tap); otherwise the touched one is.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(padre.getBloqueado()) return false;
        float x=event.getX(), y=event.getY();
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                Layer tocada = getLayerEn(x, y);
                if(tocada==null) return false;
                gestureDetector.onTouchEvent(event); //Puede seleccionar (doble tap)
                if(!padre.vp_seleccionables) arrastrada=tocada;
                else if(padre.layerseleccionada!=null && padre.layerseleccionada.vp_parent==this && contiene(padre.layerseleccionada, x, y)) arrastrada=padre.layerseleccionada;
                else arrastrada=null;
                ultimaX=x; ultimaY=y;
                return true;
            case MotionEvent.ACTION_MOVE:
                gestureDetector.onTouchEvent(event);
                if(arrastrada!=null){
                    arrastrada.matrix.postTranslate(x-ultimaX, y-ultimaY);
                    ultimaX=x; ultimaY=y;
                    padre.transparentizarTodo(arrastrada);
                    padre.actualizarBotonesSeleccionado();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
                gestureDetector.onTouchEvent(event);
                arrastrada=null;
                // transparentizarNada ends showing the box of the selected layer, if selectable
                if(!padre.vp_seleccionables || padre.layerseleccionada!=null) padre.transparentizarNada();
                // A double tap on a text opened its form, and the box stays hidden behind it
                if(padre.texto_isVisible()) padre.ocultarCuadroSeleccion();
                // Buttons never laid out have no size to centre them by, so they are placed again
                // after their first layout
                else if(padre.layerseleccionada!=null && padre.rotar.getWidth()==0) padre.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        padre.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        padre.actualizarBotonesSeleccionado();
                    }
                });
                return true;
        }
        return true;
    }

    // La capa superior que contiene el punto, vista a través de su matriz inversa
    private Layer getLayerEn(float x, float y){
        for(int i=layers.size()-1;i>=0;i--) if(contiene(layers.get(i), x, y)) return layers.get(i);
        return null;
    }
    private boolean contiene(Layer l, float x, float y){
        Matrix inversa = new Matrix();
        if(!l.matrix.invert(inversa)) return false;
        float[] p = new float[]{x, y}; inversa.mapPoints(p);
        return p[0]>=0 && p[1]>=0 && p[0]<l.bitmap.getWidth() && p[1]<l.bitmap.getHeight();
    }

    void transparentizarTodo(Layer layer){ transparentando=true; layer_opaca=layer; }
    void transparentizarNada(){ transparentando=false; layer_opaca=null; }


    /**
     * The bitmap scaled to cover idvp's whole area, keeping its aspect ratio, and centred (the
     * photo). Example: a 1000×500 area and a 400×400 bitmap give 1000×1000 at (0, −250).
     */
    public Layer addLayerFillCenter(Context c, Bitmap bmp, In_DrawViewPort idvp){
        float escala = Math.max(idvp.getWidth()/(float)bmp.getWidth(), idvp.getHeight()/(float)bmp.getHeight());
        int nw=(int)(bmp.getWidth()*escala), nh=(int)(bmp.getHeight()*escala);
        return anyadir(new Layer(this, bmp), nw, nh, idvp.getWidth()/2-nw/2, idvp.getHeight()/2-nh/2);
    }
    public Layer addLayer(Context c, Bitmap bmp, int newwidth, int newheight){
        return addLayer(c, bmp, newwidth, newheight, 0, 0);
    }
    public Layer addLayer(Context c, Bitmap bmp, int newwidth, int newheight, int x, int y){
        return anyadir(new Layer(this, bmp), newwidth, newheight, x, y);
    }
    // Centred on the In_DrawViewPort at the bitmap's own size (this view may not be laid out yet)
    public Layer addLayerTexto(Context c, Bitmap bmp, String texto, Typeface fuente, int color, int alineamiento){
        return addLayerTexto(c, bmp, texto, fuente, color, alineamiento, padre.getWidth()/2-bmp.getWidth()/2, padre.getHeight()/2-bmp.getHeight()/2, bmp.getWidth(), bmp.getHeight());
    }
    public Layer addLayerTexto(Context c, Bitmap bmp, String texto, Typeface fuente, int color, int alineamiento, int x, int y, int newWidth, int newHeight){
        return anyadir(new LayerTexto(this, bmp, texto, fuente, color, alineamiento), newWidth, newHeight, x, y);
    }
    // Scales the layer to w×h at x,y. With primera_capa_bloqueada the first layer can't be deleted.
    private Layer anyadir(Layer l, int w, int h, int x, int y){
        l.matrix.setScale(w/(float)l.bitmap.getWidth(), h/(float)l.bitmap.getHeight());
        l.matrix.postTranslate(x, y);
        l.undeleteable = padre.getPrimera_capa_bloqueada() && layers.isEmpty();
        layers.add(l);
        invalidate();
        return l;
    }

    public int getNumLayers(){ return layers.size(); }
    public Layer getLayerAt(int i){ return layers.get(i); }
    public void removeLayer(Layer layer){
        layers.remove(layer);
        invalidate();
    }


    public ArrayList<LayerTextoInfo> getInfoLayersTexto(){
        ArrayList<LayerTextoInfo> textos = new ArrayList<>();
        for(Layer l : layers) if(l instanceof LayerTexto){
            LayerTexto t = (LayerTexto) l;
            textos.add(new LayerTextoInfo(t.texto, t.color, t.fuente, t.alineamiento, new Matrix(t.matrix)));
        }
        return textos;
    }
    public void vaciarTextos(){
        for(int i=layers.size()-1;i>=0;i--) if(layers.get(i) instanceof LayerTexto) layers.remove(i);
        invalidate();
    }
}
