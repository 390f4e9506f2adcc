/*
 * Creates a guestroom from a client-supplied name and model name. The model is validated first,
 * then the per-user room limit through CanCreateRoomHandler.mayCreateRoom, and only then does the
 * room manager create the room. Success returns the new id and name; each failure sends a
 * notification instead.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.RoomModel;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Handles creation of new guestrooms.
 * 
 */
public class CreateRoomHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		String name = SecurityUtil.filterStr(request.readStr());
		
		String modelName = request.readStr();
		RoomModel model = ObraRix.getInstance().getRoomMgr().getModel(modelName);
		if (model != null)
		{
			// Checked only after the model is found, so an invalid model reports that error even
			// for a user already at the limit.
			if (!CanCreateRoomHandler.mayCreateRoom(session.getUser().id))
			{
				session.sendNotif("You have reached the maximum number of rooms.");
				return;
			}
			// TODO: check if user is club member and model is clubOnly, return bad model if it is.
			int roomId = ObraRix.getInstance().getRoomMgr().createGuestRoom(session.getUser().id, name, model.name);
			// A result of -1 from createGuestRoom marks a failed creation.
			if (roomId == -1)
			{
				session.sendNotif("The server could not create your new guestroom. Please try again later.");
			}
			else
			{
				response.init(EServerMessage.FlatCreated);
				response.appendInt(roomId);
				// Sends back the filtered name, which is the same value that was passed to
				// createGuestRoom.
				response.appendStr(name);
				session.send(response);
			}
		}
		else
		{
			session.sendNotif("Invalid room model.");
		}
	}
}
