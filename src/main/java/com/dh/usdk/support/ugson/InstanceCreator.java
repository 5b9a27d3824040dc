package com.dh.usdk.support.ugson;

import java.lang.reflect.Type;

/**
 * Creates instances of the given type.
 */
public interface InstanceCreator<T> {
  /**
   * Receives the full requested type, including any generic arguments.
   */
  public T createInstance(Type type);
}
