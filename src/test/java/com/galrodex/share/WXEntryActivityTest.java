/*
 * Packs a cancelled-auth response into a bundle and sends it with MMessageActV2 to the app's
 * package. The test then checks that Android routes it to <package>.wxapi.WXEntryActivity, an
 * alias whose target is WXEntryActivity. Started with that intent, the activity must show a toast
 * naming the response type and finish. A second start carrying ERR_OK must show the other text.
 */
package com.galrodex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat sends its answers to <package>.wxapi.WXEntryActivity, packed by the OpenSDK's sender. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void weChatAnswerReachesTheEntryActivity() {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        // This must be the app's own package, since the component the sender builds is that
        // package plus ".wxapi.WXEntryActivity", as asserted below.
        args.targetPkgName = "com.galrodex.agame";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));

        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals("com.galrodex.agame.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        // Resolving through the package manager shows the manifest declares that name as an alias
        // (targetActivity) for WXEntryActivity rather than as a class of its own.
        ResolveInfo info = app.getPackageManager().resolveActivity(answer, 0);
        assertEquals(WXEntryActivity.class.getName(), info.activityInfo.targetActivity);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("操作失败, type=" + ConstantsAPI.COMMAND_SENDAUTH, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Only ERR_OK shows the success text.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // Rewrites the same bundle, so only errCode changes. The copied intent keeps its
        // component, and putExtras overwrites the earlier extras.
        resp.toBundle(bundle);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(answer).putExtras(bundle)).setup();
        assertEquals("操作成功, type=" + ConstantsAPI.COMMAND_SENDAUTH, ShadowToast.getTextOfLatestToast());
    }
}
