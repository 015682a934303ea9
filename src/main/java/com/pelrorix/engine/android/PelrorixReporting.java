/*
 * Singleton that reports game analytics to two backends, GameAnalytics and deltaDNA. Each backend
 * is enabled only when its keys are found in the raw "analytics" properties resource. initialize
 * must run first, and report and reportPurchase send only to the backends it started. stop flushes
 * queued deltaDNA events and shutdown stops the deltaDNA SDK. The one-time install events of each
 * backend are guarded by separate flags in the <package>.stats shared preferences, and deltaDNA
 * events are counted locally and uploaded in batches.
 */
package com.pelrorix.engine.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.EventBuilder;
import com.deltadna.android.sdk.helpers.NotStartedException;
import com.gameanalytics.sdk.GameAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PelrorixReporting {
    private static PelrorixReporting _sharedInstance = null;
    /**
     * Set once deltaDNA is started, and initialize skips all its work while it is true. shutdown
     * clears it, so a later initialize starts deltaDNA again.
     */
    private boolean _InitializedDDNA = false;
    /**
     * Never cleared, so GameAnalytics is configured at most once per process.
     */
    private boolean _InitializedGA = false;
    private Context _Context = null;
    /**
     * deltaDNA events recorded since the last upload. report uploads once it passes 10; stop and
     * reportPurchase reset it.
     */
    private int _NumLocalEvents = 0;

    private PelrorixReporting() {

    }

    public static PelrorixReporting sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new PelrorixReporting();
        }
        return _sharedInstance;
    }

    /**
     * _Context is replaced on every call, even when the early return follows.
     */
    public void initialize(Context context) {
        _Context = context;


        if (_InitializedDDNA) {
            return;
        }
        // getIdentifier returns 0 when no raw resource named analytics exists. openRawResource
        // then throws Resources.NotFoundException, which the outer catch logs, and neither backend
        // starts.
        int id = context.getResources().getIdentifier("analytics", "raw", context.getPackageName());
        try {
            InputStream inputStream = context.getResources().openRawResource(id);
            Properties properties = new Properties();
            properties.load(inputStream);
            inputStream.close();

            String deltaDNA_environmentKey = properties.getProperty("deltaDNA_environmentKey");
            String deltaDNA_collectHostname = properties.getProperty("deltaDNA_collectHostname");
            String deltaDNA_engageHostname = properties.getProperty("deltaDNA_engageHostname");
            properties.getProperty("deltaDNA_secretKey");

            String ga_gameKey = properties.getProperty("ga_gameKey");
            String ga_secretKey = properties.getProperty("ga_secretKey");

            // GameAnalytics needs both its keys. It is set up before the deltaDNA checks, so a
            // missing deltaDNA key does not stop it.
            if (ga_gameKey != null && ga_secretKey != null && !_InitializedGA) {
                GameAnalytics.configureBuild("1.0.0");
                GameAnalytics.initializeWithGameKey(MainActivity._Instance,ga_gameKey,ga_secretKey);
                GameAnalytics.setEnabledInfoLog(true);
                GameAnalytics.setEnabledVerboseLog(true);
                _InitializedGA = true;
                // The "install" flag in <package>.stats is GameAnalytics' own; deltaDNA keeps
                // "installDDNA" below.
                SharedPreferences sharePref = context.getSharedPreferences(context.getPackageName() + ".stats", Context.MODE_PRIVATE);
                boolean installed = sharePref.getBoolean("install", false);
                // The language event is sent on every setup; the device events below only on the
                // first install.
                GameAnalytics.addDesignEventWithEventId("language:" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(), 0);
                if (!installed) {
                    SharedPreferences.Editor editor = sharePref.edit();
                    editor.putBoolean("install", true);
                    editor.commit();
                    GameAnalytics.addDesignEventWithEventId("deviceName:" + android.os.Build.MODEL, 0);
                    GameAnalytics.addDesignEventWithEventId("manufacturer:" + android.os.Build.BRAND, 0);

                    GameAnalytics.addDesignEventWithEventId("operatingSystemVersion:" + Build.VERSION.SDK_INT, 0);

                    double size = EUtils.getScreenSize(_Context);
                    // Only sizes above 5.5 inches count as TABLET, so exactly 5.5 is a phone. The
                    // 4.59-inch example from EUtils.getScreenSize reports MOBILE_PHONE and
                    // screenSize 4.6.
                    if (size > 5.5) {
                        GameAnalytics.addDesignEventWithEventId("deviceType:TABLET", 0);
                    }
                    else {
                        GameAnalytics.addDesignEventWithEventId("deviceType:MOBILE_PHONE", 0);
                    }
                    // Locale.US keeps the decimal separator a dot in every locale.
                    GameAnalytics.addDesignEventWithEventId("screenSize:" + String.format(Locale.US, "%.1f",size), 0);

                    String storeString = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    if (storeString == null || storeString.isEmpty()) {
                        storeString = "unknown_store";
                    }
                    GameAnalytics.addDesignEventWithEventId("storeName:" + storeString, 0);
                }
            }
            // Any missing deltaDNA property leaves deltaDNA off, even when GameAnalytics is
            // already running.
            if (deltaDNA_environmentKey == null || deltaDNA_collectHostname == null || deltaDNA_engageHostname == null || _InitializedDDNA) {
                return;
            }
            _InitializedDDNA = true;
            // The SDK's own first-run newPlayer, clientDevice and gameStarted events are turned
            // off, because this method records each of those itself below.
            DDNA.inst().settings().setOnFirstRunSendNewPlayerEvent(false);
            DDNA.inst().settings().setOnInitSendClientDeviceEvent(false);
            DDNA.inst().settings().setOnInitSendGameStartedEvent(false);
            DDNA.inst().init(MainActivity._Instance.getApplication());
            DDNA.inst().startSDK(deltaDNA_environmentKey, deltaDNA_collectHostname, deltaDNA_engageHostname, null);
            DDNA.inst().setClientVersion("1.0.0");
            EventBuilder gameStartEvent = new EventBuilder();
            String apiLevel = Integer.toString(android.os.Build.VERSION.SDK_INT);
            try {
                gameStartEvent.addParam("userLocale", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
                gameStartEvent.addParam("apiLevel", apiLevel);
                // gameStarted is recorded on every deltaDNA start, including a restart after
                // shutdown.
                DDNA.inst().recordEvent("gameStarted", gameStartEvent);
            } catch (NotStartedException e) {
                Log.d("HoEngine", "DDNA Exception, DDNA SDK not started.");
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimCountryIso gives a lower-case ISO country code such as "us", which becomes
            // "US" below.
            String country = tm.getSimCountryIso();
            SharedPreferences sharePref = context.getSharedPreferences(context.getPackageName() + ".stats", Context.MODE_PRIVATE);
            // The flag is committed before the events are recorded, so if recording fails the
            // events are not sent again on a later launch.
            boolean installed = sharePref.getBoolean("installDDNA", false);
            if (!installed) {
                SharedPreferences.Editor editor = sharePref.edit();
                editor.putBoolean("installDDNA", true);
                editor.commit();
                String storeString = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (storeString == null || storeString.isEmpty()) {
                    storeString = "unknown_store";
                }
                String userCountry = country.toUpperCase();
                try {
                    EventBuilder eventbuilder = new EventBuilder()
                            .addParam("storeName", storeString)
                            .addParam("userCountry", userCountry);
                    DDNA.inst().recordEvent("newPlayer", eventbuilder);
                } catch (NotStartedException e) {
                    Log.d("HoEngine", "DDNA Exception, DDNA SDK not started. player event");
                }
                EventBuilder clientDeviceBuilder = new EventBuilder();
                String skuType = context.getPackageName();
                try {
                    clientDeviceBuilder.addParam("manufacturer", Build.BRAND);
                    clientDeviceBuilder.addParam("deviceName", Build.MODEL);
                    clientDeviceBuilder.addParam("skuType", skuType);
                    clientDeviceBuilder.addParam("operatingSystemVersion", "" + Build.VERSION.SDK_INT);
                    double size = EUtils.getScreenSize(_Context);
                    clientDeviceBuilder.addParam("deviceType", (size > 5.5) ? "TABLET" : "MOBILE_PHONE");
                    clientDeviceBuilder.addParam("screenSize", String.format(Locale.US, "%.1f",size));
                    DDNA.inst().recordEvent("clientDevice", clientDeviceBuilder);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("HoEngine", "DDNA Exception, DDNA SDK not started.");
                }
            }

        } catch (Resources.NotFoundException e) {
            Log.w("HoEngine", "Analytics: Cannot find raw resource: " + e);
        } catch (IOException e) {
            Log.w("HoEngine", "Analytics: Failed open analytics property file");
        }
    }

    public void start() {}

    /**
     * Flushes queued deltaDNA events. The counter resets only if upload does not throw.
     */
    public void stop() {
        if (_InitializedDDNA) {
            try {
                DDNA.inst().upload();
                _NumLocalEvents = 0;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is cleared only when stopSDK returns normally. If the stop throws, report and stop
     * keep using deltaDNA.
     */
    public void shutdown() {
        if (_InitializedDDNA) {
            try {
                DDNA.inst().stopSDK();
                _InitializedDDNA = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one event to each running backend. GameAnalytics gets the id "type:name", so ("level",
     * "3") gives "level:3", or just the type when the name is null. deltaDNA gets an event named
     * by the type, with the name as its taskName parameter when one is given.
     */
    public void report(String reportType, String reportName) {
        if (_InitializedGA) {
            if (reportName != null) {
                GameAnalytics.addDesignEventWithEventId(reportType + ":" + reportName, 0);
            }
            else {
                GameAnalytics.addDesignEventWithEventId(reportType, 0);
            }
        }
        if (_InitializedDDNA) {
            EventBuilder eventbuilder = new EventBuilder();
            if (reportName != null) {
                try {
                    eventbuilder.addParam("taskName", reportName);
                    DDNA.inst().recordEvent(reportType, eventbuilder);
                } catch (NotStartedException e) {
                    Log.w("HoEngine", "TaskName not sent");
                }
            }
            else {
                try {
                    DDNA.inst().recordEvent(reportType);
                } catch (NotStartedException e) {
                    Log.w("HoEngine", "TaskName not sent with no parameters");
                }
            }
            // The upload happens at the 11th counted event since the last reset, since the test is
            // greater than 10. A failed upload keeps the count, so the next report tries again.
            _NumLocalEvents++;

            if (_NumLocalEvents > 10) {
                try {
                    DDNA.inst().upload();
                    _NumLocalEvents = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("HoEngine", "report error");
                }
            }
        }
    }

    /**
     * Converts the price to minor units, rounded to the nearest: "4.99" gives 499 and "0.29" 29.
     * The price is parsed before the backend checks, so a non-numeric price throws even when
     * neither SDK is running.
     */
    public void reportPurchase() {
        int price = (int) Math.round(Double.parseDouble(MainActivity._ProductPrice) * 100);
        if (_InitializedDDNA) {

            EventBuilder eventBuilder = new EventBuilder();
            JSONObject transactionEvent = new JSONObject();
            JSONObject realcurrency = new JSONObject();
            JSONObject productReceived = new JSONObject();
            JSONObject realCurrencyType = new JSONObject();
            try {
                transactionEvent.put("transactionType","PURCHASE");
                transactionEvent.put("transactionName", MainActivity._Instance.getProductID());
                realCurrencyType.put("realCurrencyType", MainActivity._ProductCurrency);
                realcurrency.put("realCurrency", realCurrencyType);
                transactionEvent.put("productsReceived", productReceived);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            eventBuilder.addParam("transaction", transactionEvent);
            try {
                DDNA.inst().recordEvent("transaction", transactionEvent);
            } catch (NotStartedException e) {
            }
            // A purchase is uploaded at once rather than waiting for report's batch, and the batch
            // counter restarts.
            try {
                DDNA.inst().upload();
                _NumLocalEvents = 0;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("HoEngine", "report error p1");
            }
        }
        // GameAnalytics takes the minor-unit amount computed above, so "4.99" goes as 499. The
        // store name falls back to "unknown_appstore" here, unlike "unknown_store" in initialize.
        if (_InitializedGA) {
            String storeString = MainActivity._Instance.getPackageManager().getInstallerPackageName(MainActivity._Instance.getPackageName());
            if (storeString == null || storeString.isEmpty()) {
                storeString = "unknown_appstore";
            }

            GameAnalytics.addBusinessEventWithCurrency(MainActivity._ProductCurrency,price,"item", MainActivity._Instance.getProductID(),"paywall",null,storeString,null);
        }

    }
}
