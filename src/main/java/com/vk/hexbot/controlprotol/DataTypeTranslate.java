/*
 * Converts Java primitives and strings to and from byte arrays for a binary control protocol, and
 * adds a set of hex, bit and number helpers. The writeX methods encode a value, copy it into a
 * caller's buffer at an offset and return the byte count, so the caller can advance its offset.
 * The readX methods copy a fixed-width slice out with getByteFromBuffer and decode it. Each of
 * these chooses between a little-endian pair (xToBytes / bytesToX) and a big-endian pair (the Net
 * variants) through getTranslate; because needTranslate is fixed to true, they always take the
 * big-endian path. Strings use GBK in both directions and carry no length prefix, and all state is
 * constant, so no setup or call order is needed.
 */
package com.vk.hexbot.controlprotol;

import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class DataTypeTranslate
{

  /** 是否需要转换 **/
  public final static boolean     needTranslate = true;

  /**
   * Charset name used by stringToBytes and readString, so a string written here decodes correctly
   * only when read back as GBK.
   */
  public final static String CODING      = "GBK";

  /**
   * Returns the constant needTranslate, so every read and write below takes its Net (big-endian)
   * branch.
   */
  public static boolean getTranslate()
  {
    return needTranslate;
  }

  /**
   * Writes two bytes, most significant first: 0x1234 puts 0x12 at nOffset and 0x34 at nOffset+1.
   * It returns 2 for the caller to add to its offset; the buffer needs two bytes of room past
   * nOffset or System.arraycopy throws.
   */
  public static int writeShort2byte(short nValue, byte buffer[], int nOffset)
  {
    byte nValueByte[] = getTranslate() ? DataTypeTranslate
        .shortToBytesNet(nValue) : DataTypeTranslate.shortToBytes(nValue);
    Debug.PrintBytes("writeShort2byte: ", nValueByte);
    System.arraycopy(nValueByte, 0, buffer, nOffset, nValueByte.length);
    return getShortBytesCount();
  }

  /**
   * Same pattern with four bytes: 0x12345678 lands as 12 34 56 78 and the return is 4, so
   * consecutive writes chain as offset += writeInt2byte(...).
   */
  public static int writeInt2byte(int nValue, byte buffer[], int nOffset)
  {
    byte[] nValueByte = getTranslate() ? DataTypeTranslate
        .intToBytesNet(nValue) : DataTypeTranslate.intToBytes(nValue);
    Debug.PrintBytes("writeInt2byte: ", nValueByte);
    System.arraycopy(nValueByte, 0, buffer, nOffset, nValueByte.length);
    return getIntBytesCount();
  }

  /**
   * Eight big-endian bytes; returns 8.
   */
  public static int writeLong2byte(long nValue, byte buffer[], int nOffset)
  {
    byte nValueByte[] = getTranslate() ? DataTypeTranslate
        .longToBytesNet(nValue) : DataTypeTranslate.longToBytes(nValue);
    Debug.PrintBytes("writeLong2byte: ", nValueByte);
    System.arraycopy(nValueByte, 0, buffer, nOffset, nValueByte.length);
    return getLongBytesCount();
  }

  /**
   * Encodes the IEEE 754 bit pattern from Double.doubleToLongBits as eight big-endian bytes;
   * returns 8.
   */
  public static int writeDouble2byte(double nValue, byte buffer[], int nOffset)
  {
    byte nValueByte[] = getTranslate() ? DataTypeTranslate
        .doubleToBytesNet(nValue) : DataTypeTranslate.doubleToBytes(nValue);
    Debug.PrintBytes("writeDouble2byte: ", nValueByte);
    System.arraycopy(nValueByte, 0, buffer, nOffset, nValueByte.length);
    return getDoubleBytesCount();
  }

  /**
   * Encodes the IEEE 754 bits from Float.floatToIntBits as four big-endian bytes; returns 4.
   */
  public static int writeFloat2byte(float fValue, byte buffer[], int nOffset)
  {
    byte nValueByte[] = getTranslate() ? DataTypeTranslate
        .floatToBytesNet(fValue) : DataTypeTranslate.floatToBytes(fValue);
    Debug.PrintBytes("writeFloat2byte: ", nValueByte);
    System.arraycopy(nValueByte, 0, buffer, nOffset, nValueByte.length);
    return getFloatBytesCount();
  }

  /**
   * Writes the 16-bit UTF-16 code unit itself, not a GBK encoding, high byte first; returns 2.
   */
  public static int writeChar2byte(char nValue, byte buffer[], int nOffset)
  {
    byte nValueByte[] = getTranslate() ? DataTypeTranslate
        .charToBytesNet(nValue) : DataTypeTranslate.charToBytes(nValue);
    Debug.PrintBytes("writeChar2byte: ", nValueByte);
    System.arraycopy(nValueByte, 0, buffer, nOffset, nValueByte.length);
    return getCharBytesCount();
  }

  /**
   * The whole string is GBK-encoded before copying; the returned count is its encoded length.
   */
  public static int writeString2byte(String nValue, byte buffer[], int nOffset)
  {
    byte nValueByte[] = DataTypeTranslate.stringToBytes(nValue);
    Debug.PrintBytes("writeString2byte: ", nValueByte);
    System.arraycopy(nValueByte, 0, buffer, nOffset, nValueByte.length);
    return nValueByte.length;
  }

  /**
   * Returns a fresh copy so the decoders can index from 0; System.arraycopy throws
   * IndexOutOfBoundsException if offset + count exceeds the buffer length.
   */
  private static byte[] getByteFromBuffer(byte buffer[], int offset, int count)
  {
    byte[] Outbytes = new byte[count];

    System.arraycopy(buffer, offset, Outbytes, 0, count);
    return Outbytes;
  }

  /**
   * Reads two bytes at nOffset, high byte first: bytes 0x12 0x34 give 0x1234.
   */
  public static short readShort(byte buffer[], int nOffset)
  {
    short value;
    byte bytesdata[] = getByteFromBuffer(buffer, nOffset, getShortBytesCount());
    value = getTranslate() ? bytesToShortNet(bytesdata)
        : bytesToShort(bytesdata);
    return value;
  }

  /**
   * Decodes four bytes as a big-endian int (FF FF FF FE gives -2) and prints the value to standard
   * output.
   */
  public static int readInt(byte buffer[], int nOffset)
  {

    int value;
    byte bytesdata[] = getByteFromBuffer(buffer, nOffset, getIntBytesCount());
    Debug.PrintBytes("read int bytes:", bytesdata);
    value = getTranslate() ? bytesToIntNet(bytesdata) : bytesToInt(bytesdata);
    System.out.println("read int value [" + value + "]");
    return value;
  }

  /**
   * Decodes eight big-endian bytes and prints the result to standard output.
   */
  public static long readLong(byte buffer[], int nOffset)
  {
    long value;
    byte bytesdata[] = getByteFromBuffer(buffer, nOffset, getLongBytesCount());
    Debug.PrintBytes("read long bytes:", bytesdata);
    value = getTranslate() ? bytesToLongNet(bytesdata)
        : bytesToLong(bytesdata);
    System.out.println("read long value [" + value + "]");
    return value;
  }

  /**
   * Rebuilds the bit pattern with bytesToLongNet and reinterprets it with Double.longBitsToDouble,
   * the inverse of writeDouble2byte.
   */
  public static double readDouble(byte buffer[], int nOffset)
  {
    double value;
    byte bytesdata[] = getByteFromBuffer(buffer, nOffset, getDoubleBytesCount());
    Debug.PrintBytes("read double bytes:", bytesdata);
    value = getTranslate() ? bytesToDoubleNet(bytesdata)
        : bytesToDouble(bytesdata);
    System.out.println("read double value [" + value + "]");
    return value;
  }

  /**
   * Inverse of writeFloat2byte, through bytesToIntNet and Float.intBitsToFloat.
   */
  public static float readFloat(byte buffer[], int nOffset)
  {
    float value;
    byte bytesdata[] = getByteFromBuffer(buffer, nOffset, getFloatBytesCount());
    Debug.PrintBytes("read float bytes:", bytesdata);
    value = getTranslate() ? bytesToFloatNet(bytesdata)
        : bytesToFloat(bytesdata);
    System.out.println("read float value[" + value + "]");
    return value;
  }

  /**
   * Inverse of writeChar2byte: two bytes, high first, taken as a UTF-16 code unit.
   */
  public static char readChar(byte buffer[], int nOffset)
  {
    char value;
    byte bytesdata[] = getByteFromBuffer(buffer, nOffset, getCharBytesCount());
    Debug.PrintBytes("read char bytes:", bytesdata);
    value = getTranslate() ? bytesToCharNet(bytesdata)
        : bytesToChar(bytesdata);
    System.out.println("read char value [" + value + "]");
    return value;
  }

  /**
   * A string carries no length, as writeString2byte writes it, so it runs to the end of the
   * buffer; the bytes are decoded as GBK.
   */
  public static String readString(byte buffer[], int nOffset)
  {
    String value;
    // With nOffset equal to buffer.length the slice is empty and the result is an empty string.
    byte bytesdata[] = getByteFromBuffer(buffer, nOffset,
        buffer.length - nOffset);
    Debug.PrintBytes("read String bytes:", bytesdata);
    value = getString(bytesdata, CODING);
    System.out.println("read String value [" + value + "]");
    return value;
  }

  /**
   * Little-endian, with bytes[0] least significant. Each mask strips the sign extension Java
   * applies when a byte is widened, so {0xFF,0,0,0} yields 255 rather than -1.
   */
  public static int bytesToInt(byte[] bytes)
  {
    return bytes[0] & 0xFF | (bytes[1] << 8) & 0xFF00
        | (bytes[2] << 16) & 0xFF0000 | (bytes[3] << 24) & 0xFF000000;
  }

  /**
   * Big-endian mirror of bytesToInt, with bytes[0] most significant: {0x00,0x00,0x01,0x00} gives
   * 256.
   */
  public static int bytesToIntNet(byte[] bytes)
  {
    return bytes[3] & 0xFF | (bytes[2] << 8) & 0xFF00
        | (bytes[1] << 16) & 0xFF0000 | (bytes[0] << 24) & 0xFF000000;
  }

  /**
   * Little-endian pair; the cast keeps the low 16 bits, so {0xFF,0xFF} gives -1.
   */
  public static short bytesToShort(byte[] bytes)
  {
    return (short) (bytes[0] & 0xFF | (bytes[1] << 8) & 0xFF00);
  }

  public static short bytesToShortNet(byte[] bytes)
  {
    return (short) (bytes[1] & 0xFF | (bytes[0] << 8) & 0xFF00);
  }

  /**
   * bytes[3] to bytes[7] are widened to long before shifting, because an int shift of 32 or more
   * wraps modulo 32 and would lose them. The lower terms are masked to non-negative ints, so
   * widening them adds no sign bits.
   */
  public static long bytesToLong(byte[] bytes)
  {
    return (bytes[0] & 0xFF | (bytes[1] << 8) & 0xFF00
        | (bytes[2] << 16) & 0xFF0000 | ((long) bytes[3] << 24) & 0xFF000000L
        | ((long) bytes[4] << 32) & 0xFF00000000L | ((long) bytes[5] << 40) & 0xFF0000000000L
        | ((long) bytes[6] << 48) & 0xFF000000000000L | ((long) bytes[7] << 56) & 0xFF00000000000000L);
  }

  /**
   * Same construction, with bytes[0] as the most significant byte.
   */
  public static long bytesToLongNet(byte[] bytes)
  {
    return (bytes[7] & 0xFF | (bytes[6] << 8) & 0xFF00
        | (bytes[5] << 16) & 0xFF0000 | ((long) bytes[4] << 24) & 0xFF000000L
        | ((long) bytes[3] << 32) & 0xFF00000000L | ((long) bytes[2] << 40) & 0xFF0000000000L
        | ((long) bytes[1] << 48) & 0xFF000000000000L | ((long) bytes[0] << 56) & 0xFF00000000000000L);
  }

  public static double bytesToDouble(byte[] bytes)
  {
    long l = bytesToLong(bytes);
    return Double.longBitsToDouble(l);
  }

  public static double bytesToDoubleNet(byte[] bytes)
  {
    long l = bytesToLongNet(bytes);
    return Double.longBitsToDouble(l);
  }

  public static float bytesToFloat(byte[] bytes)
  {
    return Float.intBitsToFloat(bytesToInt(bytes));
  }

  public static float bytesToFloatNet(byte[] bytes)
  {
    return Float.intBitsToFloat(bytesToIntNet(bytes));
  }

  public static char bytesToChar(byte[] bytes)
  {
    return (char) (bytes[0] & 0xFF | (bytes[1] << 8) & 0xFF00);
  }

  public static char bytesToCharNet(byte[] bytes)
  {
    return (char) (bytes[1] & 0xFF | (bytes[0] << 8) & 0xFF00);
  }

  /**
   * Formats one byte as two lowercase hex digits. Negatives are shifted into 128..255 first (-1
   * gives "ff"), and values 0..15 get a leading zero (10 gives "0a").
   */
  public static String HexByteToString(byte in)
  {
    String toString = "";

    if (in < 0)
    {
      toString += Integer.toString(in + 256, 16);
    } else if (in <= 15)
    {
      toString += "0" + Integer.toString(in, 16);
    } else
    {
      toString += Integer.toString(in, 16);
    } // end else

    return toString;
  } // end HexByteToString

  /**
   * Joins HexByteToString output with a space after every byte, including the last:
   * {0x0A,(byte)0xFF} gives "0a ff ".
   */
  public static String bytesToString(byte[] bytes)
  {
    String str = "";
    int len = bytes.length;
    for (int i = 0; i < len; i++)
    {
      str += HexByteToString(bytes[i]) + " ";
    }
    return str;
  }

  /**
   * Uppercase, two digits per byte, no separators: {0x0A,(byte)0xFF} gives "0AFF".
   */
  public static String byteToHexStr(byte[] bytes)
  {
    StringBuffer sb = new StringBuffer();
    int len = bytes.length;
    for (int i = 0; i < len; i++)
    {
      String byteStr = Integer.toHexString(bytes[i] & 0xFF);
      if (byteStr.length() == 1)
      {
        // 0 + byteStr is string concatenation, prefixing the digit "0" to a single hex digit.
        byteStr = 0 + byteStr;
      }
      sb.append(byteStr.toUpperCase());
    }
    return sb.toString();
  }

  /**
   * Decodes with the named charset; Charset.forName throws if the name is unknown or unsupported.
   */
  public static String getString(byte[] bytes, String SystemType)
  {
    Charset charset = Charset.forName(SystemType);
    return new String(bytes, charset);
  }

  /**
   * Little-endian. The >> sign-extends the top byte, but the byte cast keeps only the low eight
   * bits, so 0x12345678 yields {0x78,0x56,0x34,0x12}.
   */
  public static byte[] intToBytes(int number)
  {
    byte[] b = new byte[4];
    b[0] = (byte) (number & 0xFF);
    b[1] = (byte) ((number & 0xFF00) >> 8);
    b[2] = (byte) ((number & 0xFF0000) >> 16);
    b[3] = (byte) ((number & 0xFF000000) >> 24);
    return b;
  }

  /**
   * Big-endian: 0x12345678 yields {0x12,0x34,0x56,0x78}.
   */
  public static byte[] intToBytesNet(int number)
  {
    byte[] b = new byte[4];
    b[0] = (byte) ((number & 0xFF000000) >> 24);
    b[1] = (byte) ((number & 0xFF0000) >> 16);
    b[2] = (byte) ((number & 0xFF00) >> 8);
    b[3] = (byte) (number & 0xFF);
    return b;
  }

  public static byte[] shortToBytes(short data)
  {
    byte[] bytes = new byte[2];
    bytes[0] = (byte) (data & 0xFF);
    bytes[1] = (byte) ((data & 0xFF00) >> 8);
    return bytes;
  }

  public static byte[] shortToBytesNet(short data)
  {
    byte[] bytes = new byte[2];
    bytes[1] = (byte) (data & 0xFF);
    bytes[0] = (byte) ((data & 0xFF00) >> 8);
    return bytes;
  }

  /**
   * Little-endian, with bytes[0] holding bits 0 to 7.
   */
  public static byte[] longToBytes(long data)
  {
    byte[] bytes = new byte[8];
    bytes[0] = (byte) (data & 0xFF);
    bytes[1] = (byte) ((data >> 8) & 0xFF);
    bytes[2] = (byte) ((data >> 16) & 0xFF);
    bytes[3] = (byte) ((data >> 24) & 0xFF);
    bytes[4] = (byte) ((data >> 32) & 0xFF);
    bytes[5] = (byte) ((data >> 40) & 0xFF);
    bytes[6] = (byte) ((data >> 48) & 0xFF);
    bytes[7] = (byte) ((data >> 56) & 0xFF);
    return bytes;
  }

  /**
   * Big-endian mirror of longToBytes: bytes[0] holds bits 56 to 63.
   */
  public static byte[] longToBytesNet(long data)
  {
    byte[] bytes = new byte[8];
    bytes[7] = (byte) (data & 0xFF);
    bytes[6] = (byte) ((data >> 8) & 0xFF);
    bytes[5] = (byte) ((data >> 16) & 0xFF);
    bytes[4] = (byte) ((data >> 24) & 0xFF);
    bytes[3] = (byte) ((data >> 32) & 0xFF);
    bytes[2] = (byte) ((data >> 40) & 0xFF);
    bytes[1] = (byte) ((data >> 48) & 0xFF);
    bytes[0] = (byte) ((data >> 56) & 0xFF);
    return bytes;
  }

  public static byte[] doubleToBytes(double data)
  {
    long intBits = Double.doubleToLongBits(data);
    return longToBytes(intBits);
  }

  public static byte[] doubleToBytesNet(double data)
  {
    long intBits = Double.doubleToLongBits(data);
    return longToBytesNet(intBits);
  }

  public static byte[] floatToBytes(float data)
  {
    int intBits = Float.floatToIntBits(data);
    return intToBytes(intBits);
  }

  public static byte[] floatToBytesNet(float data)
  {
    int intBits = Float.floatToIntBits(data);
    return intToBytesNet(intBits);
  }

  public static byte[] charToBytes(char data)
  {
    byte[] bytes = new byte[2];
    bytes[0] = (byte) data;
    bytes[1] = (byte) (data >> 8);
    return bytes;
  }

  public static byte[] charToBytesNet(char data)
  {
    byte[] bytes = new byte[2];
    bytes[1] = (byte) data;
    bytes[0] = (byte) (data >> 8);
    return bytes;
  }

  public static byte[] stringToBytes(String data)
  {
    return getBytes(data, DataTypeTranslate.CODING);
  }

  /** 将字符串按指定编码转换成字节数组 */
  public static byte[] getBytes(String data, String SystemType)
  {
    // Charset.forName throws for an unknown name, and data must be non-null.
    Charset charset = Charset.forName(SystemType);
    return data.getBytes(charset);
  }

  /**
   * Each count is the type's bit width divided by 8: int 4, short 2, long 8, float 4, double 8,
   * char 2.
   */
  public static int getIntBytesCount()
  {
    return Integer.SIZE / 8;
  }

  public static int getShortBytesCount()
  {
    return Short.SIZE / 8;
  }

  public static int getLongBytesCount()
  {
    return Long.SIZE / 8;
  }

  public static int getFloatBytesCount()
  {
    return Float.SIZE / 8;
  }

  public static int getDoubleBytesCount()
  {
    return Double.SIZE / 8;
  }

  public static int getCharBytesCount()
  {
    return Character.SIZE / 8;
  }

  public static int getStringBytesCount()
  {
    return Character.SIZE / 8;
  }

  public static int getBytesCount()
  {
    return Byte.SIZE / 8;
  }

  /**
   * 数据长度计算
   * 
   * @param intCount
   * @param shortCount
   * @param floatCount
   * @return
   */
  public static int getCalcByteCount(int intCount, int shortCount,
      int floatCount)
  {
    // For example, (2, 1, 1) gives 4*2 + 2*1 + 4*1 = 14 bytes.
    return getIntBytesCount() * intCount + getShortBytesCount() * shortCount
        + getFloatBytesCount() * floatCount;
  }

  /***
   * 数据长度计算
   * 
   * @param intCount
   * @param shortCount
   * @param floatCount
   * @param doubleCount
   * @param charCount
   * @param longCount
   * @return
   */
  public static int getCalcByteCount(int intCount, int shortCount,
      int floatCount, int doubleCount, int charCount, int longCount)
  {
    // One of each type gives 4 + 2 + 4 + 8 + 2 + 8 = 28 bytes; string lengths are not counted.
    return getIntBytesCount() * intCount + getShortBytesCount() * shortCount
        + getFloatBytesCount() * floatCount + getDoubleBytesCount()
        * doubleCount + getCharBytesCount() * charCount + getLongBytesCount()
        * longCount;
  }

  public static byte int2Byte(int res) {

    // Keeps the low eight bits as a signed byte: 0x1FF gives -1, and 200 gives -56.
    byte result = (byte) (res & 0xff);
    return result;
}
  
  /**
   * 十六进制转十进制
   * @param s
   * @return
   */
  public static int hex2Ten(String s) {    
      // Throws NumberFormatException for non-hex text; a leading minus sign is accepted, so "-1A"
      // gives -26.
      return Integer.parseInt(s, 16);    
  }    

  /**
   * 十进制转十六进制
   * @param i
   * @return
   */
  public static String ten2Hex(int i) {    
      // Negative numbers come out as their two's complement bits, so -1 gives "FFFFFFFF".
      return Integer.toHexString(i).toUpperCase();
  }
  /**
   * 把Timestamp实例转换为字符串
   * @param time
   * @return
   */
  public static String timeStamp2Str(Timestamp time) {
      // A new formatter is built on each call, and it formats in the JVM default time zone.
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      return df.format(time);
  } 
  
  /**
   * 将字符串数组转换为整型数组
   * @param strArray
   * @return
   */
  public static int[] StringtoInt(String[] strArray){
    // Any element that is not a decimal int throws NumberFormatException; an empty array yields an
    // empty array.
    int[] intArray = new int[strArray.length];
    int len = strArray.length;
    for (int i = 0; i < len; i++)   {
        intArray[i] = Integer.parseInt(strArray[i]);
    }
    return intArray;
  }
  
  /**
   * List<Object> 数据转为Byte数组.
   * 
   * @param payLoadList
   * @return
   */
  public static byte[] listToByte(List<Object> payLoadList){
    int len;
    byte[] bytes = null;
    // A null list yields null.
    if (payLoadList == null || payLoadList.size() < 0){
      bytes = null;
    }else
    {
      len = payLoadList.size();
      bytes = new byte[len];
      for (int i = 0; i < len; i++){
        // Each element must be a Byte: another type throws ClassCastException, and a null element
        // throws NullPointerException on unboxing.
        bytes[i] = (Byte) payLoadList.get(i);
      }
    }
    return bytes;
  }  
  
  /**
   * 将byte转换为位数组（高位在前）
   * 
   * @param b
   */
  public static byte[] byteToBitArray(byte b){
      // Fills from index 7 back to 0, taking the lowest bit each pass, so index 0 holds the top
      // bit: 0x05 gives {0,0,0,0,0,1,0,1}.
      byte[] array = new byte[8];
     for (int i = 7; i >= 0; i--)
     {
      array[i] = (byte)(b & 1);
      // The arithmetic shift copies the sign bit in, but only the low bit is read on each pass,
      // and eight passes cover every bit.
      b = (byte) (b >> 1);
     }
      return array;
  }
  
  /**
   * 将byte转换为位字符串（高位在前）
   * 
   * @param b
   */
  public static String byteToBitString(byte b){
      // Concatenates the eight bits top first, so (byte)0x81 gives "10000001"; each term is
      // masked, so a sign never prints.
      return ""+(byte)((b>>7)&0x1) + 
      (byte)((b>>6)&0x1) + 
      (byte)((b>>5)&0x1) + 
      (byte)((b>>4)&0x1) + 
      (byte)((b>>3)&0x1) + 
      (byte)((b>>2)&0x1) + 
      (byte)((b>>1)&0x1) + 
      (byte)((b>>0)&0x1);
  }
  
  /**
   * 将两个字节数据合并在一起
   * @param firstBytes -前面的字节数组
   * @param secondBytes -后面跟着的字节数组
   */ 
  public byte[] jointBytes(byte[] firstBytes, byte[] secondBytes){
      //合并完之后数组的总长度 
      int souceLen = firstBytes.length; 
      int addLen = secondBytes.length; 
      // {1,2} and {3} give {1,2,3}; a null argument throws NullPointerException when its length is
      // read.
      byte[] jointBytes = new byte[souceLen + addLen]; 
      //原数组 
      System.arraycopy(firstBytes, 0, jointBytes, 0, souceLen); 
      //新数据 
      System.arraycopy(secondBytes, 0, jointBytes, souceLen, addLen); 
      return jointBytes;
  }

  /**
   * 将byte转化为int类型
   * 
   * @param b
   * @return
   */
  public static int byteToInt(byte b){
    // Widens as unsigned: (byte)-1 gives 255.
    return b & 0xFF;
  }
  /**
   * 将int类型转化为byte
   * @param x
   * @return
   */
    public static byte intToByte(int x)
    {
        // Keeps the low eight bits, the same as int2Byte.
        return (byte) x;
    }

  /**
   * double转int
   * @param d
   * @return
   */
  public static int doubleToInt(double d)
  {
      // Truncates toward zero (-2.7 gives -2); NaN gives 0, and values beyond the int range clamp
      // to Integer.MIN_VALUE or Integer.MAX_VALUE.
      return (int) d;
  }
}
