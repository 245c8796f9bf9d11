/*
 * Gson deserializer that reads a TutorialData from a JSON object with three keys:
 * white_chip_reader, black_chip_reader and mobile_reader. Each key's value goes back to the Gson
 * context as a TutorialVideo array, so every element passes through whatever adapter is registered
 * for TutorialVideo. The three arrays then go to the setters.
 */
package com.paypal.here.domain.tutorial;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TutorialDeserializer implements JsonDeserializer<TutorialData>{
    @Override
    public TutorialData deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jo = jsonElement.getAsJsonObject();
        // A missing key makes get return null and Gson then yields null, so the setter stores an
        // empty array.
        TutorialVideo[] v1ChipEMV = jsonDeserializationContext.deserialize(jo.get("white_chip_reader"),TutorialVideo[].class);

        TutorialVideo[] v2ChipEMV= jsonDeserializationContext.deserialize(jo.get("black_chip_reader"),TutorialVideo[].class);

        TutorialVideo[] mobileEMV = jsonDeserializationContext.deserialize(jo.get("mobile_reader"),TutorialVideo[].class);

        TutorialData data = new TutorialData();

        data.setV1ChipEMVList(v1ChipEMV);
        data.setV2ChipEMVList(v2ChipEMV);
        data.setMobileEMVList(mobileEMV);

        return data;
    }
}
