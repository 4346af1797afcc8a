/*
 * Stands in for com.google.firebase.firestore.FirebaseFirestoreException (Cloud Firestore, not served here):
 * the error a snapshot listener or a task reports, with its status code.
 */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
  private final Code code;

  public FirebaseFirestoreException(String detailMessage, Code code) {
    super(detailMessage);
    this.code = code;
  }

  public Code getCode() {
    return code;
  }

  /** The gRPC status codes. */
  public enum Code {
    /**
     * Unlike the library enum, these constants have no int value() and there is no fromValue
     * lookup.
     */
    OK,
    CANCELLED,
    UNKNOWN,
    INVALID_ARGUMENT,
    DEADLINE_EXCEEDED,
    NOT_FOUND,
    ALREADY_EXISTS,
    PERMISSION_DENIED,
    RESOURCE_EXHAUSTED,
    FAILED_PRECONDITION,
    ABORTED,
    OUT_OF_RANGE,
    UNIMPLEMENTED,
    INTERNAL,
    UNAVAILABLE,
    DATA_LOSS,
    UNAUTHENTICATED
  }
}
