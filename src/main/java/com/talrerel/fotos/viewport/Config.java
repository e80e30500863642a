/*
 * Holds settings as public static fields that are not final, so any code can reassign them; the
 * values written here are only their starting values. Colors are kept in two ways: as hex strings,
 * and as ints already converted by Color.parseColor when the class initializes. The RES_ fields
 * hold resource names as plain strings, not the numeric ids.
 */
package com.talrerel.fotos.viewport;

import android.graphics.Color;

public class Config {
    /**
     * Each entry is a six-digit #rrggbb string with no alpha, in four runs, and the same value can
     * sit at more than one index, so an entry is identified by its position rather than its value.
     */
    public static String[] COLECCION_COLORES = new String[]{
            "#f1eedf", "#fff5c2", "#ffec8a", "#f3d952", "#f0cb0e", "#c7a700", "#f1e0cd", "#f1d3b4", "#f4c697", "#edab67", "#f69e44", "#f47b00", "#fce5e0", "#f8cac0", "#f6a695", "#f97f65", "#ff5f3d", "#e03a17", "#f5ccd3", "#f8b6c1", "#ed91a0", "#e16d80", "#e24a63", "#d12541", "#f3cbe3", "#eda5d0", "#d978b2", "#cc529b", "#b83684", "#a50666", "#decee4", "#d3b5de", "#b997c5", "#b07dc2", "#9454aa", "#712d89", "#d8d0e9", "#c1b4dd", "#a28fcc", "#7d62bb", "#5b3f9d", "#35235e", "#d0d9e9", "#b2c3e2", "#85a0d0", "#4b72b7", "#2a549e", "#1a315b", "#d0e9e5", "#b4ded7", "#84bab1", "#5c9c91", "#317f72", "#14564b", "#d1e9d0", "#b8e2b7", "#8bc789", "#60a55d", "#3b7c38", "#1d421c", "#ede7de", "#d4cdc2", "#bbaf9c", "#8b8070", "#675b4b", "#352e26",
            "#541747", "#87003e", "#bb0035", "#f34621", "#f34621", "#d0df26", "#a0df26", "#4fcc3e", "#2bd0a3", "#2bb7d0", "#137fcb", "#293b94", "#441bad", "#7d45ef", "#b35ffa", "#e65ffa", "#f350a1", "#f42853",
            "#ffffff", "#d2d2d2", "#878787", "#545454", "#000000",
            "#ffffff", "#dddddd", "#a8a8a8", "#686868", "#353535"
    };
    public static boolean SUBIR_STICKERS_A_CAPA_SUPERIOR_AL_SELECCIONAR = false;
    public static boolean TRANSPARENTIZAR_AL_SELECCIONAR = true;
    public static float ALPHA_TRANSPARENTIZAR = 0.5f;
    /**
     * This is parsed once, when the class initializes, and an unparsable string would make
     * parseColor throw at that point. The #aarrggbb form puts alpha first, so 0x88 gives 136 of
     * 255, about 53% opaque white.
     */
    public static int COLOR_LINEA_SELECCION = Color.parseColor("#88ffffff");
    /**
     * Same #aarrggbb form: alpha 0x11 is 17 of 255, about 7% opaque white.
     */
    public static int COLOR_FONDO_SELECCION = Color.parseColor("#11ffffff");
    public static int TAM_LINEA_SELECCIONADA = 3;
    public static float TAM_BOTONES_EDICION_LAYER = 12;
    public static boolean OCULTAR_BOTONES_AL_MOVER = false;
    public static boolean VOLTEAR_ACTIVO = false;
    public static boolean BOTONES_MULTILINEA_DOBLE_ESTADO = false;
    public static String COLOR_FONDO_FORM_TEXTO = "#eeeeee";
    /**
     * This stays a string, unlike the int selection colors, so whoever reads it must parse it. Its
     * alpha of 0x88 makes it about 53% opaque.
     */
    public static String COLOR_ZONA_OSCURA_FORM_TEXTO = "#88606d61";
    public static int COLORES_GRATIS = -1;
    public static int TIPOGRAFIAS_GRATIS = -1;
    public static boolean ANYADIR_FUENTES_DEL_SISTEMA = true;
    public static float PROPORCION_FORM_TECLADO = 0.50f;
    public static String COLOR_FONDO_INPUT_TEXTO_CLARO = "#ffffff";
    public static String COLOR_FONDO_INPUT_TEXTO_OSCURO = "#151e2f";
    public static String RES_EDICION_ACEPTAR = "mesa_edit_aceptar";
    public static String RES_EDICION_BORRAR = "mesa_edit_borrar";
    public static String RES_EDICION_ROTAR = "mesa_edit_transformar";
    public static String RES_EDICION_FLIP = "edicion_flip";
    public static String RES_ALINEAMIENTO_IZQ_ON = "mesa_alinear_izquierda_on";
    public static String RES_ALINEAMIENTO_IZQ_OFF = "mesa_alinear_izquierda_off";
    public static String RES_ALINEAMIENTO_DER_ON = "mesa_alinear_derecha_on";
    public static String RES_ALINEAMIENTO_DER_OFF = "mesa_alinear_derecha_off";
    public static String RES_ALINEAMIENTO_CENTRADO_ON = "mesa_alinear_centro_on";
    public static String RES_ALINEAMIENTO_CENTRADO_OFF = "mesa_alinear_centro_off";
    public static String RES_CHECK_ACEPTAR_TEXTO = "mesa_listo";
    public static String RES_DRAWABLE_BASE_TIPOGRAFIAS = "mesa_base";
    public static String RES_COLORES_BASE_TINTADO = "mesa_base";
    public static String RES_COLORES_BASE_SOMBRA_SUPERPUESTA = "";
    public static String RES_MARCA_PREMIUM_SUPERPUESTA = "";
    public static String RES_COLOR_SELECCIONADO_IMG_SUPERPUESTA = "";
    public static String RES_TEXTO_SELECCIONADO_IMG_SUPERPUESTA = "";
}
