/*
 * Sends the current room model's map rows twice, first as HeightMap and then as FloorHeightMap,
 * with identical bodies; a session that is not in a room gets no reply.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.RoomModel;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * HeightMap and FloorHeightMap: the model's rows, each ended by '\r'.
 */
public class GetHeightMapHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (!session.inRoom())
			return;
		
		RoomModel model = session.getRoomInstance().getModel();
		
		response.init(EServerMessage.HeightMap);
		response.append(model.mapRows());
		session.send(response);
		
		// The same response object is built again with init after the first send.
		response.init(EServerMessage.FloorHeightMap);
		response.append(model.mapRows());
		session.send(response);
	}
}
