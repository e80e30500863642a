/*
 * Static helpers for Android views. They resize a view to a target width/height ratio and place a
 * child in a FrameLayout by fractions of its parent's size. They also build a touch-driven slider
 * from three images and fill horizontal RecyclerViews with tinted colour swatches or with
 * drawables looked up by a numbered name. Most of the work runs in a one-shot global layout
 * listener that removes itself, because real sizes are only known after layout. Results reach
 * callers through the three nested listener interfaces, and both adapters share MyViewHolder,
 * whose root FrameLayout is emptied and refilled on every bind.
 */
package com.allelix.photosanta;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class In_UtilidadesGenerales {

    /**
     * Receives the slider value, already mapped from the touch fraction into the range from
     * valor_minimo to valor_maximo. It is called once after the first layout with the initial
     * value, then on each ACTION_UP.
     */
    protected interface ManejadorBarraListener {
        void onEndMove(float valor);
    }

    /**
     * Receives the tapped position and its colour string from lista_colores. It is also called
     * once with index 0 after the list's first layout.
     */
    protected interface RecyclerColoresListener {
        void onColorSelected(int indice, String color);
    }

    /**
     * The int passed to both methods is the element number: position plus indice_inicio. That is
     * the same number appended to the drawable name prefix.
     */
    protected interface RecyclerElementosListener {
        void onElementSelected(int resource);
        void onPremiumElementSelected(int resource);
    }

    /**
     * Keeps one dimension and shrinks the other so width/height matches proporcion, then shifts
     * the view so it stays centred in the space it had. Only LinearLayout and FrameLayout parents
     * get new layout params, and those params carry just width and height.
     */
    public static void ajustarProporcion(final View vista, final float proporcion) {
        vista.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the adjustment runs once; the new layout params trigger another
                // layout pass that would otherwise call this again.
                vista.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Width over height, e.g. a 400 by 300 view gives 1.333. With a target of 1.0 the
                // ratio test below gives 0.75, so the view is adjusted.
                float relacionActual = ((float) vista.getWidth()) / vista.getHeight();

                //Si la relación entre la proporción actual y la deseada queda entre 0.99 y 1.01 dejamos la escala tal cual
                if (proporcion / relacionActual > .99f && proporcion / relacionActual < 1.01f) {
                    return;
                }

                //Si la proporción es de mayor ancho debemos de hacer la imagen menos alta
                if (proporcion > relacionActual) {
                    int altura_anterior = vista.getHeight();

                    int ancho = vista.getWidth();
                    // Example: 400 wide with proporcion 2.0 gives a height of 200; the cast
                    // truncates any fraction.
                    int altura = (int) (vista.getWidth() / proporcion);
                    if (vista.getParent() instanceof LinearLayout) {
                        vista.setLayoutParams(new LinearLayout.LayoutParams(ancho, altura));
                    }
                    if (vista.getParent() instanceof FrameLayout) {
                        vista.setLayoutParams(new FrameLayout.LayoutParams(ancho, altura));
                    }
                    // Integer halves, added to the view's own position. This centres the shorter
                    // view within the height it used to occupy.
                    vista.setY(vista.getY() + (altura_anterior / 2) - (altura / 2));
                } else {
                    //Si la proporción es de mayor altura debemos de hacer la imagen menos ancha
                    int ancho_anterior = vista.getWidth();
                    int altura = vista.getHeight();
                    // Example: 300 high with proporcion 1.0 gives a width of 300 in place of the
                    // old 400.
                    int ancho_final = (int) (vista.getHeight() * proporcion);
                    if (vista.getParent() instanceof LinearLayout) {
                        vista.setLayoutParams(new LinearLayout.LayoutParams(ancho_final, altura));
                    }
                    if (vista.getParent() instanceof FrameLayout) {
                        vista.setLayoutParams(new FrameLayout.LayoutParams(ancho_final, altura));
                    }
                    // Continuing the example, the view moves 400/2 - 300/2 = 50 pixels right, so
                    // the narrower view is centred where the wider one was.
                    vista.setX(vista.getX() + (ancho_anterior / 2) - (ancho_final / 2));
                }
            }
        });
    }

    /**
     * Decodes the whole resource only to read its pixel size, then uses that width/height as the
     * target ratio. If the resource does not decode to a bitmap, decodeResource returns null and
     * reading its width throws.
     */
    public static void ajustarProporcion(final View view, final int idRecurso, final Activity activity){
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), idRecurso);
        float proporcion=((float)bitmap.getWidth())/bitmap.getHeight();
        ajustarProporcion(view,proporcion);
    }


    /**
     * Waits for the parent's layout, then places hijo at fractions of the parent's width and
     * height. Its width is a fraction of the parent's width, and its height follows from the
     * width/height ratio. Example: parent 1000 by 800 with x 0.1, y 0.25, width 0.5 and ratio 2
     * gives X 100, Y 200, and a size of 500 by 250.
     */
    public static void posicionarElementoEnFrameLayoutPorAncho(final Activity activity,final FrameLayout padre,final View hijo
            ,final float porcentaje_x,final float porcentaje_y, final float porcentaje_ancho,final float relacion_aspecto_w_h){

        padre.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // One-shot, so setting the child's params does not re-run this on the next layout.
                padre.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                float ancho_padre = padre.getWidth();
                float alto_padre = padre.getHeight();

                hijo.setX(porcentaje_x*ancho_padre);
                hijo.setY(porcentaje_y*alto_padre);

                int ancho_hijo = (int)(ancho_padre*porcentaje_ancho);

                // Dividing by a width/height ratio turns the width into the height; a ratio of 0
                // would divide by zero.
                int alto_hijo = (int) (ancho_hijo/relacion_aspecto_w_h);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ancho_hijo, alto_hijo);

                hijo.setLayoutParams(lp);
            }
        });
    }




    /**
     * Looks up the container by id and casts it. The view must be a FrameLayout or the cast throws
     * ClassCastException.
     */
    public static void cargarFuncionalidadBarraDobleEstado(Activity activity, int id_contenedor,
                                                           int id_recurso_base, int id_recurso_barra_alpha, int id_recurso_manejador,
                                                           float valor_minimo, float valor_maximo, float porcentaje_valor_inicial,
                                                           ManejadorBarraListener mbl) {
        cargarFuncionalidadBarraDobleEstado(activity,(FrameLayout)activity.findViewById(id_contenedor),
                id_recurso_base,id_recurso_barra_alpha,id_recurso_manejador,valor_minimo,
                valor_maximo,porcentaje_valor_inicial,mbl);
    }

    /**
     * The bar is three stacked children: the empty image at full size, an inner FrameLayout
     * holding the full image, and the handle. The full image always keeps the container's size
     * while the inner frame's width changes. Because the frame clips its child, only the left part
     * of the full image shows, and that part is the fill.
     */
    public static void cargarFuncionalidadBarraDobleEstado(final Activity activity, final FrameLayout contenedor,
                                                           final int recurso_vacia, final int recurso_llena, final int recursoManejador,
                                                           final float valor_minimo, final float valor_maximo,
                                                           final float porcentaje_valor_inicial,
                                                           final ManejadorBarraListener mbl) {

        final ImageView vacia = new ImageView(activity);
        vacia.setImageResource(recurso_vacia);

        final ImageView llena = new ImageView(activity);
        llena.setImageResource(recurso_llena);

        final ImageView manejador = new ImageView(activity);
        manejador.setImageResource(recursoManejador);
        manejador.setAdjustViewBounds(true);
        // The handle fills the bar's height, and adjustViewBounds lets its width follow the
        // image's aspect.
        manejador.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final FrameLayout contenedor_barra_vacia = new FrameLayout(activity);
        contenedor_barra_vacia.addView(llena);

        // Add order is draw order, so the fill covers the empty image and the handle is drawn on
        // top of both.
        contenedor.addView(vacia);
        contenedor.addView(contenedor_barra_vacia);
        contenedor.addView(manejador);

        contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contenedor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Establecemos los tamaños de los elementos en base al tamaño del padre
                vacia.setLayoutParams(new FrameLayout.LayoutParams(contenedor.getWidth(), contenedor.getHeight()));
                llena.setLayoutParams(new FrameLayout.LayoutParams(contenedor.getWidth(), contenedor.getHeight()));
                // Example: a 400-wide bar with porcentaje_valor_inicial 0.5 gets a fill frame 200
                // wide.
                contenedor_barra_vacia.setLayoutParams(new FrameLayout.LayoutParams
                        ((int) (contenedor.getWidth() * porcentaje_valor_inicial)
                                , contenedor.getHeight()));
                // Centres the handle on the fill's edge using the width it got in this layout
                // pass.
                manejador.setX((int) (contenedor.getWidth() * porcentaje_valor_inicial) - manejador.getWidth() / 2);
                // Example: min 0, max 100 and 0.3 give 30. This is reported once so the caller has
                // a value before any touch.
                float valorInicial = (valor_maximo - valor_minimo) * porcentaje_valor_inicial + valor_minimo;
                mbl.onEndMove(valorInicial);
            }
        });

        // Every touch event, whether down, move or up, resizes the fill and moves the handle, so
        // the bar follows the finger while dragging.
        contenedor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View vista, MotionEvent event) {
                // Kept within the bar, since a negative width would read as MATCH_PARENT or WRAP_CONTENT.
                float x = Math.min(Math.max(0, event.getX()), contenedor.getWidth());
                //Cambiamos el tamaño del contenedor de la barra llena hasta la posición del dedo
                contenedor_barra_vacia.setLayoutParams(new FrameLayout.LayoutParams((int) x, contenedor.getHeight()));
                //Movemos el manejador hasta la posición apropiada
                float posicionx = Math.min(Math.max(0, x - manejador.getWidth() / 2), contenedor.getWidth() - manejador.getWidth());
                // The handle is centred on the finger, then clamped between 0 and the width minus
                // the handle width, so it never leaves the bar. Example: a 400 bar, 40 handle and
                // finger at 10 give 10 - 20 = -10, clamped to 0.
                manejador.setX(posicionx);
                //Si se está levantando el dedo de la pantalla devolvemos el estado actual del valor
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The same fraction as the fill and the initial value. Example: container 400
                    // and finger at 100 give 100/400 = 0.25 of the way from min to max.
                    float valor = (x / (float) contenedor.getWidth()) * (valor_maximo - valor_minimo) + valor_minimo;
                    // The value is reported only when the finger lifts, not during the drag; a
                    // cancelled gesture reports nothing.
                    mbl.onEndMove(valor);
                    return false;
                }
                // Returning true, above all for ACTION_DOWN, keeps the later move and up events of
                // the gesture coming to this listener.
                return true;
            }
        });

    }

    /**
     * Fills a horizontal list with one swatch per colour string and returns its adapter. Each
     * swatch is the base resource tinted with that colour, and the selected swatch gets the
     * overlay resource on top.
     */
    public static RecyclerView.Adapter cargarRecyclerColores(final Activity activity, int id_recycler, final int id_recurso_base,
                                                             final int id_recurso_seleccionado, final String[] lista_colores,
                                                             final RecyclerColoresListener rcl) {
        final RecyclerView rv = activity.findViewById(id_recycler);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView.Adapter adaptador;
        rv.setAdapter(adaptador = new RecyclerView.Adapter() {

            // The index of the selected swatch, held by the adapter. It starts at 0 to match the
            // initial callback sent after layout.
            private int color_seleccionado = 0;

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout layout = new FrameLayout(activity);
                return new In_UtilidadesGenerales.MyViewHolder(layout);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int posicion) {
                MyViewHolder miHolder = (MyViewHolder) holder;
                // Holders are recycled, so old views are removed; otherwise swatches and overlays
                // would pile up on rebinding.
                miHolder.padre.removeAllViews();

                ImageView imagen = new ImageView(activity);
                // The base bitmap is decoded again on every bind, and each bind gets its own
                // drawable, so one tint does not affect another.
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), id_recurso_base);
                Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                // MULTIPLY scales each channel by the colour, so white parts of the base take the
                // colour fully and black parts stay black.
                drawable.setColorFilter(Color.parseColor(lista_colores[posicion]), PorterDuff.Mode.MULTIPLY);
                imagen.setImageDrawable(drawable);
                imagen.setAdjustViewBounds(true);

                imagen.setOnClickListener(new View.OnClickListener() {
                    // The listener stores the position it was bound with. Every selection rebinds
                    // all items, so the stored index stays matched to its swatch.
                    int indice;

                    View.OnClickListener setIndice(int ind) {
                        indice = ind;
                        return (this);
                    }

                    @Override
                    public void onClick(View vista) {
                        rcl.onColorSelected(indice, lista_colores[indice]);
                        color_seleccionado = indice;
                        // Rebinds every item so the overlay moves from the old selection to the
                        // new one.
                        notifyDataSetChanged();
                    }
                }.setIndice(posicion));

                miHolder.padre.addView(imagen);
                // Passing 0 or a negative id turns the selection overlay off.
                if (posicion == color_seleccionado && id_recurso_seleccionado > 0) {
                    ImageView imagen2 = new ImageView(activity);
                    imagen2.setImageResource(id_recurso_seleccionado);
                    imagen2.setAdjustViewBounds(true);
                    miHolder.padre.addView(imagen2);
                }
            }

            @Override
            public int getItemCount() {
                return lista_colores.length;
            }
        });

        rv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Reports index 0 as the starting selection after the first layout. An empty
                // colour list throws ArrayIndexOutOfBoundsException here.
                rcl.onColorSelected(0, lista_colores[0]);
            }
        });

        return adaptador;
    }

    /**
     * Variant with a colour behind each image and no background resource (-1). Numbering starts at
     * 1.
     */
    public static RecyclerView.Adapter cargarRecyclerElementos(final Activity activity, int id_recycler, final int num_elementos,
                                                               final String color_fondo, final int id_recurso_premium,
                                                               final String prefijo_recursos, final int margen_entre_elementos,
                                                               boolean[] elementos_premium, float proporcion,final RecyclerElementosListener rcl){
        return cargarRecyclerElementos(activity,id_recycler,num_elementos, 1,color_fondo,-1,id_recurso_premium,
                prefijo_recursos,margen_entre_elementos,elementos_premium,proporcion,rcl);
    }

    /**
     * Variant with a background resource and no colour; the empty string skips the colour step.
     * Numbering starts at 1.
     */
    public static RecyclerView.Adapter cargarRecyclerElementos(final Activity activity, int id_recycler, final int num_elementos,
                                                               final int id_recurso_fondo, final int id_recurso_premium,
                                                               final String prefijo_recursos, final int margen_entre_elementos,
                                                               boolean[] elementos_premium, float proporcion,final RecyclerElementosListener rcl){
        return cargarRecyclerElementos(activity,id_recycler,num_elementos, 1,"",id_recurso_fondo,id_recurso_premium,
                prefijo_recursos,margen_entre_elementos,elementos_premium,proporcion,rcl);
    }

    /**
     * Variant like the previous one, but the caller chooses the first number in place of 1.
     */
    public static RecyclerView.Adapter cargarRecyclerElementos(final Activity activity, int id_recycler, final int num_elementos,
                                                               final int indice_inicio,final int id_recurso_fondo, final int id_recurso_premium,
                                                               final String prefijo_recursos, final int margen_entre_elementos,
                                                               boolean[] elementos_premium, float proporcion,final RecyclerElementosListener rcl){
        return cargarRecyclerElementos(activity,id_recycler,num_elementos, indice_inicio,"",id_recurso_fondo,id_recurso_premium,
                prefijo_recursos,margen_entre_elementos,elementos_premium,proporcion,rcl);
    }

    /**
     * Variant that takes both a colour and a background resource. Numbering starts at 1.
     */
    private static RecyclerView.Adapter cargarRecyclerElementos(final Activity activity, int id_recycler,
                                                                final int num_elementos,final String color_fondo,
                                                                final int id_recurso_fondo, final int id_recurso_premium,
                                                                final String prefijo_recursos, final int margen_entre_elementos,
                                                                boolean[] elementos_premium, float proporcion,final RecyclerElementosListener rcl){

        return cargarRecyclerElementos(activity,id_recycler,num_elementos, 1,color_fondo,id_recurso_fondo,id_recurso_premium,
                prefijo_recursos,margen_entre_elementos,elementos_premium,proporcion,rcl);
    }



    /**
     * Each item shows the drawable whose name is prefijo_recursos followed by indice_inicio +
     * posicion, looked up by name at bind time. Example: prefix "m", start 1 and position 0 load
     * "m1". The returned adapter reports num_elementos items.
     */
    private static RecyclerView.Adapter cargarRecyclerElementos(final Activity activity, int id_recycler,
                                                                final int num_elementos,
                                                                final int indice_inicio, final String color_fondo,
                                                                final int id_recurso_fondo, final int id_recurso_premium,
                                                                final String prefijo_recursos, final int margen_entre_elementos,
                                                                final boolean[] elementos_premium,
                                                                final float proporcion,
                                                                final RecyclerElementosListener rcl){
        final RecyclerView rv = activity.findViewById(id_recycler);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView.Adapter adaptador;
        rv.setAdapter(adaptador = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout layout = new FrameLayout(activity);
                return new In_UtilidadesGenerales.MyViewHolder(layout);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int posicion) {
                In_UtilidadesGenerales.MyViewHolder miHolder = (In_UtilidadesGenerales.MyViewHolder) holder;
                miHolder.padre.removeAllViews();
                // A new inner frame per bind holds the background, the image and the premium
                // overlay, in that draw order, with the margins applied.
                FrameLayout layout = new FrameLayout(activity);
                final ImageView imagen = new ImageView(activity);
                // With a positive proporcion the image gets a fixed size: the list height minus
                // top and bottom margins, and that height times proporcion as the width. Example:
                // a 200 list, margin 10 and proporcion 1.5 give 270 by 180.
                if(proporcion>0) {
                    imagen.setLayoutParams(new FrameLayout.LayoutParams((int) ((rv.getHeight() - margen_entre_elementos * 2) * proporcion), rv.getHeight() - margen_entre_elementos * 2));
                }
                imagen.setImageResource(activity.getResources().getIdentifier(prefijo_recursos + (indice_inicio + posicion), "drawable", activity.getPackageName()));

                // Added before the image, so it is drawn underneath. A background id of 0 or less
                // skips it.
                if (id_recurso_fondo > 0) {
                    final ImageView imagenFondo = new ImageView(activity);
                    imagenFondo.setImageResource(id_recurso_fondo);
                    imagenFondo.setAdjustViewBounds(true);
                    layout.addView(imagenFondo);
                }

                // An empty string means no colour. A string that fails to parse is ignored,
                // leaving the image without a background.
                if (color_fondo.length() > 0) {
                    try {
                        imagen.setBackgroundColor(Color.parseColor(color_fondo));
                    } catch (Exception ex) {

                    }
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The same margin on all four sides, so the gap between neighbours is twice
                // margen_entre_elementos.
                params.setMargins(margen_entre_elementos, margen_entre_elementos, margen_entre_elementos, margen_entre_elementos);
                layout.setLayoutParams(params);
                imagen.setAdjustViewBounds(true);
                layout.addView(imagen);
                // The premium array is indexed by list position, not by the element number. A null
                // array or a position past its end counts as not premium.
                if (elementos_premium != null && ((posicion < elementos_premium.length && elementos_premium[posicion]))) {
                    final ImageView imagen2 = new ImageView(activity);
                    imagen2.setImageResource(id_recurso_premium);
                    imagen2.setAdjustViewBounds(true);
                    layout.addView(imagen2);
                    // Taps on a premium item go to onPremiumElementSelected only. Taps on other
                    // items go to onElementSelected. Both get the element number.
                    layout.setOnClickListener(new View.OnClickListener() {
                        int indice;

                        View.OnClickListener setIndice(int ind) {
                            indice = ind;
                            return (this);
                        }

                        @Override
                        public void onClick(View vista) {
                            rcl.onPremiumElementSelected(indice);
                        }
                    }.setIndice(posicion+indice_inicio));
                } else{
                    layout.setOnClickListener(new View.OnClickListener() {
                        int indice;

                        View.OnClickListener setIndice(int ind) {
                            indice = ind;
                            return (this);
                        }

                        @Override
                        public void onClick(View vista) {
                            rcl.onElementSelected(indice);
                        }
                    }.setIndice(posicion+indice_inicio));
                }
                miHolder.padre.addView(layout);
            }

            @Override
            public int getItemCount() {
                return num_elementos;
            }
        });
        return adaptador;
    }

    /**
     * The holder's root view must be a FrameLayout, because the constructor casts it. Each bind
     * empties and refills it.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout padre;

        public MyViewHolder(View view) {
            super(view);
            padre = (FrameLayout) view;
        }
    }
}
