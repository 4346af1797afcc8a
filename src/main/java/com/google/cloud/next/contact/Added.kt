package com.google.cloud.next.contact

/**
 * An entity that has been added.
 *
 * @param T the entity's type
 */
data class Added<T>(override val entity: T) : EntityHolder<T>(entity)
