/*
 * Declares the method a component uses to inject a BookmarksDialog's fields.
 */
package com.dorvinex.softetika.bookmarks;

public interface BookmarksDialog_GeneratedInjector {
  void injectBookmarksDialog(BookmarksDialog bookmarksDialog);
}
