/*
 * Tests profile features through the running server: favourite rooms, tags, worn badges,
 * achievements and the wardrobe. Rows are inserted directly, requests sent, and both replies and
 * the rows written back are checked, including the badge slots saved only at logout.
 */
package mod_solvevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.obrarix.testutil.TestServer.*;

import org.junit.jupiter.api.Test;

import mod_achievements.AchievementManager;
import stubclient.StubClient;
import stubclient.StubClient.Message;

/** Favourites, tags, badges, achievements and the wardrobe through the running server. */
class ProfileModulesTest {
    @Test
    void favouritesLoadedAddedListedRemoved() throws Exception {
        int u = addUser("pfa"), r1 = room(u), r2 = room(u);
        // r1 is preloaded; 19 adds r2 and 20 removes r1, leaving r2 the only row, so SUM equals
        // r2.
        sql("INSERT INTO user_favoriterooms VALUES (?,?)", u, r1);
        StubClient c = login("pfa");
        c.send(19, r2);
        assertEquals(r2, c.expect(459).readInt());
        c.send(435);
        Message m = c.expect(451);
        m.readInt();
        m.readInt();
        m.readStr();
        assertEquals(2, m.readInt());
        c.send(20, r1);
        m = c.expect(459);
        assertEquals(r1, m.readInt());
        assertFalse(m.readBool());
        assertEquals(r2, awaitInt(r2, "SELECT SUM(room_id) FROM user_favoriterooms WHERE user_id=?", u));
        c.close();
    }

    @Test
    void tagsAndBadgesInTheRoomBadgesSavedAtLogout() throws Exception {
        int u = addUser("pfb"), r = room(u);
        sql("INSERT INTO user_tags VALUES (?,'music')", u);
        // ADM starts unworn in slot 0, XYZ in slot 1.
        sql("INSERT INTO user_badges VALUES (?,'ADM',0),(?,'XYZ',1)", u, u);
        StubClient c = enter(login("pfb"), r), g = enter(login("pfc"), r);
        g.send(263, u);
        Message m = g.expect(350);
        assertEquals(u, m.readInt());
        assertEquals(1, m.readInt());
        assertEquals("music", m.readStr());

        c.send(157);
        m = c.expect(229);
        assertEquals(2, m.readInt());
        m.readStr();
        m.readStr();
        // Two owned badges, then one worn: slot 1, XYZ.
        assertEquals(1, m.readInt());
        assertEquals(1, m.readInt());
        assertEquals("XYZ", m.readStr());

        // Wearing ADM in slot 2 replaces the worn set: others see one badge, slot 2.
        c.send(158, 2, "ADM");
        m = g.expect(228);
        assertEquals(u, m.readInt());
        assertEquals(1, m.readInt());
        assertEquals(2, m.readInt());
        assertEquals("ADM", m.readStr());
        g.send(159, u);
        m = g.expect(228);
        m.readInt();
        assertEquals(1, m.readInt());
        c.close();
        // Slots are written at logout: ADM 2, XYZ 0.
        assertEquals(2, awaitInt(2, "SELECT slot FROM user_badges WHERE user_id=? AND badge='ADM'", u));
        assertEquals(0, queryInt("SELECT slot FROM user_badges WHERE user_id=? AND badge='XYZ'", u));
        g.close();
    }

    @Test
    void achievementsListedAndUnlocked() throws Exception {
        int u = addUser("pfh");
        int ach = sql("INSERT INTO achievements (badge, max_level, pixels) VALUES ('ACH_T', 3, 10)");
        // Reload after the insert so the manager knows ACH_T.
        AchievementManager.reload();
        StubClient c = login("pfh");
        AchievementManager.unlockAchievementForUser(u, ach, 2);
        Message m = c.expect(437);
        assertEquals(ach, m.readInt());
        assertEquals(2, m.readInt());
        assertEquals("ACH_T2", m.readStr());
        // 20 pixels: 10 per level times level 2.
        assertEquals(20, c.expect(438).readInt());
        assertEquals(20, awaitInt(20, "SELECT pixels FROM users WHERE id=?", u));
        assertEquals(2, awaitInt(2, "SELECT level FROM user_achievements WHERE user_id=?", u));

        c.send(370);
        m = c.expect(436);
        int level = -1;
        for (int n = m.readInt(); n > 0; n--) {
            int id = m.readInt(), l = m.readInt();
            String badge = m.readStr();
            // Keeps the level only when the badge reads ACH_T2, else 0, so a wrong badge fails the
            // assert.
            if (id == ach) level = badge.equals("ACH_T2") ? l : 0;
        }
        assertEquals(2, level);
        c.close();
    }

    @Test
    void wardrobeKeepsValidOutfits() throws Exception {
        addUser("pfw");
        StubClient c = login("pfw");
        c.send(376, 1, FIGURE, "F");
        // 'xx-1' has two fields and no hd part, so FigureValidator.figureIsValid would reject it;
        // only slot 1 may be listed.
        c.send(376, 2, "xx-1", "M");
        c.send(375);
        Message m = c.expect(267);
        m.readBool();
        assertEquals(1, m.readInt());
        assertEquals(1, m.readInt());
        assertEquals(FIGURE, m.readStr());
        assertEquals("F", m.readStr());
        c.close();
    }
}
