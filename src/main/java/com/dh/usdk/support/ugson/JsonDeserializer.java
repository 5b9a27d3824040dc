package com.dh.usdk.support.ugson;

import java.lang.reflect.Type;

/**
 * Custom deserialization hook for T. Throw JsonParseException when the element does not have the
 * shape T expects.
 */
public interface JsonDeserializer<T> {

    /**
     * Deserializes a JSON element into an object of the specified type.
     *
     * @param jsonE        The Json data being deserialized
     * @param typeOfT      The type of the T object to create
     * @param jdCtx the context of this deserialization process
     * @return a T obtained from de-serializing the elements of <code>jsonE</code>
     * @throws JsonParseException if json is not in the expected format of T
     */
    public T deserialize(JsonElement jsonE, Type typeOfT,
                         JsonDeserializationContext jdCtx) throws JsonParseException;
}
