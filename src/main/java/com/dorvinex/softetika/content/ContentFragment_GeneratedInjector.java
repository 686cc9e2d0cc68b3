/*
 * Declares the method a component uses to inject a ContentFragment's fields.
 */
package com.dorvinex.softetika.content;

public interface ContentFragment_GeneratedInjector {
  void injectContentFragment(ContentFragment contentFragment);
}
