package com.allelix.cargarguardar;

//Aviso de que una imagen se ha guardado
public interface In_GuardadoCompletado {
    public void guardadoCompletado(String path);
}
