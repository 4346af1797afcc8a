/*
 * Wraps exactly one entity in a sealed holder whose type parameter is covariant.
 */
package com.google.cloud.next.contact

sealed class EntityHolder<out T>(open val entity: T)
