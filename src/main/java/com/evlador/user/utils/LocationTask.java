/*
 * Wraps an AMap location client as one shared instance, configured once in the constructor for
 * high accuracy with address lookup. startSingleLocate and startLocate switch between a single fix
 * and a 5-second interval, reapply the option and start the client. Each fix arrives in
 * onLocationChanged: the raw location goes to the optional map listener, and a PositionEntity
 * built from it goes to OnLocationGetListener. Failures are reported as the SDK error code.
 * onDestroy stops and releases the client and clears the shared instance, so the next getInstance
 * builds a fresh one.
 */
package com.evlador.user.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.evlador.user.listener.OnLocationGetListener;
import com.evlador.user.model.PositionEntity;

/**
 * 高德地图定位任务
 * 
 */

public class LocationTask implements AMapLocationListener {
	/**
	 * Created with the first context passed in. Later calls to getInstance ignore their context
	 * argument, until onDestroy drops the instance.
	 */
	private static LocationTask mLocationTask;
	private final Context mContext;
	private final AMapLocationClient mlocationClient;
	private final AMapLocationClientOption mLocationOption;
	/**
	 * Receives the converted PositionEntity or the error code. Both setters replace it, and only
	 * one listener is held at a time.
	 */
	private OnLocationGetListener mOnLocationGetListener;
	/**
	 * Optional map-layer listener that gets the raw AMapLocation. It is set only through the
	 * two-argument setter.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	private LocationTask(Context context) {
		mlocationClient = new AMapLocationClient(context);
		mLocationOption = new AMapLocationClientOption();
		mlocationClient.setLocationListener(this);
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		if (mLocationOption.isOnceLocationLatest()) {
			mLocationOption.setOnceLocationLatest(true);
		}
		mContext = context;
	}

	public static LocationTask getInstance(Context context) {
		if (mLocationTask == null) {
			mLocationTask = new LocationTask(context);
		}
		return mLocationTask;
	}

	/**
	 * 单次定位
	 */
	public void startSingleLocate() {
		// The same option object is mutated and then reapplied. setLocationOption must come before
		// startLocation or the client runs with the previous mode.
		mLocationOption.setOnceLocation(true);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}

	/**
	 * 间隔5秒定位
	 */
	public void startLocate() {
		mLocationOption.setOnceLocation(false);
		// Interval is in milliseconds, so 5000 gives a fix about every 5 seconds until onDestroy
		// stops the client.
		mLocationOption.setInterval(5000);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}

	/**
	 * 停止定位和销毁定位资源
	 */
	public void onDestroy() {
		mlocationClient.stopLocation();
		mlocationClient.onDestroy();
		// Clears the shared reference only if it still points to this object, so destroying a
		// stale instance cannot discard a newer one.
		if (mLocationTask == this) {
			mLocationTask = null;
		}
	}

	public void setOnLocationGetListener(OnLocationGetListener onGetLocationListener, LocationSource.OnLocationChangedListener mListener) {
		this.mOnLocationGetListener = onGetLocationListener;
		this.mListener = mListener;
	}

	/**
	 * Leaves mListener as it was, so a map listener set earlier keeps receiving raw locations.
	 */
	public void setOnLocationGetListener(OnLocationGetListener onGetLocationListener) {
		this.mOnLocationGetListener = onGetLocationListener;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null location produces no callback at all, neither success nor error.
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
				if (mListener != null) {
					// The map listener is fed before the PositionEntity is built, so the map
					// updates even when no OnLocationGetListener is set.
					mListener.onLocationChanged(amapLocation);
				}
				PositionEntity positionEntity = new PositionEntity();
				positionEntity.setLongitude(amapLocation.getLongitude());
				positionEntity.setLatitude(amapLocation.getLatitude());
				positionEntity.setProvince(amapLocation.getProvince());
				positionEntity.setCity(amapLocation.getCity());
				// The address is copied only when non-empty, so otherwise PositionEntity keeps
				// whatever address value it starts with.
				if (!TextUtils.isEmpty(amapLocation.getAddress())) {
					positionEntity.setAddress(amapLocation.getAddress());
				}
				if (mOnLocationGetListener != null) {
					mOnLocationGetListener.onLocationGet(positionEntity);
				}
			} else {
				if (mOnLocationGetListener != null) {
					// Any error code other than LOCATION_SUCCESS is forwarded unchanged. The map
					// listener receives nothing for a failed fix.
					mOnLocationGetListener.onLocationError(amapLocation.getErrorCode());
				}
			}
		}

	}
}
