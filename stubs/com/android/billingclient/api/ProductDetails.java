// Stand-in for Google Play Billing Library's ProductDetails (not its code). With no Play
// Console here, every product gets the last part of its id as title, a fixed description and a
// fixed price.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String mProductId;

    ProductDetails(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTitle() {
        return mProductId.substring(mProductId.lastIndexOf('.') + 1);
    }

    public String getDescription() {
        return "In-app product";
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public static final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "$0.99";
        }
    }
}
