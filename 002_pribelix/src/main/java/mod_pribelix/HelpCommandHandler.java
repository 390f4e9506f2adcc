/*
 * Chat command that sends the caller one system notification listing the chat commands the
 * registry returns for the caller's role: a heading, one entry per command and a closing line.
 */
package mod_pribelix;

import java.util.Map;

import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.registries.ChatCmdRegistry;
import org.obrarix.sessions.Session;

public class HelpCommandHandler implements ChatCommandHandler {
    @Override
    public String getDescription( ) {
        return "Shows a list with chatcommands";
    }

    public String getRequiredRight( ) {
        return null; // Everyone
    }

    /**
     * The body argument is not read, so any text after the command gives the same list.
     */
    public boolean handle(Session session, String body) {
        StringBuilder notif = new StringBuilder( );

        notif.append( "The following chatcommands are available for you:" );
        notif.append( "\r\r" );
        // Each entry becomes ':' plus the key, two tabs and the handler's description, so a key
        // "stats" yields ":stats", two tabs, then "Shows some server stats". Two carriage returns
        // separate entries, and the order is the iteration order of the returned map.
        for( Map.Entry<String, ChatCommandHandler> cmd : ChatCmdRegistry.getAvailableChatCommands(session.getUser( ).role).entrySet( ) ) {
            notif.append( ':' );
            notif.append( cmd.getKey( ) );
            notif.append( "\t\t" );
            notif.append( cmd.getValue( ).getDescription( ) );
            notif.append( "\r\r" );
        }
        notif.append( "End of command list." );

        session.sendSystemNotif( notif.toString( ) );

        return true;
    }
}
