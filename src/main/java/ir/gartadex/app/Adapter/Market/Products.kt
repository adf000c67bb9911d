/*
 * Holds only a private Float extension whose body does nothing.
 */
package ir.gartadex.app.Adapter.Market

private fun Float.invoke(toFloat: Float) {}
