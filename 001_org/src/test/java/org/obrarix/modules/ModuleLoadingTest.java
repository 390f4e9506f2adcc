/*
 * Checks the module manager: each listed module is loaded once the test server runs, and a request
 * handled by a module answers with a fixed text. Adding a module to modules.ignorelist in the test
 * properties file and reloading drops that module. reload() rereads the properties before
 * reloading the modules, so the new list is used.
 */
package org.obrarix.modules;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** The modules load (trading answers as its code says); modules.ignorelist skips one. */
class ModuleLoadingTest {
    private static Map<String, String> loaded() {
        return ObraRix.getInstance().getModMgr().getLoadedModules();
    }

    private static void reload() {
        ObraRix.getInstance().reloadProperties();
        ObraRix.getInstance().getModMgr().reloadModules();
    }

    @Test
    void modulesLoadAndIgnorelistSkipsOne() throws Exception {
        try (StubClient c = TestServer.login("trader")) {
            for (String name : new String[] { "garroria", "peltelio", "prineno", "pritarex", "renmetor", "velvotec", "welrevan" })
                assertTrue(loaded().containsKey("mod_" + name), name);
            c.send(71, 1);
            assertEquals("Not implemented in this build of ObraRix.", c.expect(161).readStr());
        }
        Path file = TestServer.ROOT.resolve("target/" + TestServer.DB_NAME + ".properties");
        String props = Files.readString(file);
        try {
            // Puts mod_renmetor at the front of the ignore list.
            Files.writeString(file, props.replace("modules.ignorelist=", "modules.ignorelist=mod_renmetor,"));
            reload();
            assertFalse(loaded().containsKey("mod_renmetor"));
        }
        finally {
            // The original file is restored and reloaded even if an assertion fails, and the
            // module must then be loaded again.
            Files.writeString(file, props);
            reload();
        }
        assertTrue(loaded().containsKey("mod_renmetor"));
    }
}
