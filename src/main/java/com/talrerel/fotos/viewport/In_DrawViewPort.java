/*
 * Runs a layered photo-editing surface inside an Android activity. Pictures and text go into
 * ViewPort children of contenedor, and freehand strokes go into DrawView children. A second
 * overlay frame, limbo, holds the selection box and its close, rotate, accept and flip buttons.
 * Adding a layer reuses the topmost child when it is a ViewPort and otherwise stacks a new one, so
 * strokes and pictures interleave in paint order and undo peels from the top. The selected Layer's
 * matrix decides where the box and buttons are drawn, and the rotate button edits that matrix
 * directly. Text is typed in a form, rendered off-screen in a full-activity frame, captured as a
 * bitmap and added as a text layer.
 */
package com.talrerel.fotos.viewport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class In_DrawViewPort extends FrameLayout {

    /**
     * Stack of DrawView and ViewPort children in paint order. The last child is the one that undo,
     * colour changes, erasing and new layers act on.
     */
    private FrameLayout contenedor;
    /**
     * Overlay above contenedor that holds only the selection box and the edit buttons. rotarTouch
     * measures touches against its on-screen position.
     */
    private FrameLayout limbo;

    /**
     * Text field of the text form. Its typeface, colour and alignment are what crearTextoYAnyadir
     * renders into a text layer.
     */
    EditText input;

    private View formTexto;
    /**
     * Started when the form is shown or built, and dismissed by closeKeyboard. Its observer
     * resizes the form as the keyboard height changes.
     */
    private KeyboardHeightProvider keyboardHeightProvider;

    private AppCompatActivity actividad;
    /**
     * Width for new strokes, and the value posicionarManejador turns back into the slider handle's
     * x. The slider sets it as x/divisor+1, so from there it is at least 1.
     */
    private float tamanyoTrazo=10;
    private int color_seleccionado = Color.BLACK;
    /**
     * Background read when each new DrawView is first laid out. While null, a 1x1 ARGB bitmap is
     * used instead.
     */
    private Bitmap fondo=null;



    /**
     * When false, double taps select nothing and mostrarCuadroSeleccion shows nothing.
     */
    boolean vp_seleccionables=true;
    /**
     * When false, the close button leaves the selected layer in place.
     */
    private boolean vp_eliminables=true;
    /**
     * When true, deshacer and papelera keep the bottom child and its first layer.
     */
    private boolean primera_capa_bloqueada=false;
    /**
     * Drawable ids resolved by name in inicializarRecursos. getIdentifier yields 0 for a name it
     * cannot find.
     */
    private int res_alineamiento_centro_on, res_alineamiento_centro_off,res_alineamiento_izq_on,res_alineamiento_izq_off,res_alineamiento_der_on,res_alineamiento_der_off;
    /**
     * res_drawableFlip stays 0 when Config.RES_EDICION_FLIP is empty. In that case the flip button
     * gets no image and no click handler.
     */
    private int res_drawableAceptar,res_drawableRotar,res_drawableBorrar,res_drawableFlip;
    private int res_drawable_base_colores_tintado;
    private int res_drawable_base_colores_sombra;
    private int res_drawable_marca_premium_superpuesta;
    private int res_check_aceptar_texto;
    private int res_drawable_base_tipografias;
    private int res_color_seleccionado_img_superpuesta;
    private int res_texto_seleccionado_img_superpuesta;


    /**
     * Static, so one setting covers every instance. While false, fonts and colours at or past
     * their free counts are marked, and selecting them can be refused.
     */
    private static boolean modo_pro=false;
    /**
     * Static listener, also shared by every instance. It is called instead of applying a locked
     * font or colour, but only when it is set.
     */
    private static OnFuncionalidadProClickedListener on_funcionalidad_pro_clicked_listener=null;


    public static interface OnFuncionalidadProClickedListener{
        public void onFuncionalidadProClicked();
    }

    public static void setModoPro(boolean modo_pro){
        In_DrawViewPort.modo_pro=modo_pro;
    }
    public static boolean getModoPro(){
        return modo_pro;
    }
    public static void setProListener(OnFuncionalidadProClickedListener listener){
        In_DrawViewPort.on_funcionalidad_pro_clicked_listener=listener;
    }





    /**
     * Order matters here. Drawable ids are resolved before the text form and edit buttons read
     * them. contenedor is added before limbo so the controls paint above every layer.
     * root_fullscreen exists before inicializarMenuTexto inflates the form into it.
     */
    public In_DrawViewPort(AppCompatActivity activity) {
        super(activity);

        this.actividad=activity;

        inicializarRecursos();


        this.contenedor = new FrameLayout(getContext());
        this.contenedor.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(this.contenedor);

        this.limbo = new FrameLayout(getContext());
        this.limbo.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(this.limbo);


        // addContentView places this frame over the whole activity content, not inside this view.
        // It hosts the text form and the temporary frames that getBitmapFromString renders text
        // in.
        this.root_fullscreen = new FrameLayout(this.actividad);
        activity.addContentView(this.root_fullscreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inicializarMenuTexto(this.root_fullscreen);

        anyadirBotonesEdicionAlLimbo();


    }


    /**
     * Stacks a new DrawView on top of contenedor, so its strokes cover everything added earlier.
     * Layers added later go into a fresh ViewPort above it. Its bitmap is set in a one-shot layout
     * listener, because the view has no size until laid out. With a background, the sizes passed
     * are this whole view's width and height; without one, the DrawView's own.
     */
    public DrawView activarModoPintar() {
        ocultarCuadroSeleccion();

        final DrawView dv = new DrawView(getContext());
        dv.setTamanyo(tamanyoTrazo);
        dv.setColor(color_seleccionado);
        this.contenedor.addView(dv);
        // The anonymous listener gets its DrawView through setDV, a setter that returns the
        // listener itself so it can be chained at registration.
        dv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            DrawView dv;
            @Override
            public void onGlobalLayout() {
                // Removed before anything else, so the bitmap is set only on the first layout and
                // not again on later ones.
                dv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(fondo!=null) dv.setBitmap(fondo,getWidth(),getHeight());
                else dv.setBitmap( Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), dv.getWidth(), dv.getHeight());
            }
            public ViewTreeObserver.OnGlobalLayoutListener setDV(DrawView drawView){
                this.dv=drawView;
                return this;
            }
        }.setDV(dv));

        return dv;
    }





    /**
     * Only DrawViews laid out after this call pick it up. DrawViews already sized keep the bitmap
     * they were given.
     */
    public void setFondo(Bitmap fondo){
        this.fondo=fondo;
    }

    /**
     * When the top child is not a DrawView, a new one is stacked; otherwise the top one is enabled
     * again, so picking a colour also switches to painting. With an empty contenedor,
     * getChildAt(-1) returns null, instanceof fails, and a new DrawView is made. Color.parseColor
     * throws on a malformed string after that DrawView step has already run.
     */
    public void setColor(String hexa){
        View ultimo = this.contenedor.getChildAt(this.contenedor.getChildCount()-1);
        DrawView dv;
        if(!(ultimo instanceof DrawView)){
            dv = activarModoPintar();
        }else{
            dv=(DrawView)ultimo;
            dv.enable();
        }

        color_seleccionado=Color.parseColor(hexa);
        dv.setColor(hexa); //Fuerzo el cambio de color
    }
    /**
     * Same path as the String version, with the colour already an int, so nothing here can throw
     * while parsing.
     */
    public void setColor(int color){
        View ultimo = this.contenedor.getChildAt(this.contenedor.getChildCount()-1);
        DrawView dv;
        if(!(ultimo instanceof DrawView)){
            dv = activarModoPintar();
        }else{
            dv=(DrawView)ultimo;
            dv.enable();
        }

        color_seleccionado=color;
        dv.setColor(color); //Fuerzo el cambio de color
    }

    /**
     * Goes through the same top-child check as setColor, so erasing acts on the topmost DrawView,
     * or on a new empty one stacked on top.
     */
    public void eraseMode(){
        View ultimo = this.contenedor.getChildAt(this.contenedor.getChildCount()-1);
        DrawView dv;
        if(!(ultimo instanceof DrawView)){
            dv = activarModoPintar();
        }else{
            dv=(DrawView)ultimo;
            dv.enable();
        }
        dv.eraserMode();
    }


    /**
     * Existing DrawViews change, and the field keeps the size for DrawViews created later and for
     * the handle's position.
     */
    public void setTamanyoTrazo(Float tamanyoTrazo){
        this.tamanyoTrazo=tamanyoTrazo;
        for(int i=0;i<this.contenedor.getChildCount();i++){
            if(this.contenedor.getChildAt(i) instanceof DrawView)
                ((DrawView)this.contenedor.getChildAt(i)).setTamanyo(tamanyoTrazo);
        }
    }

    /**
     * Applies to every DrawView in the stack, not only the top one, and creates none when there
     * are none.
     */
    public void setColorMagico(){
        for(int i=0;i<this.contenedor.getChildCount();i++){
            if(this.contenedor.getChildAt(i) instanceof DrawView)
                ((DrawView)this.contenedor.getChildAt(i)).setColorMagico();
        }
    }




    /**
     * Only tamanyoTrazo and divisor_tamanyo are used here. The handle's x is the inverse of the
     * slider formula: size 10 with divisor 2 gives x = 9*2 = 18.
     */
    public void posicionarManejador(final FrameLayout contenedor, final View manejador, final float divisor_tamanyo){
        manejador.setX((tamanyoTrazo-1)*divisor_tamanyo);
    }
    /**
     * Waits one layout for the track's width, then wires the slider. The size changes only when
     * the finger lifts; while dragging, only the handle moves.
     */
    public void cargarFuncionalidadBarraTamanyo(final FrameLayout contenedor,final View manejador, final float divisor_tamanyo){

        contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contenedor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // getWidth()/5 is integer division before the float conversion. A 503 px track
                // gives ppt 100; with divisor 2 the default size is 100/2+1 = 51.
                float ppt=contenedor.getWidth()/5;

                setTamanyoTrazo(ppt/divisor_tamanyo+1); //Por defecto ocupará 1/5
                manejador.setX(ppt);



                contenedor.setOnTouchListener(new OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) {
                    // The handle is clamped between 0 and the track width minus its own width, so
                    // it never leaves the track. The same clamped x feeds the size on release.
                    float x = event.getX(); x=Math.max(x,0); x=Math.min(x,contenedor.getWidth()-manejador.getWidth()); //acotaciones
                    manejador.setX(x);
                    if(event.getAction()==MotionEvent.ACTION_UP){

                        setTamanyoTrazo(x/divisor_tamanyo+1);
                        return false;
                    }

                    // Returning true keeps the move and up events of this gesture coming to the
                    // track. ACTION_UP returns false after committing the size.
                    return true;
                }});
            }
        });
    }


    /**
     * Painting is switched off first, so opening or closing the form leaves every DrawView
     * disabled and a ViewPort on top.
     */
    public void texto_mostrarOcultar(){
        activarModoMover();
        if(texto_isVisible()) texto_ocultarTexto();
        else texto_mostrarTexto();
    }
    public boolean texto_isVisible(){
        return this.formTexto.getVisibility()==View.VISIBLE;
    }
    /**
     * Clears the selection first, so crearTextoYAnyadir, which replaces a selected text layer,
     * adds a new one instead. The provider is restarted, because closeKeyboard dismisses it.
     */
    public void texto_mostrarTexto(){
        if(texto_isVisible()) return;
        desseleccionar();
        this.formTexto.setVisibility(View.VISIBLE);
        keyboardHeightProvider.start();
        this.input.requestFocus();
        showKeyboard(this.input);
    }
    /**
     * Returns early when already hidden, so the keyboard is not asked to close twice.
     */
    public void texto_ocultarTexto(){
        if(!texto_isVisible()) return;
        this.formTexto.setVisibility(View.GONE);
        this.input.clearFocus();
        closeKeyboard();
    }


    /**
     * Unlike texto_mostrarTexto, this keeps the current selection and only hides the box, and it
     * does not show the keyboard. Accepting text from here replaces a selected text layer.
     */
    void mostrarOcultarTexto(){
        ocultarCuadroSeleccion();
        this.formTexto.setVisibility(View.VISIBLE);
        keyboardHeightProvider.start();
        this.input.requestFocus();
    }


    /**
     * Clears the selection before adding, so the box is not left over an older layer. Both this
     * view and the ViewPort that got the layer are invalidated.
     */
    public void addLayerFillCenter(final Bitmap bmp){
        this.layerseleccionada=null; ocultarCuadroSeleccion();
        Layer l = getUpperViewPort().addLayerFillCenter(getContext(),bmp,this); //Me aseguro de que tras las capas pintadas.
        invalidate(); l.vp_parent.invalidate();
    }
    /**
     * Sizes the picture to half this view's width, keeps its aspect ratio and centres it. An
     * 800x400 bitmap in a 1000x1600 view has aspect 2, giving 500x250 at (250, 675). Before layout
     * getWidth() is 0, so the layer gets size 0.
     */
    public Layer addLayer(final Bitmap bmp){
        this.layerseleccionada=null; ocultarCuadroSeleccion();
        float per_aspecto = bmp.getWidth()/(float)bmp.getHeight();

        int nw=getWidth()/2; int nh= (int)(nw/per_aspecto);
        Layer l = addLayer(bmp, nw, nh, getWidth()/2-nw/2, getHeight()/2-nh/2);
        l.vp_parent.invalidate();
        return l;
    }
    public Layer addLayer(final Bitmap bmp, int newwidth, int newheight){
        this.layerseleccionada=null; ocultarCuadroSeleccion();
        Layer l = getUpperViewPort().addLayer(getContext(),bmp, newwidth, newheight); //Me aseguro de que tras las capas pintadas.
        l.vp_parent.invalidate();
        return l;
    }
    public Layer addLayer(final Bitmap bmp, int newwidth, int newheight, int x, int y){
        this.layerseleccionada=null; ocultarCuadroSeleccion();
        Layer l = getUpperViewPort().addLayer(getContext(),bmp, newwidth, newheight, x, y); //Me aseguro de que tras las capas pintadas.
        l.vp_parent.invalidate();
        return l;
    }




    /**
     * Disables every DrawView. getUpperViewPort is called for its side effect: it stacks a new
     * ViewPort when the top child is not one, so later layers land above existing strokes.
     */
    public void activarModoMover(){
        for(int i=0;i<this.contenedor.getChildCount();i++){
            if(this.contenedor.getChildAt(i) instanceof DrawView)
                ((DrawView)this.contenedor.getChildAt(i)).disable();
        }

        getUpperViewPort();
    }









    /**
     * Currently selected layer, or null. It is set by seleccionarLayer and cleared by
     * desseleccionar, the close button and every add.
     */
    Layer layerseleccionada;
    /**
     * Does nothing when no layer is selected.
     */
    public void voltear(){
        if(layerseleccionada!=null) layerseleccionada.voltear();
    }




    /**
     * Rebuilds text layers from saved info. Each entry renders after its own layout pass, so
     * layers are added when their renders finish. Each new layer takes the saved Matrix object
     * itself, not a copy, so it reappears with the saved placement. setTextoInfo hands each
     * listener its own entry.
     */
    public void cargarTextos(final ArrayList<LayerTextoInfo> layersTexto,Activity activity){

        for(int i=0;i<layersTexto.size();i++){
            final LayerTextoInfo t = layersTexto.get(i);
            getBitmapFromString(t.texto,t.color,t.fuente, activity, t.alineamiento, new TextCreatorListener() {
                LayerTextoInfo t;
                @Override
                public void onBitmapReady(Bitmap bmpTexto) {
                    Layer nuevalayer = addLayerTexto(getContext(), bmpTexto, t.texto, t.fuente, t.color, t.alineamiento);
                    nuevalayer.matrix=t.matrix;
                }
                public TextCreatorListener setTextoInfo(LayerTextoInfo tt){
                    this.t=tt;
                    return this;
                }
            }.setTextoInfo(t));
        }
    }
    /**
     * Gathers text info from every ViewPort, bottom to top. Any exception ends the loop and
     * returns what was gathered up to that point.
     */
    public ArrayList<LayerTextoInfo> getInfoLayersTexto(){
        ArrayList<LayerTextoInfo> textos=new ArrayList<>();
        try{
            for(int i=0;i<this.contenedor.getChildCount();i++)
                if(this.contenedor.getChildAt(i) instanceof ViewPort)
                    textos.addAll(((ViewPort)this.contenedor.getChildAt(i)).getInfoLayersTexto());
        }catch (Exception ignored){}
        return textos;
    }
    /**
     * Asks every ViewPort to drop its texts. An exception stops the loop, leaving the ViewPorts
     * after it untouched.
     */
    public void vaciarTextos(){
        try{
            for(int i=0;i<this.contenedor.getChildCount();i++)
                if(this.contenedor.getChildAt(i) instanceof ViewPort)
                    ((ViewPort)this.contenedor.getChildAt(i)).vaciarTextos();
        }catch (Exception ignored){}
    }


    /**
     * Indices shift by one each time texto_add_fuente puts a font at the front.
     */
    public Typeface getFuente(int index){
        return fuentes.get(index);
    }
    /**
     * Goes to the topmost ViewPort. If the top child is a DrawView, a new ViewPort is stacked
     * above the strokes first.
     */
    public Layer addLayerTexto(Context c, Bitmap bmp, String bmpTexto,Typeface fuente, int color, int alineamiento){
        return getUpperViewPort().addLayerTexto(c, bmp,bmpTexto,fuente, color, alineamiento);
    }
    public Layer addLayerTexto(Context c, Bitmap bmp, String bmpTexto,Typeface fuente, int color, int alineamiento, int x, int y, int newWidth, int newHeight){
        return getUpperViewPort().addLayerTexto(c, bmp,bmpTexto,fuente, color, alineamiento, x, y, newWidth, newHeight);
    }


    /**
     * Works on the top child only. A DrawView first undoes its last stroke; when it has none left,
     * deshacer returns false and the DrawView is removed. The same call then goes on to the child
     * below. A ViewPort loses its last layer, or is removed when it holds just one. Exceptions are
     * swallowed.
     */
    public void deshacer(){
        try{

            ocultarCuadroSeleccion();
            // An empty stack has nothing to undo.
            if(this.contenedor.getChildCount()==0) return;
            if(this.contenedor.getChildAt(this.contenedor.getChildCount()-1) instanceof DrawView){
                DrawView dv = (DrawView) this.contenedor.getChildAt(this.contenedor.getChildCount()-1);
                if(dv.deshacer()){ return; }
                this.contenedor.removeView(dv);
            }
            // Reached either because the top child was never a DrawView, or because an emptied
            // DrawView was just removed and a ViewPort is now on top.
            if (this.contenedor.getChildAt(this.contenedor.getChildCount()-1) instanceof ViewPort){
                ViewPort vp = (ViewPort) this.contenedor.getChildAt(this.contenedor.getChildCount()-1);
                // With the first layer locked, a lone ViewPort holding a single layer is kept.
                // Undo then stops there.
                if(this.contenedor.getChildCount()==1 && primera_capa_bloqueada && vp.getNumLayers()==1){
                    return;
                }
                if(vp.getNumLayers()>1){
                    removeLayer(vp.getLayerAt(vp.getNumLayers()-1));
                }else this.contenedor.removeView(vp);
            }
        }catch (Exception ignored){}
    }

    /**
     * Clears the whole stack. With the first layer locked and at least one child, child 0 is kept
     * and, if it is a ViewPort, only its layer 0. For example, three children with a four-layer
     * ViewPort at the bottom become one ViewPort with one layer. If child 0 is not a ViewPort,
     * everything goes anyway.
     */
    public void papelera(){
        ocultarCuadroSeleccion();
        try {
            if(primera_capa_bloqueada && this.contenedor.getChildCount()>0){
                while(this.contenedor.getChildCount()>1) this.contenedor.removeViewAt(1);
                if (this.contenedor.getChildAt(0) instanceof ViewPort){
                    ViewPort vp = (ViewPort) this.contenedor.getChildAt(0);
                    while( vp.getNumLayers()>1){
                        vp.removeLayer(vp.getLayerAt(1));
                    }
                }else{
                    this.contenedor.removeAllViews();
                }
            }else this.contenedor.removeAllViews();
        }catch (Exception ignored){}

    }

    public void setSeleccionable(boolean seleccionable){
        this.vp_seleccionables=seleccionable;
    }
    public void setEliminable(boolean eliminable){
        this.vp_eliminables=eliminable;
    }

    public void setPrimera_capa_bloqueada(boolean bloqueada){
        this.primera_capa_bloqueada=bloqueada;
    }
    public boolean getPrimera_capa_bloqueada(){
        return this.primera_capa_bloqueada;
    }

    public int getNumFuentes(){
        return fuentes.size();
    }
    /**
     * Loads a font resource through ResourcesCompat and puts it at the front of the list, like the
     * other overloads.
     */
    public Typeface texto_add_fuente(int resFuente){
        Typeface fuente = ResourcesCompat.getFont(actividad, resFuente);
        texto_add_fuente(fuente);
        return fuente;
    }
    /**
     * Loads a font file from the app's assets by path and puts it at the front of the list.
     */
    public Typeface texto_add_fuente(String rutaAsset){
        Typeface fuente = Typeface.createFromAsset(getContext().getAssets(), rutaAsset);
        texto_add_fuente(fuente);
        return fuente;
    }
    public Typeface texto_add_fuente(Typeface fuente){
        // New fonts go in at index 0 and shift every existing index by one, the selected one too.
        // TIPOGRAFIAS_GRATIS counts from the front, so added fonts are the first to count as free.
        fuentes.add(0, fuente);
        // -1 means nothing is selected and is left as it is. Any other index follows its font to
        // the new position.
        if(fuente_seleccionada>=0) fuente_seleccionada++;
        // Rebinds every cell, so the fonts, selection mark and pro marks all move to their new
        // indices.
        adapter_fuentes.notifyDataSetChanged();
        return fuente;
    }




    /**
     * Every call disables all DrawViews, even when it only looks up the top ViewPort. It returns
     * the top child if that is a ViewPort, and otherwise stacks a new one. The cast holds because
     * the constructor passes the activity to super, so getContext() is that activity.
     */
    protected ViewPort getUpperViewPort(){
        deshabilitarDrawViews();
        if((this.contenedor.getChildCount()>0) && (this.contenedor.getChildAt(this.contenedor.getChildCount()-1) instanceof ViewPort)){
            return ((ViewPort)this.contenedor.getChildAt(this.contenedor.getChildCount()-1));
        }
        final ViewPort vp=new ViewPort( (Activity)(getContext()) ,this);
        this.contenedor.addView(vp);
        return vp;
    }
    private void deshabilitarDrawViews(){
        for(int i=0;i<this.contenedor.getChildCount();i++){
            if(this.contenedor.getChildAt(i) instanceof DrawView)
                ((DrawView)this.contenedor.getChildAt(i)).disable();
        }
    }












    /**
     * Children of limbo, placed at the selected layer's mapped corners: cerrar at the origin, ok
     * at (w,0), rotar at (w,h) and flip at (0,h).
     */
    ImageView cerrar,rotar,ok,flip;

    /**
     * Rectangle drawn around the selected layer. It is sized from the button positions and turned
     * to the layer's angle.
     */
    View cuadro_seleccion;

    private int margen_form_texto=0;
    /**
     * Full-activity frame that holds the text form and the temporary frames used to render text.
     */
    FrameLayout root_fullscreen;
    private RecyclerView rv_fuentes,rv_colores;
    private RecyclerView.Adapter adapter_fuentes,adapter_colores;





    /**
     * Dark text colours get the light input background and lighter ones the dark background, so
     * the typed text stays readable.
     */
    private void cambiarFondoTexto(int color){
        if(isColorDark(color)) this.input.setBackgroundColor(Color.parseColor(Config.COLOR_FONDO_INPUT_TEXTO_CLARO));
        else this.input.setBackgroundColor(Color.parseColor(Config.COLOR_FONDO_INPUT_TEXTO_OSCURO));
    }
    /**
     * Luma with weights 0.299, 0.587 and 0.114, scaled to 0..1 and inverted. Only near-white
     * counts as light. White gives 0 and grey 240 gives 0.059, both light. Pure yellow gives
     * 1-0.886 = 0.114, so it counts as dark.
     */
    private boolean isColorDark(int color) {
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        if(darkness<0.06){ return false;} // It's a light color
        else { return true;} // It's a dark color
    }

    /**
     * Font list in adapter order. Index 0 is selected when the list is first built.
     */
    ArrayList<Typeface> fuentes = new ArrayList<>();

    /**
     * Reads Typeface's private static sSystemFontMap by reflection and logs each entry. For a
     * static field, Field.get ignores the instance passed. If the field is missing or cannot be
     * read, the exception is printed and null is returned.
     */
    private Map<String, Typeface> getSSystemFontMap(){
        Typeface roboto = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        Map<String, Typeface> sSystemFontMap = null;

        try {
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            sSystemFontMap = (Map<String, Typeface>) field.get(roboto);

            for(Map.Entry<String, Typeface> entry : sSystemFontMap.entrySet()){
                Log.d("FontMap", entry.getKey() + " ---> " + entry.getValue() + "\n");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sSystemFontMap;
    }

    /**
     * Adds system fonts first when enabled. A null map from getSSystemFontMap throws inside the
     * try and is ignored, leaving the list as it was. seleccionarFuenteTexto(0) at the end calls
     * fuentes.get(0), so at least one font must be in the list by then.
     */
    private void inicializarListaFuentes(){




        if(Config.ANYADIR_FUENTES_DEL_SISTEMA){
            try {
                for (Map.Entry<String, Typeface> entry : getSSystemFontMap().entrySet()) {
                    fuentes.add(entry.getValue());
                }
            }catch (Exception ignored){}
        }



        rv_fuentes = formTexto.findViewById(R.id.rv_fuentes);
        rv_fuentes.setLayoutManager(new LinearLayoutManager(actividad, LinearLayoutManager.HORIZONTAL, false));
        rv_fuentes.setHasFixedSize(true);


        // Each bind clears the holder's frame and inflates a fresh cell, so a recycled cell never
        // keeps an old selection or pro mark.
        adapter_fuentes = new RecyclerView.Adapter() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout padre = new FrameLayout(actividad); //La necesito para evitar el attach a root de InflaterLayout

                return new IDVP_Holder(padre);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
                IDVP_Holder h = (IDVP_Holder) holder;
                h.padre.removeAllViews();
                LayoutInflater inflater = (LayoutInflater)actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View element =  inflater.inflate(R.layout.layout_fuente,  h.padre,true);

                //sombra. No pongo sombra.
                ImageView fBase=element.findViewById(R.id.base);
                fBase.setImageResource(res_drawable_base_tipografias);


                // Only the selected index shows the overlay. Because the cell is rebuilt on every
                // bind, the others start without it.
                if(fuente_seleccionada==i){
                    element.findViewById(R.id.seleccionado).setVisibility(View.VISIBLE);
                    ((ImageView)element.findViewById(R.id.seleccionado)).setImageResource(res_texto_seleccionado_img_superpuesta);
                }

                TextView texto = element.findViewById(R.id.texto);
                texto.setText("Aa");
                texto.setTypeface(fuentes.get(i));

                //PRO
                if((!modo_pro && Config.TIPOGRAFIAS_GRATIS>=0 && i>=Config.TIPOGRAFIAS_GRATIS )){
                    ((ImageView)element.findViewById(R.id.marca_pro)).setImageResource(res_drawable_marca_premium_superpuesta);
                    element.findViewById(R.id.marca_pro).setVisibility(View.VISIBLE);
                }

                // setIndice captures the position at bind time. Every add rebinds all cells
                // through notifyDataSetChanged, so the index stays current.
                element.setOnClickListener(new View.OnClickListener() {
                    int indice;
                    @Override
                    public void onClick(View v) {
                        seleccionarFuenteTexto(indice);
                    }
                    public View.OnClickListener setIndice(int i){
                        this.indice=i;
                        return this;
                    }
                }.setIndice(i)); //Aquí le paso la posición del CARD
            }


            @Override
            public int getItemCount() {
                return fuentes.size();
            }
        };

        rv_fuentes.setAdapter(adapter_fuentes);

        seleccionarFuenteTexto(0);
    }

    /**
     * Index into fuentes, or -1 for none. texto_add_fuente shifts it along with the list.
     */
    int fuente_seleccionada=-1;
    /**
     * A locked font is refused only when a listener is set: the listener is called and the
     * selection stays as it was. Without a listener the font is applied anyway. For example, with
     * TIPOGRAFIAS_GRATIS 3, index 5, not pro and a listener set, the listener runs and the input
     * keeps its typeface.
     */
    private void seleccionarFuenteTexto(int i){
        if( (!modo_pro && Config.TIPOGRAFIAS_GRATIS>0 && i>=Config.TIPOGRAFIAS_GRATIS) ) {
            if(on_funcionalidad_pro_clicked_listener!=null){
                on_funcionalidad_pro_clicked_listener.onFuncionalidadProClicked();
                return;
            }
        }
        fuente_seleccionada=i;
        input.setTypeface(fuentes.get(fuente_seleccionada));
        // Rebinds every cell so the selection mark moves to the new index.
        adapter_fuentes.notifyDataSetChanged();
    }

    /**
     * Index into Config.COLECCION_COLORES, or -1 before the first selection.
     */
    int color_texto_seleccionado=-1;
    /**
     * Builds the colour strip the same way as the font strip. It ends by selecting index 0, which
     * also sets the input's starting colour and background.
     */
    private void loadColores() {
        rv_colores = formTexto.findViewById(R.id.rv_colores);
        rv_colores.setLayoutManager(new LinearLayoutManager(actividad, LinearLayoutManager.HORIZONTAL, false));
        rv_colores.setHasFixedSize(true);

        adapter_colores = new RecyclerView.Adapter() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout padre = new FrameLayout(actividad); //La necesito para evitar el attach a root de InflaterLayout
                return new IDVP_Holder(padre);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
                IDVP_Holder h = (IDVP_Holder) holder;
                h.padre.removeAllViews();

                LayoutInflater inflater = (LayoutInflater) actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View element = inflater.inflate(R.layout.layout_color, h.padre,true);
                ImageView colorBase=element.findViewById(R.id.base);


                // The base drawable is decoded again on every bind, and the new copy is tinted
                // with MULTIPLY. White areas take the palette colour and black areas stay black.
                Bitmap originalBitmap = BitmapFactory.decodeResource(actividad.getResources(), res_drawable_base_colores_tintado);

                Drawable newDrawable = new BitmapDrawable(actividad.getResources(), originalBitmap);
                newDrawable.setColorFilter(Color.parseColor(Config.COLECCION_COLORES[i]), PorterDuff.Mode.MULTIPLY);
                colorBase.setImageDrawable(newDrawable);

                if(color_texto_seleccionado==i){
                    element.findViewById(R.id.seleccionado).setVisibility(View.VISIBLE);
                    ((ImageView)element.findViewById(R.id.seleccionado)).setImageResource(res_color_seleccionado_img_superpuesta);
                }

                // Uses the same pro rule as the fonts, with COLORES_GRATIS: negative means no
                // marks.
                if((!modo_pro && Config.COLORES_GRATIS>=0 && i>=Config.COLORES_GRATIS )){
                    ((ImageView)element.findViewById(R.id.marca_pro)).setImageResource(res_drawable_marca_premium_superpuesta);
                    element.findViewById(R.id.marca_pro).setVisibility(View.VISIBLE);
                }

                // The shadow overlay is shown only when its drawable name resolved to a nonzero
                // id.
                if(res_drawable_base_colores_sombra>0) {
                    ((ImageView)element.findViewById(R.id.sombra)).setImageResource(res_drawable_base_colores_sombra);
                    element.findViewById(R.id.sombra).setVisibility(View.VISIBLE);
                }


                element.setOnClickListener(new View.OnClickListener(){
                    int indice;
                    @Override
                    public void onClick(View v) {
                        seleccionarColorTexto(indice);
                    }
                    public View.OnClickListener setIndice(int i){
                        this.indice=i;
                        return this;
                    }
                }.setIndice(i)); //Aquí le paso la posición del CARD
            }


            @Override
            public int getItemCount() {
                return Config.COLECCION_COLORES.length;
            }
        };

        rv_colores.setAdapter(adapter_colores);

        seleccionarColorTexto(0);
    }
    /**
     * Uses the same listener rule as seleccionarFuenteTexto. Once accepted, the colour is set on
     * the input, the input background is chosen from its darkness, and the strip is rebound to
     * move the mark. Color.parseColor throws on a malformed palette entry.
     */
    public void seleccionarColorTexto(int i){
        if(!modo_pro && Config.COLORES_GRATIS>0 && i>=Config.COLORES_GRATIS ) {
            if(on_funcionalidad_pro_clicked_listener!=null){
                on_funcionalidad_pro_clicked_listener.onFuncionalidadProClicked();
                return;
            }
        }

        int colorInt=Color.parseColor(Config.COLECCION_COLORES[i]);
        input.setTextColor( colorInt );
        color_texto_seleccionado=i;
        cambiarFondoTexto(colorInt);
        adapter_colores.notifyDataSetChanged();
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
     */
    private void showKeyboard(View input) {
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * Hides the keyboard through the form's window token and dismisses the height provider.
     * texto_mostrarTexto starts the provider again.
     */
    private void closeKeyboard(){
        InputMethodManager mgr = (InputMethodManager) actividad.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(formTexto.getWindowToken(), 0);
        keyboardHeightProvider.dismiss();
    }
    /**
     * Inflates the form into root_fullscreen, colours it, sizes the keyboard zone and wires the
     * buttons. Fonts and colours are loaded last, because their initial selections use input and
     * the adapters they create.
     */
    private void inicializarMenuTexto(FrameLayout contenedor){
        LayoutInflater inflater = (LayoutInflater) actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate with attachToRoot true returns the root, so formTexto is taken as its child: the
        // form alone hides, and root_fullscreen stays shown for the texts getBitmapFromString lays out.
        this.formTexto = ((ViewGroup)inflater.inflate(R.layout.form_nuevo_texto, contenedor,true)).getChildAt(0);
        this.formTexto.setVisibility(View.GONE);
        this.formTexto.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.formTexto.findViewById(R.id.zona_form_teclado).setBackgroundColor(Color.parseColor(Config.COLOR_FONDO_FORM_TEXTO));
        this.formTexto.findViewById(R.id.cerrar_teclado).setBackgroundColor(Color.parseColor(Config.COLOR_ZONA_OSCURA_FORM_TEXTO));

        this.input=formTexto.findViewById(R.id.input);

        // Stays registered until the form has a width. The keyboard zone is then given a height of
        // width times Config.PROPORCION_FORM_TECLADO; with 0.6, a 1000 px wide form gets a 600 px
        // zone.
        formTexto.findViewById(R.id.zona_form_teclado).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int anchura=formTexto.getWidth();
                if(anchura>0){
                    formTexto.findViewById(R.id.zona_form_teclado).getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int proporcion_altura=(int)(anchura*Config.PROPORCION_FORM_TECLADO);
                    // LinearLayout params, so the zone's parent has to be a LinearLayout for them
                    // to apply.
                    formTexto.findViewById(R.id.zona_form_teclado).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, proporcion_altura));
                }
            }
        });


        formTexto.findViewById(R.id.cerrar_teclado).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                texto_ocultarTexto();
            }
        });


        keyboardHeightProvider = new KeyboardHeightProvider(actividad);
        keyboardHeightProvider.setKeyboardHeightObserver(new KeyboardHeightObserver() {
            @Override
            public void onKeyboardHeightChanged(int newKeyboardHeight, int inicioYFormTexto, int inicioYMenuInferior) {
                // The form's height is the start position the provider reports plus
                // margen_form_texto. That margin begins at 0, and Math.min can only keep it or
                // lower it.
                margen_form_texto=Math.min(margen_form_texto,newKeyboardHeight);
                formTexto.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, inicioYFormTexto + margen_form_texto));
            }
        });

        keyboardHeightProvider.start(); //start the listener as soon as the menu texto is added to parent
        (((ImageView)formTexto.findViewById(R.id.alineamiento_izq))).setImageResource(res_alineamiento_izq_off);
        (((ImageView)formTexto.findViewById(R.id.alineamiento_centrado))).setImageResource(res_alineamiento_centro_on);
        (((ImageView)formTexto.findViewById(R.id.alineamiento_der))).setImageResource(res_alineamiento_der_off);
        (((ImageView)formTexto.findViewById(R.id.aceptarTexto))).setImageResource(res_check_aceptar_texto);


        // Each alignment button resets all three images so only one shows as on. It then sets the
        // input alignment that crearTextoYAnyadir reads.
        formTexto.findViewById(R.id.alineamiento_izq).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            (((ImageView)formTexto.findViewById(R.id.alineamiento_izq))).setImageResource(res_alineamiento_izq_on);
            (((ImageView)formTexto.findViewById(R.id.alineamiento_centrado))).setImageResource(res_alineamiento_centro_off);
            (((ImageView)formTexto.findViewById(R.id.alineamiento_der))).setImageResource(res_alineamiento_der_off);
            input.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }});

        formTexto.findViewById(R.id.alineamiento_centrado).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            (((ImageView)formTexto.findViewById(R.id.alineamiento_izq))).setImageResource(res_alineamiento_izq_off);
            (((ImageView)formTexto.findViewById(R.id.alineamiento_centrado))).setImageResource(res_alineamiento_centro_on);
            (((ImageView)formTexto.findViewById(R.id.alineamiento_der))).setImageResource(res_alineamiento_der_off);
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }});

        formTexto.findViewById(R.id.alineamiento_der).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            (((ImageView)formTexto.findViewById(R.id.alineamiento_izq))).setImageResource(res_alineamiento_izq_off);
            (((ImageView)formTexto.findViewById(R.id.alineamiento_centrado))).setImageResource(res_alineamiento_centro_off);
            (((ImageView)formTexto.findViewById(R.id.alineamiento_der))).setImageResource(res_alineamiento_der_on);
            input.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        }});

        formTexto.findViewById(R.id.aceptarTexto).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            crearTextoYAnyadir();
        }});





        inicializarListaFuentes();
        loadColores();

    }

    /**
     * Empty input is ignored. Alignment is captured now, but when the bitmap is ready the layer
     * reads its text, typeface and colour from input again. If a text layer is selected, it is
     * replaced and the new layer takes the old matrix. Afterwards the input is reset and the form
     * closes.
     */
    private void crearTextoYAnyadir(){
        if(input.getText().length()<1) return;
        final String bmpTexto=input.getText().toString();  final int color=input.getCurrentTextColor();
        final int alineamiento = input.getTextAlignment();
        getBitmapFromString(bmpTexto, color, input.getTypeface(), actividad, alineamiento, new TextCreatorListener() {
            @Override
            public void onBitmapReady(Bitmap bmp) {
                Layer a;
                if(layerseleccionada instanceof LayerTexto){
                    // The matrix is read before removal so that position, rotation and scale can
                    // be carried over to the replacement.
                    Matrix matrix = layerseleccionada.getMatrix();
                    removeLayer(layerseleccionada); //Elimino el anterior
                    a = addLayerTexto(actividad, bmp,input.getText().toString(), input.getTypeface(), input.getCurrentTextColor(), alineamiento);
                    a.setMatrix(matrix); //Restablezco su matriz (posición, rotación y escala)
                    desseleccionar();
                }else{
                    a = addLayerTexto(actividad, bmp,input.getText().toString(), input.getTypeface(), input.getCurrentTextColor(), alineamiento);
                }

                input.setText(""); //Después de aceptar su cambio (el cambio se queda confirmado)
                // Resets the colour to black for the next text, without going through
                // seleccionarColorTexto. The strip's mark and the input background are therefore
                // left as they were.
                input.setTextColor(Color.parseColor("#000000"));
                closeKeyboard();
                texto_ocultarTexto();
                a.vp_parent.invalidate();

            }
        });
    }







    /**
     * Resolves each configured name as a drawable in the app's own package. Names that are not
     * found give 0. The flip and shadow names are optional: when empty, their ids stay 0 and the
     * features that use them are skipped.
     */
    private void  inicializarRecursos(){
        res_alineamiento_centro_off=getResources().getIdentifier(Config.RES_ALINEAMIENTO_CENTRADO_OFF, "drawable", actividad.getPackageName());
        res_alineamiento_centro_on=getResources().getIdentifier(Config.RES_ALINEAMIENTO_CENTRADO_ON, "drawable", actividad.getPackageName());
        res_alineamiento_izq_off=getResources().getIdentifier(Config.RES_ALINEAMIENTO_IZQ_OFF, "drawable", actividad.getPackageName());
        res_alineamiento_izq_on=getResources().getIdentifier(Config.RES_ALINEAMIENTO_IZQ_ON, "drawable", actividad.getPackageName());
        res_alineamiento_der_off=getResources().getIdentifier(Config.RES_ALINEAMIENTO_DER_OFF, "drawable", actividad.getPackageName());
        res_alineamiento_der_on=getResources().getIdentifier(Config.RES_ALINEAMIENTO_DER_ON, "drawable", actividad.getPackageName());


        res_drawableAceptar=getResources().getIdentifier( Config.RES_EDICION_ACEPTAR, "drawable",actividad.getPackageName());
        res_drawableRotar=getResources().getIdentifier(Config.RES_EDICION_ROTAR, "drawable", actividad.getPackageName());
        res_drawableBorrar=getResources().getIdentifier(Config.RES_EDICION_BORRAR, "drawable", actividad.getPackageName());
        if(Config.RES_EDICION_FLIP.length()>0) res_drawableFlip=getResources().getIdentifier(Config.RES_EDICION_FLIP, "drawable", actividad.getPackageName());
        res_drawable_base_colores_tintado=getResources().getIdentifier(Config.RES_COLORES_BASE_TINTADO, "drawable", actividad.getPackageName());
        if(Config.RES_COLORES_BASE_SOMBRA_SUPERPUESTA.length()>0) res_drawable_base_colores_sombra=getResources().getIdentifier(Config.RES_COLORES_BASE_SOMBRA_SUPERPUESTA, "drawable", actividad.getPackageName());
        res_drawable_marca_premium_superpuesta=getResources().getIdentifier(Config.RES_MARCA_PREMIUM_SUPERPUESTA, "drawable", actividad.getPackageName());
        res_check_aceptar_texto = getResources().getIdentifier(Config.RES_CHECK_ACEPTAR_TEXTO, "drawable", actividad.getPackageName());
        res_drawable_base_tipografias = getResources().getIdentifier(Config.RES_DRAWABLE_BASE_TIPOGRAFIAS, "drawable", actividad.getPackageName());
        res_color_seleccionado_img_superpuesta = getResources().getIdentifier(Config.RES_COLOR_SELECCIONADO_IMG_SUPERPUESTA, "drawable", actividad.getPackageName());
        res_texto_seleccionado_img_superpuesta = getResources().getIdentifier(Config.RES_TEXTO_SELECCIONADO_IMG_SUPERPUESTA, "drawable", actividad.getPackageName());
    }








    /**
     * Renders text in a temporary frame added to root_fullscreen, ten times its width and three
     * times its height, so a wrap-content line can grow far past the screen before it wraps. The
     * frame is captured on its first layout and removed in both outcomes. If root_fullscreen is
     * not laid out yet, the frame is 0x0.
     */
    public void getBitmapFromString(final String text,final int color,final Typeface font,final Activity actividad, final int alineamiento, final TextCreatorListener t){

        final FrameLayout  fl = new FrameLayout(actividad);
        fl.setLayoutParams(new FrameLayout.LayoutParams(root_fullscreen.getWidth()*10,root_fullscreen.getHeight()*3));
        final TextView tv = new TextView(actividad);
        root_fullscreen.addView(fl);
        fl.addView(tv);

        tv.setText(text);

        tv.setTextColor(color);
        tv.setTypeface(font);
        // A background with alpha 1 of 255 is almost invisible, yet getBitmapFromView sees a
        // background and draws it instead of filling with white. The captured text therefore stays
        // on a nearly transparent ground.
        tv.setBackgroundColor(Color.argb(1, 255, 255, 255));
        tv.setTextAlignment(alineamiento);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setTextSize(actividad.getResources().getDimension(R.dimen.tam30) );
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            TextView tv;
            FrameLayout fl;
            TextCreatorListener t;
            ViewTreeObserver.OnGlobalLayoutListener setParams(TextView tv,FrameLayout fl,TextCreatorListener t){
                this.fl=fl;this.tv=tv;this.t=t;
                return this;
            }
            @Override
            public void onGlobalLayout() {
                // Removed first so the capture happens only once, even if later layouts run before
                // the frame is taken out.
                tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bitmap bmpTexto = getBitmapFromView(tv);
                // A TextView with no size gives no bitmap. The frame is still removed, and the
                // listener is never called.
                if(bmpTexto==null){
                    FrameLayout parent = (FrameLayout)fl.getParent();
                    parent.removeView(fl);
                    return;

                }
                if(t!=null) { t.onBitmapReady(bmpTexto); }
                FrameLayout parent = (FrameLayout)fl.getParent();
                parent.removeView(fl);
            }
        }.setParams(tv,fl,t));
    }



    /**
     * Returns null for a view with zero width or height. Otherwise it draws the view into a new
     * ARGB bitmap of its current size, over its background or over white when it has none.
     */
    private static Bitmap getBitmapFromView(View v) {
        if (v.getWidth() > 0 && v.getHeight() > 0){
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Drawable backgroundDrawable = v.getBackground();
            if (backgroundDrawable != null) { backgroundDrawable.draw(c); } //si el textview tenía background lo dibujamos
            else c.drawColor(Color.WHITE);
            v.draw(c);
            return b;
        }
        return null;
    }







    public void setBloqueado(boolean b){
        this.bloqueado=b;
    }
    public boolean getBloqueado(){ return this.bloqueado; }


    /**
     * Stored flag exposed through getBloqueado; nothing else in this class reads it.
     */
    boolean bloqueado=false;
    /**
     * The layer must not be null, because its vp_parent is invalidated. This places the buttons
     * and box but does not make them visible; mostrarCuadroSeleccion does that.
     */
    public void seleccionarLayer(Layer layerseleccionada) {
        this.layerseleccionada=layerseleccionada;
        actualizarBotonesSeleccionado();
        invalidate(); layerseleccionada.vp_parent.invalidate();
    }



    /**
     * Delegates to the layer. layerseleccionada is left untouched, even when it is the layer being
     * removed.
     */
    public void removeLayer(Layer layerA_eliminar) {
        layerA_eliminar.remove();
    }


    /**
     * The callback runs before the selection changes, and nothing runs when selection is off. A
     * text layer is also told that it has been selected.
     */
    public void onDoubleTapListener(Layer layer){
        if(!vp_seleccionables) return;

        if(onLayerSelected!=null) onLayerSelected.onLayerSelected(layer);
        seleccionarLayer(layer);
        if(this.layerseleccionada instanceof  LayerTexto){ ((LayerTexto)layerseleccionada).seleccionar(); }
    }


    /**
     * Needs a selected layer, since it reads undeleteable. Layers marked undeleteable get no close
     * button, and flip appears only when Config.VOLTEAR_ACTIVO is set.
     */
    protected void mostrarCuadroSeleccion(){
        if(!vp_seleccionables) return;
        if (!layerseleccionada.undeleteable) cerrar.setVisibility(View.VISIBLE);
        rotar.setVisibility(View.VISIBLE);
        ok.setVisibility(View.VISIBLE);
        if(Config.VOLTEAR_ACTIVO) flip.setVisibility(View.VISIBLE);
        cuadro_seleccion.setVisibility(View.VISIBLE);
    }
    public void desseleccionar(){ layerseleccionada=null; ocultarCuadroSeleccion(); }
    /**
     * Hides the controls without clearing layerseleccionada. That is why desseleccionar clears the
     * field itself.
     */
    protected void ocultarCuadroSeleccion(){
        cerrar.setVisibility(View.GONE);
        rotar.setVisibility(View.GONE);
        ok.setVisibility(View.GONE);
        flip.setVisibility(View.GONE);
        cuadro_seleccion.setVisibility(View.GONE);
    }



    public void actualizarBotonesSeleccionado(){
        // This is posted to the UI thread, and the selection can be cleared before it runs, hence
        // the null check. Button widths read 0 until the buttons have been laid out, so ViewPort
        // calls this again after their first layout.
        actividad.runOnUiThread(new Runnable() { @Override public void run() {
            if(layerseleccionada==null) return;
            // The matrix translation is where the bitmap's (0,0) lands. cerrar is centred on that
            // point by subtracting half its size.
            final Matrix m = layerseleccionada.matrix;
            float[] mVals = new float[9]; m.getValues(mVals);
            cerrar.setX(mVals[Matrix.MTRANS_X]-cerrar.getWidth()/2);
            cerrar.setY(mVals[Matrix.MTRANS_Y]-cerrar.getHeight()/2);



            // pts (w,h) is mapped into pts1, while pts2 (w,0) and pts3 (0,h) are mapped in place.
            // Each button is then centred on its mapped corner.
            float[] pts=new float[]{layerseleccionada.bitmap.getWidth(),layerseleccionada.bitmap.getHeight()};
            float[] pts1=new float[]{0,0}; float[] pts2=new float[]{layerseleccionada.bitmap.getWidth(),0}; float[] pts3=new float[]{0,layerseleccionada.bitmap.getHeight()};
            m.mapPoints(pts1, pts); m.mapPoints(pts2, pts2); m.mapPoints(pts3, pts3);
            rotar.setX(pts1[0]-rotar.getWidth()/2);
            rotar.setY(pts1[1]-rotar.getHeight()/2);
            ok.setX(pts2[0]-ok.getWidth()/2);
            ok.setY(pts2[1]-ok.getWidth()/2);
            flip.setX(pts3[0]-flip.getWidth()/2);
            flip.setY(pts3[1]-flip.getHeight()/2);




            Log.d("","aaa: "+mVals[0]+" "+mVals[1]+" "+mVals[2]+" "+mVals[3]+" "+mVals[4]+" "+mVals[5]+" "+mVals[6]+" "+mVals[7]+" "+mVals[8]);

            // The box's top-left is put half a line width up and left of the mapped origin.
            cuadro_seleccion.setX(mVals[Matrix.MTRANS_X]-Config.TAM_LINEA_SELECCIONADA/2);
            cuadro_seleccion.setY(mVals[Matrix.MTRANS_Y]-Config.TAM_LINEA_SELECCIONADA/2);
            // The box size comes from the distances between button positions. The buttons share
            // one size, so these equal the mapped top and right edges with scale included. For
            // example, a 200x100 layer scaled by 1.5 gives 300 and 150, plus the line width.
            double distanciaOk_Cerrar = calcularDistancia(cerrar.getX(),cerrar.getY(), ok.getX(),ok.getY());
            double distanciaRotar_Ok = calcularDistancia(ok.getX(),ok.getY(), rotar.getX(),rotar.getY());
            cuadro_seleccion.setLayoutParams(new FrameLayout.LayoutParams((int)distanciaOk_Cerrar+Config.TAM_LINEA_SELECCIONADA,(int)distanciaRotar_Ok+Config.TAM_LINEA_SELECCIONADA));

            // For a matrix built by postRotate(30), skew-x is -0.5 and scale-x is about 0.866, so
            // atan2 gives -30. Negating it turns the box 30 degrees, the same way as the layer,
            // about its origin corner.
            float anguloInicialEscala = Math.round(Math.atan2(mVals[Matrix.MSKEW_X], mVals[Matrix.MSCALE_X]) * (180 / Math.PI));
            cuadro_seleccion.setPivotX(0+Config.TAM_LINEA_SELECCIONADA/2); cuadro_seleccion.setPivotY(0+Config.TAM_LINEA_SELECCIONADA/2);
            cuadro_seleccion.setRotation(-anguloInicialEscala);

        }});
    }
    /**
     * Straight-line distance between two points.
     */
    public double calcularDistancia(double x1, double y1, double x2, double y2) {
        return Math.sqrt( ((x2-x1)*(x2-x1))+((y2-y1)*(y2-y1)) );
    }






    /**
     * State shared between the DOWN and MOVE events of one rotate gesture: the starting finger
     * angle, the layer's starting rotation, and the last finger distance from the centre.
     */
    private double grados_iniciales_evento=0,rotacion_inicial,separacion_anterior;
    private float punto_central[]=new float[]{0,0};
    private float punto_esquina[]=new float[]{0,0};
    private float punto_inicial[]=new float[]{0,0};
    private float pos_inicial_boton[]=new float[]{0,0},pos_inicial_boton2[]=new float[]{0,0},pos_inicial_boton3[]=new float[]{0,0};
    /**
     * The box background is a fill layer with a stroke layer on top. The stroke width is
     * multiplied by the screen density. The box is added to limbo before the buttons, so the
     * buttons draw above it.
     */
    private void anyadirBotonesEdicionAlLimbo() {
        ShapeDrawable r = new ShapeDrawable(new RectShape());
        r.getPaint().setColor(Config.COLOR_FONDO_SELECCION);
        ShapeDrawable shapeborde = new ShapeDrawable(new RectShape());
        shapeborde.getPaint().setColor(Config.COLOR_LINEA_SELECCION);
        shapeborde.getPaint().setStyle(Paint.Style.STROKE);
        shapeborde.getPaint().setStrokeWidth(Config.TAM_LINEA_SELECCIONADA * getResources().getDisplayMetrics().density);
        Drawable[] layers = new Drawable[2];
        layers[0]=(r);
        layers[1]=(shapeborde);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        cuadro_seleccion=new View(actividad);
        cuadro_seleccion.setBackgroundColor(Config.COLOR_FONDO_SELECCION);
        cuadro_seleccion.setBackground(layerDrawable);
        this.limbo.addView(cuadro_seleccion);

        cerrar=new ImageView(actividad);
        cerrar.setImageResource(res_drawableBorrar);
        this.limbo.addView(cerrar);

        rotar=new ImageView(actividad);
        rotar.setImageResource(res_drawableRotar);
        this.limbo.addView(rotar);

        ok=new ImageView(actividad);
        ok.setImageResource(res_drawableAceptar);
        this.limbo.addView(ok);


        flip=new ImageView(actividad);
        // Starts off-screen, like the other controls, so nothing flashes at (0,0) before the first
        // placement.
        this.limbo.addView(flip); flip.setX(-1000); flip.setY(-1000);
        if(res_drawableFlip>0) flip.setImageResource(res_drawableFlip);

        ocultarCuadroSeleccion();

        //Sitúo los botones fuera de la vista para evitar el flash en "x=0;y=0"
        cerrar.setX(-1000); cerrar.setY(-1000);
        cuadro_seleccion.setX(-1000); cuadro_seleccion.setY(-1000);
        rotar.setX(-1000); rotar.setY(-1000);
        ok.setX(-1000); ok.setY(-1000);

        this.limbo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                limbo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The buttons are square, sized as a percentage of limbo's shorter side. A
                // 1080x1920 limbo with TAM_BOTONES_EDICION_LAYER 10 gives 108 px.
                int minimo = (int)(Math.min(limbo.getWidth(), limbo.getHeight())*Config.TAM_BOTONES_EDICION_LAYER/100f);
                cerrar.setLayoutParams(new FrameLayout.LayoutParams(minimo,minimo));
                rotar.setLayoutParams(new FrameLayout.LayoutParams(minimo,minimo));
                ok.setLayoutParams(new FrameLayout.LayoutParams(minimo,minimo));
                flip.setLayoutParams(new FrameLayout.LayoutParams(minimo,minimo));

            }
        });


        // Does nothing when layers are not deletable. Otherwise it removes the selected layer,
        // clears the selection and hides the controls.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!vp_eliminables) return;
                if (layerseleccionada != null) {layerseleccionada.remove();}
                layerseleccionada = null;
                ocultarCuadroSeleccion();
            }
        });

        // Any touch event on ok hides the controls and consumes the event. The selection itself
        // stays set.
        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ocultarCuadroSeleccion();
                return true;
            }
        });

        // Rotación y escalado de la capa seleccionada
        rotar.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View view, MotionEvent event) { return rotarTouch(event); }});

        // The flip button gets a click handler only when its drawable name resolved.
        if(res_drawableFlip>0) flip.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { voltear(); }});
    }

    /**
     * Touches are turned into limbo coordinates by subtracting limbo's screen position from the
     * raw coordinates. The rotate button moves under the finger, so its own local coordinates
     * would drift. DOWN records the layer centre, the starting angle and the starting distance.
     * MOVE rotates and scales the matrix about that centre and re-places the controls.
     */
    private boolean rotarTouch(MotionEvent event){

        // Returning false with no selection leaves the gesture unconsumed, so no MOVE events
        // follow.
        if(layerseleccionada==null) return false;
        final Matrix matrix = layerseleccionada.matrix;
        float[] mval = new float[9];
        matrix.getValues(mval);
        int[] loc = new int[] { 0, 0 };
        limbo.getLocationOnScreen(loc);
        float x = event.getRawX() - loc[0];
        float y = event.getRawY() - loc[1];
        if(event.getAction() == MotionEvent.ACTION_DOWN){

            // The centre is the bitmap's middle mapped through the matrix. It stays fixed for the
            // whole gesture, so the layer turns and scales about that point.
            float[] cent = new float[]{layerseleccionada.bitmap.getWidth() / 2, layerseleccionada.bitmap.getHeight() / 2 };
            matrix.mapPoints(punto_central, cent);
            float pts[] = new float[]{layerseleccionada.bitmap.getWidth(), layerseleccionada.bitmap.getHeight()};
            matrix.mapPoints(punto_esquina, pts);
            punto_inicial[0]=event.getRawX(); punto_inicial[1]=event.getRawY();
            pos_inicial_boton[0]=rotar.getX(); pos_inicial_boton[1]=rotar.getY();
            pos_inicial_boton2[0]=ok.getX(); pos_inicial_boton2[1]=ok.getY();
            pos_inicial_boton3[0]=flip.getX(); pos_inicial_boton3[1]=flip.getY();

            // On DOWN both increments are 0 because punto_inicial was just set. On MOVE every button
            // and the box are placed again on the turned layer.
            float incrementoX=event.getRawX()-punto_inicial[0]; float incrementoY=event.getRawY()-punto_inicial[1];
            rotar.setX(pos_inicial_boton[0]+incrementoX); rotar.setY(pos_inicial_boton[1]+incrementoY);
            ok.setX(pos_inicial_boton2[0]+incrementoX); ok.setY(pos_inicial_boton2[1]+incrementoY);
            flip.setX(pos_inicial_boton3[0]+incrementoX); flip.setY(pos_inicial_boton3[1]+incrementoY);

            double angulo1 = Math.atan2((y - punto_central[1]), (x - punto_central[0]));
            grados_iniciales_evento = Math.toDegrees(angulo1);
            // getAngle gives the negative of the layer's rotation, so negating it stores the
            // rotation at the start of the gesture.
            rotacion_inicial = -getAngle(layerseleccionada.matrix);

            separacion_anterior=Math.sqrt(Math.pow(punto_central[0]-x,2)+Math.pow(punto_central[1]-y,2));


        }else if(event.getAction() == MotionEvent.ACTION_MOVE){

            double angulo1 = Math.atan2((y - punto_central[1]), (x - punto_central[0]));

            double grados_evento = Math.toDegrees(angulo1);

            double angulo_nu = getAngle(layerseleccionada.matrix);

            double diferencia = grados_evento - grados_iniciales_evento + angulo_nu;


            // The rotation applied is the finger's turn, minus the current rotation, plus the
            // starting rotation. This sets the layer absolutely to its start plus the turn,
            // instead of adding up increments. For example, start 10, turn 25 and current 30 give
            // 25-30+10 = 5, ending at 35.
            matrix.postRotate( (float)(diferencia+rotacion_inicial), punto_central[0], punto_central[1]);


            double separacionActual = Math.sqrt(Math.pow(punto_central[0] - x, 2) + Math.pow(punto_central[1] - y, 2));
            // Scale is the ratio of the new finger distance to the previous one, and that distance
            // then becomes the previous one. The factors therefore compound: 100 to 120 gives 1.2,
            // then 120 to 150 gives 1.25.
            float scaleFactor = (float)(separacionActual/separacion_anterior);
            separacion_anterior=separacionActual;

            matrix.postScale(scaleFactor,scaleFactor, punto_central[0], punto_central[1]);
            layerseleccionada.vp_parent.invalidate();
            // The controls are re-placed after every move, so they follow the turned and scaled
            // layer.
            actualizarBotonesSeleccionado();


        }else if(event.getAction() == MotionEvent.ACTION_UP){

            return false;
        }
        return true;
    }



    /**
     * Wraps an empty FrameLayout. Each bind inflates the cell content into it afresh.
     */
    private class IDVP_Holder extends RecyclerView.ViewHolder
    {
        FrameLayout padre;
        public IDVP_Holder(View itemView)
        {
            super(itemView);
            this.padre=(FrameLayout)itemView;
        }
    }




    /**
     * Letterboxes hijo inside padre at the given width-to-height ratio after padre's first layout.
     * A 2000x1000 parent with ratio 1 gets a 1000x1000 child at x 500. A 1080x1920 parent with
     * ratio 1 gets a 1080x1080 child at y 420.
     */
    public static void ajustarFrameLayoutAProporcion(final FrameLayout padre,final FrameLayout hijo, final float proporcion) {
        padre.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                padre.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int anchuraTotal = padre.getWidth();
                int alturaTotal = padre.getHeight();
                if((anchuraTotal/(float)alturaTotal) > proporcion){
                    int anchuraNueva = (int)((float)alturaTotal*proporcion);
                    hijo.setLayoutParams(new FrameLayout.LayoutParams(anchuraNueva,alturaTotal));
                    hijo.setX( anchuraTotal/2-anchuraNueva/2 );
                }else{
                    int alturaNueva = (int)((float)anchuraTotal/proporcion);
                    hijo.setLayoutParams(new FrameLayout.LayoutParams(anchuraTotal,alturaNueva));
                    hijo.setY( alturaTotal/2-alturaNueva/2 );
                }
            }
        });
    }


    // Ángulo de rotación de la matriz en grados, redondeado
    private double getAngle(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);

        // Rounded to whole degrees. A postRotate(30) matrix yields -30, which is why callers
        // negate the result.
        float angulo = Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
        return angulo;
    }



    /**
     * Called on a double tap before the layer becomes selected.
     */
    OnLayerSelected onLayerSelected;
    public void setOnLayerSelected(OnLayerSelected onLayerSelected) {
        this.onLayerSelected=onLayerSelected;
    }



    /**
     * Does nothing unless Config.TRANSPARENTIZAR_AL_SELECCIONAR is set. Otherwise it passes the
     * layer to every ViewPort, fades every DrawView to Config.ALPHA_TRANSPARENTIZAR and, if
     * configured, hides the controls.
     */
    protected void transparentizarTodo(Layer layer){
        if(!Config.TRANSPARENTIZAR_AL_SELECCIONAR) return;
        for(int i=0;i<this.contenedor.getChildCount();i++){
            if(this.contenedor.getChildAt(i) instanceof ViewPort){
                ViewPort vp = (ViewPort)this.contenedor.getChildAt(i);
                vp.transparentizarTodo(layer);
                vp.invalidate();
            }
            if(this.contenedor.getChildAt(i) instanceof DrawView){
                this.contenedor.getChildAt(i).setAlpha(Config.ALPHA_TRANSPARENTIZAR);
            }
        }
        if(Config.OCULTAR_BOTONES_AL_MOVER)ocultarCuadroSeleccion();
    }
    /**
     * Puts every ViewPort and DrawView back to full opacity, then shows the controls again. Unless
     * selection is off, mostrarCuadroSeleccion needs a selected layer here.
     */
    protected void transparentizarNada(){
        if(!Config.TRANSPARENTIZAR_AL_SELECCIONAR) return;
        for(int i=0;i<this.contenedor.getChildCount();i++){
            if(this.contenedor.getChildAt(i) instanceof ViewPort){
                ViewPort vp = (ViewPort)this.contenedor.getChildAt(i);
                vp.transparentizarNada();
                vp.invalidate();
            }
            if(this.contenedor.getChildAt(i) instanceof DrawView){
                this.contenedor.getChildAt(i).setAlpha(1f);
            }
        }
        mostrarCuadroSeleccion();
    }

}
