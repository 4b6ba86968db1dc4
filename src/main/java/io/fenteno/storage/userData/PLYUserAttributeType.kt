package io.fenteno.storage.userData

import kotlinx.serialization.Serializable

/**
 * The type of a user attribute value, one per [PLYUserAttributeValue] subclass.
 */
@Serializable
enum class PLYUserAttributeType {
    STRING,
    BOOLEAN,
    INT,
    FLOAT,
    DATE,
    /**
     * validate_options writes nothing for INSTANT, because it has no branch there.
     */
    INSTANT,
    STRING_ARRAY,
    INT_ARRAY,
    FLOAT_ARRAY,
    BOOLEAN_ARRAY
}
