// Stand-in for the store's billing library: there is no store on these machines, so it answers unpaid.
// Its fields are read from the JSON text it is made from ("productId", "price").
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonText) throws JSONException {
        json = new JSONObject(jsonText);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }
}
