/*
 * Handles a change of figure and gender: a valid figure is stored and saved, while an invalid one
 * is only logged. Either way the user's current look is sent back to the client and, when the user
 * is in a room, to everyone there.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.FigureValidator;

public class UpdateLookHandler implements SessionMessageHandler {
	public void handle(final Session session, final ClientMessage request, final ServerMessage response) {
		// Any gender string other than "F" becomes 'M'.
		final char newGender = (request.readStr().equals("F") ? 'F' : 'M');
		final String newFigure = request.readStr();
		
		if (FigureValidator.figureIsValid(newFigure)) {
			// Update appearance and save to the database
			session.getUser().figure = newFigure;
			session.getUser().gender = newGender;
			session.getUser().saveAppearance();
		}
		else {
			// The gender is left unchanged here too, because it is only stored together with a
			// valid figure.
			ObraRix.getInstance().getLogger().warning(session, String.format("User #%d (%s) tried to use a 'mutant figure': '%s'. Figure not updated.", session.getUser().id, session.getUser().username, newFigure));
		}
		
		response.init(EServerMessage.UserChange);
		// -1 addresses the requesting client itself, while the room broadcast below uses the
		// user's virtual id. After a rejected figure this reply carries the stored figure rather
		// than the requested one.
		response.appendInt(-1);
		response.appendStr(session.getUser().figure);
		response.appendStr(Character.toString(session.getUser().gender));
		response.appendStr(session.getUser().motto);
		
		session.send(response);
		
		// Inform room (if needed)
		if (session.inRoom()) {
			response.init(EServerMessage.UserChange);
			response.appendInt(session.getRoomUser().virtualId);
			response.appendStr(session.getUser().figure);
			response.appendStr(Character.toString(session.getUser().gender));
			response.appendStr(session.getUser().motto);
			
			session.getRoomInstance().broadcast(response);
		}
	}
}
