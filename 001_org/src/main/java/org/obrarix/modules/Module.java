package org.obrarix.modules;

import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * Base class for server modules. The simple class name is both the module's name and the key of
 * its rows in system_moduleconfig.
 */
public abstract class Module {
    public final String name;
    public final String version, description, author, url;

    private Map<String, String> config;

    public Module(String version, String description, String author, String url) {
        // Taken from the concrete subclass, so renaming that class changes which config rows the
        // module reads.
        this.name = getClass().getSimpleName();

        this.version = version;
        this.description = description;
        this.author = author;
        this.url = url;

        // Stays empty until reloadConfig() runs, so getConfigValue() returns null for every key
        // before that.
        this.config = new HashMap<String, String>(0);
    }

    /**
     * Called when this module is first loaded into memory. The code here should now be initialised:
     * 1) Store references to other modules.
     * 2) Generate dynamic resources (rooms, items, avatars).
     * 3) Hook modelled/received resources (aka client manager).
     * 4) Add event listeners.
     *
     * @return true if the module has been initialised successfully;
     * false will prevent the module from being attached to the server.
     */
    public abstract boolean onLoad();

    /**
     * The code here should now be destroyed:
     * 1) Remove all db references to other modules.
     * 2) Destroy dynamic resources (rooms, items, avatars).
     * 3) Unhook modelled/received resources (aka client manager).
     * 4) Remove event listeners.
     *
     * This method will not be called if onLoad() returned false.
     */
    public abstract void onUnload();

    /**
     * Returns a status message about the module that can be displayed to operators.
     *
     * @return the status string or null.
     */
    public String getStatusString() {
        return null;
    }

    /**
     * Re-fetches module configuration from the database.
     * (This method is called in ModuleManager.loadModule() by default).
     */
    public final void reloadConfig() {
        // Clearing first drops keys that were removed from the table since the last reload.
        config.clear();
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT module,`key`,`value` FROM system_moduleconfig WHERE module='" + SQLHelper.escape(name) + "'");
        while (result.row()) {
            // If several rows share a key, the last one read wins.
            config.put(result.getString("key"), result.getString("value"));
        }
        result.release();
    }

    /**
     * Returns a single module configuration setting.
     *
     * @param key unique setting identifier
     * @return setting's value or null (reloadConfig() must have been called at least once)
     */
    public final String getConfigValue(String key) {
        return config.get(key);
    }

    /**
     * Updates or adds a given module configuration setting to the database.
     * (This method is NOT called by default in ModuleManager.loadModule()).
     */
    public final void setConfigValue(String key, String value) {
        // deleteConfigValue() only reaches the database for keys already in memory. The DELETE
        // below also removes a row known only to the table, so the INSERT never adds a second row
        // for the key.
        deleteConfigValue(key);
        config.put(key, value);
        ObraRix.getInstance().getDb().execute("DELETE FROM system_moduleconfig WHERE module='" + name + "' AND `key`='" + SQLHelper.escape(key) + "'");
        ObraRix.getInstance().getDb().execute("INSERT INTO system_moduleconfig(module,`key`,`value`) VALUES ('" + name + "','" + SQLHelper.escape(key) + "','" + SQLHelper.escape(value) + "')");
    }

    /**
     * Deletes a single module configuration setting from the database.
     * (This method is NOT called by default in ModuleManager.loadModule()).
     */
    public final void deleteConfigValue(String key) {
        // A key missing from memory is not deleted from the database. Call reloadConfig() first to
        // pick up rows stored since the last load.
        if (config.containsKey(key)) {
            config.remove(key);
            ObraRix.getInstance().getDb().execute("DELETE FROM system_moduleconfig WHERE module='" + name + "' AND `key`='" + SQLHelper.escape(key) + "'");
        }
    }

    @Override
    public final String toString() {
        // Final, and always equal to name.
        return getClass().getSimpleName();
    }
}
