/*
 * Declares the method a component uses to inject fields into a BooksFragment.
 */
package com.dorvinex.softetika.books;

public interface BooksFragment_GeneratedInjector {
  void injectBooksFragment(BooksFragment booksFragment);
}
