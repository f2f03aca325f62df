package com.elnoren.mobile.webapp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the web page command a protocol class answers (the name the page passes to
 * androidjsbridge.postNotification). Either value or name is given; ProtocolRegistry reads it at
 * run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsProtocol {
    /**
     * value wins when both are set; name is used only when value is empty.
     */
    String value() default "";

    String name() default "";
}
