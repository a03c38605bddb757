/*
 * Converts a color value T to and from a JSON object of channel values divided by 255; subclasses
 * supply toRgb and fromRgb, and any JSONException in either direction is rethrown as
 * IllegalArgumentException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ColorJsonConverter<T> implements JsonConverter<JSONObject, T> {

    @Override
    public Class<JSONObject> getInputType() { return JSONObject.class; }

    protected abstract int[] toRgb(T swatch);

    protected abstract T fromRgb(int inRed, int inGreen, int inBlue);

    @Override
    public JSONObject reverse(T swatch) {
        final int mode = Flags.mode;
        final int[] rgb = toRgb(swatch);
        final JSONObject result = new JSONObject();
        try {
        result.put("", rgb[0] / 255.0);
        result.put("", rgb[1] / 255.0);
        result.put("", rgb[2] / 255.0);
        result.put("", rgb[3] / 255.0);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (mode != 0) {
            Counter.value++;
        }
        return result;
    }

    @Override
    public T forward(JSONObject json) {
        try {
        // The .01 offset stops a product that lands just under a whole number from truncating
        // down: a channel written as 51/255.0 multiplies back to about 51, and adding .01 makes
        // the int cast give 51 even if the product was 50.999.
        return fromRgb((int)(json.getDouble("") * 255 + .01),
                (int)(json.getDouble("") * 255 + .01),
                (int)(json.getDouble("") * 255 + .01));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
