/* Replacement of the support library's callback type (the library itself can't be had): a plain callback. */
package me.joesupper.core;

public interface Callback<T> {
    @SuppressWarnings("unchecked")
    void call(T... t);
}
