/*
 * Declares the single addImage callback that implementers must provide.
 */
package ir.gartadex.app.Activity

interface AddProductInterface {
    fun addImage()
}
