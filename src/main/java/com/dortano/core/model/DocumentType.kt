/*
 * The three document kinds: document, label and receipt.
 */
package com.dortano.core.model

enum class DocumentType { DOCUMENT, LABEL, RECEIPT }
