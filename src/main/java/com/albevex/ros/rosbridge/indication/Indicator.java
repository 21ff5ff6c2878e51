package com.albevex.ros.rosbridge.indication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The data annotated as \@Indicator determine the type of the message after reflection, and should be a string.
 * In some cases, the actual string content will be evaluated, and in others merely the presence of the data. In the
 * case of unwrapped rosbridge_lib messages, there is only a single indicator field, and it is of the type
 * "topic". In the event the incoming data is a rosbridge_lib "service call", then
 * the \@Indicated field is "args" and the \@Indicator field is "service".
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface Indicator {

}
