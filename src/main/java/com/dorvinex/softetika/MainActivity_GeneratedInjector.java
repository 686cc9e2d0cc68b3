/*
 * Interface whose one method, implemented by the ActivityC component, injects a MainActivity.
 */
package com.dorvinex.softetika;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity mainActivity);
}
