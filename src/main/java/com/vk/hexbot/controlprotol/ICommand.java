/*
 * Collects the byte codes of the control protocol as constants: message IDs, gait and action
 * command codes, feedback and read codes, and the values sent with settings. Nothing here is
 * computed. Each group restarts its numbering, mostly at 0x00 or 0x01, so a byte only has meaning
 * within the group it belongs to; 0x01 alone is a message ID, a gait command, an action command, a
 * feedback code and several setting values.
 */
package com.vk.hexbot.controlprotol;

public interface ICommand {
	/**
	 * Shares the value 0x01 with many codes below, so test it only against a result byte, such as
	 * those MessageDecode stores in RunActionAckMessage and SpeedAckMessage.
	 */
	public static final byte RESULT_FAIL=0x01;
	
	/**
	 * Message IDs take 0x01 to 0x04 once each. ParseStatus tracks a MSGID stage before a COMMANDID
	 * stage, and the gait and action command tables below each restart at 0x01.
	 */
	public final static byte MESSAGE_ID_SETTING=0x01;//功能设置
	public final static byte MESSAGE_ID_ACTION_CONTROL=0x02;//动作控制
	public final static byte MESSAGE_ID_GAIT_CONTROL=0x03;//步态控制
	public final static byte MESSAGE_ID_BACK=0x04;//反馈信息
	
	
	/**
	 * 步态控制 0x01: 运动模式设置  0x02：行走模式设置 0x03：方向调整 0x04：步速设置   0x05:行走高度设置
	 */
	public final static byte MESSAGE_CMD_GAIT_MODE_SETTING=0x01;//运动模式设置
	public final static byte MESSAGE_CMD_GAIT_WALK_SETTING=0x02;//行走模式设置
	public final static byte MESSAGE_CMD_GAIT_WALK_DIRECTION_CONTROL=0x03;//方向调整
	public final static byte MESSAGE_CMD_GAIT_SPEED_SETTING=0x04;//步速设置
	public final static byte MESSAGE_CMD_GAIT_HEIGHT_SETTING=0x05;//行走高度设置
	public final static byte MESSAGE_CMD_GAIT_LEG_LHEIGHT_SETTING=0x06;//单腿抬起高度
	public final static byte MESSAGE_CMD_GAIT_SETP_LENGTH_SETTING=0x07;//跨步长度
	public final static byte MESSAGE_CMD_GAIT_CHANGE_LEG=0x08;//换腿
	public final static byte MESSAGE_CMD_GAIT_BALANCE_MODE=0x09;//自平衡
	/**
	 * 动作控制 0x01：动作组运行    0x02：动作组运行控制    0x03：动作组停止
	 */
	public final static byte MESSAGE_CMD_ACTION=0x01;//动作组运行
	/**
	 * Action command codes skip 0x04 and 0x05; no constant in this interface names those two
	 * values.
	 */
	public final static byte MESSAGE_CMD_ACTION_GROUP_RUN=0x02;//动作组运行控制
	public final static byte MESSAGE_CMD_ACTION_GROUP_STOP=0x03;//动作组停止
	public final static byte MESSAGE_CMD_ACTION_RESET=0x06;//动作复位
	public final static byte MESSAGE_CMD_ACTION_SPEED=0x07;//动作速度 
	/**
	 * 反馈信息功能信息位
	 */
	public final static byte MESSAGE_BACK_ACTION_GROUP_COMPLETE=0x0A;//动作组运行完成
	public final static byte MESSAGE_BACK_ACTION_GROUP_STOP=0x09;//动作组暂停
	public final static byte MESSAGE_BACK_ACTION_GROUP_RUN=0x08;//动作组运行
	public final static byte MESSAGE_BACK_SETTING_SPEED=0x0D;//速度设置
	public final static byte MESSAGE_BACK_SYSETEM_STATE=0x01;
	public final static byte MESSAGE_BACK_CONTROL_MODE=0x02;
	public final static byte MESSAGE_BACK_BATTERY=0x03;//电池电量
	public final static byte MESSAGE_BACK_FIRMWARE_VERSION=0x04;//固件版本
	
	/**
	 * 读取信息
	 */
	public final static byte MESSAGE_READ_SYSTEM_STATE=0x01;
	/**
	 * A read code and the matching feedback code differ: battery is read with 0x04 but reported as
	 * 0x03, and firmware version is read with 0x05 but reported as 0x04. Only system state uses
	 * 0x01 for both.
	 */
	public final static byte MESSAGE_READ_RECEIVE_MODE_START_STOP=0x03;//开始 暂停模式
	public final static byte MESSAGE_READ_BATTERY=0x04;//电池电量
	public final static byte MESSAGE_READ_FIRMWARE_VERSION=0x05;//固件版本
	/**
	 * 设置
	 */
	public final static byte MESSAGE_SETTING_WALK_MODE=0x01;//行走模式
	public final static byte MESSAGE_SETTING_CONTROL_MODE=0x02;//遥控模式 
	
	/**
	 * 步速设定
	 */
	public final static byte MESSAGE_SETTING_SPEED_DOWN=0x00;//步速减
	/**
	 * Speed and height steps share the pair 0x00 and 0x01. MESSAGE_SETTING_ALL, cast from 0xff,
	 * holds -1 as a signed Java byte, so test it with equality rather than ordering it against
	 * these.
	 */
	public final static byte MESSAGE_SETTING_SPEED_UP=0x01;//步速加
	public final static byte MESSAGE_SETTING_ALL=(byte) 0xff;//所有动作
	/**
	 * 行走高度
	 */
	public final static byte MESSAGE_SETTING_HEIGHT_DOWN=0x00;//降低高度
	public final static byte MESSAGE_SETTING_HEIGHT_UP=0x01;//升高高度
	/**
	 * 遥控模式设置
	 */
	public final static byte MESSAGE_SETTING_GAIT_MODE_START=0x01;//开始运动
	public final static byte MESSAGE_SETTING_NO_GAIT_MODE_START=0x00;//停止运动
	public final static byte MESSAGE_SETTING_DIRECTION_TURN_LEFT=0x09;//左旋转
	public final static byte MESSAGE_SETTING_DIRECTION_TURN_RIGHT=0x0A;//右旋转
	public final static byte MESSAGE_SETTING_NO_DERIECTION=0x00;//无方向
	/**
	 * Speed levels are short, not byte, because 150 and 200 exceed the byte maximum of 127; cast
	 * to byte, 200 would become -56.
	 */
	public final static short MESSAGE_SETTING_SPEED_UP_2=200;//快速 
	public final static short MESSAGE_SETTING_SPEED_UP_1=150;//中速 
	public final static short MESSAGE_SETTING_SPEED_NORMAL=100;//正常速度
	public final static short MESSAGE_SETTING_SPEED_DOWN_2=25;//慢速 
	public final static short MESSAGE_SETTING_SPEED_DOWN_1=50;//较慢 
	/**
	 * 动作命令
	 */
	public final static  short MESSAGE_SETTING_CYCLE=0x0000;//无限循环执行动作
	public final static  short MESSAGE_SETTING_CYCLE_NONE=0x0001;//执行一次动作，不循环
	/**
	 * 步态模式
	 */
	public final static byte MESSAGE_SETTING_UP=0x01;
	public final static byte MESSAGE_SETTING_DOWN=0x02;//趴下
	public final static byte MESSAGE_SETTING_LEFT=0x03;
	public final static byte MESSAGE_SETTING_RIGHT=0x04;
	/**
	 * TURN_LEFT and TURN_RIGHT repeat the values of LEFT and RIGHT (0x03 and 0x04), so a received
	 * byte cannot tell them apart.
	 */
	public final static byte MESSAGE_SETTING_TURN_LEFT=0x03;
	public final static byte MESSAGE_SETTING_TURN_RIGHT=0x04;
	public final static byte MESSAGE_SETTING_LIGHT_RGB=0x06;//打开RGB灯
	/**
	 * Values in this block repeat: 0x05, 0x06, 0x07, 0x08 and 0x0B each belong to more than one
	 * name. These constants therefore cannot all be case labels in one switch, because Java
	 * rejects duplicate labels.
	 */
	public final static byte MESSAGE_SETTING_SIT_UP=0x06;//坐立
	public final static byte MESSAGE_SETTING_PUSH_UP=0x05;//俯卧撑
	public final static byte MESSAGE_SETTING_RIGHT_DOWN=0x08;//右下腰
	public final static byte MESSAGE_SETTING_LEFT_DOWN=0x06;//左下腰
	public final static byte MESSAGE_SETTING_RIGHT_UP=0x07;//右上弯
	public final static byte MESSAGE_SETTING_LEFT_UP=0x05;//左上弯
	public final static byte MESSAGE_SETTING_LEFT_BALL=0x07;//对拳(相位差90度) 
	public final static byte MESSAGE_SETTING_RIGHT_BALL=0x09;//对拳(相位差-90度) 
	public final static byte MESSAGE_SETTING_KICK_BALL=0x08;//踢球
	public final static byte MESSAGE_SETTING_LEFT_KICK=0x0A;//左脚踢
	public final static byte MESSAGE_SETTING_RIGTH_KICK=0x0B;//右脚踢
	public final static byte MESSAGE_SETTING_LEFT_FIST=0x0C;//左拳
	public final static byte MESSAGE_SETTING_RIGHT_FIST=0x0D;//右拳
	public final static byte MESSAGE_SETTING_RESET=0x0B;//复位
	public final static byte MESSAGE_SETTING_FORWARD_FIST=0x0E;//前方直拳
	public final static byte MESSAGE_SETTING_TAI_JI_QUAN=0x0F;//太极拳
	public final static byte MESSAGE_SETTING_STAND_POSTURE=0x10;//静立姿态
	public final static byte MESSAGE_SETTING_SIT_POSTURE=0x11;//静坐姿态
	public final static byte MESSAGE_SETTING_CHEER=0x12;//欢呼
	public final static byte MESSAGE_SETTING_APPLAUD=0x13;//鼓掌
	public final static byte MESSAGE_SETTING_HAND_SHAKE=0x14;//握手(自动配合)
	public final static byte MESSAGE_SETTING_EMBRACE=0x15;//拥抱(自动配合) 
	public final static byte MESSAGE_SETTING_TAP_DANCE=0x16;//踢踏舞
	public final static byte MESSAGE_SETTING_HIP_HOP=0x17;//街舞
	public final static byte MESSAGE_SETTING_HEALTHY_SONG=0x18;//健身操   
	public final static byte MESSAGE_SETTING_HULA=0x19;//呼啦舞 
	public final static byte MESSAGE_SETTING_BALLET=0x1A;//芭蕾舞 
	public final static byte MESSAGE_SETTING_SQUARE_DANCE=0x1B;//广场舞
	/**
	 * Cast from 0xff, this is -1 as a Java byte, the same value as MESSAGE_SETTING_ALL.
	 */
	public final static byte MESSAGE_SETTING_STOP_DANCE=(byte) 0xff;//停止跳舞
	public final static byte MESSAGE_SETTING_BACKWARD_WALK=0x02;//后退
	
	public final static byte MESSAGE_SETTING_RUNNING=0x01;//跑步模式
	public final static byte MESSAGE_SETTING_ROTATE_MODE=0x02;//旋转模式
	public final static byte MESSAGE_SETTING_SINGLE_LEG_MODE=0x04;//单腿模式
	/**
	 * Step patterns use 0x01 to 0x06 once each, but not in declaration order. The number in a name
	 * is not its value: TWELVE_STEPS is 0x03.
	 */
	public final static byte MESSAGE_SETTING_RIPPLE_STEPS=0x01;//波纹步态
	public final static byte MESSAGE_SETTING_WAVE_STEPS=0x05;//3N步态
	public final static byte MESSAGE_SETTING_TWELVE_STEPS=0x03;//N步态
	public final static byte MESSAGE_SETTING_SIXTEEN_STEPS=0x04;//正常步态	
	public final static byte MESSAGE_SETTING_EIGHT_STEPS=0x02;//E字步态
	public final static byte MESSAGE_SETTING_SIX_STEPS=0x06;//后腿活动
	public final static byte MESSAGE_SETTING_TRANSLATE_MODE=0x03;//平移模式
	
	/**
	 * RX and RY each have a minimum of 0x00, a middle value of 0x7f (127) and a maximum cast from
	 * 0xff. As a signed Java byte that maximum is -1, below the minimum, so widen with b & 0xff
	 * before comparing.
	 */
	public final static byte MESSAGE_SETTING_RX_MIN=0x00;
	public final static byte MESSAGE_SETTING_RX=0x7f;
	public final static byte MESSAGE_SETTING_RX_MAX=(byte)0xff;
	
	public final static byte MESSAGE_SETTING_RY_MIN=0x00;
	public final static byte MESSAGE_SETTING_RY=0x7f;
	public final static byte MESSAGE_SETTING_RY_MAX=(byte)0xff;
	
	/**
	 * LX and LY define only the 0x7f value, with no minimum or maximum constants in this
	 * interface.
	 */
	public final static byte MESSAGET_SETTING_LX=0x7f;
	public final static byte MESSAGET_SETTING_LY=0x7f;
	
}
