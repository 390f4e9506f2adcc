package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.core.PropertiesBox;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Marketplace configuration (beside the marketplace messages 3010-3019), from the properties
 * marketplace.*: enabled, commission (percent), token price, tokens per purchase, min and max
 * offer price, offer hours, days of the average price.
 */
public class GetCataData1Handler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		PropertiesBox props = ObraRix.getInstance().getProperties();
		
		response.init(611);
		response.appendBool(props.getInt("marketplace.enabled", 1) == 1);
		response.appendInt(props.getInt("marketplace.commission", 1));
		response.appendInt(props.getInt("marketplace.tokenprice", 1));
		response.appendInt(props.getInt("marketplace.tokenbatch", 5));
		response.appendInt(props.getInt("marketplace.minprice", 1));
		response.appendInt(props.getInt("marketplace.maxprice", 10000));
		response.appendInt(props.getInt("marketplace.offerhours", 48));
		response.appendInt(props.getInt("marketplace.averagedays", 7));
		session.send(response);
	}
}
