/*
 * Plain holder for a server reply: return code, picture id and URL, error detail and raw returned
 * text.
 */
package com.dalrira.bbs.upload;

public class HttpFileResponse {
    // 错误码
    public int retCode;
    // 图片id（由服务器返回）
    public String picId;
    // 图片url（由服务器返回）
    public String picUrl;
    // 错误描述
    public String msgDetail;
    // 服务器返回的原始数据
    public String retData;
}
