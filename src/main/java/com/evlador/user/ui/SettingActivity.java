/*
 * Settings screen whose five clickable views all go to one click handler. Back closes the screen,
 * the password and about rows open other screens, the cache row clears session cookies and cached
 * data, and logout opens a confirmation dialog. Confirming asks the server to unbind this device's
 * push registration id. Local user state, the stored account and the open activities are cleared
 * only in that request's onNext.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obdavex.library.util.KCacheManage;
import com.obdavex.library.util.KSystemUtil;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.common.AppManager;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.AuthWXUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.ConfirmDialog;
import com.evlador.user.weex.model.WeexPageParams;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Created once on the first logout tap and reused afterwards, so its click listener is the one
	 * bound at creation.
	 */
	private ConfirmDialog messageDialog;
	private LinearLayout pwdLayout,aboutLayout, clearCacheLayout;
	private TextView versionTx, clearCacheTx;
	private Context context = this;
	private ImageView backImg;
	private Button logoutButton;
	private WeexPageParams weexPageParams = null;
	private AuthWXUtils authWXUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		backImg = findViewById(R.id.settingUI_backImg);
		pwdLayout = findViewById(R.id.settingUI_pwdLayout);
		aboutLayout = findViewById(R.id.settingUI_aboutLayout);
		versionTx = findViewById(R.id.settingUI_versionTx);
		clearCacheLayout = findViewById(R.id.settingUI_clearCacheLayout);
		clearCacheTx = findViewById(R.id.settingUI_clearCacheTx);
		logoutButton = findViewById(R.id.settingUI_logoutButton);

		pwdLayout.setOnClickListener(this);
		backImg.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);

		authWXUtils = new AuthWXUtils(null);

		// If reading the version name or cache size throws, the error is swallowed and both labels
		// keep whatever text they already had.
		try{
			versionTx.setText("V "+KSystemUtil.getVersionName(context));
			clearCacheTx.setText(KCacheManage.getTotalCacheSize(context));
		}catch(Exception e){

		}
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.settingUI_backImg:
			finishMine();
			break;
		case R.id.settingUI_pwdLayout:
			intent = new Intent(this, SetPwdActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.settingUI_clearCacheLayout:
			ToastUtils.showToast(context, "清空缓存成功!");
			CookieManager cm = CookieManager.getInstance();
			// Session cookies are removed along with the cached data, so web views lose their
			// current session.
			cm.removeSessionCookie();
			KCacheManage.clearAllCache(this);
			try{
				// The size is read again after clearing, so the label shows what remains rather
				// than the old total.
				clearCacheTx.setText(""+KCacheManage.getTotalCacheSize(this));
			}catch(Exception e){
			}
			break;
		case R.id.settingUI_aboutLayout:
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.settingUI_logoutButton:
			openConfirmDialog(R.mipmap.ic_dialog_attention, "退出", "您确定要退出当前账号吗？", "取消", "退出",2,-2);
			break;

		default:
			break;
		}
	}

	private void openConfirmDialog(Integer imgResources,String titleStr,String descStr,String cancelStr,String commitStr,Integer type,int statusMode) {
		// The first call builds the dialog and attaches its listener. Later calls only replace the
		// texts and modes through setDescStr before showing it.
		if(null==messageDialog){
			messageDialog=new ConfirmDialog(context,imgResources,titleStr,descStr,cancelStr,commitStr,type,statusMode);
			messageDialog.setCanceledOnTouchOutside(false);
			messageDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

				@Override
				public void doConfirm(int statusMode) {
					logoutJpush();

				}

				@Override
				public void doCancel() {
					messageDialog.dismiss();

				}

				@Override
				public void doClose() {
					messageDialog.dismiss();
				}
			});
		}
		else{
			messageDialog.setDescStr(imgResources,titleStr,descStr,cancelStr,commitStr,type,statusMode);
		}
		if(!messageDialog.isShowing()){
			messageDialog.show();
		}
	}

	private void logoutJpush() {
		/* 注销推送Start */
		String registerId = JPushInterface.getRegistrationID(this);
		// The registration id comes from the push SDK for this device and is sent to the server
		// before any local logout steps run.
		RxRequestApi.getInstance().unBind(registerId).subscribe(new ProgressSubscriber<BaseModel>(this){

			@Override
			public void onNext(BaseModel baseModel) {
				// Runs only after the unbind call emits a result. It resets the in-memory user,
				// removes the stored authorization, empties the saved account, opens login and
				// then asks the app manager to finish all activities.
				UserInfoEntity.getInstance().reset();
				messageDialog.dismiss();
				authWXUtils.removeAuthorize();
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("account", "");
				// commit writes synchronously, so the empty account is stored before navigation
				// starts.
				editor.commit();
				IntentHelper.gotoLogin(context);
				AppManager.getAppManager().finishAllActivity();
			}
		});

	}
}
