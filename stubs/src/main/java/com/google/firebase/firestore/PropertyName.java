/*
 * Stands in for com.google.firebase.firestore.PropertyName (Cloud Firestore, not served here): names the
 * document field a model's field or accessor maps to in toObject and in writes of model objects.
 */
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface PropertyName {
  String value();
}
