/*
 * Answers a chat command by sending the session a single system notification: the ObraRix version
 * string, a fixed credits block, one line per loaded module, then two closing hint lines.
 */
package mod_pribelix;

import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;
import org.obrarix.util.SecurityUtil;

public class AboutCommandHandler implements ChatCommandHandler {
    @Override
    public String getDescription( ) {
        return "Shows info about this build of ObraRix, installed modules, etc";
    }

    public String getRequiredRight( ) {
        return null; // null = no required right
    }

    /**
     * Builds one system notification that uses "\r" as the line break, then always returns true.
     */
    public boolean handle(Session session, String body) {
        StringBuilder notif = new StringBuilder( );

        notif.append( ObraRix.getInstance( ).versionString( ) );
        notif.append( "\r" );
        notif.append( "Copyright (C) 2010-2011 - Jan 'Jano'\r" );
        notif.append( "HABBO is a registered trademark of Sulake Corporation Oy.\r\r" );

        notif.append( "Loaded modules:\r" );
        // Each module yields a "* key" line, plus " (value)" only when the value is non-null; the
        // value passes through SecurityUtil.filterStr first, so key "a" with value "b" gives "* a
        // (b)\r".
        for( Map.Entry<String, String> mod : ObraRix.getInstance( ).getModMgr( ).getLoadedModules( ).entrySet( ) ) {
            notif.append( "* " );
            notif.append( mod.getKey( ) );
            if( mod.getValue( ) != null ) {
                notif.append( " (" );
                notif.append( SecurityUtil.filterStr( mod.getValue( ) ) );
                notif.append( ')' );
            }
            notif.append( "\r" );
        }
        // The empty line separates the module list from the closing hints.
        notif.append( "\r" );

        notif.append( "Type :stats for system information.\r" );
        notif.append( "Visit www.project.example for more information." );
        // The text is sent once, only after all of it is built.
        session.sendSystemNotif( notif.toString( ) );

        return true;
    }
}
