/*
 * Runs the photo editor screen. It takes the starting category from the launching intent and fills
 * a horizontal RecyclerView with frame or sticker thumbnails for that category. Once the centred
 * container has been laid out, it builds two In_DrawViewPort layers: a non-selectable photo layer
 * and a sticker/text layer. The field cat is state shared by all of this: the category buttons
 * change it, actualizarCategorias refreshes the adapter and the highlighted tab, and the adapter
 * reads it for item count, sizes and drawable names. Popups for camera, saving, store and exit are
 * shown and hidden through their visibility, and onBackPressed closes them one at a time.
 */
package com.allelix.photosanta;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.server.toptrendingapps.CommonAds;
import com.allelix.cargarguardar.In_CargarImagen;
import com.allelix.cargarguardar.In_FotoSeleccionadaListener;
import com.allelix.cargarguardar.In_GuardadoCompletado;
import com.allelix.cargarguardar.In_GuardarImagen;
import com.talrerel.fotos.viewport.In_DrawViewPort;

public class Editor extends AppCompatActivity {

    /**
     * Both stay null until the global-layout callback in crearViewPort runs, so every handler that
     * uses them runs after that first layout pass.
     */
    In_DrawViewPort idvp_foto, idvp_stickers;
    /**
     * Zero-based category index: 0 means frames and 1 and up means a sticker set. It indexes
     * VariablesGlobales.NUM_ELEMENTOS_CATEGORIA and is turned into drawable and view names as
     * cat+1.
     */
    int cat;
    RecyclerView.Adapter mAdapter;
    RecyclerView recyclerView;
    /**
     * Set when the pro listener hides the text editor to show the store popup. The store popup's
     * close button reopens the text editor and then clears this flag.
     */
    boolean reabrir_texto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView below, or the window feature
        // request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // On Android O and later the status bar stays visible and gets the app colour from
        // VariablesGlobales. On older versions the window goes full screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.parseColor(VariablesGlobales.COLOR_BARRA_SUPERIOR));
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.editor);
        // Each hide call has its own try block, so a missing support or framework action bar only
        // logs, and the other call still runs.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.d("", e.toString());
        }
        try {
            getActionBar().hide();
        } catch (Exception e) {
            Log.d("", e.toString());
        }

        // Shows an interstitial and fills the banner container, both with the slot id "1". The
        // same interstitial call runs again after each save or share.
        CommonAds.mostrarInterstitial("1", this);
        CommonAds.mostrarBanner((ViewGroup) findViewById(R.id.banner), "1", this);

        // Reads the category picked on the previous screen, falling back to 0 (frames) when the
        // "cat" key is absent.
        cat = getIntent().getExtras().getInt("cat",0);

        // Registers the photo callback before any camera or gallery request can be made. A null
        // bitmap is taken to mean the load failed for lack of memory, and only a toast is shown.
        // Otherwise the camera popup closes and the photo is added as the locked first layer.
        In_CargarImagen.inicializar(this, new In_FotoSeleccionadaListener() {
            @Override
            public void onFotoSeleccionada(Bitmap foto) {
                try {
                    if (foto != null) {
                        //La carga de la imagen ha sido correcta.
                        findViewById(R.id.popup_camara).setVisibility(View.GONE);
                        idvp_foto.setPrimera_capa_bloqueada(true);
                        idvp_foto.addLayerFillCenter(foto);
                    } else {
                        //La carga de la imagen ha fallado por falta de memoria
                        Toast.makeText(Editor.this, "LOW MEMORY, error loading image. Try to" +
                                " load smaller image, or close running applications on background.", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){}
            }
        });

        // The adapter itself is created later, in the recycler's first layout pass, which finishes
        // by calling actualizarCategorias.
        cargarRecycler();

        findViewById(R.id.cerrar_popup_camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_camara).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.volver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_salir).setVisibility(View.VISIBLE);
            }
        });

        // Each category button stores its zero-based index in cat and then refreshes the list and
        // the tab highlight. cat1 maps to 0 (frames), and cat2 through cat7 map to sticker sets 1
        // to 6.
        findViewById(R.id.cat1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat = 0;
                actualizarCategorias();
            }
        });
        findViewById(R.id.cat2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat = 1;
                actualizarCategorias();
            }
        });
        findViewById(R.id.cat3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat = 2;
                actualizarCategorias();
            }
        });
        findViewById(R.id.cat4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat = 3;
                actualizarCategorias();
            }
        });
        findViewById(R.id.cat5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat = 4;
                actualizarCategorias();
            }
        });
        findViewById(R.id.cat6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat = 5;
                actualizarCategorias();
            }
        });
        findViewById(R.id.cat7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat = 6;
                actualizarCategorias();
            }
        });

        // Creates the drawing layers only after layout, so the size-dependent calls below
        // (getWidth on idvp_foto) depend on that pass having run.
        crearViewPort();

        //Botones barra inferior
        findViewById(R.id.camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for an image 1.5 times the photo layer's width. For example, a 720 px wide
                // layer requests 1080, and the cast truncates any fraction.
                In_CargarImagen.cargarImagen(In_CargarImagen.Modo.Camara, (int) (idvp_foto.getWidth() * 1.5f));
            }
        });
        findViewById(R.id.galeria).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In_CargarImagen.cargarImagen(In_CargarImagen.Modo.Galeria, (int) (idvp_foto.getWidth() * 1.5f));
            }
        });
        findViewById(R.id.imagen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_camara).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.texto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the text editor that belongs to the sticker layer.
                idvp_stickers.texto_mostrarOcultar();
            }
        });
        findViewById(R.id.guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_guardar).setVisibility(View.VISIBLE);
            }
        });

        //Botones popup para guardar
        findViewById(R.id.guardar_guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both layers are deselected before contenedor_centrado is handed over for saving,
                // so the capture is taken with no layer selected.
                idvp_foto.desseleccionar();
                idvp_stickers.desseleccionar();
                // When saving reports completion, the save popup closes and another interstitial
                // is shown. The string passed back is not used here.
                In_GuardarImagen.guardar(findViewById(R.id.contenedor_centrado), Editor.this, new In_GuardadoCompletado() {
                    @Override
                    public void guardadoCompletado(String t) {
                        findViewById(R.id.popup_guardar).setVisibility(View.GONE);
                        CommonAds.mostrarInterstitial("1", Editor.this);
                    }
                });
            }
        });
        findViewById(R.id.guardar_compartir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idvp_foto.desseleccionar();
                idvp_stickers.desseleccionar();
                // The share path works like the save path but also passes the app name string. The
                // returned address is ignored here as well.
                In_GuardarImagen.compartir(findViewById(R.id.contenedor_centrado), getString(R.string.app_name), Editor.this, new In_GuardadoCompletado() {
                    @Override
                    public void guardadoCompletado(String direccion) {
                        findViewById(R.id.popup_guardar).setVisibility(View.GONE);
                        CommonAds.mostrarInterstitial("1", Editor.this);
                    }
                });
            }
        });
        findViewById(R.id.guardar_salir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_guardar).setVisibility(View.GONE);
            }
        });

        //--------------------------------------Botones de acciones
        if(In_InappManager.isComprado("com.allelix.photosanta.full", this)) {
            ((ImageView) findViewById(R.id.voltear)).setImageResource(R.drawable.mesa_voltear_full);
        }
        // The purchase is checked again on every click, not only when the icon was chosen above.
        // Without it, the store popup opens instead of flipping.
        findViewById(R.id.voltear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(In_InappManager.isComprado("com.allelix.photosanta.full", Editor.this)) {
                    idvp_stickers.voltear();
                }else{
                    findViewById(R.id.popup_tienda).setVisibility(View.VISIBLE);
                }
            }
        });
        if(In_InappManager.isComprado("com.allelix.photosanta.full", this)) {
            ((ImageView) findViewById(R.id.borrar)).setImageResource(R.drawable.mesa_borrar_full);
        }
        // For buyers, the sticker layer is deselected before papelera is called. Non-buyers get
        // the store popup.
        findViewById(R.id.borrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(In_InappManager.isComprado("com.allelix.photosanta.full", Editor.this)) {
                    idvp_stickers.desseleccionar();
                    idvp_stickers.papelera();
                }else{
                    findViewById(R.id.popup_tienda).setVisibility(View.VISIBLE);
                }
            }
        });

        //Click del popup de tienda
        findViewById(R.id.abrir_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store activity and hides the popup. Unlike the close button, this path
                // leaves reabrir_texto unchanged.
                Intent i = new Intent(Editor.this, Tienda.class);
                startActivity(i);

                findViewById(R.id.popup_tienda).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.cerrar_popup_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_tienda).setVisibility(View.GONE);

                // Brings back the text editor that the pro listener hid before opening the store
                // popup.
                if(reabrir_texto){
                    idvp_stickers.texto_mostrarOcultar();
                    reabrir_texto = false;
                }
            }
        });

        // These empty listeners make each popup background clickable, so taps on it are consumed
        // and do not reach the editor views underneath.
        findViewById(R.id.popup_tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.popup_camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.popup_guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.popup_salir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.salir_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_salir).setVisibility(View.GONE);
            }
        });
        // Goes back to category selection and finishes this activity, so the editor does not
        // remain on the back stack.
        findViewById(R.id.salir_si).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Editor.this, ElegirCategoria.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Schedules creation of both drawing layers for the centred container's first layout. Pro mode
     * or a pro listener is set up straight away, without waiting for layout.
     */
    public void crearViewPort(){
        final FrameLayout contenedor = (FrameLayout) findViewById(R.id.contenedor_centrado);
        final FrameLayout contenedor_fotos = (FrameLayout) findViewById(R.id.contenedor_foto);
        final FrameLayout contenedor_stickers = (FrameLayout) findViewById(R.id.contenedor_stickers);
        // The listener removes itself on its first call. Global layout fires repeatedly, and
        // without removal the layers would be created and added again on every pass.
        contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contenedor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //Ajuste de la proporción del viewport
                In_UtilidadesGenerales.ajustarProporcion(contenedor, 0.76365024f);

                //Configuración y añadido de los elementos del editor
                idvp_foto = new In_DrawViewPort(Editor.this);
                // Only the photo layer is made non-selectable; the sticker layer keeps whatever
                // default In_DrawViewPort has.
                idvp_foto.setSeleccionable(false);

                idvp_stickers = new In_DrawViewPort(Editor.this);
                //Añadido de fuentes
                idvp_stickers.texto_add_fuente(R.font.fuente4);
                idvp_stickers.texto_add_fuente(R.font.fuente5);
                idvp_stickers.texto_add_fuente(R.font.fuente6);
                idvp_stickers.texto_add_fuente(R.font.fuente7);
                idvp_stickers.texto_add_fuente(R.font.fuente8);
                idvp_stickers.texto_add_fuente(R.font.fuente9);
                idvp_stickers.texto_add_fuente(R.font.fuente10);
                idvp_stickers.texto_add_fuente(R.font.fuente12);
                idvp_stickers.texto_add_fuente(R.font.fuente13);
                idvp_stickers.texto_add_fuente(R.font.fuente15);
                idvp_stickers.texto_add_fuente(R.font.fuente16);
                idvp_stickers.texto_add_fuente(R.font.fuente1);
                idvp_stickers.texto_add_fuente(R.font.fuente2);
                idvp_stickers.texto_add_fuente(R.font.fuente3);

                // Photo and sticker layers go into separate containers, so stickers sit in their
                // own view above or beside the photo as the layout arranges them.
                contenedor_fotos.addView(idvp_foto);
                contenedor_stickers.addView(idvp_stickers);
            }
        });

        // Pro mode is a static switch on In_DrawViewPort, so it applies to both layers. Non-buyers
        // get a listener that runs when a pro feature is tapped.
        if(In_InappManager.isComprado("com.allelix.photosanta.full", this)) {
            In_DrawViewPort.setModoPro(true);
        }else {
            In_DrawViewPort.setProListener(new In_DrawViewPort.OnFuncionalidadProClickedListener() {
                @Override
                public void onFuncionalidadProClicked() {
                    // The null check covers a pro callback that fires before the layout callback
                    // has created the sticker layer.
                    if(idvp_stickers != null){
                        idvp_stickers.texto_ocultarTexto();
                    }

                    findViewById(R.id.popup_tienda).setVisibility(View.VISIBLE);
                    reabrir_texto = true;
                }
            });
        }
    }


    /**
     * Item sizes come from recyclerView.getHeight(), which is 0 before layout. For that reason the
     * layout manager, the adapter and the first actualizarCategorias call all wait for the first
     * global layout.
     */
    public void cargarRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Margin in pixels from the tam3 dimension, applied on all four sides of each
                // thumbnail.
                final int margenes = getResources().getDimensionPixelSize(R.dimen.tam3);

                LinearLayoutManager llm = new LinearLayoutManager(Editor.this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(llm);

                mAdapter = new RecyclerView.Adapter() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        FrameLayout fl_contenedor = new FrameLayout(Editor.this);
                        MyViewHolder mvh = new MyViewHolder(fl_contenedor);
                        return mvh;
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        MyViewHolder mvh = (MyViewHolder)holder;

                        // Holders are recycled, so the previous item's views are removed before
                        // this item's views are built.
                        mvh.padre.removeAllViews();
                        FrameLayout fl_hijo = new FrameLayout(Editor.this);
                        // Frame thumbnails get a width of height divided by PROPORCION_MARCOS, and
                        // sticker thumbnails are square. For example, with height 200 and a ratio
                        // of 1.25, a frame thumbnail is 160 wide.
                        float multiplicador = 1;
                        if(cat == 0) {
                            multiplicador = VariablesGlobales.PROPORCION_MARCOS;
                        }
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(recyclerView.getHeight() / multiplicador), recyclerView.getHeight());
                        params.setMargins(margenes,margenes,margenes,margenes);
                        fl_hijo.setLayoutParams(params);

                        ImageView iv_fondo = new ImageView(Editor.this);
                        // Stickers and frames use different background plates, chosen by whether
                        // cat is above 0.
                        if(cat > 0) {
                            iv_fondo.setImageResource(R.drawable.mesa_base_stickers);
                        }else{
                            iv_fondo.setImageResource(R.drawable.mesa_base_marcos);
                        }
                        iv_fondo.setAdjustViewBounds(true);                     //Este es el código que mantiene la proporcionalidad.
                        ImageView iv_hijo = new ImageView(Editor.this);
                        int id;
                        // Names use cat and the 1-based position. For example, cat 2 at position 0
                        // gives "sticker_2_1", and cat 0 at position 4 gives "mini_marco_5".
                        if(cat > 0) {
                            id = getResources().getIdentifier("sticker_" + cat + "_" + (position + 1), "drawable", getPackageName());
                        }else{
                            id = getResources().getIdentifier("mini_marco_" + (position + 1), "drawable", getPackageName());
                        }
                        iv_hijo.setImageResource(id);
                        iv_hijo.setAdjustViewBounds(true);
                        fl_hijo.addView(iv_fondo);
                        fl_hijo.addView(iv_hijo);

                        mvh.padre.addView(fl_hijo);

                        // setIndice stores position+1 and cat in the listener's own fields and
                        // returns the listener, so it can be set up and passed inline while
                        // keeping this item's values.
                        iv_hijo.setOnClickListener(new View.OnClickListener() {
                            int indice;
                            int categoria;

                            @Override
                            public void onClick(View v) {
                                // Stickers decode the drawable named from the captured category
                                // and index and add it as a new layer. Frames instead put the full
                                // "marco_N" drawable into the marco view, replacing any previous
                                // frame.
                                if(cat > 0) {
                                    int resId = getResources().getIdentifier("sticker_" + categoria + "_" + indice, "drawable", getPackageName());
                                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
                                    idvp_stickers.addLayer(bmp);
                                }else{
                                    int resId = getResources().getIdentifier("marco_" + indice, "drawable", getPackageName());
                                    ((ImageView)findViewById(R.id.marco)).setImageResource(resId);
                                }
                            }

                            public View.OnClickListener setIndice(int indice, int cat){
                                this.indice = indice;
                                this.categoria = cat;

                                return this;
                            }
                        }.setIndice(position+1, cat));
                    }

                    @Override
                    public int getItemCount() {
                        // Item count for the current category comes from the table indexed by cat.
                        return VariablesGlobales.NUM_ELEMENTOS_CATEGORIA[cat];
                    }
                };
                recyclerView.setAdapter(mAdapter);

                // This is the first call of actualizarCategorias, made only after mAdapter exists.
                actualizarCategorias();
            }
        });
    }

    /**
     * Resets all seven tabs to a transparent base and their normal icon, then highlights the tab
     * for cat. It looks up the view "icono_cat_N", the drawable "mesa_iconN_on" and the base
     * "base_cat_N", where N is cat+1. For example, cat 3 highlights icono_cat_4.
     */
    public void actualizarCategorias(){
        // Rebinds the list so the item count, sizes and images follow the new value of cat.
        mAdapter.notifyDataSetChanged();

        ((ImageView)findViewById(R.id.base_cat_1)).setImageResource(R.drawable.transparent);
        ((ImageView)findViewById(R.id.base_cat_2)).setImageResource(R.drawable.transparent);
        ((ImageView)findViewById(R.id.base_cat_3)).setImageResource(R.drawable.transparent);
        ((ImageView)findViewById(R.id.base_cat_4)).setImageResource(R.drawable.transparent);
        ((ImageView)findViewById(R.id.base_cat_5)).setImageResource(R.drawable.transparent);
        ((ImageView)findViewById(R.id.base_cat_6)).setImageResource(R.drawable.transparent);
        ((ImageView)findViewById(R.id.base_cat_7)).setImageResource(R.drawable.transparent);

        ((ImageView)findViewById(R.id.icono_cat_1)).setImageResource(R.drawable.mesa_icon1);
        ((ImageView)findViewById(R.id.icono_cat_2)).setImageResource(R.drawable.mesa_icon2);
        ((ImageView)findViewById(R.id.icono_cat_3)).setImageResource(R.drawable.mesa_icon3);
        ((ImageView)findViewById(R.id.icono_cat_4)).setImageResource(R.drawable.mesa_icon4);
        ((ImageView)findViewById(R.id.icono_cat_5)).setImageResource(R.drawable.mesa_icon5);
        ((ImageView)findViewById(R.id.icono_cat_6)).setImageResource(R.drawable.mesa_icon6);
        ((ImageView)findViewById(R.id.icono_cat_7)).setImageResource(R.drawable.mesa_icon7);

        int id = getResources().getIdentifier("icono_cat_"+(cat+1), "id", getPackageName());
        int resId = getResources().getIdentifier("mesa_icon"+(cat+1)+"_on", "drawable", getPackageName());
        ((ImageView)findViewById(id)).setImageResource(resId);

        int id_back = getResources().getIdentifier("base_cat_"+(cat+1), "id", getPackageName());
        ((ImageView)findViewById(id_back)).setImageResource(R.drawable.mesa_base_free_on);
    }

    /**
     * Back closes only the first open item, checked in this order: text editor, camera, save,
     * store, exit. A back press while the exit popup is showing hides it. If nothing is open, the
     * exit popup is shown.
     */
    @Override
    public void onBackPressed() {
        if(idvp_stickers.texto_isVisible()){
            idvp_stickers.texto_ocultarTexto();
            return;
        }

        if(findViewById(R.id.popup_camara).getVisibility() == View.VISIBLE){
            findViewById(R.id.popup_camara).setVisibility(View.GONE);
            return;
        }
        if(findViewById(R.id.popup_guardar).getVisibility() == View.VISIBLE){
            findViewById(R.id.popup_guardar).setVisibility(View.GONE);
            return;
        }
        if(findViewById(R.id.popup_tienda).getVisibility() == View.VISIBLE){
            findViewById(R.id.popup_tienda).setVisibility(View.GONE);
            return;
        }
        if(findViewById(R.id.popup_salir).getVisibility() == View.VISIBLE){
            findViewById(R.id.popup_salir).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.popup_salir).setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the item view as a FrameLayout, so onBindViewHolder can clear it and refill it on each
     * bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout padre;

        public MyViewHolder(View itemView) {
            super(itemView);

            padre = (FrameLayout)itemView;
        }
    }
}
