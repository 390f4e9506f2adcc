-- ObraRix schema and default data (MariaDB, InnoDB, utf8mb4).
-- Loaded into an empty database: `mariadb obrarix < db/obrarix.sql` (db/setup.sh does this once,
-- the tests' TestServer splits it on ';' at line ends). End every statement with ';' at a line end
-- and put no other ';' at a line end.

-- ---------------------------------------------------------------------------------------------
-- Users and access
-- ---------------------------------------------------------------------------------------------
CREATE TABLE users (
  id INT NOT NULL AUTO_INCREMENT,
  username VARCHAR(50) NOT NULL,
  realname VARCHAR(100) NOT NULL DEFAULT '',
  auth_ticket VARCHAR(100) NULL,
  role_id INT NOT NULL DEFAULT 1,
  figure VARCHAR(255) NOT NULL DEFAULT '',
  gender CHAR(1) NOT NULL DEFAULT 'M',
  motto VARCHAR(100) NOT NULL DEFAULT '',
  credits INT NOT NULL DEFAULT 0,
  pixels INT NOT NULL DEFAULT 0,
  homeroom_id INT NOT NULL DEFAULT 0,
  respect INT NOT NULL DEFAULT 0,
  daily_respect_points INT NOT NULL DEFAULT 3,
  daily_petrespect_points INT NOT NULL DEFAULT 3,
  lastonline DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  im_blockrequests TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  UNIQUE KEY username (username),
  KEY auth_ticket (auth_ticket)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE roles (
  id INT NOT NULL,
  name VARCHAR(50) NOT NULL,
  level INT NOT NULL DEFAULT 1,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- role_rights.id is the role's id.
CREATE TABLE role_rights (
  id INT NOT NULL,
  `right` VARCHAR(50) NOT NULL,
  PRIMARY KEY (id, `right`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_accesslog (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL,
  ip VARCHAR(50) NOT NULL,
  login DATETIME NOT NULL,
  logout DATETIME NULL,
  PRIMARY KEY (id),
  KEY user_id (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO roles (id, name, level) VALUES (1, 'user', 1), (2, 'admin', 5);
INSERT INTO role_rights (id, `right`) VALUES
  (1, 'fuse_login'),
  (2, 'fuse_login'), (2, 'fuse_enter_full_rooms'), (2, 'fuse_enter_any_room'), (2, 'fuse_motd');

-- Avatar effects. duration: seconds of wear once switched on; activated_at: milliseconds since
-- the epoch. A row whose time ran out is deleted.
CREATE TABLE user_effects (
  user_id INT NOT NULL,
  effect_id INT NOT NULL,
  duration INT NOT NULL DEFAULT 3600,
  activated TINYINT(1) NOT NULL DEFAULT 0,
  activated_at BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (user_id, effect_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Server: IP blacklist, module settings
-- ---------------------------------------------------------------------------------------------
CREATE TABLE server_ipblacklist (
  ip VARCHAR(50) NOT NULL,
  timestamp DATETIME NOT NULL,
  info VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (ip)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE system_moduleconfig (
  module VARCHAR(50) NOT NULL,
  `key` VARCHAR(50) NOT NULL,
  `value` TEXT NOT NULL,
  PRIMARY KEY (module, `key`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Moderation (SupportCenter): hotel bans, chatlog, support log
-- ---------------------------------------------------------------------------------------------
-- expires NULL = never. message is shown to the banned user at login.
CREATE TABLE moderation_bans (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL,
  issuer_id INT NOT NULL DEFAULT 0,
  message VARCHAR(255) NOT NULL DEFAULT '',
  expires DATETIME NULL,
  PRIMARY KEY (id),
  KEY user_id (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- receiver_id: the whispered user, else 0.
CREATE TABLE moderation_chatlogs (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL,
  room_id INT NOT NULL,
  type ENUM('talk','shout','whisper') NOT NULL,
  text TEXT NOT NULL,
  receiver_id INT NOT NULL DEFAULT 0,
  timestamp DATETIME NOT NULL,
  PRIMARY KEY (id),
  KEY user_id (user_id),
  KEY room_id (room_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- type: useralert, userkick, roomalert, roomkick, servcast, shutdown. target_id: the user or room,
-- 0 = the whole hotel.
CREATE TABLE moderation_supportlog (
  id INT NOT NULL AUTO_INCREMENT,
  issuer_id INT NOT NULL,
  target_id INT NOT NULL DEFAULT 0,
  type VARCHAR(20) NOT NULL,
  message TEXT NOT NULL,
  extra_info VARCHAR(255) NULL,
  timestamp DATETIME NOT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Rooms and navigator
-- ---------------------------------------------------------------------------------------------
-- owner_id 0 = public room. tags: comma separated.
CREATE TABLE rooms (
  id INT NOT NULL AUTO_INCREMENT,
  owner_id INT NOT NULL DEFAULT 0,
  name VARCHAR(100) NOT NULL,
  description VARCHAR(255) NOT NULL DEFAULT '',
  state TINYINT NOT NULL DEFAULT 0,
  password VARCHAR(50) NOT NULL DEFAULT '',
  users_now INT NOT NULL DEFAULT 0,
  users_max INT NOT NULL DEFAULT 25,
  category_id INT NOT NULL DEFAULT 0,
  tags VARCHAR(255) NOT NULL DEFAULT '',
  allow_pets TINYINT(1) NOT NULL DEFAULT 1,
  allow_pets_eat TINYINT(1) NOT NULL DEFAULT 0,
  allow_walkthrough TINYINT(1) NOT NULL DEFAULT 0,
  hide_walls TINYINT(1) NOT NULL DEFAULT 0,
  model_name VARCHAR(50) NOT NULL,
  files VARCHAR(255) NOT NULL DEFAULT '',
  wallpaper VARCHAR(20) NOT NULL DEFAULT '0.0',
  floor VARCHAR(20) NOT NULL DEFAULT '0.0',
  landscape VARCHAR(20) NOT NULL DEFAULT '0.0',
  rating INT NOT NULL DEFAULT 0,
  icon VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id),
  KEY owner_id (owner_id),
  KEY category_id (category_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- heightmap: rows separated by \r, a digit is a tile's height, 'x' a blocked tile.
CREATE TABLE roommodels (
  name VARCHAR(50) NOT NULL,
  heightmap TEXT NOT NULL,
  door_x INT NOT NULL,
  door_y INT NOT NULL,
  door_z FLOAT NOT NULL DEFAULT 0,
  door_dir INT NOT NULL DEFAULT 2,
  club_only TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- expires: milliseconds since the epoch.
CREATE TABLE room_userbans (
  room_id INT NOT NULL,
  user_id INT NOT NULL,
  expires BIGINT NOT NULL,
  KEY room_id (room_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE room_rights (
  room_id INT NOT NULL,
  user_id INT NOT NULL,
  PRIMARY KEY (room_id, user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE navigator_categories (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(100) NOT NULL,
  enabled TINYINT(1) NOT NULL DEFAULT 1,
  min_access_level INT NOT NULL DEFAULT 1,
  ordernum INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- type 'room': inner_id is a room id, else a category id. image_src 'external' or 'internal'.
CREATE TABLE navigator_frontpage (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(100) NOT NULL,
  bannertype INT NOT NULL DEFAULT 0,
  type VARCHAR(20) NOT NULL DEFAULT 'room',
  inner_id INT NOT NULL DEFAULT 0,
  image VARCHAR(255) NOT NULL DEFAULT '',
  image_src VARCHAR(20) NOT NULL DEFAULT 'internal',
  enabled TINYINT(1) NOT NULL DEFAULT 1,
  ordernum INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- One vote (+1 or -1) per user and room; rooms.rating holds the sum.
CREATE TABLE room_votes (
  room_id INT NOT NULL,
  user_id INT NOT NULL,
  vote TINYINT NOT NULL,
  PRIMARY KEY (room_id, user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The running event of a room (at most one). tags: comma separated.
CREATE TABLE room_events (
  room_id INT NOT NULL,
  category_id INT NOT NULL,
  name VARCHAR(100) NOT NULL,
  description VARCHAR(255) NOT NULL DEFAULT '',
  tags VARCHAR(255) NOT NULL DEFAULT '',
  started DATETIME NOT NULL,
  PRIMARY KEY (room_id),
  KEY category_id (category_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Last entry of a user into a guest room. visited: milliseconds since the epoch.
CREATE TABLE user_roomvisits (
  user_id INT NOT NULL,
  room_id INT NOT NULL,
  visited BIGINT NOT NULL,
  PRIMARY KEY (user_id, room_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO roommodels (name, heightmap, door_x, door_y, door_z, door_dir, club_only) VALUES
  ('model_a', CONCAT_WS('\r',
    'xxxxxxxx',
    'x0000000',
    'x0000000',
    '00000000',
    'x0000000',
    'x0000000',
    'x0000000',
    'x0000000'), 0, 3, 0, 2, 0);

INSERT INTO navigator_categories (id, name, enabled, min_access_level, ordernum) VALUES
  (1, 'No category', 1, 1, 0);

-- ---------------------------------------------------------------------------------------------
-- Items
-- ---------------------------------------------------------------------------------------------
-- behaviour: letters, see ItemDefinition. implementation: a name registered in ItemImplRegistry.
CREATE TABLE item_definitions (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(100) NOT NULL,
  sprite VARCHAR(100) NOT NULL,
  behaviour VARCHAR(30) NOT NULL DEFAULT '',
  implementation VARCHAR(50) NOT NULL DEFAULT '',
  length INT NOT NULL DEFAULT 1,
  width INT NOT NULL DEFAULT 1,
  height FLOAT NOT NULL DEFAULT 0,
  states INT NOT NULL DEFAULT 1,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- room_id 0 = in the owner's inventory.
CREATE TABLE items (
  id INT NOT NULL AUTO_INCREMENT,
  owner_id INT NOT NULL,
  room_id INT NOT NULL DEFAULT 0,
  definition_id INT NOT NULL,
  custom_data VARCHAR(255) NOT NULL DEFAULT '',
  x INT NOT NULL DEFAULT 0,
  y INT NOT NULL DEFAULT 0,
  z FLOAT NOT NULL DEFAULT 0,
  rotation INT NOT NULL DEFAULT 0,
  wall_pos VARCHAR(100) NOT NULL DEFAULT '',
  PRIMARY KEY (id),
  KEY owner_room (owner_id, room_id),
  KEY room_id (room_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE item_giftinfo (
  item_id INT NOT NULL,
  product_id INT NOT NULL,
  custom_data VARCHAR(255) NULL,
  PRIMARY KEY (item_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Catalogue
-- ---------------------------------------------------------------------------------------------
-- parent_id -1 = top level page.
CREATE TABLE catalog_pages (
  id INT NOT NULL AUTO_INCREMENT,
  parent_id INT NOT NULL DEFAULT -1,
  name VARCHAR(100) NOT NULL,
  enabled TINYINT(1) NOT NULL DEFAULT 1,
  visible TINYINT(1) NOT NULL DEFAULT 1,
  coming_soon TINYINT(1) NOT NULL DEFAULT 0,
  club_only TINYINT(1) NOT NULL DEFAULT 0,
  min_access_level INT NOT NULL DEFAULT 1,
  icon_color INT NOT NULL DEFAULT 1,
  icon_image INT NOT NULL DEFAULT 1,
  layout VARCHAR(50) NOT NULL DEFAULT 'default_3x3',
  images VARCHAR(255) NOT NULL DEFAULT '',
  texts TEXT NULL,
  ordernum INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE catalog_products (
  id INT NOT NULL AUTO_INCREMENT,
  page_id INT NOT NULL,
  name VARCHAR(100) NOT NULL,
  definition_id INT NOT NULL,
  cost_credits INT NOT NULL DEFAULT 0,
  cost_pixels INT NOT NULL DEFAULT 0,
  cost_questpoints INT NOT NULL DEFAULT 0,
  ordernum INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY page_id (page_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Recycler: a level wins with 1 in chance (rarest level first), then one of its definitions.
CREATE TABLE recycler_rewards (
  id INT NOT NULL AUTO_INCREMENT,
  level INT NOT NULL DEFAULT 1,
  chance INT NOT NULL DEFAULT 1,
  definition_id INT NOT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Default furniture and catalogue. Decoration ('D') sprites name the room property they set.
INSERT INTO item_definitions (id, name, sprite, behaviour, implementation, length, width, height, states) VALUES
  (1, 'Plastic chair', 'chair_plasto', 'SCR', '', 1, 1, 1.0, 1),
  (2, 'Lamp', 'lamp_basic', 'SR', '', 1, 1, 1.0, 2),
  (3, 'Poster', 'poster', 'R', '', 1, 1, 0, 1),
  (4, 'Teleporter', 'teleport_door', 'SW', 'Teleporter', 1, 1, 0, 2),
  (5, 'Trophy', 'trophy_gold', 'SY', '', 1, 1, 0.5, 1),
  (6, 'Present', 'present_gen1', 'S', '', 1, 1, 0.5, 1),
  (7, 'Present', 'present_gen2', 'S', '', 1, 1, 0.5, 1),
  (8, 'Wallpaper', 'wallpaper', 'D', '', 1, 1, 0, 1),
  (9, 'Floor', 'floor', 'D', '', 1, 1, 0, 1),
  (10, 'Landscape', 'landscape', 'D', '', 1, 1, 0, 1),
  (11, 'Throne', 'throne', 'SC', '', 1, 1, 1.0, 1);

INSERT INTO catalog_pages (id, parent_id, name, min_access_level, icon_color, icon_image, layout, images, texts, ordernum) VALUES
  (1, -1, 'Furniture', 1, 1, 1, 'default_3x3', 'catalog_header_furni|catalog_teaser_furni', 'Furniture for your room.', 1),
  (2, 1, 'Decoration', 1, 2, 2, 'spaces', 'catalog_header_spaces', 'Wallpaper, floor and landscape.', 2),
  (3, -1, 'Staff', 5, 3, 3, 'default_3x3', '', '', 3);

INSERT INTO catalog_products (id, page_id, name, definition_id, cost_credits, ordernum) VALUES
  (1, 1, 'Plastic chair', 1, 3, 1),
  (2, 1, 'Lamp', 2, 3, 2),
  (3, 1, 'Poster', 3, 2, 3),
  (4, 1, 'Teleporter', 4, 10, 4),
  (5, 1, 'Trophy', 5, 5, 5),
  (6, 2, 'Wallpaper', 8, 3, 1),
  (7, 2, 'Floor', 9, 3, 2),
  (8, 2, 'Landscape', 10, 3, 3),
  (9, 3, 'Throne', 11, 0, 1);

INSERT INTO recycler_rewards (level, chance, definition_id) VALUES
  (1, 1, 2),
  (5, 50, 11);

-- ---------------------------------------------------------------------------------------------
-- Module mod_calmevel: favourite rooms
-- ---------------------------------------------------------------------------------------------
CREATE TABLE user_favoriterooms (
  user_id INT NOT NULL,
  room_id INT NOT NULL,
  PRIMARY KEY (user_id, room_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Module mod_tags: user tags
-- ---------------------------------------------------------------------------------------------
CREATE TABLE user_tags (
  user_id INT NOT NULL,
  tag VARCHAR(50) NOT NULL,
  PRIMARY KEY (user_id, tag)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Module mod_solvevex: badges (slot 0 = owned, not worn)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE user_badges (
  user_id INT NOT NULL,
  badge VARCHAR(50) NOT NULL,
  slot TINYINT NOT NULL DEFAULT 0,
  PRIMARY KEY (user_id, badge)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Module mod_achievements: badge code of level n = badge + n, pixels for level n = pixels * n
-- ---------------------------------------------------------------------------------------------
CREATE TABLE achievements (
  id INT NOT NULL AUTO_INCREMENT,
  badge VARCHAR(50) NOT NULL,
  max_level INT NOT NULL DEFAULT 1,
  pixels INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_achievements (
  user_id INT NOT NULL,
  achievement_id INT NOT NULL,
  level INT NOT NULL DEFAULT 1,
  PRIMARY KEY (user_id, achievement_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Module mod_selviza: messenger buddies (accepted 0 = pending request from user_id to user2_id)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE user_imbuddies (
  user_id INT NOT NULL,
  user2_id INT NOT NULL,
  accepted TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (user_id, user2_id),
  KEY user2_id (user2_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Module mod_solnebex: wardrobe, saved outfits by slot
-- ---------------------------------------------------------------------------------------------
CREATE TABLE user_wardrobe (
  user_id INT NOT NULL,
  slot INT NOT NULL,
  figure VARCHAR(255) NOT NULL,
  gender CHAR(1) NOT NULL DEFAULT 'M',
  PRIMARY KEY (user_id, slot)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Module mod_vouchers: a code gives its credits and one item per voucher_items row, once (redeeming
-- deletes the rows)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE vouchers (
  code VARCHAR(50) NOT NULL,
  credits INT NOT NULL DEFAULT 0,
  PRIMARY KEY (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE voucher_items (
  code VARCHAR(50) NOT NULL,
  definition_id INT NOT NULL,
  KEY code (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Module mod_solvelin: marketplace offers. An offered item has owner_id 0. price: what the buyer
-- pays (the asked credits plus the commission); credits: what the seller claims. state 1 open, 2 sold.
-- ---------------------------------------------------------------------------------------------
CREATE TABLE marketplace_offers (
  id INT NOT NULL AUTO_INCREMENT,
  item_id INT NOT NULL,
  user_id INT NOT NULL,
  price INT NOT NULL,
  credits INT NOT NULL,
  state TINYINT NOT NULL DEFAULT 1,
  PRIMARY KEY (id),
  KEY user_id (user_id),
  KEY state_price (state, price)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Module mod_jalnevia: pets (room_id 0 = in the owner's inventory; figure "type race color")
-- ---------------------------------------------------------------------------------------------
CREATE TABLE pets (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL,
  room_id INT NOT NULL DEFAULT 0,
  name VARCHAR(15) NOT NULL,
  type INT NOT NULL DEFAULT 0,
  race INT NOT NULL DEFAULT 0,
  color VARCHAR(6) NOT NULL DEFAULT 'FFFFFF',
  respect INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY user_id (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Modules mod_evteza, mod_jalvefen, mod_sytalor, mod_quanovio, mod_welrifen: furniture with their
-- implementations (the teleporter is definition 4)
-- ---------------------------------------------------------------------------------------------
INSERT INTO item_definitions (id, name, sprite, behaviour, implementation, length, width, height, states) VALUES
  (101, 'Room dimmer', 'roomdimmer', '', 'RoomDimmer', 1, 1, 0, 1),
  (102, 'Vending machine', 'vendingmachine', 'S', 'VendingMachine', 1, 1, 0, 1),
  (103, 'One way door', 'onewaydoor', 'S', 'OneWayDoor', 1, 1, 0, 1),
  (104, 'Dice', 'dice', 'S', 'Dice', 1, 1, 0.5, 1),
  (105, 'Spinning bottle', 'bottle', 'S', 'SpinningBottle', 1, 1, 0.5, 1),
  (106, 'Sticky note', 'postit', '', 'PostIt', 1, 1, 0, 1);
