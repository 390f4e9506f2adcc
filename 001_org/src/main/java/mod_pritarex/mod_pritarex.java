/*
 * A module with metadata only. GetAdvertisementHandler looks it up as "mod_pritarex" to read the
 * "image" and "link" config values.
 */
package mod_pritarex;

import org.obrarix.modules.Module;

/**
 * Interstitial advertisements.
 */
public final class mod_pritarex extends Module
{

public mod_pritarex()
{
    super("1.0", "A basic, easy-to-use in-game interstitial advertisement platform.", "Sam 'Sample'",
          "http://modules.example/pritarex/");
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
