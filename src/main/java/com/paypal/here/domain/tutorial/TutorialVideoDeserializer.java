/*
 * Gson deserializer that builds a TutorialVideo from a JSON object by reading four keys, title,
 * url, thumbImage and isPractice, and passing each value to its setter.
 */
package com.paypal.here.domain.tutorial;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TutorialVideoDeserializer implements JsonDeserializer<TutorialVideo> {
    @Override
    public TutorialVideo deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jo = jsonElement.getAsJsonObject();

        TutorialVideo newVideo = new TutorialVideo();
        // Every key is required: a missing one makes get return null, the chained call then
        // throws, and the whole parse fails.
        newVideo.setTitle(jo.get("title").getAsString());
        newVideo.setUrl(jo.get("url").getAsString());
        newVideo.setThumbnailURL(jo.get("thumbImage").getAsString());
        newVideo.setIsPracticeSwiping(jo.get("isPractice").getAsBoolean());

        return newVideo;
    }
}
