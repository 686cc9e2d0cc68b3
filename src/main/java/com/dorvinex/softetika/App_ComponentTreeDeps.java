/*
 * An empty final class that declares no fields, constructors or methods.
 */
package com.dorvinex.softetika;

public final class App_ComponentTreeDeps {
}
