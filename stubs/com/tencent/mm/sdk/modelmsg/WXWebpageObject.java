// Stand-in for the WeChat SDK's web page object (com.tencent.mm.sdk.modelmsg.WXWebpageObject).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
