/*
 * Central server object that owns the server's subsystems: createInstance builds it with a logger
 * and an empty properties box and publishes it as the static singleton. start loads the
 * properties, tests the database and then builds and starts the managers in a fixed order, and
 * stop shuts them down in a fixed order. Other code reaches the subsystems through the getters on
 * the singleton. The alive flag, set only at the end of a successful start and cleared by stop,
 * drives the console loop and guards stop.
 */
package org.obrarix;

import org.obrarix.access.AccessControl;
import org.obrarix.catalog.Catalog;
import org.obrarix.core.Logger;
import org.obrarix.core.PropertiesBox;
import org.obrarix.core.ShutdownHook;
import org.obrarix.items.ItemManager;
import org.obrarix.modules.ModuleManager;
import org.obrarix.net.NetManager;
import org.obrarix.remote.RemoteServer;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.RoomNavigator;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.SQLDatabase;
import org.obrarix.support.SupportCenter;
import org.obrarix.users.UserManager;
import org.obrarix.util.StartupCleanup;

public final class ObraRix {
    //***************************************************//
    private boolean alive;
    /**
     * Set when start completes; ConsoleFrontend subtracts it from the current time to report
     * uptime.
     */
    private long startTime;

    //Internal containers
    private String propsFile;
    private Logger logger;
    private PropertiesBox props;
    private SQLDatabase db;
    private ModuleManager modMgr;

    private RemoteServer remoteServer;

    //Management containers
    private NetManager netMgr;
    private SessionManager sessionMgr;
    private AccessControl accessCtrl;
    private UserManager userMgr;
    private ItemManager itemMgr;
    private RoomManager roomMgr;
    private RoomNavigator navigator;
    private Catalog catalog;
    private SupportCenter supportCenter;

    //***************************************************//
    private static ObraRix instance;
    //***************************************************//

    public ObraRix(String propsFile) {
        // After construction only the logger and the empty properties exist; every subsystem field
        // stays null until start gets past the database test.
        this.propsFile = propsFile;

        //Initialize the internal containers
        this.logger = new Logger("obrarix");
        this.props = new PropertiesBox();

        //Print this fancy header
        System.out.println("1111111111111111111111111111111111111111111");
        System.out.println("1100000000000000000000000000000000000000011");
        System.out.println("1101111         ObraRix           1111011");
        System.out.println("1101111111111111111111111111111111111111011");
        System.out.println("1101111  COPYRIGHT (C) 2011 Alex S. 1111011");
        System.out.println("1101111111111111111111111111111111111111011");
        System.out.println("1101111      Parts written by:      1111011");
        System.out.println("1101111     Ben 'Bytes0' Example    1111011");
        System.out.println("1101111     Sam 'Sammy' Sample      1111011");
        System.out.println("1101111111111111111111111111111111111111011");
        System.out.println("1101111     www.project.example     1111011");
        System.out.println("1100000000000000000000000000000000000000011");
        System.out.println("1111111111111111111111111111111111111111111");
        System.out.println();
    }

    public boolean reloadProperties() {
        // Also used by the console reloadprops command; a failed load logs a warning and returns
        // false.
        boolean success = this.props.load(this.propsFile);

        if (success)
            this.logger.info("ObraRix", String.format("Loaded %d properties.", this.props.size()));
        else
            this.logger.warning("ObraRix", "Failed loading system properties.");

        return success;
    }

    public boolean start() {
        long beginTime = System.currentTimeMillis();
        this.logger.info("ObraRix", "Starting...");

        //Load the properties!
        if (!this.reloadProperties())
            return false;

        //Initialize the SQL subsystem.
        this.db = new SQLDatabase(this.props, this.logger);

        // Without a working database connection nothing else is built and start returns false.
        if (this.db.test()) {
            this.logger.info("SQLDatabase", "Connection successful.");

            //Start all other subsystems
            if (!this.db.getQueryQueue().open()) return false;
            this.db.getConnMgr().startMonitor();
            this.modMgr = new ModuleManager();
            this.modMgr.reloadModules();
            // Expected sessions, default 100, sizes the session manager and feeds the net worker
            // count below.
            int expectedSessions = this.props.getInt("sessions.expected", 100);
            this.sessionMgr = new SessionManager(expectedSessions);
            this.accessCtrl = new AccessControl();
            this.accessCtrl.reloadUserRoles();
            this.userMgr = new UserManager();
            this.itemMgr = new ItemManager();
            this.itemMgr.reloadDefinitions();
            int expectedRoomInstances = this.props.getInt("rooms.instances.expected", 50);
            // With 'auto', the worker count is half the expected instances divided by
            // RoomManager.MAX_LOAD_PER_WORKER in integer division; with the default 50 that is 25
            // / MAX_LOAD_PER_WORKER, which is 0 whenever the constant exceeds 25. Any other value
            // is read as an int, defaulting to 0.
            int initialRoomWorkers = this.props.get("rooms.workers.initial", "auto").equals("auto") ? ((expectedRoomInstances / 2) / RoomManager.MAX_LOAD_PER_WORKER) : this.props.getInt("rooms.workers.initial", 0);
            this.roomMgr = new RoomManager(expectedRoomInstances, initialRoomWorkers);
            this.roomMgr.reloadModels();
            // Reads properties through the singleton rather than this.props, so start must run on
            // the instance published by createInstance; the refresh time defaults to 5.
            this.navigator = new RoomNavigator(ObraRix.getInstance().getProperties().getInt("rooms.navigator.refreshtime", 5));
            this.navigator.reload();
            this.catalog = new Catalog();
            this.catalog.reload();
            this.supportCenter = new SupportCenter();
            this.supportCenter.start();
            int portNumber = this.props.getInt("net.portnumber", 1337);
            // Same rule as the room workers: 'auto' with the default 100 expected sessions gives
            // 50 / NetManager.MAX_LOAD_PER_WORKER.
            int initialNetWorkers = this.props.get("net.workers.initial", "auto").equals("auto") ? ((expectedSessions / 2) / NetManager.MAX_LOAD_PER_WORKER) : this.props.getInt("net.workers.initial", 0);
            this.netMgr = new NetManager(portNumber, initialNetWorkers);
            this.netMgr.reloadBlacklist();
            // If the client listener fails to start, start returns false before the remote server,
            // the shutdown hook and the cleanup.
            if (!this.netMgr.getListener().start()) return false;

            this.remoteServer = new RemoteServer(this.props.getInt("remote.portnumber", 1338));
            // Only loopback addresses are allowed, the IPv6 form with a zone suffix and IPv4
            // 127.0.0.1.
            this.remoteServer.addAllowedIp("0:0:0:0:0:0:0:1%0");
            this.remoteServer.addAllowedIp("127.0.0.1");
            this.remoteServer.start();

            //Add a shutdown hook so we shutdown nicely
            Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));

            //Final startup cleanup
            StartupCleanup.cleanup();

            //Yay, we're done!
            this.alive = true;
            // alive is set just before this, so the console loop runs only after every step
            // succeeded; the logged startup time counts from beginTime.
            this.startTime = System.currentTimeMillis();
            this.logger.info("ObraRix", String.format("Started in %d ms.", (this.startTime - beginTime)));

            return true;
        }
        else {
            this.logger.warning("SQLDatabase", "Connection failed.");
            return false;
        }
    }

    public void stop(String reason) {
        // Guards against stopping before a successful start, or running the sequence again once it
        // has completed.
        if (!this.alive) return;

        this.logger.info("ObraRix", String.format("Initiating shutdown sequence... (reason: %s)", reason));
        // Connection intake stops first, remote server and then listener, followed by sessions,
        // rooms, support center, net workers and modules; the query queue and database connections
        // close last, after all of these.
        this.remoteServer.stop();
        this.netMgr.getListener().stop();
        this.sessionMgr.onShutdown();
        this.roomMgr.onShutdown();
        this.supportCenter.stop();
        this.netMgr.stopWorkers();
        this.modMgr.unloadModules();
        this.db.getQueryQueue().close();
        this.db.getConnMgr().closeAll();
        this.db.getConnMgr().stopMonitor();
        this.alive = false;

        this.logger.info("ObraRix", "Shutdown sequence completed.");
    }

    public String versionString() {
        return "ObraRix v0.8.4-dev 'Skylark'";
    }

    public boolean alive() {
        return this.alive;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public Logger getLogger() {
        return this.logger;
    }

    public PropertiesBox getProperties() {
        return this.props;
    }

    public SQLDatabase getDb() {
        return this.db;
    }

    public ModuleManager getModMgr() {
        return this.modMgr;
    }

    public RemoteServer getRemoteServer() {
        return this.remoteServer;
    }

    public NetManager getNetMgr() {
        return this.netMgr;
    }

    public SessionManager getSessionMgr() {
        return this.sessionMgr;
    }

    public AccessControl getAccessCtrl() {
        return this.accessCtrl;
    }

    public UserManager getUserMgr() {
        return this.userMgr;
    }

    public ItemManager getItemMgr() {
        return this.itemMgr;
    }

    public RoomManager getRoomMgr() {
        return this.roomMgr;
    }

    public RoomNavigator getNavigator() {
        // The refresh check runs on every access, so the navigator is refreshed lazily whenever it
        // reports that it needs one.
        if (this.navigator.requiresRefresh())
            this.navigator.refresh();

        return this.navigator;
    }

    public Catalog getCatalog() {
        return this.catalog;
    }

    public SupportCenter getSupportCenter() {
        return this.supportCenter;
    }

    /**************************************************
      ObraRix Singleton implementation
    /*************************************************/
    public static ObraRix getInstance() {
        return ObraRix.instance;
    }

    public static ObraRix createInstance(String propsFile) {
        // The version is logged before the instance is published as the singleton.
        ObraRix instance = new ObraRix(propsFile);
        instance.getLogger().info("ObraRix", instance.versionString());

        ObraRix.instance = instance;
        return ObraRix.instance;
    }
    /*************************************************/
}
