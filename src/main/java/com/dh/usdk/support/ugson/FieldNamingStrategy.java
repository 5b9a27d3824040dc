/*
 * Maps a reflected field to the name string it is given.
 */
package com.dh.usdk.support.ugson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
  String translateName(Field field);
}
