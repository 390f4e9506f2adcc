/*
 * Holds a room layout read from a database row: the door position and the text heightmap. parse
 * only copies columns, so parseMap must run after it before sizes, heights or blocked tiles mean
 * anything. mapRows re-sends the raw rows to the client.
 */
package org.obrarix.rooms;

import org.obrarix.storage.DatabaseResult;

public class RoomModel {
  public String name;
  public String heightmap;
  public int doorX;
  public int doorY;
  public float doorZ;
  public int doorRotation;
  public boolean clubOnly;
  
  /**
   * Indexed [x][y]. Both arrays stay 0 by 0 until parseMap runs, so until then every tile counts
   * as blocked.
   */
  private float[][] heights = new float[0][0];
  private boolean[][] blocked = new boolean[0][0];
  
  /**
   * Rows split on '\r' or '\n'; 'x' (or any other non-digit) is a blocked tile, a digit its height.
   */
  public void parseMap() {
    String[] rows = heightmap.split("[\r\n]+");
    // The width is the longest row. Shorter rows are padded with blocked tiles, so rows "000" and
    // "0" give a 3 by 2 map with (1,1) and (2,1) blocked.
    int sizeX = 0;
    for (String row : rows) {
      sizeX = Math.max(sizeX, row.length());
    }
    
    heights = new float[sizeX][rows.length];
    blocked = new boolean[sizeX][rows.length];
    for (int y = 0; y < rows.length; y++) {
      for (int x = 0; x < sizeX; x++) {
        char c = (x < rows[y].length()) ? rows[y].charAt(x) : 'x';
        blocked[x][y] = !Character.isDigit(c);
        heights[x][y] = blocked[x][y] ? 0 : (c - '0');
      }
    }
  }
  
  public int sizeX() {
    return heights.length;
  }
  
  public int sizeY() {
    // Every column has the same length, so column 0 gives the height of the map.
    return (heights.length > 0) ? heights[0].length : 0;
  }
  
  /**
   * Tiles outside the map count as blocked.
   */
  public boolean blocked(int x, int y) {
    // The bounds checks short-circuit before the array is read, so out-of-range coordinates never
    // index it.
    return x < 0 || y < 0 || x >= sizeX() || y >= sizeY() || blocked[x][y];
  }
  
  public float height(int x, int y) {
    return blocked(x, y) ? 0 : heights[x][y];
  }
  
  /**
   * The map rows, each ended by '\r', as the client reads them.
   */
  public String mapRows() {
    StringBuilder sb = new StringBuilder();
    // Splitting on runs of line breaks drops blank lines and normalises "\r\n". "00\r\n01" becomes
    // "00\r01\r".
    for (String row : heightmap.split("[\r\n]+")) {
      sb.append(row).append('\r');
    }
    return sb.toString();
  }
  
  public static RoomModel parse(DatabaseResult row) {
    RoomModel model = new RoomModel();
    model.name = row.getString("name");
    model.heightmap = row.getString("heightmap");
    model.doorX = row.getInt("door_x");
    model.doorY = row.getInt("door_y");
    model.doorZ = row.getFloat("door_z");
    model.doorRotation = row.getInt("door_dir");
    model.clubOnly = row.getBoolean("club_only");
    return model;
  }
}
