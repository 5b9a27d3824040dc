package com.dh.usdk.support.ugson.internal.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Accesses AccessibleObjects on pre-Java 9 platforms through
 * {@link AccessibleObject#setAccessible(boolean)}.
 */
final class PreJava9ReflectionAccessor extends ReflectionAccessor {

  /**
   * The caller is expected to pick this accessor only where setAccessible is usable; it adds no
   * extra handling beyond that call.
   */
  @Override public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }

}
