/*
 * Checks that a login reply saved through the login-info DAO is what the user accessor then reads
 * back, field by field, and that clearing the token keeps the account fields. DBHelper.init must
 * run before DBAccessor is first used, and a fresh accessor lookup sees the same stored state as
 * the one held in user.
 */
package com.cytavel.dbbundle

import com.cytavel.dbbundle.accessor.DBAccessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DBAccessorTest {

    @Test
    fun loginInfoIsKeptAndSignOutKeepsTheAccount() {
        DBHelper.init(RuntimeEnvironment.getApplication())
        val user = DBAccessor.getInstance().userDBAccessor
        assertNull(user.token)
        // The apostrophe in the ticket checks that such a value survives the save and read
        // unchanged.
        val json = "{\"guid\":\"g1\",\"token\":\"t1\",\"ticket\":\"k'1\",\"mobile\":\"138\"}"
        DBAccessor.getInstance().loginInfoDao.save(json)
        assertEquals(json, user.loginInfo)
        assertEquals("t1", DBAccessor.getInstance().userDBAccessor.token)
        assertEquals("g1", user.userId)
        assertEquals("k'1", user.userTicket)
        user.updateMobile("139")
        assertEquals("139", DBAccessor.get().getUserDetailInfo().getPhone())
        user.clearToken()
        assertNull(user.loginToken())
        assertEquals("g1", user.userGuid)
        assertEquals("138", user.lastLoginAccount)
    }
}
