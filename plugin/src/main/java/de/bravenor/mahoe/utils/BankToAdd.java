/*
 * Runtime-retained annotation for types that carries three string attributes (blz, name and
 * walletPrefix), which can be read through reflection.
 */
package de.bravenor.mahoe.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface BankToAdd {
	String blz();
	String name();
	String walletPrefix();
}
