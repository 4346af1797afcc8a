// Stand-in for com.google.firebase.ml.common.FirebaseMLException (firebase-ml-vision, not served):
// the error a detector fails with.
package com.google.firebase.ml.common;

import com.google.firebase.FirebaseException;

public class FirebaseMLException extends FirebaseException {

    private final int code;

    public FirebaseMLException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
