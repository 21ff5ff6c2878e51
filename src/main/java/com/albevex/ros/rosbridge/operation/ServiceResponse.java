package com.albevex.ros.rosbridge.operation;

import com.albevex.ros.message.Message;
import com.albevex.ros.message.MessageType;
import com.albevex.ros.rosbridge.indication.Indicated;
import com.albevex.ros.rosbridge.indication.Indicator;

/**
 * Service reply from rosbridge. The service name and the values payload drive decoding through the
 * indication annotations.
 */
@MessageType(string="service_response")
public class ServiceResponse extends Operation {
	/**
	 * The service name is the indicator: it selects the message type into which values is decoded.
	 */
	@Indicator
	public String service;
	/**
	 * Reply payload. Its concrete Message class follows from the service named above.
	 */
	@Indicated
	public Message values;
	public boolean result;
	
	/**
	 * Injected constructor. Client applications will not need this, as the rosbridge system generates these automatically.
	 */
	public ServiceResponse() {
	}
	
	/**
	 * Injected constructor. Users will not need this, as the rosbridge system generates these automatically.
	 * @param service - the ROS server to which this data should be sent.
	 */
	public ServiceResponse(final String service) {
		this.service = service;
	}
}
