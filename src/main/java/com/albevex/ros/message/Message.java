package com.albevex.ros.message;

/**
 * Base type of every message carried over rosbridge.
 */
public abstract class Message {
}
