/*
 * Checks the robot's byte protocol from both ends: ComposeCommand builds frames,
 * DataFrame.checkDataIntegrity takes them apart, MessageDecode turns a checked frame's payload
 * into message objects, and DataTypeTranslate does the big-endian conversions under all of them.
 * Every frame here is the two header bytes 0x56 0x4B, a message id, a command, a payload length,
 * the payload, then one checksum byte. The checksum is the low 8 bits of the sum over id, command,
 * length and payload, without the header, so id 1, command 1 and length 0 give 2. Each decoder
 * case first passes its bytes through checkDataIntegrity, so the decoders only ever see accepted
 * frames.
 */
package com.vk.hexbot.controlprotol;

import static com.vk.hexbot.TestSupport.bytes;
import static com.vk.hexbot.TestSupport.waitOutThrottle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProtocolTest {

	/**
	 * Payload values in order; the boxed type picks the width, so a Byte takes one byte, a Short
	 * two, an Integer four and a String its encoded bytes.
	 */
	private static List<Object> payload(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	@Test
	public void composeCommandBuildsBigEndianFramesWithChecksum() {
		// A null payload and an empty list give the same frame with length 0, and the checksum is
		// 1 + 1 + 0 = 2.
		assertArrayEquals(bytes(0x56, 0x4B, 1, 1, 0, 2), ComposeCommand.composeCommand((byte) 1, (byte) 1, null, null));
		assertArrayEquals(bytes(0x56, 0x4B, 1, 1, 0, 2),
				ComposeCommand.composeCommand((byte) 1, (byte) 1, payload(), null));
		assertArrayEquals(bytes(0x56, 0x4B, 3, 1, 1, 1, 6),
				ComposeCommand.composeCommand((byte) 3, (byte) 1, payload((byte) 1), null));
		// The Short 0 still takes two bytes, so the length is 3 and the checksum is 2 + 2 + 3 + 1
		// + 0 + 0 = 8.
		assertArrayEquals(bytes(0x56, 0x4B, 2, 2, 3, 1, 0, 0, 8),
				ComposeCommand.composeCommand((byte) 2, (byte) 2, payload((byte) 1, (short) 0), null));
		// byte, short and int: 05 | 01 02 | 01 02 03 04, checksum 1+6+7+5+1+2+1+2+3+4 = 0x20
		assertArrayEquals(bytes(0x56, 0x4B, 1, 6, 7, 5, 1, 2, 1, 2, 3, 4, 0x20),
				ComposeCommand.composeCommand((byte) 1, (byte) 6,
						payload((byte) 5, (short) 0x0102, 0x01020304), null));
		// the checksum keeps only the low 8 bits: 3+3+4+127+107+127+127 = 498 = 0x1F2
		assertArrayEquals(bytes(0x56, 0x4B, 3, 3, 4, 127, 107, 127, 127, 0xF2),
				ComposeCommand.composeCommand((byte) 3, (byte) 3,
						payload((byte) 127, (byte) 107, (byte) 127, (byte) 127), null));
	}

	@Test
	public void checkDataIntegrityTakesAGoodFrameApartAndRefusesBadOnes() {
		DataFrame frame = new DataFrame();
		// The checksum 0x11 is 4 + 4 + 3 + 1 + 2 + 3 = 17; on success the parsed fields are kept
		// in the frame for the getters below.
		assertTrue(frame.checkDataIntegrity(bytes(0x56, 0x4B, 4, 4, 3, 1, 2, 3, 0x11)));
		assertEquals(4, frame.getMessageId());
		assertEquals(4, frame.getMessageCommand());
		assertEquals(3, frame.getPayLoadLength());
		assertEquals(payload((byte) 1, (byte) 2, (byte) 3), frame.getPayLoadDataList());
		assertEquals(0x11, frame.getCheckSum());

		// Either header byte wrong refuses the frame, and so does a checksum that is off by one.
		assertFalse(new DataFrame().checkDataIntegrity(bytes(0x12, 0x4B, 4, 4, 3, 1, 2, 3, 0x11)));
		assertFalse(new DataFrame().checkDataIntegrity(bytes(0x56, 0x0B, 4, 4, 3, 1, 2, 3, 0x11)));
		assertFalse(new DataFrame().checkDataIntegrity(bytes(0x56, 0x4B, 4, 4, 3, 1, 2, 3, 0x12)));
		// a length byte of 5 with three payload bytes: the checksum over what came is right
		assertFalse(new DataFrame().checkDataIntegrity(bytes(0x56, 0x4B, 4, 4, 5, 1, 2, 3, 0x13)));
	}

	@Test
	public void stringPayloadsAreWrittenWholeAndReadBack() {
		// "HEX" then a byte: 4 payload bytes, checksum 1+6+4+'H'+'E'+'X'+1 = 0xF1
		assertArrayEquals(bytes(0x56, 0x4B, 1, 6, 4, 'H', 'E', 'X', 1, 0xF1),
				ComposeCommand.composeCommand((byte) 1, (byte) 6, payload("HEX", (byte) 1), null));

		byte[] buffer = new byte[6];
		// The two-character string takes four bytes written from offset 2 of the six-byte buffer,
		// and the write returns that count; readString from the same offset gives the string back.
		assertEquals(4, DataTypeTranslate.writeString2byte("\u516d\u8db3", buffer, 2));
		assertEquals("\u516d\u8db3", DataTypeTranslate.readString(buffer, 2));
	}

	/**
	 * Fails the test unless checkDataIntegrity accepts the bytes, so every decoder below starts
	 * from a checked frame.
	 */
	private static DataFrame received(int... frame) {
		DataFrame dataFrame = new DataFrame();
		assertTrue(dataFrame.checkDataIntegrity(bytes(frame)));
		return dataFrame;
	}

	@Test
	public void decodersReadTheirFieldsFromAReceivedFrame() {
		SystemStateMessage state = new SystemStateMessage();
		// Payload bytes in order are battery, mode and walk mode; checksum 4 + 1 + 3 + 80 + 1 + 2
		// = 91 = 0x5B.
		MessageDecode.decodeSystemStateMsg(received(0x56, 0x4B, 4, 1, 3, 80, 1, 2, 0x5B), state);
		assertEquals(80, state.getBattery());
		assertEquals(1, state.getMode());
		assertEquals(2, state.getWalkMode());

		BatteryMessage battery = new BatteryMessage();
		MessageDecode.decodeBatteryMsg(received(0x56, 0x4B, 4, 3, 1, 75, 0x53), battery);
		assertEquals(75, battery.getBattery());

		ControlModeMessage mode = new ControlModeMessage();
		MessageDecode.decodeControlModeMsg(received(0x56, 0x4B, 4, 2, 1, 1, 8), mode);
		assertEquals(1, mode.getControlMode());

		RunActionAckMessage action = new RunActionAckMessage();
		// Bytes 5, 0, 3, 1 are read as a byte, a big-endian short 3 and a byte; checksum 4 + 8 + 4
		// + 5 + 0 + 3 + 1 = 25 = 0x19.
		DataFrame actionFrame = received(0x56, 0x4B, 4, 8, 4, 5, 0, 3, 1, 0x19);
		MessageDecode.decodeRunActionAckMsg(actionFrame, action);
		assertEquals(5, action.getNumber());
		assertEquals(3, action.getCount());
		assertEquals(1, action.getResult());
		// Decoding replaces the frame's raw payload bytes with the typed values, so the list holds
		// three values and the count is three, not four.
		assertEquals(payload((byte) 5, (short) 3, (byte) 1), actionFrame.getPayLoadDataList());
		assertEquals(3, actionFrame.getPayLoadDataCount());

		SpeedAckMessage speed = new SpeedAckMessage();
		// Speed is the short made of 0, 100, and the result is the last byte; checksum 4 + 13 + 3
		// + 0 + 100 + 0 = 120 = 0x78.
		MessageDecode.decodeSpeedAckMsg(received(0x56, 0x4B, 4, 0x0D, 3, 0, 100, 0, 0x78), speed);
		assertEquals(100, speed.getSpeed());
		assertEquals(0, speed.getResult());

		FirmwareVersionMessage version = new FirmwareVersionMessage();
		MessageDecode.decodeFirmvareVersionMsg(received(0x56, 0x4B, 4, 4, 3, 1, 2, 0xC8, 0xD6), version);
		assertEquals(1, version.getMainVersion());
		assertEquals(2, version.getMinorVersion());
		// The auxiliary version is kept as a signed byte, so 0xC8 would read -56 until byteToInt
		// takes it as the unsigned 200.
		assertEquals(200, DataTypeTranslate.byteToInt(version.getAuxiliaryVersion()));
	}

	@Test
	public void aTooShortPayloadLeavesMessageAndFrameUntouched() {
		SystemStateMessage state = new SystemStateMessage();
		// Two payload bytes for a decoder that needs three; the checksum 4 + 1 + 2 + 80 + 1 = 88 =
		// 0x58 is right, so the frame passes and it is the decoder that leaves everything at its
		// defaults.
		DataFrame frame = received(0x56, 0x4B, 4, 1, 2, 80, 1, 0x58);
		MessageDecode.decodeSystemStateMsg(frame, state);
		assertEquals(0, state.getBattery());
		assertEquals(0, state.getMode());
		assertEquals(payload((byte) 80, (byte) 1), frame.getPayLoadDataList());

		RunActionAckMessage action = new RunActionAckMessage();
		// The action ack needs four bytes (byte, short, byte) but gets three, so the count keeps
		// its default 0.
		MessageDecode.decodeRunActionAckMsg(received(0x56, 0x4B, 4, 8, 3, 5, 0, 3, 0x17), action);
		assertEquals(0, action.getCount());
	}

	@Test
	public void isFastSendDropsASecondCommandInside500msButNeverAnAction() {
		// isFastSend is static and its window outlasts a call, so a send in an earlier test could
		// still fall inside it.
		waitOutThrottle();
		// false means the command may go: the first one after a quiet 500 ms passes, and any
		// command right after it, the same one or (1, 5), is dropped with true.
		assertFalse(ComposeCommand.isFastSend((byte) 3, (byte) 3));
		assertTrue(ComposeCommand.isFastSend((byte) 3, (byte) 3));
		assertTrue(ComposeCommand.isFastSend((byte) 1, (byte) 5));
		// Message 2, command 2 is let through both times inside the same window.
		assertFalse(ComposeCommand.isFastSend((byte) 2, (byte) 2));
		assertFalse(ComposeCommand.isFastSend((byte) 2, (byte) 2));
		waitOutThrottle();
		// Once the 520 ms wait is over, (1, 5) goes again.
		assertFalse(ComposeCommand.isFastSend((byte) 1, (byte) 5));
	}

	@Test
	public void dataTypeTranslateIsBigEndian() {
		byte[] buffer = new byte[14];
		// Each write returns the number of bytes it wrote, most significant first, so the three
		// values fill the 14 bytes back to back at offsets 0, 2 and 6.
		assertEquals(2, DataTypeTranslate.writeShort2byte((short) 0x0102, buffer, 0));
		assertEquals(4, DataTypeTranslate.writeInt2byte(0x03040506, buffer, 2));
		// 1.5 is the IEEE 754 double 0x3FF8000000000000, the bytes 3F F8 and six zeros.
		assertEquals(8, DataTypeTranslate.writeDouble2byte(1.5, buffer, 6));
		assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 0x3F, 0xF8, 0, 0, 0, 0, 0, 0), buffer);
		assertEquals(0x0102, DataTypeTranslate.readShort(buffer, 0));
		assertEquals(0x03040506, DataTypeTranslate.readInt(buffer, 2));
		assertEquals(1.5, DataTypeTranslate.readDouble(buffer, 6), 0);
		// Eight bytes read as a two's-complement long: FF ... FE is -2; likewise BF 80 00 00 is
		// the float -1.0.
		assertEquals(-2L, DataTypeTranslate.readLong(bytes(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFE), 0));
		assertEquals(-1.0f, DataTypeTranslate.readFloat(bytes(0xBF, 0x80, 0, 0), 0), 0);
		// int2Byte keeps the low 8 bits, 300 - 256 = 44; byteToInt reads (byte) -1 as the unsigned
		// 255.
		assertEquals(44, DataTypeTranslate.int2Byte(300));
		assertEquals(255, DataTypeTranslate.byteToInt((byte) -1));
	}
}
