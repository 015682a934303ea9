/*
 * Counts ad requests, shows and clicks, online time and game stats for the current day, and folds
 * them into a JSON store that outlives the process. init must run first: it hooks the online-time
 * listener, loads the stored JSON, starts a fresh record for today, starts a save timer and
 * schedules an upload 30 s later. Each save rewrites today's entry from the live record. The first
 * save merges in the entry stored by an earlier run, and a day change seals the previous day's
 * entry. Uploads send a snapshot of the whole store, and a SUCCESS reply prunes it to today's
 * entry.
 */
package com.sollaza.sdk.plugin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sollaza.sdk.ASCSDK;
import com.sollaza.sdk.TimeUtils.OnLineImpl;
import com.sollaza.sdk.TimeUtils.OnLineStatics;
import com.sollaza.sdk.TimeUtils.UserAdData;
import com.sollaza.sdk.utils.GUtils;
import com.sollaza.sdk.verify.ASCProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-day ad counters and online time in userJson, keyed by the day string. It is saved
 * through GUtils and uploaded until the server accepts it. The Timer's thread saves while the main
 * thread counts and trims, so each method that touches this state holds the instance's lock.
 */
public class ASCUserInfo {
    private static ASCUserInfo _ascUserInfo;

    /**
     * Becomes non-null on the first saveUserData of the process, and from then on blocks any
     * further merge of a stored entry into the counters.
     */
    private static UserAdData userData_save;
    /**
     * Live record for the current day, rebuilt by addNewDayData at load and at each day change;
     * saveUserData serialises it with toString into the day's entry.
     */
    private static UserAdData userData;

    /**
     * Whole persisted store: each key is a day string from GUtils.getDataForNow, each value that
     * day's serialised UserAdData.
     */
    private static JSONObject userJson;
    /**
     * Day of the latest saveUserData and the only key removeDayData keeps; null until the first
     * save.
     */
    private static String daytime;

    /**
     * Sum of all reported durations plus, after the merge, today's stored online time; reset to 0
     * when the day changes.
     */
    private long times_count = 0;

    /**
     * Rows are ad kinds (1 banner, 2 interstitial, 3 video) and columns are events (1 request, 2
     * show, 3 click), both 1-based in setAdInfoMsg. For example, setAdInfoMsg(3, 2) increments
     * ad_datas[2][1] and stores it as the video show count.
     */
    private int[][] ad_datas = new int[3][3];

    private ASCUserInfo() {
    }

    public static ASCUserInfo getInstance() {
        if (null == _ascUserInfo)
            _ascUserInfo = new ASCUserInfo();
        return _ascUserInfo;
    }

    public void init(Context context) {
        // Duration reports add time to the record and save at once, on whatever thread
        // OnLineStatics calls from.
        OnLineStatics.getInstance().setOnLineListener(new OnLineImpl() {
            @Override
            public void onReportDuration(String duration) {
                setUserInlineTime(duration);
                saveUserData();
            }

            @Override
            public void onReportExit(String duration) {
                Log.d("ASCSDK", " =================== 上报退出");
                setUserInlineTime(duration);
                saveUserData();
            }

            @Override
            public void onReportAlive() {
                Log.d("ASCSDK", " =================== 上报激活");
            }
        });
        // Zeroes every counter, so the stored totals reach them only through the merge in
        // saveUserData.
        for (int i = 0; i < ad_datas.length; i++) {
            for (int j = 0; j < ad_datas[i].length; j++) {
                ad_datas[i][j] = 0;
            }
        }
        loadDataForXml(context);
        // Each save then runs on the Timer's own thread, first after 20 s and then every 120 s.
        TimerTaskSave();

        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one; the upload later runs on that thread.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        saveDataForActive();
                    }
                }, 30000);
    }

    private void loadDataForXml(Context context) {
        String user = GUtils.getUserData(context);
        Log.d("ASCSDK", " ===================== loadDataForXml : " + user);
        // If parsing fails, userJson keeps its previous value, which is null on a first load.
        if (user != null) {
            try {
                userJson = new JSONObject(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            userJson = new JSONObject();
        }
        // Always starts an empty record; stored counts for today are merged later by saveUserData,
        // not here.
        addNewDayData(context);
    }

    private void addNewDayData(Context context) {
        // Only the device, app and channel IDs are set; counts and the upload day stay at their
        // defaults until setters or saveUserData fill them.
        userData = new UserAdData();
        userData.setDeviceID(GUtils.getDeviceID(context));
        userData.setAppID(ASCSDK.getInstance().getAppID());
        userData.setChannelID(ASCSDK.getInstance().getCurrChannel());
    }

    public synchronized void setUserInfo(String level, String prop, String coins) { //设置用户信息
        Log.d("ASCSDK", "setUserInfo ===================== level:" + level + " ,buff:" + prop + ", coin:" + coins);
        // Calls before init are ignored. Null or empty values store 0, and any other value must
        // parse as an int or NumberFormatException reaches the caller.
        if (userData == null) {
            return;
        }
        if (level != null && !level.isEmpty()) {
            userData.setGameLevels(Integer.parseInt(level));
        } else {
            userData.setGameLevels(0);
        }
        if (prop != null && !prop.isEmpty()) {
            userData.setGameProps(Integer.parseInt(prop));
        } else {
            userData.setGameProps(0);
        }
        if (coins != null && !coins.isEmpty()) {
            userData.setGameCoinNum(Integer.parseInt(coins));
        } else {
            userData.setGameCoinNum(0);
        }
    }

    public synchronized void setUserInlineTime(String times) { //设置用户在线时长
        // times is a duration to add, not a total: reports of "30" then "45" leave 75. A
        // non-numeric string makes Long.parseLong throw.
        times_count+=Long.parseLong(times);
        userData.setOnlineTime(times_count);

        Log.d("ASCSDK","setUserInlineTime ===================== times:"+times);
    }

    public synchronized void setAdInfoMsg(int type_ad, int type_pos) { //设置广告请求情况
        Log.d("ASCSDK", "setAdInfoMsg ===================== type_ad:" + type_ad + " ,type_pos:" + type_pos);
        // Both arguments must be 1 to 3; anything else throws ArrayIndexOutOfBoundsException here,
        // before the record changes.
        ad_datas[type_ad - 1][type_pos - 1]++;
        switch (type_pos) {
            case 1://请求次数
                if (type_ad == 1) {
                    userData.setBannerTotalRequest(ad_datas[type_ad - 1][type_pos - 1]);
                } else if (type_ad == 2) {
                    userData.setIntersTotalRequest(ad_datas[type_ad - 1][type_pos - 1]);
                } else {
                    userData.setVideoTotalRequest(ad_datas[type_ad - 1][type_pos - 1]);
                }
                break;
            case 2://展示次数
                if (type_ad == 1) {
                    userData.setBannerShowNum(ad_datas[type_ad - 1][type_pos - 1]);
                } else if (type_ad == 2) {
                    userData.setIntersShowNum(ad_datas[type_ad - 1][type_pos - 1]);
                } else {
                    userData.setVideoShowNum(ad_datas[type_ad - 1][type_pos - 1]);
                }
                break;
            case 3://点击次数
                if (type_ad == 1) {
                    userData.setBannerClickNum(ad_datas[type_ad - 1][type_pos - 1]);
                } else if (type_ad == 2) {
                    userData.setIntersClickNum(ad_datas[type_ad - 1][type_pos - 1]);
                } else {
                    userData.setVideoClickNum(ad_datas[type_ad - 1][type_pos - 1]);
                }
                break;
        }
    }

    /**
     * Copies known keys into a new UserAdData and skips unknown ones. A value of the wrong type
     * ends the loop and returns what was read so far, so keys not yet reached keep their defaults.
     */
    private UserAdData parserJsonToBean(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        UserAdData tmp = new UserAdData();
        Iterator<?> it = jsonObject.keys();
        try {
            while (it.hasNext()) {
                String k = (String) it.next();
                switch (k) {
                    case "deviceID":
                        tmp.setDeviceID(jsonObject.getString(k));
                        break;
                    case "bannerTotalRequest":
                        tmp.setBannerTotalRequest(jsonObject.getInt(k));
                        break;
                    case "bannerShowNum":
                        tmp.setBannerShowNum(jsonObject.getInt(k));
                        break;
                    case "bannerClickNum":
                        tmp.setBannerClickNum(jsonObject.getInt(k));
                        break;
                    case "intersTotalRequest":
                        tmp.setIntersTotalRequest(jsonObject.getInt(k));
                        break;
                    case "intersShowNum":
                        tmp.setIntersShowNum(jsonObject.getInt(k));
                        break;
                    case "intersClickNum":
                        tmp.setIntersClickNum(jsonObject.getInt(k));
                        break;
                    case "videoTotalRequest":
                        tmp.setVideoTotalRequest(jsonObject.getInt(k));
                        break;
                    case "videoShowNum":
                        tmp.setVideoShowNum(jsonObject.getInt(k));
                        break;
                    case "videoClickNum":
                        tmp.setVideoClickNum(jsonObject.getInt(k));
                        break;
                    case "onlineTime":
                        tmp.setOnlineTime(jsonObject.getLong(k));
                        break;
                    case "gameProps":
                        tmp.setGameProps(jsonObject.getInt(k));
                        break;
                    case "gameLevels":
                        tmp.setGameLevels(jsonObject.getInt(k));
                        break;
                    case "gameCoinNum":
                        tmp.setGameCoinNum(jsonObject.getInt(k));
                        break;
                    case "uploadTime":
                        tmp.setUploadTime(jsonObject.getString(k));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return tmp;
        }
        return tmp;
    }

    /**
     * Adds today's stored totals into the live counters, then copies every counter into userData.
     * For example, 4 stored banner shows plus 2 counted in this run gives 6. Game stats and IDs
     * are not taken from the stored entry.
     */
    private void updateDataParam() {
        if (userData_save == null) return;
        times_count += userData_save.getOnlineTime();

        ad_datas[0][0] += userData_save.getBannerTotalRequest();
        ad_datas[0][1] += userData_save.getBannerShowNum();
        ad_datas[0][2] += userData_save.getBannerClickNum();

        ad_datas[1][0] += userData_save.getIntersTotalRequest();
        ad_datas[1][1] += userData_save.getIntersShowNum();
        ad_datas[1][2] += userData_save.getIntersClickNum();

        ad_datas[2][0] += userData_save.getVideoTotalRequest();
        ad_datas[2][1] += userData_save.getVideoShowNum();
        ad_datas[2][2] += userData_save.getVideoClickNum();

        userData.setOnlineTime(times_count);

        userData.setBannerTotalRequest(ad_datas[0][0]);
        userData.setBannerShowNum(ad_datas[0][1]);
        userData.setBannerClickNum(ad_datas[0][2]);

        userData.setIntersTotalRequest(ad_datas[1][0]);
        userData.setIntersShowNum(ad_datas[1][1]);
        userData.setIntersClickNum(ad_datas[1][2]);

        userData.setVideoTotalRequest(ad_datas[2][0]);
        userData.setVideoShowNum(ad_datas[2][1]);
        userData.setVideoClickNum(ad_datas[2][2]);
    }

    private String getNowTime() {
        // This formatted date is only logged; the returned day comes from GUtils.getDataForNow,
        // with "2000-01-01" returned when that gives null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Log.d("ASCSDK", " ===================== day now : " + simpleDateFormat.format(new Date()));
        String day = GUtils.getDataForNow();
        if (day == null) {
            day = "2000-01-01";
        }
        Log.d("ASCSDK", " ===================== day now : " + day);
        return day;
    }

    private synchronized void saveUserData() {
        daytime = getNowTime();
        // Without a known day nothing is written, not even to local storage.
        if (daytime.equals("2000-01-01")) return;

        try {
            // Past midnight, the old day's entry takes what was counted since its last save, and
            // the new day's entry starts from zero.
            String day = userData.getUploadTime();
            // uploadTime is null until a record's first save, so a fresh record never counts as a
            // day change.
            if (day != null && !day.equals(daytime)) {
                // Seals the finished day with its final counts before the counters restart for the
                // new day.
                userJson.put(day, new JSONObject(userData.toString()));
                addNewDayData(ASCSDK.getInstance().getContext());
                times_count = 0;
                ad_datas = new int[3][3];
            }
            // Only the first save after start folds the stored entry into the counters; later
            // saves just drop the entry and rewrite it below.
            if (userJson.has(daytime)) { //存在当前时间新增加的数据,则更新
                if (userData_save == null) {
                    JSONObject object = userJson.getJSONObject(daytime);
                    Log.d("ASCSDK", " ===================== user day save data : " + object.toString());
                    userData_save = parserJsonToBean(object);
                    updateDataParam();
                }
                userJson.remove(daytime);
            } else if (userData_save == null) {
                // Nothing was stored for today before this process, so the entry written now is
                // never merged back.
                userData_save = new UserAdData();
            }
            // Stamping the day on first save is what lets the check above spot the next day.
            if (userData.getUploadTime()==null)
                userData.setUploadTime(daytime);
            // An app or channel ID of 0 counts as unknown and is refilled from ASCSDK on each save
            // until it is non-zero.
            if (userData.getAppID()==0)
                userData.setAppID(ASCSDK.getInstance().getAppID());
            if (userData.getChannelID() == 0)
                userData.setChannelID(ASCSDK.getInstance().getCurrChannel());

            // If userData.toString is not JSON object text, the exception is only logged and
            // userJson is still written to storage below.
            userJson.put(daytime, new JSONObject(userData.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ASCSDK", " ===================== saveUserData : " + userJson.toString());
        // The whole store, every unsent day included, is written each time.
        GUtils.saveUserData(ASCSDK.getInstance().getContext(), userJson.toString());
    }

    public void TimerTaskSave() {
        TimerTask t = new TimerTask() {
            public void run() {
                saveUserData();
            }
        };
        // Each call starts another Timer thread, and none is cancelled in this class.
        java.util.Timer tmr = new java.util.Timer();
        tmr.scheduleAtFixedRate(t, 1000 * 20, 1000 * 120);
    }

    public synchronized void saveDataForPayComplete() { //充值成功,退出时
        setTimeToExit();
        // The length test skips near-empty stores: "{}" has length 2 and is not sent.
        if (userJson != null && userJson.toString().length() > 10) {
            // The snapshot is taken here under the lock, so entries saved during the upload are
            // not part of it.
            startuploadDataTask(userJson.toString());
        }
    }

    public synchronized void saveDataForActive() { //激活时
        // Called by the Handler 30 s after init, with the same size test as above.
        if (userJson != null && userJson.toString().length() > 10) {
            startuploadDataTask(userJson.toString());
        }
    }

    public void setTimeToExit() {
        OnLineStatics.getInstance().isExitSaveTime();
    }

    public synchronized void removeDayData() {
        JSONObject jsonObject = null;
        try {
            // The keys are iterated on a copy so that userJson can be changed inside the loop. If
            // daytime is still null, every entry is removed.
            jsonObject = new JSONObject(userJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // keep only the current day's entry
        Iterator<?> it = jsonObject.keys();
        while (it.hasNext()) {
            String k = (String) it.next();
            if (!k.equals(daytime)) {
                userJson.remove(k);
            }
        }
    }

    private void startuploadDataTask(String data) {
        UploadUserDataTask task = new UploadUserDataTask(data);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // From API 11, uploads use the thread pool so they can run in parallel; older releases
            // use plain execute.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Uploads one snapshot on a background thread and handles the reply on the main thread. Only a
     * reply exactly equal to "SUCCESS" prunes the store; null or any other reply keeps every entry
     * for the next upload.
     */
    class UploadUserDataTask extends AsyncTask<Void, Void, String> {

        private String data;

        public UploadUserDataTask(String data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            Log.e("ASCSDK", "Start UploadUserDataTask ===========");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("ASCSDK", "begin to startuploadDataTask id from ascserver...");
            return ASCProxy.uploadUserData(this.data);
        }

        @Override
        protected void onPostExecute(String ret) {
            Log.e("ASCSDK", "End UploadUserDataTask ===========");
            // On failure nothing is retried here, so the next upload comes only from a later
            // payment or activation call.
            if (ret == null) {
                Log.e("ASCSDK", "startuploadDataTask from ascserver failed.");
            } else {
                if (ret.equals("SUCCESS")) {
                    removeDayData();
                }
            }
        }
    }
}
