/*
 * Checks DatabaseConnectionManager against the test database. With a maximum of one connection, a
 * caller blocked in getConnection gets back the connection that another thread releases. With a
 * negative maximum, two connections can be held at once.
 */
package org.obrarix.storage;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.testutil.TestServer;

/** The connection pool at its limit, and with no limit. */
class ConnectionPoolTest {
    /**
     * TestServer.start runs first so that the test database, built from the schema script, exists
     * before the pool connects to it.
     */
    private static DatabaseConnectionManager pool(int max) throws Exception {
        TestServer.start();
        return new DatabaseConnectionManager(ObraRix.getInstance().getLogger(),
            new DatabaseEndpoint("obrarix", "obrarix", TestServer.DB_URL + TestServer.DB_NAME), "org.mariadb.jdbc.Driver", max);
    }

    @Test
    void waitingCallerGetsTheReleasedConnection() throws Exception {
        DatabaseConnectionManager pool = pool(1);
        DatabaseConnection held = pool.getConnection();
        // The release happens on another thread after 200 ms, so the getConnection below has to
        // wait for it; assertSame then shows it got that same connection rather than a new one.
        new Thread(() -> {
            try { Thread.sleep(200); } catch (InterruptedException ex) { }
            pool.releaseConnection(held);
        }).start();
        assertSame(held, pool.getConnection());
        pool.closeAll();
    }

    @Test
    void negativeMaxMeansNoLimit() throws Exception {
        DatabaseConnectionManager pool = pool(-1);
        // Neither connection is released before the second call, so the pool hands out two at
        // once.
        assertNotNull(pool.getConnection());
        assertNotNull(pool.getConnection());
        pool.closeAll();
    }
}
