/*
 * Builds full request URLs from relative paths using a switchable base address.
 */
package com.solsario.tracking.config;

/**
 * 请求路径配置
 */
public class UrlConfig {


    public  static  String BaseUrl="http://ad.sdkhost.example/dmlt/sdk/";
    public  static  String DebugUrl="http://192.168.1.105:8080/dmlt/sdk/";
    public static  String getUrl(String url)
    {
        // The flag is read on every call, so changing ConstConfig.DebugMode later redirects
        // subsequent requests.
        if(ConstConfig.DebugMode)
        {
            return DebugUrl+url;
        }
        else {
            return  BaseUrl+url;
        }
    }
}
