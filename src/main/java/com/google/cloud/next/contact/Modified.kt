/*
 * Data-class EntityHolder subtype carrying one entity, with value-based equality.
 */
package com.google.cloud.next.contact

data class Modified<T>(override val entity: T) : EntityHolder<T>(entity)
