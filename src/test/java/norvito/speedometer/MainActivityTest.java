/*
 * Drives MainActivity under Robolectric: each test seeds the "GDCSettings" preferences, starts the
 * activity through one ActivityController, feeds GPS fixes through the shadow LocationManager and
 * reads the on-screen TextViews. The status task runs off the main thread, so waitFor polls in
 * real time and idles the main looper until the expected status text appears. The controller and
 * activity fields hold one activity per test, and the After method pauses it so the looping task
 * ends. Speeds in the fixes and the stored maximum are in metres per second and are shown as km/h
 * or mph.
 */
package norvito.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;


import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void pauseStatusTask() {
        // The status task loops until paused and would hold AsyncTask's executor for later tests.
        if (controller != null) {
            controller.pause();
        }
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GDCSettings", Context.MODE_PRIVATE);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    private void start() {
        // setup runs the activity through create, start and resume, so the GPS request and wake
        // lock are in place before any assertion; idling then flushes main-thread work that was
        // posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitFor(BooleanSupplier condition) {
        // The deadline is 10,000 ms of SystemClock uptime; each round sleeps 20 ms to give the
        // background task time and then idles the main looper so its posted updates reach the
        // views.
        long end = SystemClock.uptimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitForStatus(int stringId) {
        String status = activity.getString(stringId);
        waitFor(() -> text(R.id.TVGPSstatu).equals(status));
    }

    /** Lets the first status tick land, then sends one fix. */
    private void sendFix(boolean withSpeed, float speed, double altitude) {
        waitForStatus(R.string.gps_attente);
        // Unless setSpeed is called the fix reports no speed, and fixWithoutSpeedChangesNothing
        // expects the activity to ignore such a fix.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        if (withSpeed) {
            location.setSpeed(speed);
        }
        location.setAltitude(altitude);
        // Stamped with the current wall-clock time; TVdate is then expected to read as HH:MM:SS.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void selectUnit(int position) {
        ((Spinner) activity.findViewById(R.id.spinnerUnite)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOpensWithAdInAdArea() {
        start();
        LinearLayout adArea = activity.findViewById(R.id.AdMobLayout);
        assertEquals(1, adArea.getChildCount());
        assertTrue(adArea.getChildAt(0) instanceof AdView);
        // Two unit choices, km/h at position 0 and mph at position 1, as the unit tests select
        // them.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinnerUnite)).getCount());
        assertEquals("km/h", text(R.id.vitesse_max_unite));
        // Before any fix the other-unit line shows a dash in place of a speed.
        assertEquals("- mph", text(R.id.vitesse_autre_unite));
    }

    @Test
    public void unitSwitchShowsStoredMaximumInChosenUnit() {
        // 30.2 m/s times 3.6 is 108.72 km/h, shown as 108.7; in mph it is about 67.56, shown as
        // 67.6.
        settings().edit().putFloat("vitesse_max", 30.2f).commit();
        start();
        assertEquals("108.7", text(R.id.TV_vitesse_max));

        selectUnit(1);
        assertEquals("67.6", text(R.id.TV_vitesse_max));
        assertEquals("mph", text(R.id.vitesse_max_unite));
        assertEquals("- km/h", text(R.id.vitesse_autre_unite));

        selectUnit(0);
        assertEquals("108.7", text(R.id.TV_vitesse_max));
        assertEquals("- mph", text(R.id.vitesse_autre_unite));
    }

    @Test
    public void resumeRestoresSavedMaximumAndUnitAndHoldsWakeLock() {
        // is_kmH false restores the mph choice, so the stored 10 m/s appears as 22.4 mph.
        settings().edit().putFloat("vitesse_max", 10f).putBoolean("is_kmH", false).commit();
        start();
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerUnite)).getSelectedItemPosition());
        assertEquals("22.4", text(R.id.TV_vitesse_max));
        assertEquals("mph", text(R.id.vitesse_max_unite));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A GPS location request must be registered once the activity has resumed.
        assertFalse(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void gpsOffShowsAlertAndDisabledState() {
        // With the GPS provider off, the activity shows the msg_gps alert and the status task
        // reports gps_non_actif in red.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.msg_gps1), shadowOf(alert).getTitle().toString());
        assertEquals(activity.getString(R.string.msg_gps2), shadowOf(alert).getMessage().toString());

        waitForStatus(R.string.gps_non_actif);
        assertEquals(activity.getResources().getColor(R.color.red),
                ((TextView) activity.findViewById(R.id.TVGPSstatu)).getCurrentTextColor());
    }

    @Test
    public void fixShowsSpeedOtherUnitAltitudeTimeAndMaximum() {
        start();
        // 10 m/s gives 36.0 km/h and 22.4 mph, and the altitude of 123.4 is shown without decimals
        // as 123.
        sendFix(true, 10f, 123.4);
        assertEquals("36.0", text(R.id.TVvitesse));
        assertEquals("22.4 mph", text(R.id.vitesse_autre_unite));
        assertEquals("123", text(R.id.TVAltitude));
        assertEquals("36.0", text(R.id.TV_vitesse_max));
        assertTrue(text(R.id.TVdate).matches("\\d\\d:\\d\\d:\\d\\d"));

        // A slower 5 m/s fix shows 18.0 but leaves the maximum at 36.0.
        sendFix(true, 5f, 0);
        assertEquals("18.0", text(R.id.TVvitesse));
        assertEquals("36.0", text(R.id.TV_vitesse_max));
    }

    @Test
    public void fixWithoutSpeedChangesNothing() {
        start();
        // The altitude of 500 is ignored too, and the maximum stays at 0.0.
        sendFix(false, 0f, 500);
        assertEquals("-", text(R.id.TVvitesse));
        assertEquals("-", text(R.id.TVAltitude));
        assertEquals("0.0", text(R.id.TV_vitesse_max));
    }

    @Test
    public void stateTurnsActiveThenWaitingWithDashesWhenFixesStop() {
        start();
        sendFix(true, 10f, 50);
        // The first tick after the fix shows gps_actif in green.
        waitForStatus(R.string.gps_actif);
        TextView status = activity.findViewById(R.id.TVGPSstatu);
        assertEquals(activity.getResources().getColor(R.color.green), status.getCurrentTextColor());
        assertEquals("36.0", text(R.id.TVvitesse));

        // With no further fixes a later tick falls back to gps_attente in orange and resets speed,
        // altitude, time and the other-unit speed to dashes.
        waitForStatus(R.string.gps_attente);
        assertEquals(activity.getResources().getColor(R.color.orange), status.getCurrentTextColor());
        assertEquals("-", text(R.id.TVvitesse));
        assertEquals("-", text(R.id.TVAltitude));
        assertEquals("-", text(R.id.TVdate));
        assertEquals("- mph", text(R.id.vitesse_autre_unite));
    }

    @Test
    public void resetClearsMaximumAndToastsInCentre() {
        start();
        sendFix(true, 10f, 0);
        // The reset button zeroes the maximum and shows the mise_a_zero toast centred.
        activity.findViewById(R.id.btn_mise_a_zero).performClick();
        assertEquals("0.0", text(R.id.TV_vitesse_max));
        assertEquals(activity.getString(R.string.mise_a_zero), ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void pauseSavesMaximumAndUnitAndReleasesWakeLock() {
        start();
        sendFix(true, 10f, 0);
        // Switching to mph before pausing is what makes is_kmH false in the saved settings.
        selectUnit(1);
        controller.pause();
        // Cleared so the After method does not pause the activity a second time.
        controller = null;
        // The maximum is saved in m/s, 10 from the fix, not in the unit shown on screen.
        assertEquals(10f, settings().getFloat("vitesse_max", -1), 0f);
        assertFalse(settings().getBoolean("is_kmH", true));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Pausing must release the wake lock and remove every GPS listener.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void resumeAfterPauseShowsMaximumInUnitWithOneGpsListener() {
        start();
        sendFix(true, 10f, 0);
        // A pause and resume cycle must keep the maximum and leave exactly one GPS listener, not
        // one per resume.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("36.0", text(R.id.TV_vitesse_max));
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
    }

    @Test
    public void toasterUsesGivenGravity() {
        // Toaster.showToast is called directly with TOP gravity and LENGTH_LONG, and the toast
        // must keep both.
        Toaster.showToast(RuntimeEnvironment.getApplication(), "top", Gravity.TOP, Toast.LENGTH_LONG);
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
