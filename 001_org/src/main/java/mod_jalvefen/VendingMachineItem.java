/*
 * Vending machine interaction: a trigger from a user not touching its tile sends them to the tile
 * in front, while a touching user claims the free machine with movement locked until the timeout
 * releases them.
 */
package mod_jalvefen;

import org.obrarix.items.impl.InteractableItem;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

public class VendingMachineItem extends InteractableItem {
    @Override
    public void onTrigger(Session session, int newState) {
        RoomUser user = session.getRoomUser();

        if (!user.touches(this.getTile())) {
            user.requestNewTrip(this.getTileInFront());
        }
        else {
            // The inUse check keeps a second user from replacing the claimed one before the
            // timeout fires.
            if (!this.inUse()) {
                user.lockMovement();
                user.lookTo(this.x, this.y, false);
                this.setUser(user);
                this.setTimeout(2);
            }
        }
    }

    @Override
    protected void onTimeout() {
        if (this.inUse()) {
            RoomUser user = this.getUser();
            user.carryItem(3);
            user.unlockMovement();
            this.clearUser();
        }
    }
}
