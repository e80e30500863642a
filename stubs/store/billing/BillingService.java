/*
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid:
 * nothing is owned, no price is given and a purchase never goes through. Only a test's own call to
 * setOwnedForTest makes a product owned. Answers come later on the main thread, like the real ones.
 */
package store.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingService {

    public interface Listener {
        /** What the account owns, once connected. */
        void onPurchasesUpdated(List<String> owned);
        /** A purchase did not go through (failed or cancelled). */
        void onPurchaseFailed(String product);
    }

    private static final List<String> owned = new ArrayList<>();
    private final Listener listener;

    public BillingService(Listener listener) {
        this.listener = listener;
    }

    public void connect() {
        final List<String> copia = new ArrayList<>(owned);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(copia);
            }
        });
    }

    public String getPrice(String product) {
        return null;
    }

    public void purchase(Activity activity, final String product) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFailed(product);
            }
        });
    }

    /** For tests only: the account owns the product (or not) from the next connect on. */
    public static void setOwnedForTest(String product, boolean isOwned) {
        owned.remove(product);
        if (isOwned) owned.add(product);
    }
}
