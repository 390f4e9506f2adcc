/*
 * Registers the tags handler under message id 263 and a login listener that stores each user's
 * tags in the session under "tags"; getTagsForUser reads those tags from user_tags.
 */
package mod_tags;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.registries.SessionMsgRegistry;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;

public final class mod_tags extends Module
{
	private static LoginHook loginHook = new LoginHook();
	
	public mod_tags()
	{
		super("1.0", "Enables support for user 'tags', showing interests like hobbies etc.",
			"Alex Example", "http://modules.example/mod_tags/");
	}
	
	@Override
	public boolean onLoad()
	{
		SessionMsgRegistry.register(263, new GetUserTagsHandler());
		Session.addEventListener(Session.ON_LOGIN, loginHook);
		return true;
	}
	
	@Override
	public void onUnload()
	{
		SessionMsgRegistry.unregister(263);
		Session.removeEventListener(Session.ON_LOGIN, loginHook);
	}
	
	/**
	 * Returns the user's tags in the order the database gives them, or an empty list when the user
	 * has none.
	 */
	public static List<String> getTagsForUser(int userId)
	{
		List<String> tags = new ArrayList<String>(10);
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT tag FROM user_tags WHERE user_id="
			+ userId);
		while (result.row())
		{
			tags.add(result.getString("tag"));
		}
		// Releases the result only after every row has been read, before the list is returned.
		result.release();
		
		return tags;
	}

}
