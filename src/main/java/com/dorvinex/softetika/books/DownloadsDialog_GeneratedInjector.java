/*
 * Declares the method a component uses to inject a DownloadsDialog's fields.
 */
package com.dorvinex.softetika.books;

public interface DownloadsDialog_GeneratedInjector {
  void injectDownloadsDialog(DownloadsDialog downloadsDialog);
}
