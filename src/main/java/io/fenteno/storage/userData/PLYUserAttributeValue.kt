/*
 * Holds one user attribute value as a sealed, serializable union, with one subclass per supported
 * kind. Each subclass wraps its raw field in a form the serializer can write. Callers read it back
 * through two methods: value() gives the unwrapped object and type() gives the matching
 * PLYUserAttributeType tag. Date and instant values are stored as strings and parsed only when
 * value() is called.
 */
package io.fenteno.storage.userData

import android.os.Build
import io.fenteno.views.toDate
import java.time.Instant
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Because the class is sealed, kotlinx.serialization can handle it polymorphically, recording
 * which subclass each stored value came from.
 */
@Serializable
sealed class PLYUserAttributeValue {

    @Serializable
    data class StringValue(val value: String) : PLYUserAttributeValue() {
        override fun value(): String {
            return this.value
        }
    }

    @Serializable
    data class BooleanValue(val value: Boolean) : PLYUserAttributeValue() {
        override fun value(): Boolean {
            return this.value
        }
    }

    @Serializable
    data class IntValue(val value: Int) : PLYUserAttributeValue() {
        override fun value(): Int {
            return this.value
        }
    }

    @Serializable
    data class FloatValue(val value: Float) : PLYUserAttributeValue() {
        override fun value(): Float {
            return this.value
        }
    }

    /**
     * The date stays as raw text, and the conversion through toDate runs again on every value()
     * call.
     */
    @Serializable
    data class DateValue(val value: String) : PLYUserAttributeValue() {
        override fun value(): Date {
            return this.value.toDate()
        }
    }

    @Serializable
    data class InstantValue(val value: String) : PLYUserAttributeValue() {
        // Falls back to the raw string when parsing fails or java.time is unavailable
        override fun value(): Any {
            // Instant only exists from API 26 (O), so on older devices, or for malformed text,
            // callers get a String and must check the result's runtime type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return try {
                    Instant.parse(this.value)
                } catch (e: Exception) {
                    this.value
                }
            } else {
                return this.value
            }
        }
    }

    /**
     * Lists are stored because they serialize directly, and toTypedArray builds a new array on
     * each call, so changing the result leaves the stored list untouched.
     */
    @Serializable
    data class StringArrayValue(val value: List<String>) : PLYUserAttributeValue() {
        override fun value(): Array<String> {
            return this.value.toTypedArray()
        }
    }

    @Serializable
    data class IntArrayValue(val value: List<Int>) : PLYUserAttributeValue() {
        override fun value(): Array<Int> {
            return this.value.toTypedArray()
        }
    }

    @Serializable
    data class FloatArrayValue(val value: List<Float>) : PLYUserAttributeValue() {
        override fun value(): Array<Float> {
            return this.value.toTypedArray()
        }
    }

    @Serializable
    data class BooleanArrayValue(val value: List<Boolean>) : PLYUserAttributeValue() {
        override fun value(): Array<Boolean> {
            return this.value.toTypedArray()
        }
    }

    /**
     * The when is exhaustive over the sealed subclasses, so a new subclass won't compile until it
     * gets a branch here.
     */
    fun type() : PLYUserAttributeType {
        return when (this) {
            is StringValue -> PLYUserAttributeType.STRING
            is BooleanValue -> PLYUserAttributeType.BOOLEAN
            is IntValue -> PLYUserAttributeType.INT
            is FloatValue -> PLYUserAttributeType.FLOAT
            is DateValue -> PLYUserAttributeType.DATE
            is InstantValue -> PLYUserAttributeType.INSTANT
            is StringArrayValue -> PLYUserAttributeType.STRING_ARRAY
            is IntArrayValue -> PLYUserAttributeType.INT_ARRAY
            is FloatArrayValue -> PLYUserAttributeType.FLOAT_ARRAY
            is BooleanArrayValue -> PLYUserAttributeType.BOOLEAN_ARRAY
        }
    }

    /**
     * Callers get Any and should use type() to know what to cast it to.
     */
    abstract fun value() : Any

}
