package com.growingio.android.sdk.instrumentation;

/**
 * Stand-in for the GrowingIO instrumentation marker annotation (no registry serves it): marks methods, does nothing.
 */
public @interface Instrumented {
}
