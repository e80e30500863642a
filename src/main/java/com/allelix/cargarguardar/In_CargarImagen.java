package com.allelix.cargarguardar;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class In_CargarImagen {

    public enum Modo { Camara, Galeria }
    public enum Formato_imagen { PNG, JPG }

    static private AppCompatActivity actividad;
    static private In_FotoSeleccionadaListener listener;
    static private ActivityResultLauncher<Uri> lanzador_camara;
    static private ActivityResultLauncher<String> lanzador_galeria;
    static private int tamanyo_max;

    //Registra la recepcion de las respuestas de la camara y la galeria. Se llama desde onCreate
    static public void inicializar(AppCompatActivity activity, In_FotoSeleccionadaListener fotoSeleccionada){
        actividad = activity;
        listener = fotoSeleccionada;
        // A cancelled capture or pick hands nothing to the listener.
        lanzador_camara = activity.registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean hecha) {
                if (hecha != null && hecha) {
                    entregar(Uri.fromFile(archivoCamara()));
                }
            }
        });
        lanzador_galeria = activity.registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                if (uri != null) {
                    entregar(uri);
                }
            }
        });
    }

    //Abre la camara o la galeria; la imagen llega al listener reducida a tamanyo en su lado mayor
    static public void cargarImagen(Modo modo, int tamanyo){
        tamanyo_max = tamanyo;
        if (modo == Modo.Camara) {
            // The camera app writes the photo into our file through the FileProvider.
            Uri uri = FileProvider.getUriForFile(actividad, actividad.getPackageName()+".provider", archivoCamara());
            try {
                lanzador_camara.launch(uri);
            } catch (SecurityException e) {
                // The camera permission is declared but not granted yet.
                solicitarPermisos(actividad);
            }
        } else {
            lanzador_galeria.launch("image/*");
        }
    }

    //Pide los permisos que necesitan la carga y el guardado
    static public void solicitarPermisos(Activity activity){
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    static private File archivoCamara(){
        return new File(actividad.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camara.jpg");
    }

    //Decodifica la imagen reducida y se la pasa al listener
    static private void entregar(Uri uri){
        Bitmap foto;
        try {
            BitmapFactory.Options opciones = new BitmapFactory.Options();
            opciones.inJustDecodeBounds = true;
            InputStream is = actividad.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, opciones);
            is.close();
            // inSampleSize halves while the longer side stays at least tamanyo_max; the exact
            // scale below does the rest.
            int lado = Math.max(opciones.outWidth, opciones.outHeight);
            opciones.inJustDecodeBounds = false;
            opciones.inSampleSize = 1;
            while (lado / (opciones.inSampleSize * 2) >= tamanyo_max) {
                opciones.inSampleSize *= 2;
            }
            is = actividad.getContentResolver().openInputStream(uri);
            foto = BitmapFactory.decodeStream(is, null, opciones);
            is.close();
            if (foto == null) {
                return;
            }
            float escala = tamanyo_max / (float) Math.max(foto.getWidth(), foto.getHeight());
            if (escala < 1) {
                foto = Bitmap.createScaledBitmap(foto, Math.round(foto.getWidth() * escala), Math.round(foto.getHeight() * escala), true);
            }
        } catch (OutOfMemoryError e) {
            foto = null;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        listener.onFotoSeleccionada(foto);
    }
}
