package pribelix;

import org.obrarix.ObraRix;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;

/**
 * Stats command, shows some information about the server
 */
public class StatsCommandHandler implements ChatCommandHandler
{

@Override
public String getDescription()
{
    return "Shows some server stats";
}

@Override
public String getRequiredRight()
{
    // No right required, so every user can run it.
    return null;
}

@Override
public boolean handle(Session session, String body)
{
    Runtime runtime = Runtime.getRuntime();
    ObraRix instance = ObraRix.getInstance();
    
    // Calculate the uptime
    long uptime = System.currentTimeMillis() - instance.getStartTime();
    // Splits the uptime in milliseconds into whole days, hours, minutes and seconds. For example,
    // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second. The int constant 86400000 still fits
    // in an int.
    long days = uptime / (24 * 60 * 60 * 1000);
    long hours = (uptime - (days * 24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
    long minutes = (uptime - (days * 24 * 60 * 60 * 1000) - (hours * 60 * 60 * 1000)) / (60 * 1000);
    long seconds = (uptime - (days * 24 * 60 * 60 * 1000) - (hours * 60 * 60 * 1000) - (minutes * 60 * 1000)) / 1000;
    
    StringBuilder notif = new StringBuilder();
    notif.append(instance.versionString()).append("\r");
    notif.append(String.format("Server uptime is %d day(s), %d hour(s), %d minute(s) and %d second(s).\r",
                               days, hours, minutes, seconds));
    
    notif.append(String.format("There are %d user(s) online, and your session ID is #%d.\r",
                               instance.getSessionMgr().authedSessions(), session.id));
    
    notif.append(String.format("There are %d room instance(s) loaded.\r\r",
                               instance.getRoomMgr().instances()));
    
    notif.append(String.format("OS: %s\r", System.getProperty("os.name")));
    notif.append(String.format("CPU cores: %d\r", runtime.availableProcessors()));
    // totalMemory() is the heap the JVM has reserved, including its free part; dividing by 1024
    // gives KB.
    notif.append(String.format("JVM memory usage: %d KB\r\r", runtime.totalMemory() / 1024));
    
    notif.append("Type :about for more server information.");
    
    session.sendSystemNotif(notif.toString());
    return true;
}

}
