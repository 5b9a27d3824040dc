package com.dh.usdk.support.ugson;

import java.lang.reflect.Type;

/**
 * Given to serializers for nested values. The Type overload keeps generic arguments that
 * src.getClass() erases.
 */
public interface JsonSerializationContext {

  /**
   * Serializes the given object.
   *
   * @param src the object that needs to be converted to Json.
   * @return the Json tree representation of src
   */
  public JsonElement serialize(Object src);

  /**
   * Serializes the given object as the given type.
   *
   * @param src the object that needs to be converted to Json.
   * @param typeOfSrc the actual type (fully genericized version) of the source object.
   * @return the Json serialized version of src
   */
  public JsonElement serialize(Object src, Type typeOfSrc);
}
