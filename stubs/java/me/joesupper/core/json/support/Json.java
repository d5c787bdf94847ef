/* Replacement of the support library's JSON marker (the library itself can't be had); the parsing itself is Gson's. */
package me.joesupper.core.json.support;

public interface Json {
}
