package pribelix;

import java.util.Map;

import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.registries.ChatCmdRegistry;
import org.obrarix.sessions.Session;

/**
 * Help command, shows a list with commands
 */
public class HelpCommandHandler implements ChatCommandHandler
{

@Override
public String getDescription()
{
    return "Shows a list with chatcommands";
}

@Override
public String getRequiredRight()
{
    // A null right lets every user run the command.
    return null; // No right required.
}

@Override
public boolean handle(Session session, String body)
{
    StringBuilder notif = new StringBuilder();
    // Lines are separated with "\r"; a double "\r" leaves a blank line between entries.
    notif.append("The following chatcommands are available for you:").append("\r\r");
    
    // Only commands available to the user's role are listed, each as ":" + name followed by its
    // description.
    for (Map.Entry<String, ChatCommandHandler> cmd : ChatCmdRegistry.getAvailableChatCommands(session.getUser().role).entrySet())
        notif.append(':').append(cmd.getKey()).append("\t\t").append(cmd.getValue().getDescription()).append("\r\r");
    
    notif.append("End of command list.");
    
    session.sendSystemNotif(notif.toString());
    return true;
}

}
