/*
 * Declares the method a component uses to inject a ContentsDialog's fields.
 */
package com.dorvinex.softetika.contents;

public interface ContentsDialog_GeneratedInjector {
  void injectContentsDialog(ContentsDialog contentsDialog);
}
