/*
 * True when a collection is null or has no elements.
 */
package com.dradavio.kdy.ui.wifi

object CollectionUtils {
    fun isNullOrEmpty(collection: Collection<*>?): Boolean {
        return collection == null || collection.isEmpty()
    }
}
