/*
 * Stand-in for the U8 aggregation SDK's pay result, handed to IU8SDKListener.onPayResult.
 */
package com.u8.sdk;

public class PayResult {
    private final PayParams params;
    private final boolean paid;

    public PayResult(PayParams params, boolean paid) {
        this.params = params;
        this.paid = paid;
    }

    @Override
    public String toString() {
        return "PayResult{paid=" + paid + ", " + params + "}";
    }
}
