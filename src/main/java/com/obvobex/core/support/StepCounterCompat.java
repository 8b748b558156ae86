/*
 * Tracks today's step count from the platform step counter sensor through one shared instance.
 * register stores the context, checks for the step counter feature and attaches a TodayStepCounter
 * listener; unregister detaches it and drops the references. The listener keeps a baseline reading
 * and its day in PreferenceUtil storage under the step_counter group. It reports today's steps as
 * the current cumulative reading minus that baseline, and resets the baseline on a new day or when
 * a reading falls below it. The getters return defaults while no listener exists.
 */
package com.obvobex.core.support;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.obvobex.core.utils.PreferenceUtil;

import java.util.Calendar;

public class StepCounterCompat {

    private Context mContext;
    private SensorManager mSensorManager;
    private Sensor mCountSensor;
    private TodayStepCounter mTodayStepCounter;
    @SuppressLint("StaticFieldLeak")
    private static StepCounterCompat sInstance;

    /**
     * The instance is built lazily under the class lock, so concurrent first calls share one
     * instance. It keeps the registered Context until unregister.
     */
    public static synchronized StepCounterCompat get() {
        if (sInstance == null) {
            sInstance = new StepCounterCompat();
        }
        return sInstance;
    }

    private StepCounterCompat() {
    }

    public void register(Context context) {
        // The context must be stored before the check, because isSupportStepCountSensor returns
        // false while mContext is null.
        this.mContext = context;
        if (!isSupportStepCountSensor()) {
            return;
        }
        mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        mTodayStepCounter = new TodayStepCounter(context);
        // Without a sensor manager, the listener is created but never attached, so the getters
        // return its stored baseline and 0 steps.
        if (mSensorManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mCountSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            mSensorManager.registerListener(mTodayStepCounter, mCountSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        mContext = null;
        // The listener is only detached when a sensor was obtained. Otherwise the counter object
        // is kept and the getters keep answering from it.
        if (mTodayStepCounter != null && mCountSensor != null) {
            mSensorManager.unregisterListener(mTodayStepCounter, mCountSensor);
            mCountSensor = null;
            mTodayStepCounter = null;
            mSensorManager = null;
        }
    }

    @SuppressWarnings("unused")
    public int getTodayStepCount() {
        if (mTodayStepCounter == null) {
            return 0;
        }
        return mTodayStepCounter.getTodayStepCount();
    }

    @SuppressWarnings("unused")
    public int getRecordStepCount() {
        if (mTodayStepCounter == null) {
            return 0;
        }
        return mTodayStepCounter.getRecordStepCount();
    }

    @SuppressWarnings("unused")
    public long getTodayFirstTime() {
        if (mTodayStepCounter == null) {
            // Without a counter, the current time is returned.
            return System.currentTimeMillis();
        }
        return mTodayStepCounter.getTodayFirstTime();
    }

    /**
     * 判断手机是否有计步器
     *
     * @return 是否支持
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isSupportStepCountSensor() {
        // Returns false before register has stored a context and after unregister clears it.
        if (mContext == null) {
            return false;
        }
        return mContext.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
    }

    private static class TodayStepCounter implements SensorEventListener {

        private final static String TYPE_STEP_COUNTER = "step_counter";
        private final static String KEY_RECORD_STEP_COUNTER = "key_record_step_counter";
        private final static String KEY_RECORD_STEP_DATE = "key_record_step_date";
        private final static String KEY_TODAY_FIRST_TIME = "key_today_first_time";

        private Context mContext;
        /**
         * -1 marks a baseline not read yet; a missing or unparseable stored value keeps it at -1.
         */
        private int mRecordStep = -1;
        /**
         * Stays 0 when nothing is stored. A day is stored as yyyyMMdd, never 0, so the first event
         * is then handled as a new day.
         */
        private long mRecordDay;
        private int mTodayStep;

        private TodayStepCounter(Context context) {
            this.mContext = context;
            // Both stored values are strings. Parse failures, including a missing value, leave the
            // field defaults in place.
            String recordDay = PreferenceUtil.getString(mContext, TYPE_STEP_COUNTER, KEY_RECORD_STEP_DATE);
            try {
                mRecordDay = Integer.parseInt(recordDay);
            } catch (Exception ignore) { }
            String recordStep = PreferenceUtil.getString(mContext, TYPE_STEP_COUNTER, KEY_RECORD_STEP_COUNTER);
            try {
                mRecordStep = Integer.parseInt(recordStep);
            } catch (Exception ignore) { }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Step counter readings are cumulative since boot and arrive as a float; the cast
            // truncates them to whole steps.
            int step = (int) event.values[0];
            // The read is retried on each event while no baseline is known, in case one was stored
            // after construction.
            if (mRecordStep == -1) {
                String recordStep = PreferenceUtil.getString(mContext, TYPE_STEP_COUNTER, KEY_RECORD_STEP_COUNTER);
                try {
                    mRecordStep = Integer.parseInt(recordStep);
                } catch (Exception ignore) { }
            }
            // The whole date counts as yyyyMMdd, so the same day of another month is a new day.
            Calendar now = Calendar.getInstance();
            long nowDay = now.get(Calendar.YEAR) * 10000L + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
            if (mRecordDay == nowDay) {
                // On the same day, steps are the distance from the baseline. For example, baseline
                // 3000 and reading 3450 give 450.
                if (step >= mRecordStep) {
                    mTodayStep = step - mRecordStep;
                } else {
                    // A reading below the baseline means the counter restarted after a reboot, so
                    // the whole reading counts. For example, baseline 5000 and reading 1200 give
                    // 1200. The stored baseline becomes 0 too, so a later start counts the same.
                    mTodayStep = step;
                    //手机重启
                    mRecordStep = 0;
                    PreferenceUtil.putString(mContext, TYPE_STEP_COUNTER, KEY_RECORD_STEP_COUNTER, mRecordStep + "");
                }
            } else {
                //新的一天,重新记录
                PreferenceUtil.putString(mContext, TYPE_STEP_COUNTER, KEY_TODAY_FIRST_TIME, System.currentTimeMillis() + "");
                // The first reading of a new day becomes the baseline and the first-seen time is
                // saved. Today's count then starts at 0 and rises from this reading.
                PreferenceUtil.putString(mContext, TYPE_STEP_COUNTER, KEY_RECORD_STEP_COUNTER, step + "");
                PreferenceUtil.putString(mContext, TYPE_STEP_COUNTER, KEY_RECORD_STEP_DATE, nowDay + "");
                mRecordStep = step;
                mRecordDay = nowDay;
                mTodayStep = 0;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        private int getTodayStepCount() {
            return mTodayStep;
        }

        private int getRecordStepCount() {
            return mRecordStep;
        }

        private long getTodayFirstTime() {
            // The value is read from storage on each call; a missing or unparseable value returns
            // 0.
            String time = PreferenceUtil.getString(mContext, TYPE_STEP_COUNTER, KEY_TODAY_FIRST_TIME);
            long todayFirstTime = 0;
            try {
                todayFirstTime = Long.parseLong(time);
            } catch (Exception ignore) { }
            return todayFirstTime;
        }
    }
}
