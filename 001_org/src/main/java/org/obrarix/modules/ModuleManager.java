/*
 * Finds module classes and manages them: each candidate module name comes from a mod_* directory
 * in the working directory or a mod_*.jar file in its modules subdirectory. Each name is loaded
 * from the jar of that name and kept in a map keyed by name. A module is added to the map only if
 * its configuration load and onLoad() both succeed, so unloading reaches only modules that loaded.
 * reloadModules() first unloads everything, so the map is rebuilt from scratch on every call.
 */
package org.obrarix.modules;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;

public final class ModuleManager {
    private static final String JAR_DIR = "/modules";
    private File jarDirectory;

    private Map<String, Module> modules;

    public ModuleManager() {
        // Resolves to the working directory plus "/modules", where module jars are looked up.
        this.jarDirectory = new File(new File("").getAbsolutePath() + JAR_DIR);

        this.modules = new HashMap<>();
    }

    /**
     * Returns nothing, but the count of modules loaded by both passes is logged.
     */
    public void reloadModules() {
        unloadModules();

        ObraRix.getInstance().getLogger().info("ModuleMgr", "Loading modules...");

        int loaded = 0;

        // Modules named after mod_* directories in the working directory
        loaded += loadModulesFromDirs();

        // Try loading *mod_*Module from *mod_*.jar files in module directory
        loaded += loadModulesFromJars();

        ObraRix.getInstance().getLogger().info("ModuleMgr", String.format("Loaded %d modules.", loaded));
    }

    /**
     * The working directory comes from the empty path made absolute; every directory in it whose
     * name starts with "mod_" is passed to loadModule(String), which looks for a jar of the same
     * name in the module directory.
     */
    private int loadModulesFromDirs() {
        int loaded = 0;
        for (File file : new File("").getAbsoluteFile().listFiles()) {
            if (file.isDirectory() && file.getName().startsWith("mod_")) {
                if (loadModule(file.getName())) {
                    loaded++;
                }
            }
        }
        return loaded;
    }

    private int loadModulesFromJars() {
        int loaded = 0;
        // Creates the module directory when it is absent, so a fresh install gets an empty one; a
        // failed creation only logs a warning.
        if (jarDirectory.exists() || jarDirectory.mkdir()) {
            for (String file : jarDirectory.list()) {
                if (file.startsWith("mod_") && file.endsWith(".jar")) {
                    // Keeps the text before the first dot, so "mod_chat.jar" gives "mod_chat" and
                    // "mod_a.b.jar" gives "mod_a".
                    String name = file.split("\\.", 2)[0];
                    if (loadModule(name)) {
                        loaded++;
                    }
                }
            }
        }
        else {
            ObraRix.getInstance().getLogger().warning("ModuleMgr", String.format("Directory does not exist, no .jar modules loaded.", JAR_DIR));
        }
        return loaded;
    }

    private boolean loadModule(String name) {
        // A name already in the map is skipped and not counted, so a module found both as a
        // directory and as a jar loads once.
        if (modules.containsKey(name)) {
            return false;
        }
        String skipList = ObraRix.getInstance().getProperties().get("modules.ignorelist", "");
        // Comma-separated module names, each matched whole.
        if (Arrays.asList(skipList.split("\\s*,\\s*")).contains(name)) {
            ObraRix.getInstance().getLogger().debug("ModuleMgr", String.format("Skipping %s, module is on ignorelist.", name));
            return false;
        }

        try {
            // Try loading it from a module .jar file
            File file = new File(jarDirectory + "/" + name + ".jar");
            URLClassLoader classLoader = new URLClassLoader(new URL[] { file.toURI().toURL() });
            // Expects a class named like the jar inside a package of the same name: mod_chat.jar
            // must hold mod_chat.mod_chat.
            Class<? extends Module> loadClass = (Class<? extends Module>) classLoader.loadClass(name + "." + name);
            // Needs a public no-argument constructor in the module class, since Module itself only
            // offers a four-argument one.
            Module module = loadClass.newInstance();
            return loadModule(module);
        }
        catch (Exception ex) {
            // Not a loadable module: a missing jar, a missing class or a failed cast.
            ObraRix.getInstance().getLogger().warning("ModuleMgr", String.format("Could not load %s: %s", name, ex));
        }

        return false;
    }

    private boolean loadModule(Module module) {
        boolean loaded = false;
        try {
            // Configuration is read before onLoad(), so getConfigValue() already works inside
            // onLoad().
            module.reloadConfig();
            loaded = module.onLoad();
        }
        catch (Exception ex) {
            ObraRix.getInstance().getLogger().error("ModuleMgr", String.format("Error loading %s.", module.name), ex);
        }
        // Only a true result from onLoad() registers the module; a false return or an exception
        // leaves it out.
        if (loaded) {
            modules.put(module.name, module);
            ObraRix.getInstance().getLogger().debug("ModuleMgr", String.format("Loaded %s.", module.name));
        }
        return loaded;
    }

    public void unloadModules() {
        int unloaded = 0;
        // Every module is counted as unloaded even when its onUnload() threw, because
        // unloadModule() catches and logs the exception.
        synchronized (modules) {
            for (Module module : modules.values()) {
                unloadModule(module);
                unloaded++;
            }
            modules.clear();
        }
        if (unloaded > 0) {
            ObraRix.getInstance().getLogger().info("ModuleMgr", String.format("Unloaded %d modules.", unloaded));
        }
    }

    private void unloadModule(Module module) {
        try {
            module.onUnload();
        }
        catch (Exception ex) {
            ObraRix.getInstance().getLogger().error("ModuleMgr", String.format("Error unloading %s.", module.name), ex);
        }
        finally {
            ObraRix.getInstance().getLogger().debug("ModuleMgr", String.format("Unloaded %s.", module.name));
        }
    }

    /**
     * Builds a new map of module name to status string; values are null for modules that keep the
     * default getStatusString().
     */
    public Map<String, String> getLoadedModules() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Module> module : modules.entrySet()) {
            map.put(module.getKey(), module.getValue().getStatusString());
        }
        return map;
    }

    /**
     * @return the loaded module of this name, or null.
     */
    public Module getModule(String name) {
        return modules.get(name);
    }

    public int count() {
        return modules.size();
    }
}
