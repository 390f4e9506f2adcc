/*
 * Chat command that sends the caller one system notification with the version string, the uptime
 * split into days, hours, minutes and seconds, the counts of authenticated sessions and loaded
 * room instances, the caller's session id, and OS, CPU core and JVM memory figures.
 */
package mod_pribelix;

import org.obrarix.ObraRix;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;

public class StatsCommandHandler implements ChatCommandHandler {
    @Override
    public String getDescription( ) {
        return "Shows some server stats";
    }

    public String getRequiredRight( ) {
        return null; // null = no required right
    }

    public boolean handle(Session session, String body) {
        final Runtime runtime = Runtime.getRuntime( );
        final ObraRix core = ObraRix.getInstance( );

        // Make uptime easier to display
        final long start = core.getStartTime( );
        // Uptime is in milliseconds, measured from the start time the core reports.
        final long uptime = (System.currentTimeMillis( ) - start);
        // Each unit takes what remains after the larger units are removed. For example, 90,061,000
        // ms gives 1 day (86,400,000 ms). The remaining 3,661,000 ms give 1 hour, the remaining
        // 61,000 ms give 1 minute, and the remaining 1,000 ms give 1 second. The int products such
        // as 1000 * 60 * 60 * 24 fit in an int and then widen to long.
        final long dayUptime = uptime / (1000 * 60 * 60 * 24);
        final long hourUptime = (uptime - (dayUptime * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
        final long minUptime = (uptime - (dayUptime * (1000 * 60 * 60 * 24)) - (hourUptime * (1000 * 60 * 60))) / (1000 * 60);
        final long secUptime = (uptime - (dayUptime * (1000 * 60 * 60 * 24)) - (hourUptime * (1000 * 60 * 60)) - minUptime * (1000 * 60)) / 1000;

        final StringBuilder notif = new StringBuilder( );

        notif.append( core.versionString( ) );
        notif.append( "\r" );
        notif.append( String.format( "Server uptime is %d day(s), %d hour(s), %d minute(s) and %d second(s).\r", dayUptime, hourUptime, minUptime, secUptime ) );
        notif.append( String.format( "There are %d user(s) online, and your session ID is #%d.\r", core.getSessionMgr( ).authedSessions( ), session.id ) );
        notif.append( String.format( "There are %d room instance(s) loaded.\r\r", core.getRoomMgr( ).instances( ) ) );
        notif.append( String.format( "OS: %s\r", System.getProperty( "os.name" ) ) );
        notif.append( String.format( "CPU cores: %d\r", runtime.availableProcessors( ) ) );
        // Runtime.totalMemory is the heap the JVM currently holds, free space included, divided by
        // 1024 to get KB.
        notif.append( String.format( "JVM memory usage: %d KB\r\r", runtime.totalMemory( ) / 1024 ) );
        notif.append( "Type :about for more server information." );
        session.sendSystemNotif( notif.toString( ) );

        return true;
    }
}
