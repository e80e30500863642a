package com.allelix.cargarguardar;

import android.graphics.Bitmap;

//Recibe la imagen cargada por In_CargarImagen
public interface In_FotoSeleccionadaListener {
    // foto es null cuando no hubo memoria para decodificar la imagen.
    public void onFotoSeleccionada(Bitmap foto);
}
