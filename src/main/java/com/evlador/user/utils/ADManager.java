/*
 * Fetches the home-popup ads for the stored area, shows the entries marked for display in a
 * dialog, and then sends their ids through slideADClose when a user token exists. The single
 * instance kept by getADManager holds the context from the latest checkADResourec call and the
 * dialog it opened. checkADResourec must run first, because openADDialog and logRecord both read
 * that stored context. The response callback filters entries, opens the dialog, and then logs the
 * ids, in that order.
 */
package com.evlador.user.utils;

import android.content.Context;

import com.obdavex.library.util.KSharedPUtil;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.jpush.ReceiverHelper;
import com.evlador.user.model.AdEntityNew;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.view.ADDialog;

import java.util.ArrayList;
import java.util.List;

public class ADManager {
    /**
     * Created on the first getADManager call and kept in a static field, so later calls share the
     * same context and dialog fields.
     */
    private static ADManager adManager;
    private ADDialog adDialog;

    private Context mContext;

    public static ADManager getADManager() {
        if (adManager == null)
            adManager = new ADManager();
        return adManager;
    }

    public void checkADResourec(Context context) {
        mContext = context;
        // The area id comes from the "location_info" preferences and falls back to "0" when none
        // is stored.
        String areaId = KSharedPUtil.readString(context, "location_info", "area_id", "0");
        RxRequestApi.getInstance().getAd(areaId, "user_homePopup").subscribe(new ProgressSubscriber<BaseModel<List<AdEntityNew>>>(context) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The superclass error handling runs first, then ErrorUils reports the failure
                // against the context stored for this check.
                ErrorUils.httpError(e, mContext, null);
            }

            @Override
            public void onNext(BaseModel<List<AdEntityNew>> adentitylist) {
                // A null or empty data list shows nothing and logs nothing.
                if (adentitylist.getData() != null && adentitylist.getData().size() > 0) {
                    List<AdEntityNew> adEntities = new ArrayList<>();
                    List<Integer> ids = new ArrayList<>();
                    for (int i = 0; i < adentitylist.getData().size(); i++) {
                        if (adentitylist.getData().get(i).getDisplay() == 1) {
                            adEntities.add(adentitylist.getData().get(i));
                            ids.add(Integer.valueOf(adentitylist.getData().get(i).getId()));
                        }
                    }
                    // For example, entries with display flags 1, 0, 1 open a dialog with the first
                    // and third entries and log only their two ids; if every flag differs from 1,
                    // nothing happens.
                    if (adEntities.size() > 0) {
                        openADDialog(adEntities);
                        logRecord(ids);
                    }
                }
            }
        });
    }


    private void logRecord(List<Integer> ids) {
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
        // Without a stored user or token, the id log is skipped, but the dialog has already been
        // shown.
        if (userInfoEntity == null || userInfoEntity.getToken() == null)
            return;
        RxRequestApi.getInstance().slideADClose(ids).subscribe(new ProgressSubscriber<BaseModel>(mContext) {
            @Override
            public void onNext(BaseModel baseModel) {

            }
        });
    }


    private void openADDialog(List<AdEntityNew> adEntityList) {
        // The final local keeps each listener bound to the dialog it was built with, even if a
        // later check replaces adDialog.
        final ADDialog dialog = adDialog = new ADDialog(mContext, adEntityList);
        adDialog.setCanceledOnTouchOutside(false);
        adDialog.show();
        adDialog.setClicklistener(new ADDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(AdEntityNew adEntity) {
                dialog.dismiss();
                // The dialog is dismissed before the entry's action is passed to
                // ReceiverHelper.sliderType.
                ReceiverHelper.sliderType(mContext, adEntity.getAction());
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }

}
