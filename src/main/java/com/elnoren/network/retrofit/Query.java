package com.elnoren.network.retrofit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An API method argument added to the URL's query under this name (null arguments are left out).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Query {
    /**
     * Added as String.valueOf(arg). A name used on two arguments gives two query parameters.
     */
    String value();
}
