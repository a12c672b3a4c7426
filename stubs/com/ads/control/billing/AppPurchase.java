// Stand-in for the private ads library's AppPurchase billing (com.ads.control, not served): billing
// is not rebuilt, so every user is unpaid.
package com.ads.control.billing;

import android.content.Context;

public class AppPurchase {
    private static AppPurchase instance;

    public static synchronized AppPurchase getInstance() {
        if (instance == null) {
            instance = new AppPurchase();
        }
        return instance;
    }

    public boolean isPurchased(Context context) {
        return false;
    }
}
