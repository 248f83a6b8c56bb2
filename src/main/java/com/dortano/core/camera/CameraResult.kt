/*
 * Represents a camera outcome as either raw bytes or an error message, and gives both cases
 * equality based on their values.
 */
package com.dortano.core.camera

sealed class CameraResult {
    class Success(val data: ByteArray) : CameraResult() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other === null || javaClass != other.javaClass) return false
            // Arrays compare by reference with ==, so the contents are compared instead; two
            // Success values both holding bytes 1, 2 are equal.
            return data.contentEquals((other as Success).data)
        }

        override fun hashCode(): Int {
            // Hashing the contents keeps hashCode consistent with equals.
            return data.contentHashCode()
        }

        override fun toString(): String {
            return "Success(data=" + data.contentToString() + ")"
        }
    }

    class Error(val message: String) : CameraResult() {
        override fun toString(): String {
            return "Error(message=$message)"
        }

        override fun hashCode(): Int {
            return message.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other === null || javaClass != other.javaClass) return false
            return message == (other as CameraResult.Error).message
        }
    }
}
