/*
 * Saves images to disk and shares them on Android. Each save turns a Bitmap, or a View snapshot
 * made by getBitmapFromView and cropBitmapTransparency, into PNG or JPEG bytes in memory. It
 * writes them under a timestamped name, either in the app's private files directory or in an
 * app-named folder inside the public Pictures directory, and asks MediaScannerConnection to index
 * the file. The View-based saves and guardarPrivado cover the screen with an inflated loading
 * layout and do the work on a new thread. They then post back to the UI thread to remove that
 * overlay, show a toast and, where one is given, call an In_GuardadoCompletado with a path.
 * compartir chains onto guardar and shares the result through a chooser with a FileProvider Uri,
 * while compartirImagen copies an existing file first.
 */
package com.allelix.cargarguardar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.intelectiva.cargarguardar.R;
import com.allelix.cargarguardar.In_CargarImagen.Formato_imagen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * All members are static and the class holds no state, so each call carries its own Activity and
 * callback.
 */
public class In_GuardarImagen {

    //Guarda un Bitmap en una ruta privada de la aplicacion
    static public void guardarPrivado(final Bitmap bm, final In_CargarImagen.Formato_imagen formato_imagen, final Activity activity, final String subcarpeta, final In_GuardadoCompletado guardadoCompletado){

        // The loading overlay goes into the Activity's content root, so it covers the app content
        // while the worker thread runs. It is removed from whatever parent it has once the thread
        // finishes.
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(R.layout.cargando, rootView, false);
        // A click listener makes the overlay clickable, so it consumes taps instead of letting
        // them reach the views underneath during the save.
        popView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //nothing to do here
            }
        });

        popView.setOnTouchListener(new View.OnTouchListener(){

            // Returning false leaves the touch to the view's normal handling, which, with the
            // click listener above, still consumes it.
            public boolean onTouch(View v, MotionEvent m){

                return false;
            }
        });
        rootView.addView(popView);
        rootView.postInvalidate();
        // The anonymous Runnable receives its inputs through sets(), which runs before start(), so
        // the worker sees formato, the overlay and the callback in its fields.
        Thread t = new Thread(new Runnable() {
            Formato_imagen formato;
            View vista_padre;

            In_GuardadoCompletado gc;

            @Override
            public void run() {
                // correcto becomes true only if every step up to the scan request finished without
                // throwing. It decides which UI cleanup runs.
                boolean correcto = false;

                try {
                    String path = activity.getFilesDir().getPath();
                    //buscar o crear la ruta de la carpeta
                    if(!subcarpeta.equals("")) {
                        // mkdir creates only one level, which works because the files directory
                        // already exists. A subcarpeta with several levels is not created, so the
                        // later createNewFile throws and the error branch runs.
                        path = activity.getFilesDir().getPath() + "/" + subcarpeta;
                        File d = new File(path);
                        if (!d.exists()) {
                            d.mkdir();
                        }
                    }

                    // The whole image is compressed into memory first and then written to the file
                    // in a single call.
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    if (formato == Formato_imagen.PNG) {
                        // Quality 95 only matters for JPEG, because Android ignores the quality
                        // setting for lossless PNG.
                        bm.compress(Bitmap.CompressFormat.PNG, 95, outStream);
                    } else {
                        bm.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
                    }
                    // Two saves in the same millisecond get the same name. createNewFile then
                    // returns false, and the output stream overwrites the earlier file.
                    String fullPath = path+File.separator+"saved_"+System.currentTimeMillis()+(formato == Formato_imagen.PNG ? ".png" : ".jpg");
                    File file = new File(fullPath);
                    file.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(file)) {
                        fo.write(outStream.toByteArray());
                    }
                    // gc is invoked only from the scanner's completion listener, with the path the
                    // scanner reports. It fires after indexing, not when the overlay is removed.
                    MediaScannerConnection.scanFile(activity, new String[] {fullPath}, new String[] {formato == Formato_imagen.PNG ? "image/png" : "image/jpg"},
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    gc.guardadoCompletado(path);
                                }
                            });
                    correcto = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both branches remove the overlay on the UI thread, because view changes must
                // happen there; only the failure branch adds a toast.
                if (correcto) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup vg = (ViewGroup) vista_padre.getParent();
                            vg.removeView(vista_padre);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup vg = (ViewGroup) vista_padre.getParent();
                            vg.removeView(vista_padre);
                            Toast.makeText(activity, "Error saving the image.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Copies the arguments into the Runnable's fields and returns it, so the object is
            // built and configured in the one expression passed to the Thread constructor.
            public Runnable sets(Formato_imagen formato, View vista_padre, In_GuardadoCompletado gc){
                this.formato = formato;
                this.vista_padre = vista_padre;
                this.gc = gc;
                return this;
            }
        }.sets(formato_imagen, popView, guardadoCompletado));
        t.start();
    }

    //Guarda el contenido de una vista en una ruta privada
    static public void guardarPrivado(final View view, final Activity activity, final In_GuardadoCompletado guardadoCompletado){

        // The overlay setup matches the Bitmap variant: the inflated loading view is added to the
        // content root and absorbs taps until the worker removes it.
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(R.layout.cargando, rootView, false);
        popView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //nothing to do here
            }
        });

        popView.setOnTouchListener(new View.OnTouchListener(){

            public boolean onTouch(View v, MotionEvent m){

                return false;
            }
        });
        rootView.addView(popView);
        rootView.postInvalidate();
        // This variant always writes JPEG into a fixed CargarGuardar folder under the private
        // files directory. Its inputs reach the worker through sets() before start().
        Thread t = new Thread(new Runnable() {
            Formato_imagen formato;
            View vista_guardar;
            View vista_padre;

            In_GuardadoCompletado gc;

            @Override
            public void run() {
                boolean correcto = false;

                try {
                    //directorio base
                    String base = activity.getFilesDir().getPath()+"/"+"CargarGuardar";

                    //buscar o crear la ruta de la carpeta base
                    File d = new File(base);
                    if (!d.exists()) {
                        d.mkdir();
                    }
                    // The view is captured and trimmed to its non-transparent bounds. A fully
                    // transparent capture gives null, so compress throws and the generic catch
                    // leads to the error toast.
                    Bitmap bm = In_GuardarImagen.cropBitmapTransparency(In_GuardarImagen.getBitmapFromView(vista_guardar));
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                    bm.compress(Bitmap.CompressFormat.JPEG, 95, outStream);

                    String fullPath = base+File.separator+"saved_"+System.currentTimeMillis()+".jpg";
                    File file = new File(fullPath);
                    file.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(file)) {
                        fo.write(outStream.toByteArray());
                    }
                    // As in the Bitmap variant, gc runs only when the scanner reports completion,
                    // with the path the scanner passes back.
                    MediaScannerConnection.scanFile(activity, new String[] {fullPath}, new String[] {"image/jpg"},
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    gc.guardadoCompletado(path);
                                }
                            });
                    correcto = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The overlay is removed on the UI thread in both outcomes, and a failure also
                // shows a toast.
                if (correcto) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup vg = (ViewGroup) vista_padre.getParent();
                            vg.removeView(vista_padre);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup vg = (ViewGroup) vista_padre.getParent();
                            vg.removeView(vista_padre);
                            Toast.makeText(activity, "Error saving the image.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Stores the source view, overlay and callback, and returns the same Runnable for the
            // Thread constructor.
            public Runnable sets(View vista_guardar, View vista_padre, In_GuardadoCompletado gc){
                this.vista_guardar = vista_guardar;
                this.vista_padre = vista_padre;
                this.gc = gc;
                return this;
            }
        }.sets(view, popView, guardadoCompletado));
        t.start();

    }

    //Guarda el contenido de una vista con formato predeterminado y nombre dinamico
    static public void guardar(final View view, final Activity a, final In_GuardadoCompletado guardadoCompletado){
        // Delegates with an empty name, which the full guardar turns into the saved_ prefix.
        guardar(view, "", a, guardadoCompletado);
    }

    //Guarda el contenido de una vista con formato predeterminado y nombre requerido
    static public void guardar(final View view, final String nombre, final Activity a, final In_GuardadoCompletado guardadoCompletado){
        // JPG is the default format for view saves that do not name one.
        guardar(view, nombre, In_CargarImagen.Formato_imagen.JPG, a, guardadoCompletado);
    }

    //Guarda el Bitmap con formato requerido en la ruta publica de la aplicacion
    static public void guardar(Bitmap bm, Formato_imagen formato_imagen, Activity activity){
        // An empty subcarpeta writes straight into the app folder in Pictures.
        guardar(bm, formato_imagen, activity, "");
    }

    //Guarda el Bitmap en la ruta publica de la aplicacion
    static public void guardar(Bitmap bm, Formato_imagen formato_imagen, final Activity activity, String subcarpeta){
        // This save runs entirely on the calling thread with no overlay. runOnUiThread lets it be
        // called from a worker, and when called on the UI thread the toast is shown at once.
        boolean correcto = false;
        try {

            // The app-named folder under public Pictures is created first, because the
            // single-level mkdir for subcarpeta below needs its parent to exist.
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getPath()+"/"+activity.getString(R.string.app_name);
            //buscar o crear la ruta de la carpeta
            File d = new File(path);
            if (!d.exists()) {
                d.mkdir();
            }
            if(!subcarpeta.equals("")) {
                path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getPath()+"/"+
                        activity.getString(R.string.app_name)+"/"+subcarpeta;
                d = new File(path);
                if (!d.exists()) {
                    d.mkdir();
                }
            }
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            if(formato_imagen == Formato_imagen.PNG){
                bm.compress(Bitmap.CompressFormat.PNG, 95, outStream);

            }else{
                bm.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
            }
            String fullPath = path+File.separator+"saved_"+System.currentTimeMillis()+(formato_imagen == Formato_imagen.PNG ? ".png" : ".jpg");
            File file = new File(fullPath);
            file.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(outStream.toByteArray());
            }
            // The scan listener is empty, so this overload offers no completion callback; the
            // toast is its only visible result.
            MediaScannerConnection.scanFile(activity, new String[] {fullPath}, new String[] {formato_imagen == Formato_imagen.PNG ? "image/png" : "image/jpg"},new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            correcto = true;
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from creating or writing the file calls the permission helper in
            // In_CargarImagen, and the error toast still follows.
            In_CargarImagen.solicitarPermisos(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(correcto){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Toast.makeText(activity, "Image Saved!", Toast.LENGTH_LONG).show();
                }
            });
        }else{
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Toast.makeText(activity, "Error saving the image.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    //Guarda el contenido de una vista con formato requerido y nombre dinamico
    static public void guardar(final View view, final String nombre, final Formato_imagen formato_imagen, final Activity activity, final In_GuardadoCompletado guardadoCompletado){
        // The overlay is inflated and attached exactly as in guardarPrivado, so taps are absorbed
        // until the worker posts its removal.
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(R.layout.cargando, rootView, false);
        popView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //nothing to do here
            }
        });

        popView.setOnTouchListener(new View.OnTouchListener(){

            public boolean onTouch(View v, MotionEvent m){

                return false;
            }
        });
        rootView.addView(popView);
        rootView.postInvalidate();
        // sets() stores the format, name, overlay, source view and callback before the thread
        // starts.
        Thread t = new Thread(new Runnable() {
            String nombre;
            Formato_imagen formato;
            View vista_padre;
            View vista_guardar;

            In_GuardadoCompletado gc;

            @Override
            public void run() {
                boolean correcto = false;
                try {
                    // The capture and crop run on the worker thread. An all-transparent view
                    // yields null and ends in the error branch.
                    Bitmap bm = In_GuardarImagen.cropBitmapTransparency(In_GuardarImagen.getBitmapFromView(vista_guardar));
                    // The Activity used for the folder name and for scanning comes from the source
                    // view's context. If that context is not an Activity, the cast throws and the
                    // catch reports failure.
                    Activity a = (Activity) vista_guardar.getContext();
                    // Files go to the app-named folder in public Pictures, with no subfolder.
                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getPath()+"/"+a.getString(R.string.app_name);
                    //buscar o crear la ruta de la carpeta
                    File d = new File(path);
                    if (!d.exists()) {
                        d.mkdir();
                    }
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                    if(formato == Formato_imagen.PNG){
                        bm.compress(Bitmap.CompressFormat.PNG, 95, outStream);

                    }else{
                        bm.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
                    }
                    final String fullPath;
                    // An empty name gives "saved_<ms>.jpg" (".png" for PNG). Otherwise the result
                    // is "<nombre>_<ms>.jpg", so a given name still gets a timestamp suffix.
                    if(nombre.equals("")) {
                        fullPath = path+File.separator+"saved_"+System.currentTimeMillis()+(formato == Formato_imagen.PNG ? ".png" : ".jpg");
                    }else {
                        fullPath = path+File.separator+nombre+"_"+System.currentTimeMillis()+(formato == Formato_imagen.PNG ? ".png" : ".jpg");
                    }
                    File file = new File(fullPath);
                    file.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(file)) {
                        fo.write(outStream.toByteArray());
                    }
                    MediaScannerConnection.scanFile(a, new String[] {fullPath}, new String[] {formato == Formato_imagen.PNG ? "image/png" : "image/jpg"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    // The optional callback gets the path built here, not the scanner's. It is
                    // posted to the UI thread before the overlay removal below, so it runs first.
                    if (gc != null) {
                        a.runOnUiThread(new Runnable() {
                            String res;

                            @Override
                            public void run() {
                                gc.guardadoCompletado(res);
                            }
                            public Runnable setRes(String res) {
                                this.res = res;
                                return this;
                            }
                        }.setRes(fullPath));
                    }
                    correcto = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // As in the synchronous overload, an IOException triggers the permission
                    // request before the error toast.
                    In_CargarImagen.solicitarPermisos(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The overlay's own context is cast back to an Activity to reach the UI thread,
                // and success shows "Image Saved!" after removing the overlay.
                if (correcto) {
                    ((Activity) vista_padre.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup vg = (ViewGroup) vista_padre.getParent();
                            vg.removeView(vista_padre);
                            Toast.makeText(vista_padre.getContext(), "Image Saved!", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    ((Activity) vista_padre.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup vg = (ViewGroup) vista_padre.getParent();
                            vg.removeView(vista_padre);
                            Toast.makeText(vista_padre.getContext(), "Error saving the image.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Fills all five fields and returns the Runnable, so it can be handed to the Thread
            // constructor directly.
            public Runnable sets(Formato_imagen formato, String nombre, View vista_padre, View vista_guardar, In_GuardadoCompletado gc){
                this.formato = formato;
                this.nombre = nombre;
                this.vista_padre = vista_padre;
                this.vista_guardar = vista_guardar;
                this.gc = gc;
                return this;
            }
        }.sets(formato_imagen, nombre, popView, view, guardadoCompletado));
        t.start();
    }

    //Guarda el contenido de una vista con formato requerido y nombre dinamico y compartir
    static public void compartir(final View view, final String nombre, final Activity a, final In_GuardadoCompletado guardadoCompletado){

        // Saves as JPG through guardar and shares inside the completion callback. guardar posts
        // that callback to the UI thread, so startActivity runs there.
        guardar(view, nombre, a, new In_GuardadoCompletado() {
            // guardComp and a are filled by setActivity before guardar receives this object.
            In_GuardadoCompletado guardComp;
            Activity a;
            public void guardadoCompletado(String path) {
                try {
                    File file = new File(path);
                    // FileProvider turns the saved path into a content Uri under the authority
                    // "<package>.provider". getUriForFile throws IllegalArgumentException when the
                    // provider's configured paths do not cover the file, which ends in the Error
                    // 47 toast.
                    Uri bmpUri = FileProvider.getUriForFile(a, a.getPackageName()+".provider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    // The read grant lets the receiving app open the content Uri.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    a.startActivity(Intent.createChooser(shareIntent, "Share"));
                    // The caller's callback is optional and runs only after the chooser has been
                    // started.
                    if(guardComp !=null){
                        // The caller receives the filesystem path that was saved.
                        guardComp.guardadoCompletado(path);
                    }
                }catch(Exception e){
                    a.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(a, "Error 47", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            // Stores the Activity and the caller's callback, and returns this listener so it can
            // be passed to guardar inline.
            public In_GuardadoCompletado setActivity(Activity a, In_GuardadoCompletado guardComp){
                this.guardComp = guardComp;
                this.a = a;
                return this ;
            }
        }.setActivity(a, guardadoCompletado));

    }

    //Compartir una imagen en formato PNG
    static public void compartirImagenPNG(File file, Activity activity){
        // "png" names the copy's extension, and "image/png" tells receivers what the stream holds.
        compartirImagen(file, activity, "png", "image/png");
    }

    //Compartir una imagen en formato JPEG
    static public void compartirImagenJPEG(File file, Activity activity){
        // Same as the PNG variant, with a .jpg copy and the "image/jpeg" type.
        compartirImagen(file, activity, "jpg", "image/jpeg");
    }

    //Copia la imagen a la carpeta externa de la aplicacion y la comparte
    static private void compartirImagen(File file, final Activity activity, String formato, String tipo){
        try {
            // The source is copied into the app-specific external Pictures directory under a fresh
            // timestamped name. The shared Uri then points at a location this app owns, wherever
            // the source was.
            File f = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "saved_"+System.currentTimeMillis()+"."+formato);
            FileChannel outputChannel = null;
            FileChannel inputChannel = null;
            try {
                outputChannel = new FileOutputStream(f).getChannel();
                inputChannel = new FileInputStream(file).getChannel();
                // transferTo copies from position 0 for the source's full size into the new file.
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                inputChannel.close();
            } finally {
                // finally closes whichever channels were opened, including when opening the input
                // fails after the output file was already created.
                if (inputChannel != null) inputChannel.close();
                if (outputChannel != null) outputChannel.close();
            }
            // The copy, not the original file, is what the FileProvider Uri and the share intent
            // point to.
            Uri bmpUri = FileProvider.getUriForFile(activity, activity.getPackageName()+".provider", f);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(tipo);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            activity.startActivity(Intent.createChooser(shareIntent, "Share"));
        }catch(Exception e){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Error 47", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Writes a PNG at quality 90 into the app-specific external Pictures directory. It returns a
     * file Uri, or null if opening or writing the stream throws an IOException.
     */
    static private Uri saveImageExternalPNG(Bitmap image, Activity a) {
        Uri imageUri = null;
        try {
            File file = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "saved_"+System.currentTimeMillis()+".png");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.PNG, 90, stream);
            }
            imageUri = Uri.fromFile(file);
        } catch (IOException e) {

        }
        return imageUri;
    }
    /**
     * Same as the PNG helper but encodes JPEG at quality 90. It returns null when an IOException
     * occurs.
     */
    static private Uri saveImageExternalJPG(Bitmap image, Activity a) {
        Uri imageUri = null;
        try {
            File file = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "saved_"+System.currentTimeMillis()+".jpg");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            imageUri = Uri.fromFile(file);
        } catch (IOException e) {

        }
        return imageUri;
    }

    //Transparentizar una imagen segun su color
    public static Bitmap transparentizar(Bitmap bmp, int color, int tolerance) {
        // Works on a mutable copy so the source stays untouched. Matches are tested against the
        // source while clearing happens in the copy, so cleared neighbours never affect later
        // tests.
        Bitmap bitmap = bmp.copy(bmp.getConfig(), true);
        bitmap.setHasAlpha(true);
        for(int i = 0; i < bmp.getWidth(); i++) {
            for (int j = 0; j < bmp.getHeight(); j++) {
                int pixel = bmp.getPixel(i, j);

                // Each channel must lie strictly inside (channel − tolerance, channel +
                // tolerance). For example, a red of 200 with tolerance 10 accepts red 191 to 209,
                // and a tolerance of 0 or less matches nothing. Alpha is not compared.
                if (Color.red(pixel)>Color.red(color)-tolerance && Color.red(pixel)<Color.red(color)+tolerance &&
                        Color.blue(pixel)>Color.blue(color)-tolerance && Color.blue(pixel)<Color.blue(color)+tolerance &&
                        Color.green(pixel)>Color.green(color)-tolerance && Color.green(pixel)<Color.green(color)+tolerance){

                    // A match also clears up to eight neighbours, with bounds checks at the edges,
                    // so every matched region grows by one pixel on each side.
                    if(i>0)
                        bitmap.setPixel(i-1, j, Color.TRANSPARENT);
                    if(i<bmp.getWidth()-1)
                        bitmap.setPixel(i+1, j, Color.TRANSPARENT);
                    if(j>0)
                        bitmap.setPixel(i, j-1,  Color.TRANSPARENT);
                    if(j<bmp.getHeight()-1)
                        bitmap.setPixel(i, j+1,  Color.TRANSPARENT);
                    if(i>0&&j>0)
                        bitmap.setPixel(i-1, j-1,  Color.TRANSPARENT);
                    if(i>0&&j<bmp.getHeight()-1)
                        bitmap.setPixel(i-1, j+1,  Color.TRANSPARENT);
                    if(i<bmp.getWidth()-1&&j>0)
                        bitmap.setPixel(i+1, j-1,  Color.TRANSPARENT);
                    if(i<bmp.getWidth()-1&&j<bmp.getHeight()-1)
                        bitmap.setPixel(i+1, j+1,  Color.TRANSPARENT);

                    bitmap.setPixel(i, j,  Color.TRANSPARENT);
                } else if (bitmap.getPixel(i, j) != Color.TRANSPARENT) {
                    // A pixel cleared as an earlier match's neighbour stays cleared.
                    bitmap.setPixel(i, j, pixel);
                }
            }
        }

        // The returned copy has alpha enabled, so cleared pixels are really transparent.
        return bitmap;
    }

    //Obtener el bitmap de una vista
    public static Bitmap getBitmapFromView(View view) {
        //Copia la cache de dibujo de la vista
        view.setDrawingCacheEnabled(true);
        // The cache is built and copied before being disabled, since disabling it releases the
        // cached bitmap. A zero-size view gives no cache, and createBitmap then throws, which the
        // save methods catch.
        view.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    //Recorta las partes transparente de un bitmap
    public static Bitmap cropBitmapTransparency(Bitmap sourceBitmap) {
        // The bounds start inverted, with the minimums at the size and the maximums at −1, so they
        // become valid only once a pixel with alpha is seen.
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++)
        {
            for (int x = 0; x < sourceBitmap.getWidth(); x++)
            {
                // Alpha is the top byte of the ARGB int, and any value above zero counts as
                // content.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // If no pixel had alpha, the maximums are still −1 and the method returns null instead of
        // a zero-size bitmap. Otherwise, for example, content from x=2 to x=5 gives a width of
        // (5+1)−2 = 4.
        if ((maxX < minX) || (maxY < minY)){
            return null;
        } // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, ((maxX + 1) - minX), (maxY + 1) - minY);
    }
}
