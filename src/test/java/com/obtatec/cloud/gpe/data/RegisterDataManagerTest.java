/*
 * Runs one scripted registration job against RegisterDataManager twice: once over the plain SQL
 * database and once over the simple cache wrapped around it. Both stores must therefore give the
 * same answers. Each test opens the database in setUp and closes it in tearDown.
 */
package com.obtatec.cloud.gpe.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtatec.cloud.gpe.core.common.bean.RegisterData;
import com.obtatec.database.framework.Database;
import com.obtatec.database.framework.DatabaseFactory;
import com.obtatec.database.framework.DatabaseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterDataManagerTest {
    private Database mDatabase;

    @Before
    public void setUp() {
        mDatabase = DatabaseFactory.newSQLDatabase(RuntimeEnvironment.getApplication(),
                "gionee_push.db", 1);
    }

    @After
    public void tearDown() {
        DatabaseUtils.closeDatabase(mDatabase);
    }

    private static RegisterData data(String packagename, String rid, int state) {
        RegisterData data = new RegisterData();
        data.setPackagename(packagename);
        data.setRid(rid);
        data.setState(state);
        return data;
    }

    /** The whole job: insert, query by package and rid, update, delete, count. */
    private static void registerJob(RegisterDataManager manager) {
        assertTrue(manager.query().isEmpty());
        assertEquals(0, manager.getRidCount());
        assertTrue(manager.insert(data("com.a", "rid-a", RegisterData.STATE_REGISTERED)) > 0);
        assertTrue(manager.insert(data("com.b", null, RegisterData.STATE_REGISTER)) > 0);
        // The expected 2 includes com.b, whose rid is still null at this point.
        assertEquals(2, manager.getRidCount());

        RegisterData a = manager.queryByRid("rid-a");
        assertEquals("com.a", a.getPackagename());
        assertEquals(RegisterData.STATE_REGISTERED, a.getState());
        assertNull(manager.queryByPackagename("com.b").getRid());
        assertNull(manager.queryByPackagename("com.none"));

        // Updates match by package name. com.b is changed in place, and its new rid then finds it,
        // while com.none matches no row and returns 0.
        assertEquals(1, manager.update(data("com.b", "rid-b", RegisterData.STATE_UNREGISTER)));
        assertEquals(0, manager.update(data("com.none", "x", RegisterData.STATE_REGISTER)));
        RegisterData b = manager.queryByRid("rid-b");
        assertEquals("com.b", b.getPackagename());
        assertEquals(RegisterData.STATE_UNREGISTER, b.getState());

        // Deletion also matches by package, so a null rid and state 0 in the argument still remove
        // com.a.
        assertEquals(1, manager.delete(data("com.a", null, 0)));
        assertEquals(1, manager.query().size());
        assertNull(manager.queryByRid("rid-a"));
    }

    @Test
    public void registrationsAreKeptInTheSQLDatabase() {
        registerJob(new RegisterDataManager(mDatabase));
    }

    @Test
    public void registrationsAreReadFromTheSimpleCache() {
        // The cache wraps the same SQL database, and every read in the job must reflect the writes
        // made through the manager.
        registerJob(new RegisterDataManager(DatabaseFactory.newSimpleCacheDatabase(mDatabase)));
    }
}
