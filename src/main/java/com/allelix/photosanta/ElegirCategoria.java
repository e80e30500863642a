/*
 * Shows one swipeable page per category. Each page is a tappable thumbnail that starts the editor
 * with the page's zero-based index as the "cat" extra and then finishes this screen. A marker
 * image is swapped to the matching drawable whenever a page is selected. Back returns to the
 * splash screen, and the store button opens the store.
 */
package com.allelix.photosanta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ads.server.toptrendingapps.CommonAds;

public class ElegirCategoria extends Activity {

    ViewPager vp;
    ImageView puntos_scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature and fullscreen flag are set before super.onCreate, and both come
        // before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elegir_categoria);

        CommonAds.mostrarInterstitial("1", this);
        CommonAds.mostrarBanner((ViewGroup) findViewById(R.id.banner), "1", this);

        puntos_scroll = (ImageView)findViewById(R.id.marcador);

        cargarViewPager();

        findViewById(R.id.volver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ElegirCategoria.this, Tienda.class);
                startActivity(i);
            }
        });
    }


    public void cargarViewPager(){
        vp = (ViewPager)findViewById(R.id.viewpager);
        vp.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public int getCount() {
                // One page per category, using the count kept in VariablesGlobales.
                return VariablesGlobales.NUM_CATEGORIAS;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is identified by the LinearLayout returned from instantiateItem
                // itself.
                return view == ((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LinearLayout ll = new LinearLayout(ElegirCategoria.this);
                ll.setOrientation(LinearLayout.VERTICAL);

                ImageView iv_bocadillo = new ImageView(ElegirCategoria.this);
                // Drawable names are 1-based: position 0 loads "categorias_mini_1".
                int idDrawableBocadillo = getResources().getIdentifier("categorias_mini_"+(position+1), "drawable", getPackageName());
                iv_bocadillo.setImageResource(idDrawableBocadillo);

                // The stored index stays zero-based, which matches the cat values Editor expects,
                // where 0 means frames.
                iv_bocadillo.setOnClickListener(new View.OnClickListener() {
                    int indice;

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ElegirCategoria.this, Editor.class);
                        i.putExtra("cat", indice);
                        startActivity(i);
                        finish();
                    }

                    public View.OnClickListener setIndice(int indice){
                        this.indice = indice;
                        return this;
                    }
                }.setIndice(position));

                // A height of 0 with a weight of 94 lets the image take its weighted share of the
                // page's vertical space.
                iv_bocadillo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 94));
                ll.addView(iv_bocadillo);

                container.addView(ll);
                return ll;
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the pager rebuild every page whenever the adapter
                // reports a change.
                return POSITION_NONE;
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The marker drawable is chosen by the 1-based page number, so page 0 shows
                // "categorias_marcador_1".
                int id = getResources().getIdentifier("categorias_marcador_"+(position+1), "drawable", getPackageName());
                puntos_scroll.setImageResource(id);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always opens the splash screen and finishes this activity, instead of returning to
        // whatever came before.
        Intent i = new Intent(ElegirCategoria.this, Splash.class);
        startActivity(i);
        finish();
    }
}
