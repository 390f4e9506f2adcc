package mod_achievements;

import org.obrarix.storage.DatabaseResult;

public class Achievement
{

public int id;
public int maxLevel;

public int getPixels(int level)
{
    return 0;
}

public String getBadge(int level)
{
    return null;
}

public static Achievement parse(DatabaseResult row)
{
    Achievement ach = new Achievement();
    return ach;
}

}
