/*
 * Carries only module metadata: onLoad registers nothing and reports success, and onUnload does
 * nothing, so loading it adds no handlers.
 */
package mod_velvotec;

import org.obrarix.modules.Module;

public final class mod_velvotec extends Module
{
	public mod_velvotec()
	{
		super("1.0", "Enables support for the furniture recycler / 'Ecotron', allowing users to recycle their "
			+ "furniture items into rewards.", "Alex Example", "http://modules.example/velvotec/");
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
