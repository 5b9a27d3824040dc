package com.dh.usdk.support.ugson;

import java.lang.reflect.Type;

/**
 * Custom serialization hook for T. typeOfSrc can carry generic arguments the runtime class lacks.
 */
public interface JsonSerializer<T> {

    /**
     * Serializes the given object into a JSON element.
     *
     * @param src       the object that needs to be converted to Json.
     * @param typeOfSrc the actual type (fully genericized version) of the source object.
     * @param ctx       the context of this serialization process
     * @return a JsonElement corresponding to the specified object.
     */
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext ctx);
}
