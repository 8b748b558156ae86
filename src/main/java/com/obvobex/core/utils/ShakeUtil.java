/*
 * Detects shakes from the accelerometer and passes them on to registered listeners. The first
 * register or unregister call lazily attaches one sensor listener to the application context. Each
 * later event updates shared static state: the last axis values, the last update time and the last
 * shake time. When the estimated movement is fast enough and no shake fired in the previous two
 * seconds, it calls onShake on every entry of sList.
 */
package com.obvobex.core.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class ShakeUtil {
    private final static List<Listener> sList = new ArrayList<>();//通知列表

    private static float sLastX, sLastY, sLastZ;
    private static long sLastShakeTime;
    private static long sLastUpdateTime;
    private static final int sSpeed = 1500; // 敏感度，
    private static final int sShakeIntervalTime = 2000; // 震动间隔时间
    private static final int sUpdateIntervalTime = 50;
    private static boolean sInit;

    private static void checkInit(Context context) {
        if (sInit) {
            return;
        }
        // The flag is set before registration, so a failed or null-manager attempt is not repeated
        // on later calls.
        sInit = true;
        try {
            SensorManager sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) return;
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速传感器
            sensorManager.registerListener(new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    long currentUpdateTime = System.currentTimeMillis();
                    long timeInterval = currentUpdateTime - sLastUpdateTime;
                    // Drops events within 50 ms of the last accepted one, which keeps timeInterval
                    // at 50 or more so the division below stays bounded.
                    if (timeInterval < sUpdateIntervalTime) return;
                    sLastUpdateTime = currentUpdateTime;

                    float x = event.values[SensorManager.DATA_X];
                    float y = event.values[SensorManager.DATA_Y];
                    float z = event.values[SensorManager.DATA_Z];

                    float deltaX = x - sLastX;
                    float deltaY = y - sLastY;
                    float deltaZ = z - sLastZ;
                    sLastX = x;
                    sLastY = y;
                    sLastZ = z;

                    // Computes the change in acceleration per millisecond, scaled by 10000.
                    // Example: a delta vector of length 8 over 50 ms gives 8 / 50 * 10000 = 1600,
                    // which reaches the 1500 threshold. The first event compares against zeroed
                    // axes and an interval equal to the whole epoch time, so its speed is near
                    // zero and it only seeds the last values.
                    double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;// 速度
                    if (speed >= sSpeed) {
                        long currentTime = System.currentTimeMillis();
                        long interval = currentTime - sLastShakeTime; // 距离上次震动超过规定间隔时间才触发回调
                        // Debounces: a second qualifying movement within 2000 ms of the last shake
                        // is ignored and notifies nobody.
                        if (interval < sShakeIntervalTime) return;
                        sLastShakeTime = currentTime;
                        for (int i = 0; i < sList.size(); i++) {
                            sList.get(i).onShake();
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            }, sensor, SensorManager.SENSOR_DELAY_NORMAL); //常用的还有UI、FAST，延时越短，反应会越快
        } catch (Exception ignored) {
        }
    }

    public static void register(Context context, Listener l) {
        checkInit(context);
        // Deduplicates by equals, so registering the same listener twice still gives one callback
        // per shake.
        if (!sList.contains(l)) {
            sList.add(l);
        }
    }

    public static void unregister(Context context, Listener l) {
        // This call can also trigger sensor registration. The sensor listener stays attached even
        // when sList becomes empty.
        checkInit(context);
        sList.remove(l);
    }

    /**
     * 震动通知
     */
    public interface Listener {
        void onShake();
    }
}
