/*
 * Builds and parses a framed message: two header bytes 0x56 0x4B, a message id, a command, a
 * one-byte payload length, the payload and a one-byte checksum. To send, callers set the id,
 * command and payload list, call prepare to size the payload and the whole frame, then call
 * getByte, which writes the frame and its checksum. To receive, checkDataIntegrity checks the
 * header and the checksum, then Init fills the fields and rebuilds the payload list with one Byte
 * per payload byte. These paths share mutable state: the total length set by prepare sizes the
 * output array, and the payload list is held by reference.
 */
package com.vk.hexbot.controlprotol;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines specific format protocol of com transport
 */
public class DataFrame implements ICommand {

	private static final String TAG = "DataFrame";
	/** Header flag of Byte */
	public static final int HEADER_FLAG_1 = 0x56; // V // Byte
	public static final int HEADER_FLAG_2 = 0x4B; // K // Byte
	private static final String HEADER_STRING = "564B";

	private byte mMessageId; // Byte
	private byte mMessageCommand; // Byte
	/**
	 * Payload size in bytes as carried in the frame, set by prepare or read from a received frame;
	 * it is not the element count kept in mPayLoadDataCount.
	 */
	private byte mPayLoadLength;

	
	/**
	 * Held by reference, so parsing or copyFromInstance clears and refills whatever list the
	 * caller handed in.
	 */
	private List<Object> mPayLoadDataList; // dynamic is ok
	/**
	 * Set by data2Bytes and calculateCheckSum, or taken as-is from a received frame by Init.
	 */
	private byte mCheckSum; // Byte
	/**
	 * Whole frame size from calcTotalLength; data2Bytes sizes its output array from it, and it
	 * stays 0 until prepare runs.
	 */
	private int mTotalLen;

	/**
	 * Counts list elements, not bytes; for a parsed frame each payload byte is one element, so the
	 * two agree.
	 */
	private int mPayLoadDataCount;

	private static final int FIX_HEAD_FLAG_LENGTH = 2;
	/**
	 * One-byte step used for the id, command and payload-length fields.
	 */
	private static final int FIX_MESSAGE_LENGTH = 1;
	private static final int FIX_TAIL_FLAG_LENGTH = 1;
	/**
	 * Id and command taken together.
	 */
	private static final int FIX_MESSAGE_FLAG_LENGTH = 2;

	/**
	 * All three are zero and are only passed to getCalcByteCount in calcTotalLength.
	 */
	private static final int INT_DATA_COUNT = 0;
	private static final int FLOAT_DATA_COUNT = 0;
	private static final int SHORT_DATA_COUNT = 0;

	/**
	 * Sums 2 header bytes, 2 for id and command, 1 length byte, the payload bytes and 1 checksum
	 * byte, plus whatever getCalcByteCount returns for zero counts; a 4-byte payload gives 10 plus
	 * that term.
	 */
	protected void calcTotalLength() {
		int fixLen = DataTypeTranslate.getCalcByteCount(SHORT_DATA_COUNT,
				FLOAT_DATA_COUNT, INT_DATA_COUNT);
		fixLen += getFixHeaderLen() + getFixMessageLen() + getFixPayLoadLen();
		fixLen += DataTypeTranslate.byteToInt(getPayLoadLength());
		fixLen += getFixTailLen();
		mTotalLen = fixLen;
	}

	public int getPayLoadDataCount() {
		return mPayLoadDataCount;
	}

	public void setPayLoadDataCount(int payLoadDataCount) {
		mPayLoadDataCount = payLoadDataCount;
	}

	public byte[] getByte() {
		return data2Bytes();
	}

	/**
	 * Must run before getByte, since it sets both the payload length byte and the total length.
	 * Each element adds the byte size for its type, so one Byte and one Short add getBytesCount
	 * plus getShortBytesCount; elements of any other type add nothing.
	 */
	public void prepare() {

		int payload_length = 0;
		if (getPayLoadDataList() != null) {
			setPayLoadDataCount(getPayLoadDataList().size());
			
			for (int i = 0; i < getPayLoadDataCount(); i++) {
				Object obj = getPayLoadDataList().get(i);
				if (obj instanceof Float) {
					payload_length += DataTypeTranslate.getFloatBytesCount();
				} else if (obj instanceof Byte) {
					payload_length += DataTypeTranslate.getBytesCount();
				} else if (obj instanceof Integer) {
					payload_length += DataTypeTranslate.getIntBytesCount();
				} else if (obj instanceof Short) {
					payload_length += DataTypeTranslate.getShortBytesCount();
				} else if (obj instanceof Long) {
					payload_length += DataTypeTranslate.getLongBytesCount();
				} else if (obj instanceof Double) {
					payload_length += DataTypeTranslate.getDoubleBytesCount();
				} else if (obj instanceof String) {
					// Strings count by the length of their converted byte array, not their
					// character count.
					payload_length += DataTypeTranslate.stringToBytes((String) obj).length;
				}
			}
		} else {
			setPayLoadDataCount(0);
		}

		
		// The length travels in one byte, so the summed int is narrowed through int2Byte.
		setPayLoadLength(DataTypeTranslate.int2Byte(payload_length));
		calcTotalLength();
		
	}

	/**
	 * Copies the id, command, length byte, checksum and the payload element references; the total
	 * length and element count are not copied, so call prepare before getByte on the copy.
	 */
	public void copyFromInstance(DataFrame mess) {
		this.mMessageId = mess.getMessageId();
		this.mMessageCommand = mess.getMessageCommand();
		this.mPayLoadLength = mess.getPayLoadLength();
		
		if (mess.getPayLoadDataList() != null) {
			int len = mess.getPayLoadDataList().size();
			// Clearing here also empties a list this frame received through setPayLoadDataList.
			getPayLoadDataList().clear();
			for (int i = 0; i < len; i++) {
				this.mPayLoadDataList.add(mess.getPayLoadDataList().get(i));
			}
		}

		this.mCheckSum = mess.getCheckSum();
	}

	/**
	 * Needs at least three bytes; shorter arrays throw instead of returning false. A header
	 * mismatch returns false before any checksum work and leaves the fields unchanged.
	 */
	public boolean checkDataIntegrity(byte[] value) {
		// 1. check header
		boolean bHeaderFlag1;
		if (value[0] == HEADER_FLAG_1) {
			bHeaderFlag1 = true;
		} else {
			bHeaderFlag1 = false;
		}

		boolean bHeaderFlag2;
		if (value[1] == HEADER_FLAG_2) {
			bHeaderFlag2 = true;
		} else {
			bHeaderFlag2 = false;
		}

		boolean bRet = bHeaderFlag1 & bHeaderFlag2;
		if (!bRet) {
			System.out.println("This frame discard.");
			return bRet;
		}

		// calcuate CRC
		int checkSumIndex = 2;
		int nEndPos = value.length;
		// The span runs from index 2 up to but not including the last byte, covering the id,
		// command, length byte and payload.
		byte[] bytesCalcuteCheckSum = new byte[value.length - getFixHeaderLen()
				- getFixTailLen()];
		System.arraycopy(value, checkSumIndex, bytesCalcuteCheckSum, 0,
				bytesCalcuteCheckSum.length);
		CheckSum cs = new CheckSum();
		byte byteCheckSum = cs.check(bytesCalcuteCheckSum);

		// Only a matching last byte lets Init overwrite this object's fields; a mismatch leaves
		// them as they were.
		if (byteCheckSum == value[nEndPos - 1]) {
			bRet = Init(value, 0);
		} else {
			System.out.println("This frame discard.");
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Reads fixed offsets from nReadPos: id at +2, command at +3, payload length at +4, payload
	 * from +5, and the checksum right after the payload. A payload length that leaves no room for
	 * the checksum refuses the frame.
	 */
	private boolean Init(byte[] value, int nReadPos) {
		boolean bRet = true;

		Debug.PrintBytes("DataFrame. checkDataIntegrity", value);
		
		int nStartIndex = nReadPos;

		nStartIndex += FIX_HEAD_FLAG_LENGTH;

		setMessageId(value[nStartIndex]);
		nStartIndex += FIX_MESSAGE_LENGTH;

		setMessageCommand(value[nStartIndex]);
		nStartIndex += FIX_MESSAGE_LENGTH;

		setPayLoadLength(value[nStartIndex]);
		nStartIndex += FIX_MESSAGE_LENGTH;
		// Example: a 2-byte payload starting at offset 5 gives 7, so the array needs at least 8
		// bytes, with index 7 holding the checksum.
		if (nStartIndex + DataTypeTranslate.byteToInt(getPayLoadLength()) >= value.length) {
			return false;
		}

		
		// Each payload byte becomes one Byte element; multi-byte values are not reassembled here.
		bytesOne2PayLoadDataList(value, nStartIndex);
		
		nStartIndex += DataTypeTranslate.byteToInt(getPayLoadLength());
		
		// The checksum is stored as received, not recalculated.
		setCheckSum(value[nStartIndex]);
		nStartIndex += FIX_TAIL_FLAG_LENGTH;
		
		return bRet;
	}

	/**
	 * Builds id, command, length byte and the payload from listToByte into one array, checksums
	 * it, then stores and returns the result; if anything throws, the message is printed and 0 is
	 * returned without storing.
	 */
	public byte calculateCheckSum() {
		byte byteCheckSum = 0;
		try {

			// message id, command and payload length, followed by the payload
			int fix_message_len = getFixMessageLen() + getFixPayLoadLen()
					+ DataTypeTranslate.byteToInt(getPayLoadLength());

			int nStartPos = 0;
			byte[] bytes = new byte[fix_message_len];

			// start add to calc checksum
			bytes[nStartPos++] = getMessageId();
			bytes[nStartPos++] = getMessageCommand();
			bytes[nStartPos++] = getPayLoadLength();

			// With an empty list the payload slots stay zero.
			if ((getPayLoadDataList() != null)
					&& (getPayLoadDataList().size() > 0)) {
				System.arraycopy(DataTypeTranslate.listToByte(getPayLoadDataList()), 0, bytes,
						nStartPos, DataTypeTranslate.byteToInt(getPayLoadLength()));
			}

			CheckSum cs = new CheckSum();
			byteCheckSum = cs.check(bytes);

			setCheckSum(byteCheckSum);

		} catch (Exception e) {
			System.out.println("calculateCheckSum e=" + e.getMessage());
		}

		return byteCheckSum;
	}

	public void setPayLoadLength(byte length) {

		this.mPayLoadLength = length;
	}

	public byte getPayLoadLength() {
		return mPayLoadLength;
	}

	public void setMessageId(byte messageId) {
		this.mMessageId = messageId;
	}

	public byte getMessageId() {
		return mMessageId;
	}

	public void setMessageCommand(byte messageCommand) {

		this.mMessageCommand = messageCommand;
	}

	public byte getMessageCommand() {
		return mMessageCommand;
	}

	public byte getCheckSum() {

		return mCheckSum;
	}

	public void setCheckSum(byte mCheckSum) {

		this.mCheckSum = mCheckSum;
	}

	public void setTotalLength(int nLen) {
		mTotalLen = nLen;
	}

	public int getTotalLength() {

		return mTotalLen;
	}

	/**
	 * The array must hold at least two bytes; the int constants narrow to bytes because both fit.
	 */
	protected void addStartFlag(byte[] value) {
		value[0] = HEADER_FLAG_1;
		value[1] = HEADER_FLAG_2;
	}

	protected void addMessage(byte value, byte[] arrLeft, int offset) {
		arrLeft[offset] = value;
	}

	/**
	 * Reads payload values from the byte array starting at nReadPos.
	 * 
	 * @param value the frame bytes
	 * @param nReadPos the position of the first payload byte
	 * @return the position after the payload values read
	 */
	private int readFromByte(byte[] value, int nReadPos) {
		int nIndex = -1;
		int nStartPos = nReadPos;

		System.out.println("DataFrame Read PayLoad Length Pos = [" + nStartPos
				+ "]");
		try {
			if (getPayLoadDataList() != null) {
				for (nIndex = 0; nIndex < DataTypeTranslate.byteToInt(getPayLoadLength()); nIndex++) {
					Object obj = getPayLoadDataList().get(nIndex);
					if (obj instanceof Byte) {
						getPayLoadDataList().add(obj);
						nStartPos += DataTypeTranslate.getBytesCount();
					} else if (obj instanceof Float) {
						getPayLoadDataList().add(
								DataTypeTranslate.readFloat(value, nStartPos));
						nStartPos += DataTypeTranslate.getFloatBytesCount();
					} else if (obj instanceof Integer) {
						getPayLoadDataList().add(
								DataTypeTranslate.readInt(value, nStartPos));
						nStartPos += DataTypeTranslate.getIntBytesCount();
					} else if (obj instanceof Short) {
						getPayLoadDataList().add(
								DataTypeTranslate.readShort(value, nStartPos));
						nStartPos += DataTypeTranslate.getShortBytesCount();
					} else if (obj instanceof Long) {
						getPayLoadDataList().add(
								DataTypeTranslate.readLong(value, nStartPos));
						nStartPos += DataTypeTranslate.getLongBytesCount();
					} else if (obj instanceof Double) {
						getPayLoadDataList().add(
								DataTypeTranslate.readDouble(value, nStartPos));
						nStartPos += DataTypeTranslate.getDoubleBytesCount();
					}

					System.out.println("DataFrame Read PayLoad[" + nIndex
							+ "] Length Pos = [" + nStartPos + "]");
				}
			}

		} catch (IndexOutOfBoundsException e) {
			System.out.println(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nStartPos;
	}

	

	private void bytesOne2PayLoadDataList(byte[] value, int nStartIndex) {
		getPayLoadDataList().clear();
		try {
			setPayLoadDataCount(DataTypeTranslate.byteToInt(getPayLoadLength()));
			for (int i = 1; i <= getPayLoadDataCount(); i++) {
				getPayLoadDataList().add(value[nStartIndex++]);
			}
		} catch (IndexOutOfBoundsException e) {
			System.out.println(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the list on first use, so callers here get a list even when none was set.
	 */
	public List<Object> getPayLoadDataList() {
		if (mPayLoadDataList == null) {
			mPayLoadDataList = new ArrayList<Object>();
		}
		return mPayLoadDataList;
	}

	/**
	 * Stores the reference without copying; a null set here is replaced by a new list on the next
	 * get.
	 */
	public void setPayLoadDataList(List<Object> payLoadList) {
		this.mPayLoadDataList = payLoadList;
	}

	private int getFixHeaderLen() {
		return FIX_HEAD_FLAG_LENGTH;
	}

	private int getFixTailLen() {
		return FIX_TAIL_FLAG_LENGTH;
	}

	/**
	 * Two bytes: id plus command.
	 */
	private int getFixMessageLen() {
		return FIX_MESSAGE_FLAG_LENGTH;
	}

	/**
	 * The single payload-length byte.
	 */
	private int getFixPayLoadLen() {
		return FIX_MESSAGE_LENGTH;
	}

	/**
	 * Writes the header at 0 and 1, the id at 2, the command at 3, the length byte at 4 and the
	 * payload from 5, then puts the checksum after the payload and stores it. prepare must come
	 * first: with mTotalLen still 0 the array is empty, and writing the header throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte[] data2Bytes() {
		byte[] bytes = new byte[getTotalLength()];
		int nOffset = 0;
		addStartFlag(bytes);

		nOffset += getFixHeaderLen();
		addMessage(getMessageId(), bytes, nOffset);
		// The checksum span starts at the id byte.
		int nStart = nOffset;

		nOffset += FIX_MESSAGE_LENGTH;
		addMessage(getMessageCommand(), bytes, nOffset);

		nOffset += getFixPayLoadLen();
		addMessage(getPayLoadLength(), bytes, nOffset);

		nOffset += getFixPayLoadLen();
		nOffset = array2Bytes(bytes, nOffset, getPayLoadDataList());

		// Total minus the header and checksum bytes, so the span covers the id, command, length
		// byte and the space set aside for the payload.
		byte[] bytesCalcuteCheckSum = new byte[getTotalLength()
				- getFixHeaderLen() - getFixTailLen()];
		System.arraycopy(bytes, nStart, bytesCalcuteCheckSum, 0,
				bytesCalcuteCheckSum.length);
		CheckSum cs = new CheckSum();
		byte byteCheckSum = cs.check(bytesCalcuteCheckSum);
		setCheckSum(byteCheckSum);

		// This goes right after the payload as written, which is the last index when the list
		// writes exactly the bytes prepare counted.
		addMessage(byteCheckSum, bytes, nOffset);
		nOffset += getFixTailLen();

		return bytes;
	}

	/**
	 * Writes each element at the running offset with the writer for its type, one raw byte for a
	 * Byte, and returns the offset after the last write; unknown types are skipped, and an
	 * exception is printed and stops the loop at the offset reached.
	 */
	private int array2Bytes(byte[] value, int nLeftStartPos, List<Object> listobj) {
		int nOffset = nLeftStartPos;

		try {
			// for varible size payload
			for (Object obj : listobj) {
				if (obj instanceof Float) {
					nOffset += DataTypeTranslate.writeFloat2byte((Float)obj, value,
							nOffset);
				} else if (obj instanceof Byte) {
					addMessage((Byte) obj, value, nOffset);
					nOffset++;
				} else if (obj instanceof Integer) {
					nOffset += DataTypeTranslate.writeInt2byte((Integer) obj, value,
							nOffset);
				} else if (obj instanceof Short) {
					nOffset += DataTypeTranslate.writeShort2byte((Short) obj, value,
							nOffset);
				} else if (obj instanceof Long) {
					nOffset += DataTypeTranslate.writeLong2byte((Long) obj, value,
							nOffset);
				} else if (obj instanceof Integer) {
					nOffset += DataTypeTranslate.writeInt2byte((Integer) obj, value,
							nOffset);
				} else if (obj instanceof Double) {
					nOffset += DataTypeTranslate.writeDouble2byte((Double) obj, value,
							nOffset);
				} else if (obj instanceof String) {
					nOffset += DataTypeTranslate.writeString2byte((String) obj, value,
							nOffset);
				}
			}

		} catch (IndexOutOfBoundsException e) {
			System.out.println(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nOffset;
	}

	/**
	 * Prints to standard output; the payload length line shows the element count, which is 0 until
	 * prepare or parsing sets it.
	 */
	public void Debug() {
		System.out.println(" \r\n <<<==== Print DataFrame Info ====>>>");
		StringBuilder sb = new StringBuilder();

		sb.append(" Header flag 1    = [" + DataFrame.HEADER_FLAG_1 + "]\r\n");
		sb.append(" Header flag 2    = [" + DataFrame.HEADER_FLAG_2 + "]\r\n");
		sb.append(" Message id       = [" + getMessageId() + "]\r\n");
		sb.append(" Message command   = [" + getMessageCommand() + "]\r\n");
		sb.append(" Payload length    = ["+ getPayLoadDataCount() +"]\r\n");
		int nIndex = 0;
		if ((mPayLoadDataList != null))
		for (Object obj : mPayLoadDataList) {
			sb.append(" Payload [" + nIndex++ + "]                 = ["
					+ obj + "]\r\n");
		}
		
		sb.append(" CheckSum   = [" + getCheckSum() + "]\r\n");

		System.out.println(sb.toString());
		System.out.println(" <<<==== End Print DataFrame Info ====>>>\r\n");
	}

	/**
	 * Same fields as Debug but returned, not printed; the header flags appear as decimal ints.
	 */
	public String DebugString() {

		StringBuilder sb = new StringBuilder();

		sb.append("Header flag 1               = [" + DataFrame.HEADER_FLAG_1
				+ "]\r\n");
		sb.append("Header flag 2               = [" + DataFrame.HEADER_FLAG_2
				+ "]\r\n");
		sb.append("Message id                  = [" + getMessageId() + "]\r\n");
		sb.append("Message command   = [" + getMessageCommand() + "]\r\n");
		sb.append("Payload length            = ["+ getPayLoadDataCount() +"]\r\n");
		int nIndex = 0;
		if ((mPayLoadDataList != null))
		for (Object obj : mPayLoadDataList) {
			sb.append(" Payload [" + nIndex++ + "]                   = ["
					+ obj + "]\r\n");
		}
		
		sb.append(" CheckSum   = [" + getCheckSum() + "]\r\n");

		return sb.toString();
	}
}
