package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API handle (no registry serves the SDK, and there is no WeChat
 * app here). Made by WXAPIFactory.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
