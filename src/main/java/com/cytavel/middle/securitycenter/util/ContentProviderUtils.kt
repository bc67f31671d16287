/*
 * Reads a contact's display name and first phone number from a content URI, such as one returned
 * by a contact picker. The first query gives the name and contact id. A second query on the phone
 * table, made only when the contact has a number and READ_CONTACTS is granted, fills in the
 * number.
 */
package com.cytavel.middle.securitycenter.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.widget.Toast
import androidx.core.content.ContextCompat

/**通过uri获取联系人和手机号码*/
fun getContactNameAndPhone(context: Context, uri: Uri?): Array<String?>? {
    // 设置返回值
    var contact = arrayOfNulls<String>(2)
    // A null uri, a failed query or an empty cursor each give null instead of an array.
    uri ?: return null
    // 得到ContentResolver对象
    val cr = context.contentResolver
    // 取得电话本中开始一项的光标
    val cursor: Cursor = cr.query(uri, null, null, null, null)
        ?: return null
    if (cursor.count <= 0) {
        cursor.close()
        return null
    }
    // 取得联系人名字
    cursor.moveToFirst()
    // Only the first row of the cursor is read.
    val nameFieldColumnIndex =cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)
    contact[0] = cursor.getString(nameFieldColumnIndex)
    val userId =cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID))
    // 取得电话号码
    val ContactInfos = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.HAS_PHONE_NUMBER))
    // The phone table is queried only when HAS_PHONE_NUMBER is "1". Otherwise contact[1] stays
    // null.
    if ("1".equals(ContactInfos, ignoreCase = true)) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // The contact id is put straight into the selection string, and only the first
            // matching phone row is used.
            var phones = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + userId, null, null
            )
            if (phones != null) {
                if (phones.moveToFirst()) {
                    // "data1" is the column that holds the number for phone rows.
                    contact[1] = phones.getString(phones.getColumnIndex("data1"))
                }
                phones.close()
            }
        } else {
            // Without the permission the user sees a toast and the name is still returned, with a
            // null phone.
            Toast.makeText(context, "获取电话号码为空，请检查您的通讯录权限", Toast.LENGTH_SHORT).show()
        }
    }
    cursor.close()
    // Index 0 holds the name and index 1 the phone number. Either one can be null.
    return contact
}
