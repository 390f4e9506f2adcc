/*
 * Chat command that sets or clears mod_prineno's "message" config value, which LoginHook shows at
 * login.
 */
package mod_prineno;

import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;

/**
 * ":motd text" sets the message of the day; ":motd" alone removes it.
 */
public class SetMotdCommandHandler implements ChatCommandHandler
{
	@Override
	public String getDescription()
	{
		return "Sets the message of the day shown at login (no text removes it)";
	}
	
	@Override
	public String getRequiredRight()
	{
		return "fuse_motd";
	}
	
	@Override
	public boolean handle(Session session, String body)
	{
		// Trimming makes a body of only spaces count as empty, so it removes the message.
		String text = body.trim();
		
		if (text.isEmpty())
			mod_prineno.get().deleteConfigValue("message");
		else
			mod_prineno.get().setConfigValue("message", text);
		
		session.sendNotif(text.isEmpty() ? "Message of the day removed." : "Message of the day set.");
		return true;
	}
}
