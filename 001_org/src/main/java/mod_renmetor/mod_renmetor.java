/*
 * A module with metadata only: onLoad registers nothing and returns true, and onUnload does
 * nothing.
 */
package mod_renmetor;

import org.obrarix.modules.Module;

/**
 * BattleBall: Banzai! for guestrooms.
 */
public final class mod_renmetor extends Module
{

public mod_renmetor()
{
    super("1.0", "Enables BattleBall: Banzai! in guestrooms.", "Sam 'Sample'",
          "http://modules.example/renmetor/");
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
