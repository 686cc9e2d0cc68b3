/*
 * Marks one page with a title. Two bookmarks are equal when both title and page match.
 */
package com.dorvinex.softetika.bookmarks

data class Bookmark(val title: String, val page: Int)
