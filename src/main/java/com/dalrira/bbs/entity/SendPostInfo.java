package com.dalrira.bbs.entity;

public class SendPostInfo extends Entity {
    public String uid;// 用户id
    public String postfid;// 版块id
    public String postTitle;// 发布帖子标题  
    public String postContent;// 内容 【文字】
    public String isKupai;// 是否酷拍
    public String picUrlList;// 图片地址列表 （已上传过的图片）
    public String keyId;// 唯一Id  
    /**
     * A Boolean wrapper that starts at false, so it is non-null on a new instance.
     */
    public Boolean isItemChoice = false;
    public String location;// 当前图片所在本地磁盘地址
    public String creatTime;
    public String posttypeid;
}
