package mod_quanovio;

import java.util.Random;

import org.obrarix.items.impl.InteractableItem;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;

/**
 * customData holds the value, "-1" while rolling. A user next to the item rolls it; the room sees
 * DiceValue (item id, -1), then two pulses later DiceValue (item id, value).
 */
public class DiceItem extends InteractableItem {
    static final Random RANDOM = new Random();

    @Override
    public void onTrigger(Session session, int newState) {
        roll(session.getRoomUser());
    }

    /** The value a roll gives. */
    protected int randomValue() {
        return 1 + RANDOM.nextInt(6);
    }

    void roll(RoomUser user) {
        if (user != null && user.touches(getTile()) && !customData.equals("-1")) {
            setValue("-1");
            setTimeout(2);
        }
    }

    void close(RoomUser user) {
        if (user != null && user.touches(getTile()) && !customData.equals("-1"))
            setValue("0");
    }

    @Override
    protected void onTimeout() {
        setValue(Integer.toString(randomValue()));
    }

    private void setValue(String value) {
        customData = value;
        requireDbUpdate();

        ServerMessage msg = new ServerMessage(EServerMessage.DiceValue);
        msg.appendStr(Integer.toString(id));
        msg.appendInt(Integer.parseInt(value));
        room.broadcast(msg);
    }
}
