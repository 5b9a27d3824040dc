/*
 * Builds a TypeAdapter for a TypeToken, with the supplied Gson instance passed in.
 */
package com.dh.usdk.support.ugson;

import com.dh.usdk.support.ugson.reflect.TypeToken;

public interface TypeAdapterFactory {

    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
