/*
 * Replacement for the WeChat share helper library (not available here): the WeChat scenes a share
 * goes to, in the order the game numbers them, each with the WeChat OpenSDK's scene value.
 */
package com.acing.wechatshareapi;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public enum WeChatShareType {
    SESSION(SendMessageToWX.Req.WXSceneSession),
    TIMELINE(SendMessageToWX.Req.WXSceneTimeline),
    FAVORITE(SendMessageToWX.Req.WXSceneFavorite);

    final int scene;

    WeChatShareType(int scene) {
        this.scene = scene;
    }
}
