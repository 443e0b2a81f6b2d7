/*
 * Lets the user pick a Wi-Fi network from a scan and sends its name and password to a device
 * through the ElianNative smart-connection library. On create, ThreadSearchAPDevice scans on a
 * background thread behind a progress dialog and fills the spinner with the SSIDs it finds.
 * Choosing a row stores that SSID in devSSid. The settings button starts SetWifi, which starts the
 * smart connection, keeps it running for up to 20 seconds with a countdown in its own dialog, and
 * then stops it. Cancelling that dialog ends the wait early.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.LanveZo.R;
import com.mediatek.elian.ElianNative;
import com.utils.ShowProgress;
import com.utils.WifiAdmin;

import java.util.List;

public class AcWifiSetting extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private String devSSid;
    private String currentSSID;
    private Spinner spSSID;
    private WifiAdmin wifiAdmin;
    private List<ScanResult> list;
    private ArrayAdapter<String> adapter;
    private ShowProgress pd;

    private ElianNative elian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wifi_setting);
        wifiAdmin = new WifiAdmin(this);

        // The native library is loaded before the ElianNative object is created.
        ElianNative.LoadLib();
        elian = new ElianNative();

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AcWifiSetting.this,
                        AcMainCategory.class);
                startActivity(intent);
                AcWifiSetting.this.finish();
            }
        });
        spSSID = (Spinner) findViewById(R.id.sp_ssid);
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSSID.setAdapter(adapter);
        spSSID.setOnItemSelectedListener(this);
        spSSID.setSelection(0);

        // Its onPreExecute creates the pd dialog that its onPostExecute later dismisses.
        new ThreadSearchAPDevice().execute();

        findViewById(R.id.wifi_setting).setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // devSSid stays null until a row is selected, and onClick refuses to start while it is
        // empty.
        devSSid = (String) spSSID.getItemAtPosition(position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    class SetWifi extends AsyncTask<Void, Integer, Void> {
        Context context;
        String ssid;
        String password;
        ShowProgress showProgress;
        /**
         * Cleared by cancelling the progress dialog; the background loop checks it once a second.
         */
        boolean isRun = true;

        public SetWifi(Context context, String ssid, String password) {
            super();
            this.context = context;
            this.ssid = ssid;
            this.password = password;

        }

        @Override
        protected void onPreExecute() {
            showProgress = new ShowProgress(context);
            showProgress.setMessage(getString(R.string.wifi_settings));
            showProgress.setCancelable(true);
            showProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    isRun = false;
                }
            });
            showProgress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            showProgress.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Twenty one-second waits bound the smart connection to about 20 seconds; the counter
            // is shown as 19s down to 0s.
            int time = 20;
            elian.InitSmartConnection(null, 1, 1);
            elian.StartSmartConnection(ssid, password, "");
            while (time > 0 && isRun) {
                time--;
                Log.d("StartSmartConnection", "StartSmartConnection" + time);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is logged and the loop goes on, so only the counter or
                    // a cancel ends it.
                    e.printStackTrace();
                }
                publishProgress(time);

            }
            // Reached after the countdown and after a cancel alike, so the connection is stopped
            // in both cases before onPostExecute closes the dialog.
            elian.StopSmartConnection();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            showProgress.setMessage(values[0] + "s");
            super.onProgressUpdate(values);
        }

    }

    public void showProgressDialog(String message) {
        // One dialog is created on first use and then reused; it is shown only if it is not
        // already visible.
        if (pd == null) {
            pd = new ShowProgress(this);
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setMessage(message);
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    public class ThreadSearchAPDevice extends
            AsyncTask<Void, Void, List<ScanResult>> {

        @Override
        protected List<ScanResult> doInBackground(Void... params) {
            // This also records the current SSID in currentSSID; list keeps the results so the
            // next run's onPreExecute can clear them.
            list = wifiAdmin.getScanResultList();
            currentSSID = wifiAdmin.getSSID();
            return list;
        }

        @Override
        protected void onPostExecute(List<ScanResult> flist) {
            // pd exists here because onPreExecute created it through showProgressDialog.
            pd.dismiss();
            if (flist == null) {
                Show.toast(AcWifiSetting.this, R.string.wifi_get_failre);
            } else {
                if (flist.size() != 0) {
                    for (int i = 0; i < flist.size(); i++) {
                        // Each SSID is added as given, so repeated or empty names appear as
                        // separate rows.
                        adapter.add(flist.get(i).SSID);
                    }
                    adapter.notifyDataSetChanged();
                    spSSID.setSelection(0);
                } else {
                    Show.toast(AcWifiSetting.this, R.string.wifi_get_failre);
                }
            }
            super.onPostExecute(list);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(
                    getResources().getString(R.string.wifi_searching)
                    );
            if (list != null) {
                list.clear();
            }
            if (wifiAdmin == null) {
                wifiAdmin = new WifiAdmin(AcWifiSetting.this);
            }

            super.onPreExecute();
        }

    }

    @Override
    public void onClick(View v) {
        // Reached only from the wifi_setting button; an empty password is still sent.
        if (TextUtils.isEmpty(this.devSSid)) {
            Show.toast(this, R.string.wifi_get_failre);
        } else {
            String password = ((EditText) findViewById(R.id.wifi_password))
                    .getText().toString();
            new SetWifi(this, devSSid, password).execute();
        }

    }

}
