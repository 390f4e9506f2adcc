/*
 * A module with metadata only: onLoad registers nothing and returns true, and onUnload does
 * nothing.
 */
package mod_garroria;

import org.obrarix.modules.Module;

public final class mod_garroria extends Module
{
	public mod_garroria()
	{
		super("1.0", "Enables a range of premium features for players.", "Alex Example",
			"http://modules.example/garroria/");
	}
	
	@Override
	public boolean onLoad()
	{
		return true;
	}
	
	@Override
	public void onUnload()
	{
	}
}
