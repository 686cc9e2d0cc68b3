/*
 * Holds one list entry; fileName and downloaded are outside the constructor, so equals and copy
 * ignore them.
 */
package com.dorvinex.softetika.books

import com.dorvinex.softetika.contents.ContentsItem

data class BookItem(val title: String,
                    val uri: String, val browse: Boolean,
                    val contents: List<ContentsItem>?)
{
    var fileName: String = ""
    var downloaded: Boolean = false
}
