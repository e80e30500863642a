package com.allelix.photosanta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the app's screens for the tests as the app itself opens them, and lets queued work run.
 */
public class Abrir {

    /** Editor as ElegirCategoria opens it, laid out, with both viewports created. */
    public static Editor editor(int cat) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Editor.class).putExtra("cat", cat);
        Editor editor = Robolectric.buildActivity(Editor.class, i).setup().get();
        idle();
        return editor;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the ImageView shows the drawable resId (compared pixel by pixel). */
    public static boolean muestra(ImageView iv, int resId) {
        return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(iv.getResources(), resId));
    }

    /** The list's i-th item view, after laying the list out again so that it shows its items. */
    public static View item(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.getChildAt(i);
    }

    public static void click(View v) {
        v.performClick();
        idle();
    }
}
