/*
 * Wraps an entity as an EntityHolder, handing the same value to the base constructor.
 */
package com.google.cloud.next.contact

data class Unmodified<T>(override val entity: T): EntityHolder<T>(entity)
