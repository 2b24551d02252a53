// Stand-in for the social network SDK's app-event logger (analytics service): records purchases in memory.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** Every purchase logged in this process, oldest first: amount, currency code and parameters. */
    public static final List<Bundle> PURCHASES = Collections.synchronizedList(new ArrayList<Bundle>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Purchases only go into PURCHASES in this stub and the context is ignored, unlike the
     * Facebook SDK, which queues them to send to its servers.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle purchase = new Bundle();
        purchase.putString("amount", purchaseAmount.toPlainString());
        purchase.putString("currency", currency.getCurrencyCode());
        purchase.putBundle("parameters", parameters);
        PURCHASES.add(purchase);
    }
}
