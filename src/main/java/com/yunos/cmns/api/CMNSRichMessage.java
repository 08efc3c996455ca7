/*
 * Extends the message with a notification template, a cancel key and a meta string. Only the
 * five-argument initialize fills these, and it always sets pass-through to false. deserialize
 * reads only "mid" and "payload", and degrade passes a meta string on to the NotificationSender
 * singleton.
 */
package com.yunos.cmns.api;

import com.yunos.cmns.NotificationSender;

import org.json.JSONObject;

/**
 * 富消息
 * - 提供富消息降级接口
 *
 */
public class CMNSRichMessage extends CMNSMessage
{
	private String richTemplate = null;
	private String cancelKey = null;
	/**
	 * Starts as an empty string rather than null, unlike the other two fields, until initialize
	 * replaces it.
	 */
	private String metaInfo = "";

	public void initialize(long mid, String cancelKey, String noti, String payload, String metaInfo)
	{
		super.initialize(mid, false, payload);
		this.richTemplate = noti;
		this.cancelKey = cancelKey;
		this.metaInfo = metaInfo;
	}

	public String getCancelKey()
	{
		return cancelKey;
	}

	/**
	 * 获取富消息的通知模板
	 * @return 富消息通知模板
	 */
	public String getRichTemplate()
	{
		return richTemplate;
	}

	/**
	 * 获取meta信息
	 * @return meta信息
	 */
	public String getMetaInfo()
	{
		return metaInfo;
	}

	/**
	 * 富消息降级接口
	 * 当需要对富消息模板进行降级时，调用本接口
	 * @param metaInfo 富消息对象的meta信息
	 */
	public static void degrade(String metaInfo)
	{
		// Static, so no instance's metaInfo is read; the caller must pass the meta string
		// explicitly.
		NotificationSender.getInstance().handleMetaInfo(metaInfo);
	}

	/**
	 * 反序列化消息内容字符串为可阅读对象
	 * @param noti 通知模板（未使用）
	 * @param message 含mid和payload的json字符串
	 * @return 富消息对象
	 */
	public static CMNSRichMessage deserialize(String noti, String message)
	{
		// The noti argument is never stored, so the template, cancel key and meta info stay at
		// their defaults on the returned object.
		CMNSRichMessage cmnsRichMessage = new CMNSRichMessage();
		cmnsRichMessage.passThrough = false;
		
		// Parse failures behave as in the base deserialize: the error is printed and a partly
		// filled object is returned.
		try
		{
			JSONObject jsonObj = new JSONObject(message);
			cmnsRichMessage.messageId = jsonObj.getLong("mid");
			cmnsRichMessage.payload = jsonObj.getString("payload");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return cmnsRichMessage;
	}
}
