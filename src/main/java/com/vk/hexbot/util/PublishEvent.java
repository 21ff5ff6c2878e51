package com.vk.hexbot.util;

/**
 * A message published on a ROS topic: name is the topic, msg the message as JSON text.
 */
public class PublishEvent {
	public final String name;
	public final String msg;

	public PublishEvent(String name, String msg) {
		this.name = name;
		this.msg = msg;
	}
}
