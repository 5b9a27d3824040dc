/*
 * Stand-in: the first commit carries only a few files of a repackaged copy of Google's Gson
 * (com.dh.usdk.support.ugson); the rest of that library is not in this tree. Gson itself lives
 * under com.google.gson, so it cannot fill these names. Nothing here calls a member of this
 * type; it exists so the files that name it compile.
 */
package com.dh.usdk.support.ugson;

public abstract class JsonElement {
}
