/*
 * Interface whose one method, implemented by the SingletonC component, injects an App.
 */
package com.dorvinex.softetika;

public interface App_GeneratedInjector {
    void injectApp(App app);
}
