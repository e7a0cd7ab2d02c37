/*
 * Stand-in for the GrowingIO instrumentation marker annotation (no registry serves it): marks methods, does nothing.
 */
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
