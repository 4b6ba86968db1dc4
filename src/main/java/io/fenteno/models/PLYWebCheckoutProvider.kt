package io.fenteno.models

/**
 * Represents the web checkout provider.
 *
 * @property value The string representation of the provider.
 */
enum class PLYWebCheckoutProvider(val value: String) {

    /**
     * Stripe web checkout provider.
     */
    STRIPE("stripe"),

    /**
     * Other or unsupported web checkout provider.
     */
    OTHER("other");

    /**
     * Returns true if this provider is supported by Fenteno.
     *
     * @return True if supported, false otherwise.
     * @see PLYWebCheckoutProvider.STRIPE
     */
    fun isSupported(): Boolean {
        // OTHER also stands for any unknown provider, so only STRIPE reports support.
        return this == STRIPE
    }

    companion object {
        /**
         * Returns the [PLYWebCheckoutProvider] from a string value.
         *
         * @param value The string value of the provider.
         * @return The corresponding [PLYWebCheckoutProvider] or `OTHER` if not found.
         */
        fun fromString(value: String?): PLYWebCheckoutProvider {
            // Matches against the constant's name rather than its value, ignoring case, so
            // "stripe" and "STRIPE" both give STRIPE. A null, empty or unrecognised string falls
            // back to OTHER instead of throwing.
            return entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: OTHER
        }
    }
}
