/*
 * Requests device identifiers from IdentifierService and forwards each non-empty one to the
 * AppIdsUpdater given at construction, in the order aaid, oaid, udid, vaid. Nothing is forwarded
 * when the service reports the ids as unsupported or when no updater was given. A result code
 * other than RESULT_OK from the request is only logged.
 */
package com.solsario.tracking.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.IdentifierService;

/**
 * 获取移动安全联盟(MSA)设备标识，拿到的每个标识交给AppIdsUpdater
 */
public class MiitHelper {

    public interface AppIdsUpdater {
        void OnIdsAAID(@NonNull String aaid);

        void OnIdsOAID(@NonNull String oaid);

        void OnIdsUUID(@NonNull String udid);

        void OnIdsVAID(@NonNull String vaid);
    }

    private AppIdsUpdater mUpdater;

    public MiitHelper(AppIdsUpdater updater) {
        mUpdater = updater;
    }

    public void getDeviceIds(Context context) {
        int code = IdentifierService.requestIds(context, new IdentifierService.Listener() {
            @Override
            public void onIds(boolean supported, String oaid, String vaid, String aaid, String udid) {
                if (!supported || mUpdater == null) {
                    return;
                }
                if (!CommonUtil.isNullOrEmpty(aaid)) {
                    mUpdater.OnIdsAAID(aaid);
                }
                // Null and empty ids are skipped, so each updater method is called only with real
                // text, which matches its @NonNull parameter.
                if (!CommonUtil.isNullOrEmpty(oaid)) {
                    mUpdater.OnIdsOAID(oaid);
                }
                if (!CommonUtil.isNullOrEmpty(udid)) {
                    mUpdater.OnIdsUUID(udid);
                }
                if (!CommonUtil.isNullOrEmpty(vaid)) {
                    mUpdater.OnIdsVAID(vaid);
                }
            }
        });
        if (code != IdentifierService.RESULT_OK) {
            LogUtil.d("device ids not available, code " + code);
        }
    }
}
