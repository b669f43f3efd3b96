/*
 * Shows the current GPS speed, altitude, time of update and a stored maximum, in km/h or mph.
 * onResume calls initialize, which restores the saved maximum and unit, acquires a screen wake
 * lock and registers SpeedLocationListener, then starts GpsStatusTask; onPause stops each of these
 * and saves the maximum and unit. Each fix goes through updateSpeed, which clears the shared
 * awaitingFix flag, and the task sets it again each second and reports GPS as waiting after too
 * many seconds without a fix. maxSpeed is always kept in m/s, so a unit change only reformats it.
 */
package norvito.speedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends Activity {

    /**
     * Acquired in initialize on each resume and released in onPause.
     */
    protected PowerManager.WakeLock wakeLock;
    TextView speedView;
    TextView gpsStatusView;
    TextView altitudeView;
    TextView maxSpeedView;
    TextView dateView;
    SharedPreferences prefs;
    LocationManager locationManager;
    LocationListener locationListener;
    GpsStatusTask gpsTask = null;

    boolean active = true;
    /**
     * Cleared by updateSpeed and set again by GpsStatusTask each second, so true at a tick means
     * no fix arrived since the previous tick.
     */
    boolean awaitingFix = true;
    boolean isKmh = true;
    /**
     * Highest speed seen, in m/s rounded to one decimal.
     */
    double maxSpeed = 0.0;

    /**
     * Converts m/s to the chosen unit: 10 m/s gives 36.0 km/h or about 22.37 mph.
     */
    private double toDisplayUnit(double speedMs) {
        if (isKmh) {
            return speedMs * 3.6;   // m/s -> km/h
        } else {
            return speedMs * 2.23693629; // m/s -> mph
        }
    }

    /**
     * Rounds half up to the given decimals; new BigDecimal(double) keeps the exact binary value,
     * so 2.25 becomes 2.3 but a value stored just under a half rounds down.
     */
    private double roundTo(double number, int precision) {
        Log.d("BigDecimal", number + "");
        return new BigDecimal(number).setScale(precision, RoundingMode.HALF_UP).doubleValue();
    }

    public void initialize() {
        // Views of the GUI
        speedView = findViewById(R.id.TVvitesse);
        gpsStatusView = findViewById(R.id.TVGPSstatu);
        altitudeView = findViewById(R.id.TVAltitude);
        maxSpeedView = findViewById(R.id.TV_vitesse_max);


        /* Get back data from last sessions if any*/

        prefs = getSharedPreferences("GDCSettings", Context.MODE_PRIVATE);
        // Saved as a float in m/s by onPause; 0 when nothing was saved yet.
        maxSpeed = prefs.getFloat("vitesse_max", 0);
        // Falls back to the field's current value, km/h on first launch.
        isKmh = prefs.getBoolean("is_kmH", isKmh);
        // Shown in the saved unit: selecting the unit already selected does not reformat it.
        maxSpeedView.setText("" + roundTo(toDisplayUnit(maxSpeed), 1));
        // Position 0 is km/h and 1 is mph, the order of the list UnitAdapter gets in onCreate,
        // which runs before this.
        int selIndex = 0;
        if (!isKmh) {
            selIndex = 1;
        }
        ((Spinner) findViewById(R.id.spinnerUnite)).setSelection(selIndex);

        dateView = findViewById(R.id.TVdate);

        PowerManager powermanager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powermanager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");
        // Keeps the screen on, dimmed, while the activity is in front; a new lock is made on each
        // resume.
        wakeLock.acquire();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // The dialog only informs: OK just closes it, and updates are requested anyway.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.msg_gps1))
                    .setMessage(getString(R.string.msg_gps2))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }

        locationListener = new SpeedLocationListener();
        // Zero minimum time and distance ask for every GPS update.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    /**
     * The shown speed is rounded from the raw value, while the other unit and the maximum come
     * from the speed first rounded to 0.1 m/s, so they can differ a little: 10.04 m/s shows 36.1
     * km/h but records 10.0 m/s, shown as 36.0 km/h.
     */
    public void updateSpeed(double cSpeed, double cAltitude, long time) {

        // Rounded speed
        double vRounded = roundTo(toDisplayUnit(cSpeed), 1);

        // Rounded speed in m/s
        double mRounded = roundTo(cSpeed, 1);

        // Rounded altitude
        int aRounded = (int) Math.round(cAltitude);

        // Affichage de la vitesse actuelle
        speedView.setText(String.valueOf(vRounded));

        //UI pour l'autre unité (mph ou km/h)
        double kmh = roundTo(mRounded * 3.6, 1);
        double mph = roundTo(mRounded * 2.23693629, 1);
        TextView tvOtherUnit = this.findViewById(R.id.vitesse_autre_unite);
        if (isKmh) {
            tvOtherUnit.setText(mph + " mph");
        } else {
            tvOtherUnit.setText(kmh + " km/h");
        }

        // The maximum is compared in m/s, so it holds across unit changes; its label only changes
        // when a new maximum is set.
        if (maxSpeed < mRounded) {
            maxSpeed = mRounded;
            if (isKmh) {
                maxSpeedView.setText("" + kmh);
            } else {
                maxSpeedView.setText("" + mph);
            }
        }

        // Affichage de l'altitude
        altitudeView.setText(String.valueOf(aRounded));

        Log.d("DEBUG", "vRounded = " + vRounded);

        // Shows the local time when this update ran, not the fix time, in the pattern from the
        // formatTime resource.
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        Date dateNow = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.formatTime));

        sdf.setTimeZone(timeZone);
        dateView.setText(sdf.format(dateNow));

        awaitingFix = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //init ad
        LinearLayout linLayout = findViewById(R.id.AdMobLayout);
        // Ads show unless pub_visible is exactly "false"; when pub_test is "true" the request
        // marks the emulator and three devices from resources as test devices.
        if (getString(R.string.pub_visible).equals("false")) {
            linLayout.setVisibility(View.GONE);
        } else {

            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.pub_id));
            adView.setAdSize(AdSize.SMART_BANNER);

            AdRequest adRequest = new AdRequest.Builder().build();
            if (getText(R.string.pub_test).toString().equals("true")) {

                adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice(getText(R.string.pub_appareil_1).toString())
                        .addTestDevice(getText(R.string.pub_appareil_2).toString())
                        .addTestDevice(getText(R.string.pub_appareil_3).toString())
                        .build();
            }

            // The banner replaces anything already in the layout.
            linLayout.removeAllViews();
            linLayout.addView(adView);
            adView.loadAd(adRequest);
        }

        ImageButton boutonMAZ = this.findViewById(R.id.btn_mise_a_zero);


        boutonMAZ.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resets the maximum to 0.0, which reads "0.0" in either unit, and shows a
                        // centred toast.
                        TextView vitesseMax = findViewById(R.id.TV_vitesse_max);
                        maxSpeed = 0.0;
                        vitesseMax.setText("" + maxSpeed);
                        Toaster.showToast(MainActivity.this, getText(R.string.mise_a_zero).toString(), -1, Toast.LENGTH_SHORT);
                    }
                });


        Spinner spinner = findViewById(R.id.spinnerUnite);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.unite_array, R.layout.spinner_text);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_text);

        spinner.setAdapter(adapter);

        final Spinner uniteSpinner = findViewById(R.id.spinnerUnite);
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("km/h");
        spinnerArray.add("mph");

        UnitAdapter unitAdapter = new UnitAdapter(MainActivity.this, spinnerArray);

        // This adapter replaces the one set above, and its list order makes position 0 km/h.
        uniteSpinner.setAdapter(unitAdapter);
        uniteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Also fires for the selection set in initialize. The maximum is reformatted from
                // m/s, and the other-unit text becomes a dash until the next fix fills it.
                isKmh = uniteSpinner.getSelectedItemPosition() == 0;

                TextView maxUnitView = findViewById(R.id.vitesse_max_unite);

                TextView autreUniteTV = findViewById(R.id.vitesse_autre_unite);
                double kmh = roundTo(maxSpeed * 3.6, 1);
                double mph = roundTo(maxSpeed * 2.23693629, 1);

                if (isKmh) {
                    maxSpeedView.setText("" + kmh);
                    maxUnitView.setText("km/h");
                    autreUniteTV.setText("- mph");
                } else {
                    //convert to mph  : m/s * 2,23693629 = mph
                    maxSpeedView.setText(mph + "");
                    maxUnitView.setText("mph");
                    autreUniteTV.setText("- km/h");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops the status task, releases the wake lock, stops GPS updates and saves the maximum in
     * m/s along with the unit. commit writes synchronously.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) interrupts the task's one-second wait, so its loop ends without waiting out
        // the second.
        gpsTask.cancel(true);
        wakeLock.release();
        locationManager.removeUpdates(locationListener);
        SharedPreferences.Editor editor = prefs.edit();
        // The maximum is narrowed to float for storage; initialize reads it back with getFloat.
        editor.putFloat("vitesse_max", (float) maxSpeed).putBoolean("is_kmH", isKmh);
        editor.commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume to match the cleanup in onPause, so the listener and wake lock are
        // new each time.
        initialize();
        gpsTask = new GpsStatusTask();
        gpsTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private class SpeedLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location == null) return;

            // Fixes without a speed are ignored and leave awaitingFix set, so they count as
            // misses.
            if (location.hasSpeed()) {
                double cSpeed = location.getSpeed();
                double cAltitude = location.getAltitude();
                long time = location.getTime();

                updateSpeed(cSpeed, cAltitude, time);

            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    // Publishes the GPS state every second: 0 = active, 1 = disabled, 2 = waiting for a fix
    private class GpsStatusTask extends AsyncTask<Void, Integer, Void> {


        /**
         * Starts at 3 so the first tick with GPS on reports waiting: awaitingFix is true, the
         * count reaches 4 and is clamped back to 3. After a fix it restarts at 0, so the next
         * three ticks without a fix still report active and the fourth reports waiting.
         */
        int missCount = 3;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; publishProgress passes each code to onProgressUpdate on
            // the UI thread.
            while (!isCancelled()) {

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    if (awaitingFix) {
                        missCount++;
                    } else {
                        missCount = 0;
                        awaitingFix = true;
                    }

                    if (missCount > 3) {
                        missCount = 3;
                        publishProgress(2);
                    } else {
                        publishProgress(0);
                    }

                } else {
                    publishProgress(1);
                }

                // An interrupt from cancel(true) is ignored here; the loop test then sees
                // isCancelled and ends.
                try {
                    synchronized (this) {
                        wait(1000);
                    }
                } catch (InterruptedException e) {
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Code 1 shows GPS off in red, 0 shows it active in green, and 2 shows waiting in
            // orange and blanks the speed, altitude, time and other-unit readings while the
            // maximum stays.
            if (progress[0] == 1) {
                gpsStatusView.setText(getString(R.string.gps_non_actif));
                gpsStatusView.setTextColor(getResources().getColor(R.color.red));
            }
            if (progress[0] == 0) {
                gpsStatusView.setText(getString(R.string.gps_actif));
                gpsStatusView.setTextColor(getResources().getColor(R.color.green));
            }

            if (progress[0] == 2) {
                gpsStatusView.setText(getString(R.string.gps_attente));
                speedView.setText("-");
                altitudeView.setText("-");
                dateView.setText("-");

                TextView otherUnitTV = findViewById(R.id.vitesse_autre_unite);
                otherUnitTV.setText("- "+((isKmh) ? "mph":"km/h"));
                gpsStatusView.setTextColor(getResources().getColor(R.color.orange));
            }
        }

        @Override
        protected void onPostExecute(Void empty) {

        }
    }
}
