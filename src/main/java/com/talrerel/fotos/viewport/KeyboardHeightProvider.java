package com.talrerel.fotos.viewport;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Watches the soft keyboard through an invisible popup, zero wide and as tall as the window.
 * With SOFT_INPUT_ADJUST_RESIZE the popup's visible frame shrinks when the keyboard opens, and
 * the difference to the activity's window is the keyboard's height.
 */
public class KeyboardHeightProvider extends PopupWindow {

    private KeyboardHeightObserver observer;
    private final Activity actividad;
    private final View popupView, parentView;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.actividad = activity;
        this.popupView = LayoutInflater.from(activity).inflate(R.layout.popupwindow, null, false);
        setContentView(popupView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.parentView = activity.findViewById(android.R.id.content);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                medirTeclado();
            }
        });
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    /**
     * The popup needs the content's window token, which exists only once the content is attached.
     * A posted Runnable runs after that.
     */
    public void start() {
        parentView.post(new Runnable() { @Override public void run() {
            if (!isShowing() && parentView.getWindowToken() != null)
                showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }});
    }

    private void medirTeclado() {
        Rect visible = new Rect();
        popupView.getWindowVisibleDisplayFrame(visible);
        // visible is in screen coordinates, so the window's own position is taken off.
        View ventana = actividad.getWindow().getDecorView();
        int[] pos = new int[2];
        ventana.getLocationOnScreen(pos);
        int finVentana = pos[1] + ventana.getHeight();
        int alturaTeclado = Math.max(0, finVentana - visible.bottom);
        int inicioY = finVentana - alturaTeclado - pos[1];
        if (observer != null) observer.onKeyboardHeightChanged(alturaTeclado, inicioY, inicioY);
    }
}
