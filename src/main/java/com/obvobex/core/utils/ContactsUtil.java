/*
 * Reads every phone-number row from the contacts provider and groups the numbers by display name.
 */
package com.obvobex.core.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsUtil {

    private static final String NAME = "display_name";
    private static final String NUM = "data1";
    private static Uri CONTACTS_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    /**
     * 获取联系人
     * @param context 应用上下文
     * @return map 联系人列表
     */
    public static Map<String, List<String>> getContactList(Context context){
        // Keys are display names, so contacts that share a name are merged into one list. Each
        // number row adds one entry, so repeated numbers appear more than once.
        Map<String, List<String>> map = new HashMap<>();
        // Only the data1 and display_name columns are projected, with no selection or sort. List
        // order follows the provider, and a null cursor gives an empty map.
        Cursor cursor = context.getContentResolver().query(CONTACTS_URI,
                new String[]{NUM, NAME}, null, null, null);
        while (cursor != null && cursor.moveToNext()){
            String contactName = cursor.getString(cursor.getColumnIndex(NAME));
            String contactNumber = cursor.getString(cursor.getColumnIndex(NUM));
            if (map.containsKey(contactName)) {
                map.get(contactName).add(contactNumber);
            } else {
                List<String> phones = new ArrayList<>();
                phones.add(contactNumber);
                map.put(contactName, phones);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return map;
    }
}
