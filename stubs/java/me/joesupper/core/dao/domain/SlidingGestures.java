/* Replacement of the support library's pull-gesture kinds (the library itself can't be had). */
package me.joesupper.core.dao.domain;

public enum SlidingGestures {
	SLIDING_NOT, SLIDING_UP, SLIDING_DOWN
}
