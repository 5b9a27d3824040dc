package com.dh.usdk.support.ugson;

import java.lang.reflect.Type;

/**
 * Interface representing the context for deserialization.
*/
public interface JsonDeserializationContext {

  /**
   * Lets a custom deserializer delegate nested elements back to the main process.
   */
  public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
