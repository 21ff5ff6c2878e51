/*
 * Holds the state of a stepwise frame parser: the current stage, the payload index, a received
 * flag and a running error count. The Status values list the stages from idle, through two header
 * stages, message ID, command ID and payload length, to payload.
 */
package com.vk.hexbot.controlprotol;

public class ParseStatus {
	public enum Status{
		PARSE_STATE_IDLE,
		PARSE_STATE_HEAD1,
		PARSE_STATE_HEAD2,
		PARSE_STATE_MSGID,		
		PARSE_STATE_COMMANDID,
		PARSE_STATE_PAYLOAD_LENGTH,
		PARSE_STATE_PAYLOAD	
		
	}
	private boolean mReceived=false;
	private long mParseError=0;
	private short mPayloadIndex=0;
	private Status mStatus;
	
	public ParseStatus(){
		mReceived=false;
		mParseError=0;
		mPayloadIndex=0;
		mStatus=Status.PARSE_STATE_IDLE;
	}
	
	/**
	 * Keeps mParseError, so the error count accumulates across frames while the per-frame fields
	 * restart.
	 */
	public void resetParseStatus(){
		mReceived=false;
		mPayloadIndex=0;
		mStatus=Status.PARSE_STATE_IDLE;
	}
	
	public void setReceived(final boolean received){
		mReceived=received;
	}
	
	public boolean getReceived(){
		return mReceived;
	}
	
	public void setParseError(){
		mParseError++;
	}
	
	public long getParseError(){
		return mParseError;
	}
	
	public void setPayloadIndex(final short index){
		mPayloadIndex=index;
	}
	
	/**
	 * Increments rather than sets. Because the index is a short, it wraps to -32768 after 32767.
	 */
	public void setPayloadIndex(){
		mPayloadIndex++;
	}
	
	public short getPayloadIndex(){
		return mPayloadIndex;
	}
	
	public void setStatus(final Status status){
		mStatus=status;
	}
	
	public Status getStatus(){
		return mStatus;
	}

}
