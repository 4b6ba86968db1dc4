package io.fenteno.models.privacy

import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.json.Json

/**
 * Encodes a set of [DataProcessingPurpose] into a minified JSON array,
 * using [DataProcessingPurposeSerializer] for each element.
 *
 * @receiver The set of purposes to encode.
 * @return A minified JSON string representation of the set.
 */
fun Set<DataProcessingPurpose>.toMinifiedJson(): String {
    // The default Json instance produces compact output with no pretty-printing, and a set
    // guarantees no duplicate elements; an empty set encodes as an empty array.
    return Json.encodeToString(SetSerializer(DataProcessingPurposeSerializer), this)
}
