/*
 * Turns the payload of a received DataFrame into the fields of a typed message object. Each static
 * method copies the payload list to a byte array, reads fields at fixed offsets and stores them in
 * the given message. It then rebuilds the frame's payload list with one entry per decoded field
 * and sets the payload count to that list's size. Every read happens before any write, so a
 * payload too short for an index leaves both the message and the frame unchanged.
 */
package com.vk.hexbot.controlprotol;

public class MessageDecode {
	/**
	 * 解码系统状态数据
	 * @param dataFrame
	 * @param systemStateMessage
	 */
	public static void decodeSystemStateMsg(final DataFrame dataFrame,final SystemStateMessage systemStateMessage){
		int i=0;
		try {
			// Only ArrayIndexOutOfBoundsException is caught. A null frame or message, or any other
			// exception from the conversion, passes to the caller.
			byte[] temp=DataTypeTranslate.listToByte(dataFrame.getPayLoadDataList());
			byte battery=temp[i++];
			byte mode=temp[i++];
			byte walkMode=temp[i];
			
			systemStateMessage.setBattery(battery);
			systemStateMessage.setMode(mode);
			systemStateMessage.setWalkMode(walkMode);
			
			// Bytes beyond the third are dropped here: a five-byte payload leaves a list of three
			// entries and a count of 3.
			dataFrame.getPayLoadDataList().clear();
			dataFrame.getPayLoadDataList().add(battery);
			dataFrame.getPayLoadDataList().add(mode);
			dataFrame.getPayLoadDataList().add(walkMode);
			dataFrame.setPayLoadDataCount(dataFrame.getPayLoadDataList().size());
			
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("decodeSystemStateMsg error:"+e.getMessage());
		}
	}
	
	/**
	 * 解码电池电量
	 * @param dataFrame
	 * @param batteryMessage
	 */
	public static void decodeBatteryMsg(final DataFrame dataFrame,final BatteryMessage batteryMessage){
		int i=0;
		try {
			byte[] temp=DataTypeTranslate.listToByte(dataFrame.getPayLoadDataList());
			byte battery=temp[i];
			
			batteryMessage.setBattery(battery);
			
			dataFrame.getPayLoadDataList().clear();
			dataFrame.getPayLoadDataList().add(battery);
			dataFrame.setPayLoadDataCount(dataFrame.getPayLoadDataList().size());
			
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("decodeBatteryMsg error:"+e.getMessage());
		}
	}
	
	/**
	 * 解码遥控模块控制模式
	 * @param dataFrame
	 * @param controlModeMessage
	 */
	public static void decodeControlModeMsg(final DataFrame dataFrame,final ControlModeMessage controlModeMessage){
		int i=0;
		try {
			byte[] temp=DataTypeTranslate.listToByte(dataFrame.getPayLoadDataList());
			byte mode=temp[i];
			
			controlModeMessage.setControlMode(mode);
			
			dataFrame.getPayLoadDataList().clear();
			dataFrame.getPayLoadDataList().add(mode);
			dataFrame.setPayLoadDataCount(dataFrame.getPayLoadDataList().size());
			
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("decodeControlModeMsg error:"+e.getMessage());
		}
	}
	
	/**
	 * 解码动作运行响应
	 * @param dataFrame
	 * @param runActionAckMessage
	 */
	public static void decodeRunActionAckMsg(final DataFrame dataFrame,final RunActionAckMessage runActionAckMessage){
		int i=0;
		try {
			byte[] temp=DataTypeTranslate.listToByte(dataFrame.getPayLoadDataList());
			byte number=temp[i++];
			// The count occupies the bytes after the number byte; DataTypeTranslate decides its
			// width and byte order.
			short count=DataTypeTranslate.readShort(temp, i);
			// Sets an absolute offset rather than adding to i. With a two-byte short, i becomes 1
			// + 2 = 3, so the result is the fourth payload byte.
			i=DataTypeTranslate.getShortBytesCount()+1;
			byte result=temp[i];
			runActionAckMessage.setNumber(number);
			runActionAckMessage.setCount(count);
			runActionAckMessage.setResult(result);
			
			dataFrame.getPayLoadDataList().clear();
			dataFrame.getPayLoadDataList().add(number);
			// The rebuilt list holds three entries (a byte, a short and a byte). A four-byte
			// payload with a two-byte short therefore yields a count of 3.
			dataFrame.getPayLoadDataList().add(count);
			dataFrame.getPayLoadDataList().add(result);
			dataFrame.setPayLoadDataCount(dataFrame.getPayLoadDataList().size());
			
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("decodeRunActionAckMsg error:"+e.getMessage());
		}
	}
	
	/**
	 * 解码速度响应返回数据
	 * @param dataFrame
	 * @param speedAckMessage
	 */
	public static void decodeSpeedAckMsg(final DataFrame dataFrame,final SpeedAckMessage speedAckMessage){
		int i=0;
		try {
			byte[] temp=DataTypeTranslate.listToByte(dataFrame.getPayLoadDataList());
			short speed=DataTypeTranslate.readShort(temp, i);
			// With a two-byte short, i moves from 0 to 2, so the result is the third payload byte
			// and the rebuilt list has two entries.
			i+=DataTypeTranslate.getShortBytesCount();
			byte result=temp[i];
			speedAckMessage.setSpeed(speed);
			speedAckMessage.setResult(result);
			
			dataFrame.getPayLoadDataList().clear();
			dataFrame.getPayLoadDataList().add(speed);
			dataFrame.getPayLoadDataList().add(result);
			dataFrame.setPayLoadDataCount(dataFrame.getPayLoadDataList().size());
			
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("decodeSpeedAckMsg error:"+e.getMessage());
		}
	}
	
	
	/**
	 * 解码系统固件版本信息
	 * @param dataFrame
	 * @param firmwareVersionMessage
	 */
	public static void decodeFirmvareVersionMsg(final DataFrame dataFrame,final FirmwareVersionMessage firmwareVersionMessage){
		int i=0;
		try {
			byte[] temp=DataTypeTranslate.listToByte(dataFrame.getPayLoadDataList());
			byte mainVersion=temp[i++];
			byte minorVersion=temp[i++];
			byte auxiliaryVersion=temp[i];
			firmwareVersionMessage.setMainVersion(mainVersion);
			firmwareVersionMessage.setMinorVersion(minorVersion);
			firmwareVersionMessage.setAuxiliaryVersion(auxiliaryVersion);
			
			dataFrame.getPayLoadDataList().clear();
			dataFrame.getPayLoadDataList().add(mainVersion);
			dataFrame.getPayLoadDataList().add(minorVersion);
			dataFrame.getPayLoadDataList().add(auxiliaryVersion);
			dataFrame.setPayLoadDataCount(dataFrame.getPayLoadDataList().size());
			
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("decodeFirmvareVersionMsg error:"+e.getMessage());
		}
	}
}
