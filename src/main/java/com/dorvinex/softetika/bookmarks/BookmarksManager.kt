/*
 * Keeps an in-memory list of Book entries that mirrors a JSON file in the app's private files
 * directory. The list is read once when the singleton is created and changed through addBook. It
 * is written back only when save is called, so additions are lost unless save follows.
 */
package com.dorvinex.softetika.bookmarks

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvinex.softetika.utils.log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedReader
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

// Предназначен для хранения содержимого файла с закладками
@Singleton
class BookmarksManager @Inject constructor(
    private val gson: Gson,
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val FILE_NAME = "bookmarks.json"
    }

    private var books = mutableListOf<Book>()

    init {
        load()
    }

    private fun load() {
        val file = File(context.filesDir, FILE_NAME)
        if (file.exists())
            try {
                val str = file.bufferedReader().use(BufferedReader::readText)
                // If reading or parsing throws, the file is deleted and the list stays empty.
                books = gson.fromJson(str, object: TypeToken<MutableList<Book>>(){}.type)
            } catch (ex: Exception) {
                log("Ошибка чтения файла закладок")
                file.delete()
            }
    }

    fun save() {
        val file = File(context.filesDir, FILE_NAME)
        val str = gson.toJson(books)
        file.writeText(str)
    }

    /**
     * Returns the entry with a matching file name, or appends a new one, so no duplicates appear.
     */
    fun addBook(fileName: String) =
        (books.find { it.fileName == fileName } ?: Book(fileName).also { books.add(it) })
}
