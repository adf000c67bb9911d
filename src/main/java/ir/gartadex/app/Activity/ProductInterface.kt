/*
 * Declares one callback, changeImage, that gives an implementer an image URL string.
 */
package ir.gartadex.app.Activity

interface ProductInterface{


    fun changeImage(url : String)

}
