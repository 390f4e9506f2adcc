package mod_achievements;

import org.obrarix.storage.DatabaseResult;

/**
 * One row of the achievements table. Level n shows the badge code badge + n and is worth
 * pixels * n.
 */
public class Achievement
{

public int id;
public int maxLevel;
private String badge;
private int pixels;

public int getPixels(int level)
{
    return pixels * level;
}

public String getBadge(int level)
{
    return badge + level;
}

public static Achievement parse(DatabaseResult row)
{
    Achievement ach = new Achievement();
    ach.id = row.getInt("id");
    ach.badge = row.getString("badge");
    ach.maxLevel = row.getInt("max_level");
    ach.pixels = row.getInt("pixels");
    return ach;
}

}
