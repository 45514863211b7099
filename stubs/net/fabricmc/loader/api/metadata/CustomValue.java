// Stand-in for Fabric Loader, which no registry here serves.
package net.fabricmc.loader.api.metadata;

import java.util.Iterator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A value from the "custom" object of fabric.mod.json, backed by Gson's tree. */
public final class CustomValue {
    public enum CvType { OBJECT, ARRAY, STRING, NUMBER, BOOLEAN, NULL }

    private final JsonElement element;

    CustomValue(JsonElement element) {
        this.element = element;
    }

    public CvType getType() {
        if (element.isJsonObject()) {
            return CvType.OBJECT;
        } else if (element.isJsonArray()) {
            return CvType.ARRAY;
        } else if (element.isJsonNull()) {
            return CvType.NULL;
        } else if (element.getAsJsonPrimitive().isString()) {
            return CvType.STRING;
        }
        return element.getAsJsonPrimitive().isNumber() ? CvType.NUMBER : CvType.BOOLEAN;
    }

    /**
     * On a value that is not an array, Gson throws IllegalStateException here, whereas Fabric's
     * CustomValue throws ClassCastException; getAsObject below differs in the same way for
     * non-objects.
     */
    public CvArray getAsArray() {
        return new CvArray(element.getAsJsonArray());
    }

    public CvObject getAsObject() {
        return new CvObject(element.getAsJsonObject());
    }

    /**
     * Gson returns the text of a number or a boolean here, and of the only element of a
     * one-element array. Fabric throws ClassCastException for any value whose type is not STRING.
     */
    public String getAsString() {
        return element.getAsString();
    }

    public static final class CvArray implements Iterable<CustomValue> {
        private final JsonArray array;

        CvArray(JsonArray array) {
            this.array = array;
        }

        @Override
        public Iterator<CustomValue> iterator() {
            return array.asList().stream().map(CustomValue::new).iterator();
        }
    }

    public static final class CvObject {
        private final JsonObject object;

        CvObject(JsonObject object) {
            this.object = object;
        }

        /** Null when the key is absent. */
        public CustomValue get(String key) {
            JsonElement value = object.get(key);
            return value == null ? null : new CustomValue(value);
        }
    }
}
