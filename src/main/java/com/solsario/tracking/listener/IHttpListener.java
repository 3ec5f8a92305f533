package com.solsario.tracking.listener;

import org.json.JSONObject;

/**
 * HttpNetworkUtil的请求结果回调，在请求线程上调用
 */
public interface IHttpListener {

    /**
     * @param error   失败原因
     * @param content 服务器返回的内容，没有时为空串
     */
    void onFailure(Throwable error, String content);

    /**
     * @param statusCode HTTP状态码
     * @param response   服务器返回的JSON
     */
    void onSuccess(int statusCode, JSONObject response);
}
