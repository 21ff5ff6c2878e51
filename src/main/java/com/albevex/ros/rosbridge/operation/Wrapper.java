package com.albevex.ros.rosbridge.operation;

import com.albevex.ros.message.MessageType;
import com.albevex.ros.rosbridge.indication.Indicated;
import com.albevex.ros.rosbridge.indication.Indicator;

/**
 * An interim wrapper structure used to discover the message coming in from rosbridge. The important parts of this
 * structure are used to drive the actual message's inspection. This structure can be useful for debugging at times,
 * but otherwise can be ignored. Applications rarely need to use this class directly.
 */
@MessageType(string = "wrapper")
public class Wrapper extends Operation {
	public Wrapper() {
	}

	/**
	 * The op string is read first and selects which Operation subclass msg is decoded into.
	 */
	@Indicator
	public String op;
	@Indicated
	public Operation msg;
}
