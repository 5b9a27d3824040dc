package com.dh.usdk.support.ugson;

/**
 * Unchecked, so parse failures propagate without throws clauses on every caller.
 */
public class JsonParseException extends RuntimeException {
  /**
   * Fixed serialVersionUID keeps serialized instances compatible across builds of this class.
   */
  static final long serialVersionUID = -4086729973971783390L;

  /**
   * Creates an exception with the specified message.
   *
   * @param msg the error message
   */
  public JsonParseException(String msg) {
    super(msg);
  }

  /**
   * Creates an exception with the specified message and cause.
   *
   * @param msg the error message
   * @param cause the root cause of this exception
   */
  public JsonParseException(String msg, Throwable cause) {
    super(msg, cause);
  }

  /**
   * Creates exception with the specified cause.
   *
   * @param cause the root cause of this exception
   */
  public JsonParseException(Throwable cause) {
    super(cause);
  }
}
