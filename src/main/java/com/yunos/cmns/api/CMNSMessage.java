/*
 * Holds one pushed message: a numeric id, a pass-through flag and a string payload. The message is
 * filled either all at once by initialize or by deserialize, which parses a JSON string with "mid"
 * and "payload" keys.
 */
package com.yunos.cmns.api;

import org.json.JSONObject;

/**
 * 消息对象
 * - 提供获取消息内容的接口
 *
 */
public class CMNSMessage
{
	protected long messageId = 0;
	protected boolean passThrough = false;
	protected String payload = null;

	/**
	 * 获取消息的唯一ID
	 * @return 消息唯一ID
	 */
	public long getMessageId()
	{
		return messageId;
	}

	/**
	 * 判断是否为透传类型消息
	 * @return true表示透传消息
	 */
	public boolean isPassThrough()
	{
		return passThrough;
	}

	/**
	 * 获取消息的内容载荷
	 * @return 消息的内容载荷
	 */
	public String getPayload()
	{
		return payload;
	}

	/**
	 * Sets all three fields in one call; they are protected so the rich subclass can fill them as
	 * well.
	 */
	public void initialize(long mid, boolean passThrough, String payload)
	{
		this.messageId = mid;
		this.passThrough = passThrough;
		this.payload = payload;
		return;
	}

	/**
	 * 反序列化消息内容字符串为可阅读对象
	 * @param passThrough 是否为透传消息
	 * @param message 含mid和payload的json字符串
	 * @return 消息对象
	 */
	public static CMNSMessage deserialize(boolean passThrough, String message)
	{
		CMNSMessage cmnsMessage = new CMNSMessage();
		cmnsMessage.passThrough = passThrough;
		
		// A bad string or a missing key is only printed, and the object is still returned. Without
		// "mid" the id stays 0 and the payload stays null; with "mid" but no "payload", only the
		// payload stays null.
		try
		{
			JSONObject jsonObj = new JSONObject(message);
			cmnsMessage.messageId = jsonObj.getLong("mid");
			cmnsMessage.payload = jsonObj.getString("payload");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return cmnsMessage;
	}
}
