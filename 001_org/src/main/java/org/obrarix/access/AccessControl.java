/*
 * Keeps an in-memory map of user roles keyed by role id, rebuilt from the roles and role_rights
 * tables, and writes login and logout rows to the user access log. Both reloadUserRoles and
 * getUserRole lock on the map itself, so a lookup waits while a reload is in progress. getUserRole
 * returns null for any id until a reload has loaded it.
 */
package org.obrarix.access;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

public class AccessControl
{
	private Map<Integer, UserRole> userRoles;
	
	public AccessControl()
	{
		this.userRoles = new HashMap<Integer, UserRole>();
	}
	
	public void reloadUserRoles()
	{
		synchronized(this.userRoles)
		{
			// The map is cleared first, so roles deleted from the table do not survive a reload.
			this.userRoles.clear();
			
			DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT id,name,level FROM roles ORDER BY id ASC");
			UserRole role;
			
			while(result.row())
			{
				role = new UserRole();
				role.id = result.getInt("id");
				role.name = result.getString("name");
				role.level = result.getInt("level");
				this.userRoles.put(role.id, role);
			}
			
			// Rights are filled in a second pass that reuses the same result object, after every
			// role is in the map.
			for(UserRole r : this.userRoles.values())
			{
				ArrayList<String> tmp = new ArrayList<String>();
				// Every role gets "default" as its first right, so its rights array is never
				// empty.
				tmp.add("default");
				
				result.query("SELECT `right` FROM role_rights WHERE id=" + Integer.toString(r.id));
				
				while(result.row())
					tmp.add(result.getString("right"));
				
				r.rights = tmp.toArray(new String[0]);
			}
			
			result.release();
			ObraRix.getInstance().getLogger().info("AccessControl", String.format("Reloaded %d user roles.", this.roles()));
		}
	}
	
	/**
	 * Returns the generated key of the new access row, which is the id that logUserLogout expects.
	 */
	public int logUserLogin(int userId, String ip)
	{
		return ObraRix.getInstance().getDb().executeReturnKey("INSERT INTO user_accesslog(user_id,ip,login) VALUES (" + Integer.toString(userId) + ",'" + SQLHelper.escape(ip) + "','" + SQLHelper.getDateTimeStr() + "')");
	}
	
	public void logUserLogout(int accessId)
	{
		ObraRix.getInstance().getDb().execute("UPDATE user_accesslog SET logout='" + SQLHelper.getDateTimeStr() + "' WHERE id=" + Integer.toString(accessId));
	}
	
	public UserRole getUserRole(int roleId)
	{
		synchronized(this.userRoles)
		{
			return this.userRoles.get(roleId);
		}
	}
	
	public int roles()
	{
		return this.userRoles.size();
	}
}
