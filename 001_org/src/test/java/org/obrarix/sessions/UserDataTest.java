package org.obrarix.sessions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** The logged in user's own data: info, balance, look, motto, inventory, effects and the plain requests. */
class UserDataTest
{
	private static int seq;
	private final List<StubClient> clients = new ArrayList<>();
	private String name;
	private int id;
	
	@AfterEach
	void close() throws Exception
	{
		for (StubClient c : clients)
			c.close();
	}
	
	private void newUser() throws Exception
	{
		name = "ud" + (++seq);
		id = TestServer.addUser(name);
	}
	
	/** Logs in and drops what login sent. */
	private StubClient login(String username) throws Exception
	{
		StubClient c = TestServer.login(username);
		clients.add(c);
		c.drain(100);
		return c;
	}
	
	private static RoomUser roomUser(String username)
	{
		Session s = ObraRix.getInstance().getSessionMgr().getSessionByUsername(username);
		return s == null ? null : s.getRoomUser();
	}
	
	private StubClient enter(String username, int roomId) throws Exception
	{
		StubClient c = login(username);
		c.send(391, roomId, "");
		c.send(59);
		c.send(126);
		for (int i = 0; i < 100 && roomUser(username) == null; i++)
			Thread.sleep(50);
		assertNotNull(roomUser(username), username + " entered");
		c.drain(100);
		return c;
	}
	
	private String awaitString(String expected, String sql) throws Exception
	{
		String value = null;
		for (int i = 0; i < 100 && !expected.equals(value = TestServer.queryString(sql, id)); i++)
			Thread.sleep(50);
		return value;
	}
	
	@Test
	void userInfoBalanceAndSubscription() throws Exception
	{
		newUser();
		StubClient c = login(name);
		c.send(7);
		StubClient.Message m = c.expect(5);
		assertEquals(Integer.toString(id), m.readStr());
		assertEquals(name, m.readStr());
		assertEquals(TestServer.FIGURE, m.readStr());
		assertEquals("M", m.readStr());
		
		c.send(8);
		assertEquals("100.0", c.expect(6).readStr());
		
		c.send(26, "club");
		assertEquals("club", c.expect(7).readStr());
	}
	
	@Test
	void lookIsSavedUnlessRefused() throws Exception
	{
		newUser();
		StubClient c = login(name);
		c.send(44, "F", "hd-99-1.hr-5-2");
		StubClient.Message m = c.expect(266);
		assertEquals(-1, m.readInt());
		assertEquals("hd-99-1.hr-5-2", m.readStr());
		assertEquals("hd-99-1.hr-5-2", awaitString("hd-99-1.hr-5-2", "SELECT figure FROM users WHERE id=?"));
		
		c.send(44, "M", "hr-5-2");
		m = c.expect(266);
		m.readInt();
		assertEquals("hd-99-1.hr-5-2", m.readStr());
		assertEquals("F", m.readStr());
		Thread.sleep(200);
		assertEquals("F", TestServer.queryString("SELECT gender FROM users WHERE id=?", id));
	}
	
	@Test
	void mottoAndEffectAreShownToTheRoom() throws Exception
	{
		newUser();
		String guest = name + "g";
		TestServer.addUser(guest);
		TestServer.sql("INSERT INTO user_effects (user_id, effect_id, duration, activated, activated_at) VALUES (?, 7, 600, 1, ?)", id, System.currentTimeMillis());
		int roomId = TestServer.sql("INSERT INTO rooms (owner_id, name, model_name) VALUES (?, 'ud', 'model_a')", id);
		StubClient o = enter(name, roomId), g = enter(guest, roomId);
		int virtualId = roomUser(name).virtualId;
		
		o.send(484, "hi\u0003 there");
		StubClient.Message m = o.expect(266);
		assertEquals(-1, m.readInt());
		m.readStr();
		m.readStr();
		assertEquals("hi there", m.readStr());
		m = g.expect(266);
		assertEquals(virtualId, m.readInt());
		m.readStr();
		m.readStr();
		assertEquals("hi there", m.readStr());
		assertEquals("hi there", awaitString("hi there", "SELECT motto FROM users WHERE id=?"));
		
		o.send(372, 7);
		assertEquals(7, o.expect(464).readInt());
		m = g.expect(485);
		assertEquals(virtualId, m.readInt());
		assertEquals(7, m.readInt());
	}
	
	@Test
	void inventoryListsTheUsersFurniture() throws Exception
	{
		newUser();
		int def = TestServer.queryInt("SELECT MIN(id) FROM item_definitions WHERE behaviour LIKE '%S%'");
		int item = TestServer.sql("INSERT INTO items (owner_id, definition_id) VALUES (?, ?)", id, def);
		StubClient c = login(name);
		c.send(404);
		StubClient.Message m = c.expect(140);
		assertEquals("S", m.readStr());
		m.readInt();
		m.readInt();
		assertEquals(1, m.readInt());
		assertEquals(item, m.readInt());
	}
	
	@Test
	void effectIsListedSwitchedOnAndChosen() throws Exception
	{
		newUser();
		TestServer.sql("INSERT INTO user_effects (user_id, effect_id, duration) VALUES (?, 3, 60)", id);
		TestServer.sql("INSERT INTO user_effects (user_id, effect_id, duration, activated, activated_at) VALUES (?, 4, 60, 1, 1000)", id);
		StubClient c = login(name);
		c.send(228);
		StubClient.Message m = c.expect(460);
		assertEquals(1, m.readInt());
		assertEquals(3, m.readInt());
		assertEquals(60, m.readInt());
		assertTrue(m.readBool());
		assertEquals(-1, m.readInt());
		assertEquals(0, TestServer.queryInt("SELECT COUNT(*) FROM user_effects WHERE user_id=? AND effect_id=4", id));
		
		c.send(372, 3);
		assertFalse(c.receives(464, 300));
		
		c.send(373, 3);
		m = c.expect(462);
		assertEquals(3, m.readInt());
		assertEquals(60, m.readInt());
		assertEquals(1, TestServer.queryInt("SELECT activated FROM user_effects WHERE user_id=? AND effect_id=3", id));
		
		c.send(372, 3);
		assertEquals(3, c.expect(464).readInt());
	}
	
	@Test
	void plainRequests() throws Exception
	{
		newUser();
		StubClient c = login(name);
		c.send(230);
		assertEquals(0, c.expect(309).readInt());
		
		c.send(480);
		c.send(421, 1, 2, 3);
		c.send(315);
		c.send(8);
		c.expect(6);
		assertTrue(c.drain(200).isEmpty());
	}
}
