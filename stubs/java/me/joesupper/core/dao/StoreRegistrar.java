/* Replacement of the support library's domain registry (the library itself can't be had): the classes that get an SQLite table. */
package me.joesupper.core.dao;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class StoreRegistrar {
	private static final Set<Class<?>> domains = new LinkedHashSet<Class<?>>();

	public static void registerDomain(Class<?>... classes) {
		domains.addAll(Arrays.asList(classes));
	}

	public static Set<Class<?>> getDomains() {
		return domains;
	}
}
