/*
 * Exercises ScanActivity and InputCodeActivity under Robolectric. Instead of a camera, tests call
 * the scanner's decode and camera-error callbacks directly, and the keypad is driven by clicking
 * its digit and cell views, looked up by resource name. typeIn opens the keypad from the scanner,
 * launches it with the intent the scanner started, types a full number and hands the keypad's
 * result back to the scanner. A typed number then takes the same path as a scanned one. The Weex
 * test opens the scanner through a page's customScan module in series and once modes.
 */
package com.evlador.user.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.evlador.user.R;
import com.evlador.user.ui.InputCodeActivity;
import com.evlador.user.ui.ScanActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.weex.WeexTestCase;
import com.evlador.user.weex.model.WeexPageParams;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * D1: the scanner in its three modes and the battery-number keypad. The camera is the device: a
 * decoded code reaches the screen as the scanner library hands it on.
 */
public class ScanTest extends WeexTestCase {

    /**
     * getIdentifier returns 0 when no id of that name exists in the app package, so a mistyped
     * name makes a click miss.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.evlador.user");
    }

    /** Cell i (from 0) of the twelve. */
    private static int cell(int i) {
        // %02d pads to two digits: i = 0 gives codeInputUI_numTx01, and i = 11 gives
        // codeInputUI_numTx12.
        return id(String.format("codeInputUI_numTx%02d", i + 1));
    }

    private static void type(InputCodeActivity keypad, String digits) {
        // Each character must be a digit: '7' becomes codeInputUI_keyboard07.
        for (char c : digits.toCharArray()) click(keypad, id("codeInputUI_keyboard0" + c));
    }

    private static String cells(InputCodeActivity keypad) {
        StringBuilder sb = new StringBuilder();
        // An empty cell is written as "_", so the result is always twelve characters. Typing
        // "12345" gives "12345_______".
        for (int i = 0; i < 12; i++) sb.append(text(keypad, cell(i)).isEmpty() ? "_" : text(keypad, cell(i)));
        return sb.toString();
    }

    /** The keypad opened from the scanner, a number typed in full, and its answer handed back. */
    private static void typeIn(ScanActivity scan, String number) {
        click(scan, R.id.scanUI_inputCodeBtn);
        // Captures the intent the scanner started so the keypad can be launched with it and its
        // result sent back against it.
        Intent open = nextStarted();
        InputCodeActivity keypad = launch(InputCodeActivity.class, open);
        type(keypad, number);
        // The keypad must already have finished, after the last cell was filled, before its result
        // code and intent are read.
        assertTrue(keypad.isFinishing());
        shadowOf(scan).receiveResult(open, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
        // Runs the work the scanner posts while it handles the returned number.
        idle();
    }

    @Test
    public void mainModeOpensTheLeaseDetailOfTheScannedBattery() {
        signIn();
        // as IntentHelper.gotoScanAct opens it
        ScanActivity scan = launch(ScanActivity.class, new Intent().putExtra("type", "main"));
        // Stands in for the camera: calls the decode callback with the code text.
        scan.onScanQRCodeSuccess("100000000001");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // A successful decode vibrates the device.
        assertTrue(shadowOf(vibrator).isVibrating());
        Intent next = nextStarted();
        assertEquals(WeexPageActivity.class.getName(), next.getComponent().getClassName());
        WeexPageParams page = (WeexPageParams) next.getSerializableExtra("params");
        assertEquals("leaseDetail", page.getName());
        assertEquals("100000000001", page.getQuery().getString("Qrcode"));
        assertEquals("1", page.getQuery().getString("from"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aTypedNumberGoesThroughTheSameModesAsAScannedOne() {
        WeexPageActivity host = host("lease");
        WXSDKInstance page = page("lease");
        // code.got later holds the values the page receives through this callback.
        Answers code = new Answers() { };
        page.callModuleMethod("customScan", "openScan", "{\"type\":\"series\"}", code, null);
        ScanActivity series = follow(ScanActivity.class);
        typeIn(series, "200000000005");
        // Series mode reports each number to the page as a QrCode global event and stays open for
        // the next one.
        assertEquals(Collections.singletonMap("QrCode", "200000000005"), page.getGlobalEvents().get(0).getValue());
        assertFalse(series.isFinishing());
        series.finish();
        idle();

        // Once mode returns a single number and then closes.
        page.callModuleMethod("customScan", "openScan", "{\"type\":\"once\"}", code, null);
        Intent open = nextStarted();
        ScanActivity once = launch(ScanActivity.class, open);
        typeIn(once, "100000000016");
        assertTrue(once.isFinishing());
        // The host receives the scanner's result as if it were returned to its activity-result
        // callback, and passes the number on to the page callback.
        shadowOf(host).receiveResult(open, shadowOf(once).getResultCode(), shadowOf(once).getResultIntent());
        assertEquals(asList("100000000016"), code.got);
    }

    @Test
    public void theFlashlightTogglesAndACameraErrorIsShown() {
        ScanActivity scan = launch(ScanActivity.class, new Intent().putExtra("type", "once"));
        click(scan, R.id.scanUI_lightPowerBtn);
        assertEquals("关闭闪光灯", text(scan, R.id.scanUI_lightPowerBtn));
        click(scan, R.id.scanUI_lightPowerBtn);
        assertEquals("打开闪光灯", text(scan, R.id.scanUI_lightPowerBtn));
        scan.onScanQRCodeOpenCameraError();
        assertEquals("打开相机出错", lastToast());
        click(scan, R.id.scanUI_backImg);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    @Test
    public void theKeypadCursorNeverLeavesAGapAndDeleteStepsBack() {
        InputCodeActivity keypad = launch(InputCodeActivity.class, null);
        type(keypad, "12345");
        // Cell 9 is the tenth cell. The tap lands the cursor on index 5, the first empty cell, so
        // the next digit fills that one.
        click(keypad, cell(9));  // past empty cells: the cursor stops at the first empty one
        type(keypad, "6");
        assertEquals("123456______", cells(keypad));
        click(keypad, R.id.codeInputUI_keyboardDelete);  // on an empty cell: clears the one before
        assertEquals("12345_______", cells(keypad));
        click(keypad, cell(1));
        click(keypad, R.id.codeInputUI_keyboardDelete);  // on a filled cell: clears it, the cursor stays
        assertEquals("1_345_______", cells(keypad));
        type(keypad, "9");
        assertEquals("19345_______", cells(keypad));
        click(keypad, cell(0));
        click(keypad, R.id.codeInputUI_keyboardDelete);
        // Cell 0 is empty by now and has no cell before it, so this delete changes nothing.
        click(keypad, R.id.codeInputUI_keyboardDelete);  // nothing before the first cell
        assertEquals("_9345_______", cells(keypad));
        // With cells still empty the keypad stays open, unlike typeIn, where a full twelve-digit
        // number closes it.
        assertFalse(keypad.isFinishing());
    }
}
