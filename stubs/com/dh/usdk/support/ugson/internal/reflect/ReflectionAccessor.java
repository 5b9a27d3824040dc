/*
 * Stand-in: the first commit carries only a few files of a repackaged copy of Google's Gson
 * (com.dh.usdk.support.ugson); this base class of PreJava9ReflectionAccessor is not among them.
 */
package com.dh.usdk.support.ugson.internal.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Makes a field, method or constructor accessible for reflection.
 */
public abstract class ReflectionAccessor {
  public abstract void makeAccessible(AccessibleObject ao);
}
