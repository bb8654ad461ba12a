// Stand-in for the third-party account SDK's constants (com.qihoo360.accounts.api.CoreConstant):
// only the response type the project asks for.
package com.qihoo360.accounts.api;

public class CoreConstant {

	public enum ResponseDataType {
		RESPONSE_STRING
	}
}
