package com.galrodex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** WeChat opens the entry activity with its requests and responses. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void takesWeChatIntentsAndFinishesOnAnswers() {
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent("wx")).setup();
        entry.newIntent(new Intent("wx.again"));
        WXEntryActivity activity = entry.get();
        assertFalse(activity.isFinishing());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = -2;
        activity.onResp(resp);
        assertEquals("操作成功, type=2", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        WXEntryActivity other = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        other.onReq(new SendMessageToWX.Req());
        assertTrue(other.isFinishing());
    }
}
