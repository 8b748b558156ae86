/*
 * Two tests of bridge methods that need runtime permissions. The first grants contacts and
 * location, backs the contacts provider with TableProvider, gives the network provider a last
 * known location and adds a step-counter sensor. It then reads contacts, location and steps with
 * request(), feeding counter readings in between. The second checks requestPermissions twice: once
 * when every asked permission is held, and once when one must be asked for and is refused.
 */
package com.obvobex.core.apis;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;

import com.obvobex.core.support.StepCounterCompat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsLocationTest extends BridgeTestCase {

    @Test
    public void pageReadsContactsLocationAndSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Phone.CONTENT_URI's first path segment is data, so the inserts below land in
        // TableProvider's data table under display_name and data1.
        Robolectric.setupContentProvider(TableProvider.class, "com.android.contacts");
        // Three rows, two of them sharing a name: the page is expected to get two contacts, one
        // holding both numbers, and the apostrophe in O'Brien also has to pass through the
        // callback's single-quoted literal.
        for (String[] row : new String[][]{{"张三", "13800000001"}, {"O'Brien", "+1 555 0100"}, {"张三", "13800000002"}}) {
            ContentValues values = new ContentValues();
            values.put("display_name", row[0]);
            values.put("data1", row[1]);
            app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        }
        // The location comes from the network provider's last known fix, with a latitude,
        // longitude and accuracy the page is expected to get back unchanged.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setAccuracy(12.5f);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Both the step-counter feature flag and a TYPE_STEP_COUNTER sensor are set up before the
        // page opens.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        // Taken before the page opens, so it bounds first_time from below.
        long opened = System.currentTimeMillis();
        Activity activity = open(PAGE);
        Page page = new Page(activity.getWindow().getDecorView());

        JSONArray contacts = new JSONArray(page.request("getContactsList", "{}").getString("payload"));
        assertEquals(2, contacts.length());
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            JSONArray numbers = contact.getJSONArray("numbers");
            if ("张三".equals(contact.getString("name"))) {
                // Numbers arrive in insert order, which matches TableProvider's _id order.
                assertEquals("[\"13800000001\",\"13800000002\"]", numbers.toString());
            } else {
                assertEquals("O'Brien", contact.getString("name"));
                assertEquals("+1 555 0100", numbers.getString(0));
            }
        }

        JSONObject location = new JSONObject(page.request("getLocation", "{}").getString("payload"));
        assertEquals(31.2304, location.getDouble("loc_latitude"), 1e-9);
        assertEquals(121.4737, location.getDouble("loc_longitude"), 1e-9);
        assertEquals(12.5, location.getDouble("loc_accuracy"), 1e-9);

        // The first reading, 8000, becomes the baseline: total_step reports it and today_step
        // counts from it, so 8450 gives 8450 - 8000 = 450.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{8000}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{8450}).build());
        JSONObject steps = new JSONObject(page.request("getStepInfo", "{}").getString("payload"));
        assertTrue(steps.getBoolean("support"));
        assertEquals(450, steps.getInt("today_step"));
        assertEquals(8000, steps.getInt("total_step"));
        assertTrue(steps.getLong("first_time") >= opened && steps.getLong("first_time") <= System.currentTimeMillis());

        // A reboot restarts the counter: its whole reading counts, also after the page pauses and
        // resumes (which unregister and register the counter).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{120}).build());
        StepCounterCompat.get().unregister();
        StepCounterCompat.get().register(activity);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{300}).build());
        // Expected 300, not 180 or 0, so neither the 120 after the reboot nor the first reading
        // after re-registering becomes a new baseline.
        assertEquals(300, new JSONObject(page.request("getStepInfo", "{}").getString("payload")).getInt("today_step"));
    }

    @Test
    public void permissionRequestSucceedsWhenGrantedAndReportsDenialForever() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = open(PAGE);
        Page page = new Page(activity.getWindow().getDecorView());

        // CAMERA is already granted, so the request answers with code 0 without asking the system.
        assertEquals(0, page.request("requestPermissions", "{\"permissions\":[\"android.permission.CAMERA\"]}").getInt("code"));

        // This uses call rather than request because the reply comes only after the permission
        // result is handed in below, and request would wait for the reply first.
        page.call("requestPermissions", "{\"request_id\":\"perm\",\"permissions\":[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]}");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only the permission not yet held is asked for.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        // Feeds the refusal back as the system's permission dialog would.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject reply = page.next();
        assertEquals("perm", reply.getString("request_id"));
        assertEquals(1, reply.getInt("code"));
        JSONObject result = new JSONObject(reply.getString("payload"));
        assertEquals("[\"android.permission.RECORD_AUDIO\"]", result.getJSONArray("denied").toString());
        assertTrue(result.getBoolean("never"));
    }
}
