/*
 * Gson deserializer that turns a JSON object into a MobEx, reading only its name string.
 */
package com.cyvatra.mobcontrol.rule;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MobExCodec implements JsonDeserializer<MobEx> {

    @Override
    public MobEx deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Input that is not a JSON object makes getAsJsonObject throw an IllegalStateException.
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // A missing "name" key makes get return null, so getAsString throws a
        // NullPointerException, and any other keys are ignored.
        return new MobEx(jsonObject.get("name").getAsString());
    }
}
