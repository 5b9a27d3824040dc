/*
 * Returns true for a class or field that should be skipped.
 */
package com.dh.usdk.support.ugson;

public interface ExclusionStrategy {
    boolean shouldSkipClass(Class<?> clazz);

    boolean shouldSkipField(FieldAttributes fieldAttributes);
}
