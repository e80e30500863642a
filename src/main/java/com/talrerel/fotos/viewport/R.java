package com.talrerel.fotos.viewport;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int fondo_formulario = 2131034226;
        public static int fondo_input = 2131034227;
        public static int sombra_superior = 2131034875;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int adheight = 2131099729;
        public static int tam10 = 2131100440;
        public static int tam11 = 2131100451;
        public static int tam12 = 2131100462;
        public static int tam13 = 2131100473;
        public static int tam14 = 2131100484;
        public static int tam15 = 2131100495;
        public static int tam16 = 2131100506;
        public static int tam17 = 2131100517;
        public static int tam18 = 2131100528;
        public static int tam19 = 2131100539;
        public static int tam20 = 2131100551;
        public static int tam22 = 2131100573;
        public static int tam24 = 2131100595;
        public static int tam26 = 2131100617;
        public static int tam28 = 2131100639;
        public static int tam3 = 2131100661;
        public static int tam30 = 2131100662;
        public static int tam35 = 2131100717;
        public static int tam4 = 2131100772;
        public static int tam40 = 2131100773;
        public static int tam5 = 2131100883;
        public static int tam6 = 2131100895;
        public static int tam7 = 2131100906;
        public static int tam8 = 2131100917;
        public static int tam9 = 2131100928;
        public static int tampx3 = 2131100939;
        public static int tampx4 = 2131100940;
        public static int tampx5 = 2131100941;
        public static int tampx6 = 2131100942;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int transparente = 2131165919;
    }

    public static final class id {
        private id() {
        }

        public static int aceptarTexto = 2131296306;
        public static int alineamiento_centrado = 2131296341;
        public static int alineamiento_der = 2131296342;
        public static int alineamiento_der_marca_pro = 2131296343;
        public static int alineamiento_izq = 2131296344;
        public static int alineamiento_izq_marca_pro = 2131296345;
        public static int base = 2131296360;
        public static int cerrar_teclado = 2131296405;
        public static int contenedor_fuente = 2131296436;
        public static int input = 2131296561;
        public static int layoutRow = 2131296571;
        public static int marca_pro = 2131296584;
        public static int padre_alineamiento_der = 2131296676;
        public static int padre_alineamiento_izq = 2131296677;
        public static int popuplayout = 2131296695;
        public static int rv_colores = 2131296716;
        public static int rv_fuentes = 2131296717;
        public static int seleccionado = 2131296755;
        public static int sombra = 2131296772;
        public static int texto = 2131296830;
        public static int zona_form_teclado = 2131296877;
    }

    public static final class layout {
        private layout() {
        }

        public static int form_nuevo_texto = 2131492920;
        public static int layout_color = 2131492921;
        public static int layout_fuente = 2131492922;
        public static int popupwindow = 2131492996;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131755037;
    }
}
