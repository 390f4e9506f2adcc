/*
 * Runs the server from a console: main creates the singleton, starts it and then reads one line at
 * a time, passing each to executeCommand until the instance is no longer alive. executeCommand
 * picks the command by its first word and reaches the subsystems through the instance getters. Any
 * exception it throws is logged and the loop carries on. The process then waits for a key press
 * and exits with code 0, or 1 when startup failed.
 */
package org.obrarix;

import java.util.Map;

import org.obrarix.core.Console;
import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

public class ConsoleFrontend {
    public static void main(String[] args) {
        int code = 0;
        ObraRix instance = ObraRix.createInstance("obrarix.properties");

        if (instance.start()) {
            while (instance.alive()) {
                String line = Console.readLine();

                try {
                    // A null line is skipped. Only the shutdown command, or another caller of
                    // stop, clears alive, and the loop checks it after each line is handled.
                    if (line != null) ConsoleFrontend.executeCommand(instance, line);
                }
                catch (Exception ex) {
                    instance.getLogger().error("ConsoleFrontend", String.format("Error executing command line '%s'.", line), ex);
                }
            }
        }
        else {
            instance.getLogger().info("ObraRix", "Startup failed.");
            code = 1;
        }

        System.out.println("Press a key to exit.");
        Console.readKey();
        System.exit(code);
    }

    private static void executeCommand(ObraRix instance, String line) {
        // Only the first word is lowercased, so command names match in any case while later
        // arguments such as wire or base64 must match exactly.
        String cmd = line.split(" ", 2)[0].toLowerCase();

        if (cmd.equals("reloadprops")) {
            instance.reloadProperties();
        }
        else if (cmd.equals("reloadblacklist")) {
            instance.getNetMgr().reloadBlacklist();
        }
        else if (cmd.equals("shutdown")) {
            // Limit 3 keeps the whole notice, spaces included, in args[2]; for example 'shutdown
            // 30 Back soon' gives a 30 second wait and the notice 'Back soon'.
            String[] args = line.split(" ", 3);

            if (args.length > 1) {
                // A non-numeric timeout throws here, before any notice or stop, and main only logs
                // it, so the server keeps running.
                int timeoutSeconds = Integer.parseInt(args[1]);

                if (args.length == 3)
                    instance.getSessionMgr().sendNotifToAll(String.format("Server is shutting down!\r\r%s\r\rYou will be disconnected soon....", args[2]));

                instance.getLogger().info("ConsoleFrontend", String.format("Entering shutdown sequence in %d seconds...", timeoutSeconds));

                try {
                    // The wait blocks the console thread; an interrupt ends it early and the
                    // shutdown still goes on.
                    Thread.sleep(timeoutSeconds*1000);
                }
                catch (InterruptedException ex) {

                }
            }

            // Without a timeout argument the server stops at once.
            instance.stop("ConsoleFrontend command 'shutdown' sent");
        }
        else if (cmd.equals("stats")) {
            // Uptime is split into whole days, hours, minutes and seconds; e.g. 90061000 ms gives
            // 1 day, and the remaining 3661000 ms give 1 hour, 1 minute and 1 second.
            long uptime = System.currentTimeMillis() - instance.getStartTime();
            long days = uptime / 86400000;
            long hours = (uptime - days * 86400000) / 3600000;
            long minutes = (uptime - days * 86400000 - hours * 3600000) / 60000;
            long seconds = (uptime - days * 86400000 - hours * 3600000 - minutes * 60000) / 1000;

            System.out.println(String.format("Server uptime: %d day(s), %d hour(s), %d minute(s) and %d second(s).", days, hours, minutes, seconds));
            // totalMemory is the heap the JVM has reserved, not only the part in use.
            System.out.println(String.format("JVM memory usage: %d kilobytes.", Runtime.getRuntime().totalMemory() / 1024));
            System.out.println(String.format("Open database connections: %d.", instance.getDb().getConnMgr().count()));
            System.out.println(String.format("I have %d authenticated session(s) and I run %d room instance(s).", instance.getSessionMgr().authedSessions(), instance.getRoomMgr().instances()));
        }
        else if (cmd.equals("memclean")) {
            Runtime.getRuntime().gc();
            instance.getLogger().info("ConsoleFrontend", "JVM GC executed.");
        }
        else if (cmd.equals("modules")) {
            System.out.println("Begin of module list:");

            for (Map.Entry<String, String> e : instance.getModMgr().getLoadedModules().entrySet()) {
                System.out.println("- " + e.getKey() + " (status: " + (e.getValue() != null ? e.getValue() : "none") + ")");
            }

            System.out.println("End of module list.");
        }
        else if (cmd.equals("encode")) {
            String[] args = line.split(" ", 3);

            if (args.length >= 3) {
                // The integer is the third word; a non-numeric one throws and is logged by main,
                // and an unknown encoding name prints nothing.
                int i = Integer.parseInt(args[2]);

                if (args[1].equals("wire"))
                    System.out.println("WireEncoding.encodeInt("+i+") = "+new String(WireEncoding.encodeInt(i)));
                else if (args[1].equals("base64"))
                    System.out.println("Base64Encoding.encodeInt("+i+") = "+new String(Base64Encoding.encodeInt(i, 2)));
            }
        }
        else if (cmd.equals("decode")) {
            String[] args = line.split(" ", 3);

            if (args.length >= 3) {
                // The wire decoder returns an array, and only its first value is printed.
                if (args[1].equals("wire"))
                    System.out.println("WireEncoding.decodeInt("+args[2]+") = "+WireEncoding.decodeInt(args[2].getBytes())[0]);
                else if (args[1].equals("base64"))
                    System.out.println("Base64Encoding.decodeInt("+args[2]+") = "+Base64Encoding.decodeInt(args[2].getBytes()));
            }
        }
        else if (cmd.equals("help")) {
            System.out.println("The following commands are available: ");
            System.out.println("- reloadprops - Reloads the obrarix.properties file");
            System.out.println("- reloadblacklist - Reloads the IP blacklist");
            System.out.println("- shutdown [timeout] [notif] - Gracefully shutdowns the server, after waiting for an optional [timeout] and [notif]ying online users");
            System.out.println("- stats - Shows various system stats");
            System.out.println("- modules - Shows loaded modules");
            System.out.println("- memclean - Runs the JVM garbagecollector");
            System.out.println("- encode %base64|wire %integer - Base64 / Wire encodes %integer and prints the result as a string");
            System.out.println("- decode %base64|wire %string - Base64 / Wire decodes %string and prints the result as an integer");
        }
        else {
            instance.getLogger().info("ConsoleFrontend", String.format("Unknown command '%s', type 'help' for a list of commands.", cmd));
        }
    }
}
