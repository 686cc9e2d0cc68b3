/*
 * Tracks a file's current page and bookmarks. Equality depends only on fileName.
 */
package com.dorvinex.softetika.bookmarks

data class Book(var fileName: String) {
    var page: Int = 0
    var bookmarks: MutableList<Bookmark> = ArrayList()
}
