package com.albevex.ros.rosbridge.operation;

import com.albevex.ros.message.Message;

/**
 * Base type of the rosbridge operations (publish, subscribe, service calls and their wrappers).
 */
public abstract class Operation extends Message {
}
