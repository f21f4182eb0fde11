package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link io.rong.imlib.model.MessageContent} class with its object name and its storage
 * flags. The flags may be combined with "|".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Neither stored nor counted. */
    int NONE = 0;
    /** Stored in the local message store. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread. */
    int ISCOUNTED = 3;
    /** A status message: sent only to online receivers; stored only with ISPERSISTED or ISCOUNTED. */
    int STATUS = 16;

    /** The object name, e.g. "RC:ImgMsg". */
    String value();

    int flag() default ISPERSISTED | ISCOUNTED;
}
