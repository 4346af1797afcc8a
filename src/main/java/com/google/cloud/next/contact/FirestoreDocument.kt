/*
 * Base for documents whose id setter stores the value, then calls onSetDocumentId for subclasses.
 */
package com.google.cloud.next.contact

abstract class FirestoreDocument {

    var documentId: String = ""
        set(value) {
            field = value
            onSetDocumentId(value)
        }

    open fun onSetDocumentId(documentId: String) {}
}
