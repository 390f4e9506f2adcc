package org.obrarix.access;

/**
 * A role from the roles table; its rights come from role_rights (see AccessControl).
 */
public class UserRole
{
	public int id;
	public String name;
	public int level;
	public String[] rights = new String[0];
	
	public boolean hasRight(String right)
	{
		for (String r : rights)
		{
			if (r.equals(right))
				return true;
		}
		
		return false;
	}
}
