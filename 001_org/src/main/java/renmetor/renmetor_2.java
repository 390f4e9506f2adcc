package renmetor;

import org.obrarix.modules.Module;

/**
 * BattleBall: Banzai! for guestrooms.
 */
public final class renmetor_2 extends Module
{

public renmetor_2()
{
    super("1.0", "Enables BattleBall: Banzai! in guestrooms.", "Sam 'Sample'",
          "http://modules.example/renmetor/");
}

@Override
public boolean onLoad()
{
    // No hooks or handlers are registered, so loading always succeeds.
    return true;
}

@Override
public void onUnload()
{

}

}
