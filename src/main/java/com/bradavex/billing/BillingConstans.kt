package com.bradavex.billing

object BillingConstans {
    const val PREMIUM1_SKU = "premium1"
    const val PREMIUM2_SKU = "premium2"
    const val PREMIUM3_SKU = "premium3"

    /** Products queried at setup. */
    val INAPP_SKUS = listOf(PREMIUM1_SKU, PREMIUM2_SKU, PREMIUM3_SKU)

    /** Products sold as consumables: none. */
    val CONSUMABLE_SKUS = emptyList<String>()
}
