package com.evlador.user.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.evlador.user.AppTestCase;
import com.yanzhenjie.permission.PermissionActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's side of the map screens: the user's answer to the permission prompt, and GPS fixes
 * from Robolectric's location manager, which AMap's location client reads (its network location
 * is out of reach here, so a fix carries no city).
 */
public abstract class MapTestCase extends AppTestCase {

    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** The user refuses the prompt that AndPermission opened. */
    protected static void denyPermissions() {
        Intent ask = nextStarted();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity prompt = launch(PermissionActivity.class, ask);
        nextStarted();  // the system's permission dialog
        prompt.onRequestPermissionsResult(1, new String[0], new int[0]);
        advance(100);
    }

    /** The device keeps reporting a GPS fix at this place until the condition holds. */
    protected static void gpsFixUntil(double latitude, double longitude, Callable<Boolean> done) {
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        waitFor(() -> {
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(fix);
            advance(100);
            return done.call();
        });
    }

    /** The markers a screen put on its map (the map's renderer does not run here to show them). */
    @SuppressWarnings("unchecked")
    protected static List<Marker> markers(Object screen) {
        return (List<Marker>) field(screen, "markerList");
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The next started activity of this class, skipping others (e.g. the screens under a notice's page). */
    protected static Intent startedAmong(Class<?> cls) {
        for (Intent next; (next = nextStarted()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return next;
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    protected static void assertStarted(Class<? extends Activity> cls) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
