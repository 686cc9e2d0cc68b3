/*
 * Pairs a book title with its PDF file name.
 */
package com.dorvinex.softetika.books

class Download(val title: String, val fileName: String)
