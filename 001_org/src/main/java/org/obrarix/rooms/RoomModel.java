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
  
  public void parseMap() {
  }
  
  public int sizeX() {
    return 0;
  }
  
  public int sizeY() {
    return 0;
  }
  
  public boolean blocked(int x, int y) {
    return true;
  }
  
  public float height(int x, int y) {
    return 0;
  }
  
  public static RoomModel parse(DatabaseResult row) {
    RoomModel model = new RoomModel();
    return model;
  }
}
