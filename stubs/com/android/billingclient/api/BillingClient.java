package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for Play Billing's BillingClient (not served). It connects (g), lists the product
 * no_ads (e), finds no purchase (f), and the purchase flow (c) always ends cancelled by the user,
 * so nothing is bought. Only a test's own call to addPurchaseForTest makes a purchase exist;
 * acknowledging (a) marks it acknowledged. Answers come on the main thread.
 */
public class BillingClient {
    /** Purchases per application, so each test's application starts with none. */
    private static final Map<Context, List<Purchase>> PURCHASES = new WeakHashMap<>();
    private static final Set<BillingClient> CLIENTS = Collections.newSetFromMap(new WeakHashMap<>());

    private final Context app;
    private final p1.f_2 listener;

    BillingClient(Context context, p1.f_2 listener) {
        this.app = context.getApplicationContext();
        this.listener = listener;
        CLIENTS.add(this);
    }

    public static Builder d(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private p1.f_2 listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder d(p1.f_2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public BillingClient a() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Test-only: a purchase of productId now exists for the application of context; the
     * purchase listeners of its billing clients are told of it. Nothing in the app calls this.
     */
    public static Purchase addPurchaseForTest(Context context, String productId) {
        Context app = context.getApplicationContext();
        Purchase purchase = new Purchase(productId, "test-token-" + productId);
        purchases(app).add(purchase);
        for (BillingClient client : new ArrayList<>(CLIENTS)) {
            if (client.app == app && client.listener != null) {
                post(() -> client.listener.e(new BillingResult(0), Collections.singletonList(purchase)));
            }
        }
        return purchase;
    }

    private static List<Purchase> purchases(Context app) {
        List<Purchase> list = PURCHASES.get(app);
        if (list == null) {
            list = new ArrayList<>();
            PURCHASES.put(app, list);
        }
        return list;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Always answers OK and never reports a lost connection, unlike the library, whose setup can
     * fail or later disconnect.
     */
    public void g(p1.c_2 listener) {
        post(() -> listener.a(new BillingResult(0)));
    }

    public void b() {
        CLIENTS.remove(this);
    }

    public void f(p1.g_2 params, p1.e_2 listener) {
        List<Purchase> list = new ArrayList<>(purchases(app));
        post(() -> listener.a(new BillingResult(0), list));
    }

    public void e(QueryProductDetailsParams params, p1.d_2 listener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if ("no_ads".equals(product.productId)) {
                list.add(new ProductDetails(product.productId));
            }
        }
        post(() -> listener.a(new BillingResult(0), list));
    }

    /**
     * No purchase screen opens in this stub, and the activity and params go unread, while the
     * library shows its purchase flow over the activity.
     */
    public BillingResult c(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "purchase flow started; the user cancels it");
        post(() -> listener.e(new BillingResult(1), null));
        return new BillingResult(0);
    }

    public void a(p1.a_2 params, p1.b_2 listener) {
        for (Purchase purchase : purchases(app)) {
            if (purchase.d().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        post(() -> listener.a(new BillingResult(0)));
    }
}
