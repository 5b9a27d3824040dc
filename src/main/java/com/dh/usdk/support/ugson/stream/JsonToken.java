package com.dh.usdk.support.ugson.stream;

/**
 * Token types in a JSON source.
 */
public enum JsonToken {
  /**
   * Each constant names the kind of the next value in the source; END_DOCUMENT follows the last
   * value.
   */
  BEGIN_ARRAY,
  END_ARRAY,
  BEGIN_OBJECT,
  END_OBJECT,
  NAME,
  STRING,
  NUMBER,
  BOOLEAN,
  NULL,
  END_DOCUMENT
}
