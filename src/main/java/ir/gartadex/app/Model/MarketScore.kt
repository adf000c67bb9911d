/*
 * Gson model pairing an operator with a value, both read as text.
 */
package ir.gartadex.app.Model

import com.google.gson.annotations.SerializedName

class MarketScore(
    @field:SerializedName("operator") var operator: String,
    @field:SerializedName("value") var value: String
)
