/*
 * Gives web script the device contact list. It first asks for the contacts read permission, then
 * reads contacts as a map from name to phone numbers and returns them as a JSON array through the
 * bridge handler. If the permission is refused, the handler gets a failure call with no data.
 */
package com.obvobex.core.apis;

import android.Manifest;
import android.app.Activity;

import com.obvobex.core.utils.ContactsUtil;
import com.obvobex.core.utils.PermissionUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人接口
 *
 */

public class ContactsApi extends BridgeApi {

    @JsApi
    public void getContactsList(final BridgeHandler handler) {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        // The listener decides which of the two handler calls happens, so the script's callback is
        // answered only after the permission dialog is resolved.
        PermissionUtil.requestPermissions(getActivity(), perms, new PermissionUtil.OnPermissionListener() {
            @Override
            public void gotPermissions(Activity activity) {
                Map<String, List<String>> contactsMap = ContactsUtil.getContactList(activity);
                JSONArray array = new JSONArray();
                for (Map.Entry<String, List<String>> entry : contactsMap.entrySet()) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("name", entry.getKey());
                        // Each entry becomes one object: a contact "Ann" with numbers "123" and
                        // "456" yields {"name":"Ann","numbers":["123","456"]}. An entry that fails
                        // to serialize is skipped without notice, so the array can be shorter than
                        // the map.
                        json.put("numbers", new JSONArray(entry.getValue()));
                        array.put(json);
                    } catch (Exception ignored) {
                    }
                }
                handler.success(array.toString());
            }

            @Override
            public void rejectPermissions(Activity activity, List<String> perms, boolean never) {
                // The refused permission list and the never flag are dropped, so the script cannot
                // tell a one-time refusal from a permanent one.
                handler.failure();
            }
        });
    }

}
