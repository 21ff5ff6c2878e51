/*
 * Turns a message id, command and optional payload into encoded DataFrame bytes, keeps the last
 * frame built, and limits how often sends go through; both isFastSend overloads share one
 * timestamp, so a call to either counts against the other.
 */
package com.vk.hexbot.controlprotol;

import java.util.List;

public class ComposeCommand implements ICommand {

	private static long lastClickTime;
	
	private final static int  FREQUENCY = 500; 
	
	private static Object mObj;

	/**
	 * A null or empty payload list leaves the frame's own empty list; if encoding throws
	 * ArrayIndexOutOfBoundsException, null is returned, but the frame is still kept for getObject.
	 */
	public static byte[] composeCommand(byte messageId, byte command,
			List<Object> payLoadDataList,Object o) {
		DataFrame dataFrame = new DataFrame();

		dataFrame.setMessageId(messageId);
		dataFrame.setMessageCommand(command);
		if ((payLoadDataList != null) && (payLoadDataList.size() != 0)) {
			dataFrame.setPayLoadDataList(payLoadDataList);
		}
		dataFrame.prepare();
		byte[] bytes = null;
		try {
			bytes = dataFrame.getByte();

			Debug.parseByte2HexStr(bytes);
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("composeCommand ArrayIndexOutOfBoundsException: "
					+ e.getMessage());
		}
		mObj = dataFrame;
		return bytes;
	}

	public static Object getObject(){
		return mObj;
	}
	public static synchronized boolean isFastSend() {  
		long time = System.currentTimeMillis();     
		       
		// Example: after a send let through at 1000 ms, a call at 1300 returns true and keeps
		// 1000, while a call at 1600 returns false and records 1600.
		if ((time - lastClickTime) < FREQUENCY) {   
			return true;    
		}        
		lastClickTime = time;  
		return false;           
	}

	
	public static synchronized boolean isFastSend(byte messageId, byte command) {  
		     
		// This pair is never throttled and leaves the shared timestamp unchanged.
		if (messageId == MESSAGE_ID_ACTION_CONTROL && command == MESSAGE_CMD_ACTION_GROUP_RUN) {
			return false;
		}
					
		long time = System.currentTimeMillis();     
		       
		if ((time - lastClickTime) < FREQUENCY) {   
			          
			return true;    
		}        
		lastClickTime = time;  
		return false;           
	}

}
