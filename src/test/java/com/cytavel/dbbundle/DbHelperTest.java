/*
 * Tests DbHelper.init on DBFlow's mainNew database. A fresh init creates the file, and its
 * RedPacketHistory and LoginInfo tables save and query rows. A database left at version 13 gets
 * the migrations above 13: login_info gains a loginType column, and the version ends at 14.
 * tearDown calls FlowManager.destroy, so each test's init sets DBFlow up again.
 */
package com.cytavel.dbbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.cytavel.dbbundle.storage.LoginInfo;
import com.cytavel.dbbundle.storage.LoginInfoColumns;
import com.cytavel.dbbundle.storage.RedPacketHistory;
import com.cytavel.dbbundle.storage.RedPacketHistoryColumns;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbHelperTest {

    @After
    public void tearDown() {
        FlowManager.destroy();
    }

    @Test
    public void initOpensMainDatabaseAndTablesStoreRows() {
        Context context = RuntimeEnvironment.getApplication();
        DbHelper.init(context);
        // getDatabasePath resolves the file name inside the app's databases directory.
        assertTrue(context.getDatabasePath("mainNew.db").exists());

        // first is saved twice with time 1 and second once with time 2. The asserted count of two
        // rows shows that the second save of first replaced its row.
        RedPacketHistory first = new RedPacketHistory();
        first.setTime(1L);
        first.setData("{\"a\":1}");
        first.save();
        first.setData("{\"a\":2}");
        first.save();
        RedPacketHistory second = new RedPacketHistory();
        second.setTime(2L);
        second.setData("{\"b\":1}");
        second.save();

        // orderBy with false sorts by time descending. So rows[0] is second with time 2, and
        // rows[1] is first holding its later data {"a":2}.
        List<RedPacketHistory> rows = new Select().from(RedPacketHistory.class)
                .orderBy(RedPacketHistoryColumns.time, false).queryList();
        assertEquals(2, rows.size());
        assertEquals(2L, rows.get(0).getTime());
        assertEquals("{\"a\":2}", rows.get(1).getData());

        LoginInfo info = new LoginInfo();
        info.setUserId("u1");
        info.setToken("t");
        info.setLoginType(3);
        info.save();
        // Read back by user id, so loginType 3 and the token must both round-trip.
        LoginInfo read = new Select().from(LoginInfo.class).where(LoginInfoColumns.userId.eq("u1")).querySingle();
        assertEquals(3, read.getLoginType());
        assertEquals("t", read.getToken());
    }

    @Test
    public void olderDatabaseGetsTheMigrationsAboveItsVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // The databases directory may not exist yet, and openOrCreateDatabase cannot create the
        // file without it.
        context.getDatabasePath("mainNew.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mainNew.db"), null);
        // An older login_info schema with no loginType column, plus one row whose token is old.
        old.execSQL("CREATE TABLE `login_info`(`userid` TEXT,`token` TEXT,`key` TEXT,`ticket` TEXT,`userNewId` TEXT, PRIMARY KEY(`userid`))");
        old.execSQL("INSERT INTO `login_info`(`userid`,`token`) VALUES ('u0','old')");
        // setVersion writes SQLite's user_version. Finding 13 below 14 on open is what makes init
        // run the migrations.
        old.setVersion(13);
        old.close();

        DbHelper.init(context);

        LoginInfo read = new Select().from(LoginInfo.class).where(LoginInfoColumns.userId.eq("u0")).querySingle();
        assertEquals("old", read.getToken());
        // The row from before the migration must keep its token and read loginType as 0.
        assertEquals(0, read.getLoginType());
        try (Cursor cursor = FlowManager.getDatabase("mainNew").getWritableDatabase()
                .rawQuery("PRAGMA table_info(`login_info`)", null)) {
            boolean hasLoginType = false;
            while (cursor.moveToNext()) {
                // The |= keeps the flag true once any column matches.
                hasLoginType |= "loginType".equals(cursor.getString(cursor.getColumnIndex("name")));
            }
            assertTrue(hasLoginType);
        }
        assertEquals(14, FlowManager.getDatabase("mainNew").getWritableDatabase().getVersion());
    }
}
