// Stand-in for Google Play Billing Library's BillingResult (not its code).
package com.android.billingclient.api;

public final class BillingResult {
    /**
     * Only a response code; the library's BillingResult also holds a debug message.
     */
    private int mResponseCode;

    public int getResponseCode() {
        return mResponseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int mResponseCode;

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.mResponseCode = mResponseCode;
            return result;
        }
    }
}
