/*
 * Declares one file-private Float extension named invoke with an empty body.
 */
package ir.gartadex.app.Adapter.Home

private fun Float.invoke(toFloat: Float) {

}
