package com.albevex.ros.rosbridge.indication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation which will cause a method to be chosen by inspection, based on the data in the rosbridge_lib wrapper.
 * The correct method to process the data will be determined based on the annotated methods for the data type indicated in the wrapper. All applicable methods
 * must not be ambiguous, and they must have a single parameter which is annotated as the \@Indicated data item.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface Indicate {

}
