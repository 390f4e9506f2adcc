/*
 * Sends the navigator front page as a count followed by each front-page item, serialized via
 * appendObject in the order the navigator returns them.
 */
package org.obrarix.sessions.handlers;

import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.NavigatorFrontpageItem;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles requests for navigator frontpage.
 * 
 */
public class GetNavigatorFrontpage implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		List<NavigatorFrontpageItem> fpis = ObraRix.getInstance().getNavigator().getFrontpageItems();
		
		response.init(EServerMessage.NavigatorFrontPageResult);
		// An empty list still sends a message, with a count of zero.
		response.appendInt(fpis.size());
		for (NavigatorFrontpageItem fpi : fpis)
		{
			response.appendObject(fpi);
		}
		
		session.send(response);
	}
}
