package com.albevex.ros.rosbridge.indication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The data annotated as \@Indicated will be observed to determine the message type expected, then be inspected via
 * reflection for process or publication. This field must contain a Message-derived class with an \@MessageType
 * annotation, and that annotation must be an exact match for the type indicated by the \@Indicator string.
 * 
 * In the case of unwrapped rosbridge_lib messages, there is only a single \@Indicator field, and it is of the type
 * "topic". The data itself can be extracted from the "msg" field, which can be reflected to discover the type of the
 * data (via the extracted topic's message type). In the event the incoming data is a rosbridge_lib "service call", then
 * the \@Indicated field is "args" and the \@Indicator field is "service".
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface Indicated {

}
