package com.dalrira.bbs.util;

import org.json.JSONObject;

/**
 * 序列化对象。
 */
public interface JSONObjectable {
    /**
     * 序列化接口。
     * 
     * @param json
     *            Json 对象
     */
    void writeToJSONObject(JSONObject json);

    /**
     * 获取反序列化标识
     * 
     * @return 反序列化标识
     */
    String getType();

    /**
     * 反序列化接口。
     * 
     * @param <T>
     *            反序列化的类型
     */
    public static interface Creator<T extends JSONObjectable> {

        /**
         * 构造一个反序列化对象。
         */
        T createFromJSONObject(JSONObject json);
    }
}
