/*
 * Central controller of the game session: it loads the static data tables once, keeps the world
 * characters and map records, and owns a stack of views that updateStates and render walk bottom
 * to top each frame. Pushing with the load flag goes to switchState, which clears the base slot
 * and starts a Loader while the loading screen is drawn. Progress is written to and read from
 * numbered Origins records by saveOrigins and loadOrigins, which must keep the same field order,
 * and options go to the originsConfig record.
 */
package com;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import unnamed.ActionTable;
import unnamed.ActorRecord;
import unnamed.Battlefield;
import unnamed.Building;
import unnamed.Camera;
import unnamed.ChestItem;
import unnamed.Catalog;
import unnamed.ColoredText;
import unnamed.DialogBox;
import unnamed.EffectList;
import unnamed.FrameInfo;
import unnamed.GameScreen;
import unnamed.GameState2;
import unnamed.Icon;
import unnamed.Inventory;
import unnamed.Item;
import unnamed.ItemListLoader;
import unnamed.Painter;
import unnamed.PopupEntry;
import unnamed.PopupWindow;
import unnamed.Product;
import unnamed.Quest;
import unnamed.Request;
import unnamed.SceneLoader;
import unnamed.ScriptPlayer;
import unnamed.Skill;
import unnamed.SpriteSheet;
import unnamed.Sprite;
import unnamed.StatEffect;
import unnamed.TeamManager;
import unnamed.Utils;

public final class GameManager {
	/**
	 * Views are updated and drawn in index order; the array grows by one slot whenever a push
	 * finds it full.
	 */
	private GameView[] stateStack;
	/**
	 * Starts at 1, so pushed views fill indices from 1 upward; index 0 is the base slot that
	 * switchState clears.
	 */
	private int stackSize;
	public static Sprite mainHero;
	public static Inventory itemLib;
	public static TeamManager teamManager;
	public static Battlefield heroLib;
	public static SpriteSheet modeLib;
	public static SceneLoader mapConfig;
	public static ItemListLoader shopList;
	public static ActionTable mapView;
	public static ObjectStore missionManager;
	public Request uiListener;
	/**
	 * World characters read from the npc table; findHero searches here for ids of 50 and above,
	 * and their state is saved and restored in list order.
	 */
	private EffectList heroList = new EffectList();
	/**
	 * Characters added through addReserveHero; findHero searches here for ids below 50.
	 */
	private EffectList reserveList = new EffectList();
	/**
	 * Map records; saveOrigins writes only the entries whose active flag is set.
	 */
	private final static EffectList itemBag = new EffectList(5, 1);
	public ScriptPlayer messageBox;
	public final static Camera utilBuffer = new Camera();
	/**
	 * While true, updateStates does nothing and render draws the loading screen instead of the
	 * views.
	 */
	private boolean loading;
	private GameView currentState;
	public static final String[] locationNames = {"森罗城", "安全总署", "引渡塔", "道德观" };
	/**
	 * Saved as shorts at the end of each save record, so each value must fit in -32768..32767 to
	 * read back unchanged.
	 */
	public int[] extraValues = new int[3];
	public static final EffectList globalList = new EffectList();
	public static int tickCount, pendingCount;
	public static final int[] holder = new int[2];
	public static final EffectList heroStore = new EffectList();
	/**
	 * When set during a view's update, updateStates repeats the same stack index once and clears
	 * the flag.
	 */
	public boolean pendingSkip;
	/**
	 * Four equipment slots; saveOrigins and loadOrigins walk exactly four, with a presence flag
	 * per slot.
	 */
	private static Icon[] slots = { new Icon((byte) 4), new Icon((byte) 4), new Icon((byte) 4), new Icon((byte) 4) };
	private static EffectList stashList = new EffectList();
	private static int playerLevel;
	/**
	 * Four values saved as shorts in each save record and zeroed by resetState.
	 */
	public final static int[] cooldowns = new int[4];
	private static boolean initialized;
	public static byte saveState;
	public static boolean muted;
	/**
	 * Six options persisted, in this order, at the start of the originsConfig record.
	 */
	public static boolean[] featureFlags = { true, false, false, true, true, false };
	/**
	 * Hints shown on the loading screen; render picks one by tipIndex.
	 */
	private final static String[] tips = {
		"  很多技能都有不同的用处，合理组合才是胜利的关键",
		"  刺客和蔑神者躲开了敌人的攻击后会给自己增加机会值",
		"  战士和剑宗在收到攻击或者命中敌人后会增加怒气值",
		"  万象镇治安分局旁边的小房子里住着一个能帮你转职的神秘人",
		"  在游戏过程中迷路了不要忘记按“7”键查看地图",
		"  不知道下一步自己要做什么的话按“1”键查看剧情提示",
		"  理者的三种学派在10级以后能学到的技能完全不同",
		"  道德观有许多他们发明的状态增强的药水和快速制敌小玩具"
	};
	private static ColoredText loadingText;
	private static Random random;
	private static int tipIndex;
	private static Skill[] skillTemplates;
	private static Building[] buffTemplates;
	private static ChestItem[] documents;
	private static FrameInfo[] mapThreeData;
	private static Product[] origins;

	/**
	 * Starts with a five-slot array and stackSize 1, leaving index 0 empty.
	 */
	public GameManager() {
		stackSize = 1;
		stateStack = new GameView[5];
	}

	/**
	 * Clears the session and any running script, then brings in the menu through the loading path,
	 * so it arrives via switchState rather than being stacked.
	 */
	public final void startGame() {
		resetState();
		if (messageBox.running) {
			messageBox.reset();
		}
		pushStateMode(new MenuScreen(), true);
	}

	/**
	 * Answers script variable names case-insensitively, so MAP and map give the same map id; each
	 * known name is wrapped in a new StatEffect, and an unknown name gives null.
	 */
	public final static Object lookupField(String key) {
		key = key.toLowerCase();
		if ("map".equals(key)) {
			return new StatEffect(GameState2.mapId);
		}
		if ("select".equals(key)) {
			return new StatEffect(GameState2.lastChoice);
		}
		if ("px".equals(key)) {
			return new StatEffect(mainHero.getWidth());
		}
		if ("py".equals(key)) {
			return new StatEffect(mainHero.getHeight());
		}
		if ("lead".equals(key)) {
			return new StatEffect(GameState2.leadId);
		}
		if ("gold".equals(key)) {
			return new StatEffect(GameState2.gold);
		}
		if ("openjuqing".equals(key)) {
			return new StatEffect(GameState2.hasConfigKey("openJuqing"));
		}
		if ("openduck".equals(key)) {
			return new StatEffect(GameState2.hasConfigKey("openDuck"));
		}
		if ("gtype".equals(key)) {
			return new StatEffect(GameState2.getConfigInt("gtype"));
		}
		return null;
	}

	/**
	 * Returns the session to its pre-game state; loadResources must have run first, since
	 * documents, teamManager, itemLib and missionManager are filled there.
	 */
	public final void resetState() {
		messageBox.reset();
		extraValues = new int[3];
		saveState = 0;
		teamManager.reset();
		itemLib.clear();
		itemBag.clear();
		reserveList.clear();
		globalList.clear();
		heroStore.clear();
		missionManager.clearObjects();
		playerLevel = 0;
		GameState2.reset();
		int i;
		for (i = 0; i < slots.length; i++) {
			slots[i].occupant = null;
		}
		stashList.clear();
		// World characters stay in the list and are only restored to their starting state, not
		// removed.
		for (i = 0; i < heroList.size(); i++) {
			((Sprite) heroList.get(i)).restoreStart();
		}
		mainHero = null;
		for (i = 0; i < cooldowns.length; i++) {
			cooldowns[i] = 0;
		}
		// Documents lose both flags, so hasPendingDocument reports false until a new game unlocks
		// them.
		for (i = 0; i < documents.length; i++) {
			documents[i].canOpen = false;
			documents[i].opened = false;
		}
		Runtime.getRuntime().gc();
	}

	/**
	 * Starts a fresh game from configuration; the lead id must match a loaded character, because
	 * findHero gives null otherwise and the leader is used at once. The opening script then runs
	 * with no owning view.
	 */
	public final void initState() {
		mainHero = findHero(GameState2.leadId);
		mainHero.reloadTemplate();
		teamManager.setLeader(mainHero);
		GameState2.mapId = GameState2.getConfigInt("map");
		GameState2.gold = GameState2.getConfigInt("gold");
		showStateText(null, GameState2.getConfigInt("fristFlash"), "juqing");
	}

	// 存档点数据
	public static void saveStrings(String[] strings) {
		// Writes each string in order with writeUTF into slot 1 of the rmsName record; an
		// IOException is only printed, and then nothing is written.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			for (int i = 0; i < strings.length; i++) {
				out.writeUTF(strings[i]);
			}
			Utils.writeRecord(baos.toByteArray(), "rmsName", 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 读档点数据
	public static String[] loadStrings() {
		// Always returns three entries: with no record each holds the empty-save label, and if the
		// record holds fewer than three strings, reading stops at the error and the later entries
		// stay null.
		String[] strings = new String[3];
		DataInputStream in = Utils.readRecord("rmsName", 1);
		if (in == null) {
			for (int i = 0; i < strings.length; i++) {
				strings[i] = "无存档";
			}
		} else {
			try {
				for (int i = 0; i < strings.length; i++) {
					strings[i] = in.readUTF();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strings;
	}

	// 保存系统配置
	public static void saveOriginsConfig() {
		// Layout read back by loadResources: six flag booleans, a byte count of products each
		// written by writeTo, two booleans and one byte. The count and the last value go through
		// writeByte, so only their low eight bits survive, e.g. an exptime of 200 reads back as
		// -56.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			for (int i = 0; i < featureFlags.length; i++) {
				out.writeBoolean(featureFlags[i]);
			}
			out.writeByte(origins.length);
			for (int i = 0; i < origins.length; i++) {
				origins[i].writeTo(out);
			}
			out.writeBoolean(GameState2.hasConfigKey("openJuqing"));
			out.writeBoolean(GameState2.hasConfigKey("openDuck"));
			out.writeByte(GameState2.getConfigInt("exptime"));
			Utils.writeRecord(baos.toByteArray(), "originsConfig", 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 读档
	public final void loadOrigins(int index) {
		// Restores a save slot in the exact order saveOrigins writes it, so any change on one side
		// must be mirrored on the other. Items, bag records and stash entries are appended, so
		// those lists should be empty beforehand, as resetState leaves them.
		try {
			DataInputStream in = Utils.readRecord("Origins", index);
			int i;
			for (i = 0; i < heroList.size(); i++) {
				((Sprite) heroList.get(i)).loadState(in);
			}
			saveState = in.readByte();
			teamManager.load(in);
			// The leader is stored by type id and looked up again, so the saved id must still
			// belong to a loaded character.
			mainHero = findHero(in.readShort());
			mainHero.reloadTemplate();
			mainHero.refreshAction();
			GameState2.loadState(in);
			itemLib.readSlots(in);
			int size = in.readShort();
			for (i = 0; i < size; i++) {
				heroStore.add(Item.read(in));
			}
			size = in.readShort();
			for (i = 0; i < size; i++) {
				// Each mission entry is an id and a status byte; only statuses 2 and 3 are
				// followed by data for every step, while 1 just accepts the mission and other
				// values read nothing more.
				Quest mission = missionManager.loadObject(in.readShort());
				byte status = in.readByte();
				switch (status) {
				case 1:
					mission.accept();
					mission.status = status;
					break;
				case 2:
				case 3:
					mission.status = status;
					int j = 0;
					for (; j < mission.steps.length; j++) {
						mission.steps[j].readFrom(in);
					}
					mission.start();
				}
			}
			size = in.readShort();
			for (i = 0; i < size; i++) {
				ActorRecord item = new ActorRecord();
				item.load(in);
				itemBag.add(item);
			}
			// Four slots, each a presence flag and, when set, the item followed by its tradable
			// flag, value2 and useCount.
			for (i = 0; i < 4; i++) {
				if (in.readBoolean()) {
					Item equip = Item.read(in);
					equip.tradable = in.readBoolean();
					equip.value2 = in.readShort();
					equip.useCount = in.readShort();
					slots[i].occupant = equip;
				}
			}
			for (i = 0; i < cooldowns.length; i++) {
				cooldowns[i] = in.readShort();
			}
			playerLevel = in.readShort();
			// A byte count; saveOrigins writes 0 here unless the stash was kept.
			size = in.readByte();
			if (size > 0) {
				for (i = 0; i < size; i++) {
					Item stash = Item.read(in);
					stash.label = in.readUTF();
					stash.useCount = in.readShort();
					stashList.add(stash);
				}
			}
			// A document read as false keeps the flags it already has, which resetState leaves
			// both false.
			for (i = 0; i < documents.length; i++) {
				if (in.readBoolean()) {
					documents[i].canOpen = true;
					documents[i].opened = in.readBoolean();
				}
			}
			for (i = 0; i < 3; i++) {
				extraValues[i] = in.readShort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the whole save in memory and writes the Origins record at index only after every part
	 * is serialized, so an IOException skips the write.
	 */
	public final void saveOrigins(int index) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			int i;
			for (i = 0; i < heroList.size(); i++) {
				((Sprite) heroList.get(i)).saveState(out);
			}
			out.writeByte(saveState);
			teamManager.save(out);
			out.writeShort(mainHero.getTypeId());
			GameState2.saveState(out);
			itemLib.save(out);
			out.writeShort(heroStore.size());
			for (i = 0; i < heroStore.size(); i++) {
				Item.write((Item) heroStore.get(i), out);
			}
			missionManager.save(out);
			// The count goes first because the reader needs it before the records: e.g. five bag
			// records with two active write 2 followed by those two.
			int count = 0;
			for (i = 0; i < itemBag.size(); i++) {
				if (((ActorRecord) itemBag.get(i)).active) {
					count++;
				}
			}
			out.writeShort(count);
			for (i = 0; i < itemBag.size(); i++) {
				ActorRecord item = (ActorRecord) itemBag.get(i);
				if (item.active) {
					item.save(out);
				}
			}
			for (i = 0; i < 4; i++) {
				Item equip = slots[i].occupant;
				if (equip != null) {
					out.writeBoolean(true);
					Item.write(equip, out);
					out.writeBoolean(equip.tradable);
					out.writeShort(equip.value2);
					out.writeShort(equip.useCount);
				} else {
					out.writeBoolean(false);
				}
			}
			for (i = 0; i < cooldowns.length; i++) {
				out.writeShort(cooldowns[i]);
			}
			out.writeShort(playerLevel);
			// The stash is stored only when non-empty and playerLevel has reached
			// GameState2.level; otherwise a 0 count drops it from the save.
			if (stashList.size() > 0 && playerLevel >= GameState2.level) {
				out.writeByte(stashList.size());
				for (i = 0; i < stashList.size(); i++) {
					Item stash = (Item) stashList.get(i);
					Item.write(stash, out);
					out.writeUTF(stash.label);
					out.writeShort(stash.useCount);
				}
			} else {
				out.writeByte(0);
			}
			// opened follows only when canOpen is true, matching the conditional read in
			// loadOrigins.
			for (i = 0; i < documents.length; i++) {
				out.writeBoolean(documents[i].canOpen);
				if (documents[i].canOpen) {
					out.writeBoolean(documents[i].opened);
				}
			}
			for (i = 0; i < 3; i++) {
				out.writeShort(extraValues[i]);
			}
			Utils.writeRecord(baos.toByteArray(), "Origins", index);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once per process; the initialized flag makes later calls return at once. The
	 * setLoadPercent calls feed the loading percentage drawn by render.
	 */
	public final void loadResources() {
		if (initialized) {
			return;
		}
		Utils.preloadResource("/res/resdata.bin");
		initialized = true;
		GameState2.setLoadPercent(30);
		messageBox = new ScriptPlayer();
		String sms = Utils.buildPath((byte) 6, "sms", (byte) 2, false);
		try {
			// Products are read only when gtype is nonzero; otherwise origins stays null.
			if (GameState2.getConfigInt("gtype") != 0) {
				DataInputStream in;
				int size = (in = Utils.openStream(Utils.readBytes(sms, false))).readShort();
				origins = new Product[size];
				for (int i = 0; i < size; i++) {
					Product product = Product.readFrom(in);
					origins[i] = product;
				}
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		DataInputStream in;
		// Saved options override the defaults when the record exists; each stored product entry
		// begins with a kind byte matched by findOrigin, which also sets its count to 0 before
		// readState fills it.
		if ((in = Utils.readRecord("originsConfig", 1)) != null) {
			try {
				for (int i = 0; i < featureFlags.length; i++) {
					featureFlags[i] = in.readBoolean();
				}
				byte size = in.readByte();
				for (int i = 0; i < size; i++) {
					Product p = findOrigin(in.readByte(), 0);
					p.readState(in);
				}
				GameState2.putConfigString("openJuqing", String.valueOf(in.readBoolean()));
				GameState2.putConfigString("openDuck", String.valueOf(in.readBoolean()));
				GameState2.putConfigString("exptime", String.valueOf(in.readByte()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sms = Utils.buildPath((byte) 6, "attrib", (byte) 2, false);
		Catalog.load(sms);
		sms = Utils.buildPath((byte) 6, "tipLib", (byte) 2, false);
		GameState2.loadTextNames(sms);
		GameState2.setLoadPercent(50);
		sms = Utils.buildPath((byte) 6, "mode", (byte) 2, false);
		modeLib = SpriteSheet.fromBytes(Utils.readBytes(sms, false));
		sms = Utils.buildPath((byte) 6, "trick", (byte) 2, false);
		// Each table section catches its own IOException and loading carries on, so a failed
		// section leaves its array null or, if it failed midway, with trailing null entries.
		try {
			DataInputStream data;
			int size = (data = Utils.openStream(Utils.readBytes(sms, false))).readShort();
			skillTemplates = new Skill[size];
			for (int i = 0; i < size; i++) {
				skillTemplates[i] = Skill.read(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		GameState2.setLoadPercent(60);
		sms = Utils.buildPath((byte) 6, "document", (byte) 2, false);
		try {
			DataInputStream data;
			int size = (data = Utils.openStream(Utils.readBytes(sms, false))).readShort();
			documents = new ChestItem[size];
			for (int i = 0; i < size; i++) {
				ChestItem item = new ChestItem();
				item.load(data);
				documents[i] = item;
			}
			data.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sms = Utils.buildPath((byte) 6, "hero", (byte) 2, false);
		heroLib = Battlefield.load(sms);
		sms = Utils.buildPath((byte) 6, "namelib", (byte) 2, false);
		GameState2.loadNumberNames(sms);
		GameState2.setLoadPercent(80);
		sms = Utils.buildPath((byte) 6, "mapconfig", (byte) 2, false);
		mapConfig = SceneLoader.fromResource(sms);
		sms = Utils.buildPath((byte) 6, "npc", (byte) 2, false);
		try {
			DataInputStream data;
			int size;
			// Reads exactly the short count of sprites, appending them to heroList.
			for (size = (data = Utils.openStream(Utils.readBytes(sms, false))).readShort(); size-- > 0;) {
				heroList.add(Sprite.readSprite(data));
			}
			data.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sms = Utils.buildPath((byte) 6, "mapthree", (byte) 2, false);
		try {
			DataInputStream data;
			// Frame table: a byte count, then per frame a kind byte, four shorts, and a byte count
			// of two-byte pairs.
			byte size = (data = Utils.openStream(Utils.readBytes(sms, false))).readByte();
			mapThreeData = new FrameInfo[size];
			for (int i = 0; i < size; i++) {
				FrameInfo fm = new FrameInfo();
				fm.kind = data.readByte();
				fm.frameId = data.readShort();
				fm.originX = data.readShort();
				fm.originY = data.readShort();
				fm.extent = data.readShort();
				byte count = data.readByte();
				fm.frameData = new byte[count][2];
				for (int j = 0; j < count; j++) {
					fm.frameData[j][0] = data.readByte();
					fm.frameData[j][1] = data.readByte();
				}
				mapThreeData[i] = fm;
			}
			data.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		GameState2.setLoadPercent(90);
		sms = Utils.buildPath((byte) 6, "shoplist", (byte) 2, false);
		ItemListLoader list = new ItemListLoader();
		list.loadResourceFile(sms, false);
		shopList = list;
		sms = Utils.buildPath((byte) 6, "mapview", (byte) 2, false);
		mapView = ActionTable.load(sms);
		sms = Utils.buildPath((byte) 6, "mission", (byte) 2, false);
		missionManager = new ObjectStore(sms);
		sms = Utils.buildPath((byte) 6, "buff", (byte) 2, false);
		try {
			DataInputStream data;
			// Buff records: the first short is the type that cloneBuff matches against stats[5].
			int size = (data = Utils.openStream(Utils.readBytes(sms, false))).readShort();
			buffTemplates = new Building[size];
			for (int i = 0; i < size; i++) {
				Building b = new Building();
				b.setStat((byte) 5, data.readShort());
				b.setStat((byte) 0, data.readShort());
				b.kind = data.readByte();
				b.value = data.readInt();
				b.duration = data.readInt();
				b.setStat((byte) 1, data.readByte());
				b.setStat((byte) 4, (short) (data.readBoolean() ? 1 : 0));
				b.id = data.readShort();
				short temp;
				// Stat 3 is a derived 0/1 flag: a stat 2 of 3 gives 1, while 0 or a negative value
				// gives 0.
				b.setStat((byte) 2, temp = data.readShort());
				b.setStat((byte) 3, (short) (temp > 0 ? 1 : 0));
				buffTemplates[i] = b;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		sms = Utils.buildPath((byte) 6, "item", (byte) 2, false);
		itemLib = Inventory.load(sms);
		teamManager = new TeamManager();
	}

	/**
	 * Adds a record to the bag and, when its spawnY equals the current map id and a listener is
	 * bound, registers it as a trigger; null is ignored.
	 */
	public final void addItem(ActorRecord item) {
		if (item == null) {
			return;
		}
		itemBag.add(item);
		if (GameState2.mapId == item.spawnY && uiListener != null) {
			uiListener.addTrigger(item);
		}
	}

	/**
	 * Mirror of addItem: the trigger is unregistered under the same map and listener condition.
	 */
	public final void removeItem(ActorRecord item) {
		if (item == null) {
			return;
		}
		itemBag.remove(item);
		if (GameState2.mapId == item.spawnY && uiListener != null) {
			uiListener.removeTrigger(item);
		}
	}

	/**
	 * Ids of 0 or below are ignored; only the first record whose spawnX equals id is removed.
	 */
	public final void removeItemById(int id) {
		if (id <= 0) {
			return;
		}
		for (int i = 0; i < itemBag.size(); i++) {
			ActorRecord item = (ActorRecord) itemBag.get(i);
			if (item.spawnX == id) {
				removeItem(item);
				return;
			}
		}
	}

	/**
	 * Adds a character to the live scene only when a listener is bound, its layer is the current
	 * map and it is ready; one already in GameScreen.sprites is skipped, so repeated calls add it
	 * once.
	 */
	public final void addHero(Sprite sprite) {
		if (uiListener != null && sprite.layer == GameState2.mapId && sprite.isReady()) {
			if (GameScreen.sprites.contains(sprite)) {
				return;
			}
			sprite.reloadTemplate();
			uiListener.addSprite(sprite);
			GameScreen.sprites.addElement(sprite);
		}
	}

	/**
	 * The listener must be stored before collectHeroes runs, because that call registers each
	 * character with it.
	 */
	public final void bindListener(Request listener, Vector vector) {
		uiListener = listener;
		collectHeroes(vector, false);
		for (int i = 0; i < itemBag.size(); i++) {
			ActorRecord item = (ActorRecord) itemBag.get(i);
			if (item.spawnY == GameState2.mapId) {
				uiListener.addTrigger(item);
			}
		}
	}

	/**
	 * With flag true, only ready characters on the current map are collected and nothing is
	 * registered; with flag false every character on the map is reloaded, collected and registered
	 * with the listener, which must then be non-null.
	 */
	public final void collectHeroes(Vector vector, boolean flag) {
		for (int i = 0; i < heroList.size(); i++) {
			Sprite hero = (Sprite) heroList.get(i);
			if (hero.layer == GameState2.mapId) {
				if (flag && hero.isReady()) {
					vector.addElement(hero);
				} else if (!flag) {
					hero.reloadTemplate();
					vector.addElement(hero);
					uiListener.addSprite(hero);
				}
			}
		}
	}

	/**
	 * Ids of 50 and above are searched among world characters, lower ids among reserve characters,
	 * so id 12 is never found in heroList; null when nothing matches.
	 */
	public final Sprite findHero(int id) {
		Sprite hero = null;
		int i = 0;
		if (id >= 50) {
			for (i = 0; i < heroList.size(); i++) {
				hero = (Sprite) heroList.get(i);
				if (hero.getTypeId() == id) {
					return hero;
				}
			}
		} else {
			for (i = 0; i < reserveList.size(); i++) {
				hero = (Sprite) reserveList.get(i);
				if (hero.getTypeId() == id) {
					return hero;
				}
			}
		}
		return null;
	}

	/**
	 * Duplicates are ignored; a listener must be bound, since the hero is registered at once.
	 */
	public final void addReserveHero(Sprite hero) {
		if (reserveList.contains(hero)) {
			return;
		}
		reserveList.add(hero);
		uiListener.addSprite(hero);
	}

	/**
	 * Unregisters every reserve character before emptying the list.
	 */
	public final void clearReserve() {
		for (int i = 0; i < reserveList.size(); i++) {
			uiListener.removeSprite((Sprite) reserveList.get(i));
		}
		reserveList.clear();
	}

	public final void startLobby() {
		pushStateMode(new SplashScreen(), true);
	}

	public final void pushState(GameView state) {
		pushStateMode(state, false);
	}

	/**
	 * With flag false the view is stacked on top and shown at once; with flag true loading starts
	 * and the view goes to switchState instead of the stack. Either way it begins inactive and
	 * hidden and pending key input is cleared. A full array grows by one, e.g. five views in a
	 * length-5 array move to length 6.
	 */
	public final void pushStateMode(GameView state, boolean flag) {
		loading = flag;
		GameCanvas.clearKeys();
		state.setActive(false);
		state.setVisible(false);
		if (!loading) {
			if (stateStack.length <= stackSize) {
				GameView[] stateStack2 = new GameView[stackSize + 1];
				System.arraycopy(stateStack, 0, stateStack2, 0, stackSize);
				stateStack = stateStack2;
			}
			state.show();
			stateStack[stackSize] = state;
			stackSize++;
			return;
		}
		switchState(state, null);
	}

	public final void showMessage(int count) {
		showText(count, "juqing");
	}

	public final void showText(int count, String script) {
		showStateText(currentState, count, script);
	}

	public final void showStateText(GameView state, int count, String script) {
		messageBox.loadScript(state, count, script);
	}

	public final GameView getCurrentState() {
		return currentState;
	}

	/**
	 * Returns the top slot; with only the base slot counted this is index 0, which may be null.
	 */
	public final GameView peekState() {
		return stateStack[stackSize - 1];
	}

	/**
	 * Removes only the first match, hides it and shifts later views down: e.g. [X, A, B, C] with A
	 * removed becomes [X, B, C] with size 3 and the freed slot nulled.
	 */
	public final void removeState(GameView state) {
		int index = -1;
		for (int i = 0; i < stackSize; i++) {
			GameView view = stateStack[i];
			if (view != null && view.equals(state)) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return;
		}
		stateStack[index].hide();
		int i = index + 1;
		while (i < stackSize) {
			stateStack[i - 1] = stateStack[i];
			i++;
		}
		stackSize--;
		stateStack[stackSize] = null;
		System.gc();
	}

	public final static void showPopup(GameView state, String message) {
		DialogBox dialog = new DialogBox(message);
		dialog.show(state);
	}

	/**
	 * imageKey is one-based, e.g. 3 shows heroLib icon 2 and 0 shows none. remaining is turn minus
	 * one; when turn is 0 or less the text gets a colored name prefix from numberName(index),
	 * otherwise it is shown as given.
	 */
	public final static void showRewardPopup(GameView state, String message, int imageKey, int index, int turn,
											 boolean flag) {
		GameView target = state;
		String text = message;
		boolean useHeroIcon = flag;
		int remainingTurns = turn;
		int nameIndex = index;
		int iconKey = imageKey;
		PopupEntry entry = new PopupEntry();
		if (iconKey > 0) {
			if (useHeroIcon) {
				entry.image = heroLib.getIcon(iconKey - 1);
			} else {
				entry.image = heroLib.getIcon(iconKey - 1);
			}
		}
		entry.remaining = (short) (remainingTurns - 1);
		if (remainingTurns <= 0) {
			String name = GameState2.numberName(nameIndex);
			entry.text = new ColoredText("<c0fffff" + name + ":>" + text);
		} else {
			entry.text = new ColoredText(text);
		}
		PopupWindow popup = new PopupWindow(new PopupEntry[] { entry });
		popup.show(target);
	}

	public final static void showSimplePopup(GameView state, String message, int key, int index, int count) {
		showRewardPopup(state, message, key, index, count, false);
	}

	/**
	 * Updates views bottom to top. A pendingSkip set by an update repeats the current index: with
	 * [A, B, C], if B's update removes B and sets the flag, C shifts to index 1 and is still
	 * updated. If an update starts loading, the remaining views wait for the next frame.
	 */
	public final void updateStates() {
		if (!loading && stackSize > 0) {
			for (int i = 0; i < stackSize; i++) {
				GameView s = stateStack[i];
				if (s != null) {
					s.update();
				}
				if (pendingSkip) {
					i--;
					pendingSkip = false;
				}
				if (loading) {
					return;
				}
			}
		}
	}

	/**
	 * During loading only the tip, the percentage and the loading label are drawn; otherwise every
	 * stacked view draws in index order, so later views appear over earlier ones.
	 */
	public final void render(Painter painter) {
		if (loading) {
			// 16777215 is 0xFFFFFF, white.
			painter.setColor(16777215);
			loadingText = new ColoredText(tips[tipIndex]);
			painter.drawWrappedTextAt(loadingText, 20, 30, GameState2.screenWidth - 40, 50);
			if (!loading && GameState2.loadPercent >= 100) {
				GameState2.setLoadPercent(0);
			}
			painter.drawString(new StringBuffer().append(GameState2.loadPercent).append("%").toString(), GameState2.centerX,
						   GameState2.screenHeight - 80, 3);
			painter.drawOutlinedString("加载中···", GameState2.centerX, GameState2.screenHeight - 50, 3, 0xff0000, true, 0);
			return;
		}
		if (stackSize > 0) {
			for (int i = 0; i < stackSize; i++) {
				GameView s = stateStack[i];
				if (s != null) {
					s.drawIfVisible(painter);
				}
			}
		}
	}

	/**
	 * Progress restarts at 0 so the loading screen counts up from the beginning; unused sprite
	 * data is released only when crealMode is configured, and the transition itself is carried out
	 * by the Loader given both views.
	 */
	public final void switchState(GameView from, GameView to) {
		stateStack[0] = null;
		GameState2.loadPercent = 0;
		if (GameState2.hasConfigKey("crealMode") && modeLib != null) {
			modeLib.releaseUnused();
		}
		new Loader(this, from, to).start();
	}

	/**
	 * Linear search by getCount(); returns the shared template, so callers that change it should
	 * use findSkillCopy.
	 */
	public final static Skill findSkill(int id) {
		for (int i = 0; i < skillTemplates.length; i++) {
			Skill s = skillTemplates[i];
			if (s.getCount() == id) {
				return s;
			}
		}
		return null;
	}

	public final static Skill findSkillCopy(int id) {
		Skill s;
		if ((s = findSkill(id)) == null) {
			return null;
		}
		return s.copy();
	}

	/**
	 * Matches a template by stats[5] and builds a new buff from it; the stats array is assigned,
	 * not copied, so result and template share it. icon is duration plus one and power is cut to a
	 * short, e.g. 70000 becomes 4464. Returns null if no template matches.
	 */
	public final static Building cloneBuff(int bfType, int duration, int caster, int power, boolean bool) {
		for (int i = 0; i < buffTemplates.length; i++) {
			Building b = buffTemplates[i];
			if (b.stats[5] == bfType) {
				Building effect = b;
				b = new Building();
				b.stats = effect.stats;
				b.kind = effect.kind;
				b.value = effect.value;
				b.duration = effect.duration;
				b.id = effect.id;
				b.icon = (short) (duration + 1);
				b.ownerId = caster;
				b.hp = (short) power;
				return b;
			}
		}
		return null;
	}

	/**
	 * Returns a new list on each call, so callers may change it without affecting documents.
	 */
	public final static EffectList findDocumentsByType(int type) {
		EffectList list = new EffectList();
		for (int i = 0; i < documents.length; i++) {
			if (documents[i].getKind() == type) {
				list.add(documents[i]);
			}
		}
		return list;
	}

	public final static ChestItem findDocument(int id) {
		for (int i = 0; i < documents.length; i++) {
			if (documents[i].getCount() == id) {
				return documents[i];
			}
		}
		return null;
	}

	/**
	 * True when some document is unlocked but not yet opened; locked documents are skipped
	 * whatever their opened flag.
	 */
	public final static boolean hasPendingDocument() {
		for (int i = 0; i < documents.length; i++) {
			if (!documents[i].canOpen) {
				continue;
			}
			if (!documents[i].opened) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indexes the frame table directly, so an index outside it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static FrameInfo getMapThree(int index) {
		return mapThreeData[index];
	}

	/**
	 * Returns the first product with the given kind after overwriting its count, a change every
	 * holder of that product sees; null when no kind matches.
	 */
	public final static Product findOrigin(int kind, int count) {
		for (int i = 0; i < origins.length; i++) {
			if (origins[i].kind == kind) {
				origins[i].count = count;
				return origins[i];
			}
		}
		return null;
	}

	static Random setRandom(Random v) {
		return random = v;
	}

	static int setTipIndex(int v) {
		return tipIndex = v;
	}

	static Random getRandom() {
		return random;
	}

	static String[] getTips() {
		return tips;
	}

	/**
	 * Hides the current view and drops the listener with it, so addItem, removeItem and addHero
	 * stop registering until bindListener runs again; does nothing when no view is current.
	 */
	static void clearCurrentState(GameManager cont) {
		GameManager target = cont;
		if (cont.currentState != null) {
			target.currentState.hide();
			target.uiListener = null;
			target.currentState = null;
		}
	}

	static GameView setCurrentState(GameManager manager, GameView s) {
		return manager.currentState = s;
	}

	static GameView[] getStateStack(GameManager manager) {
		return manager.stateStack;
	}

	/**
	 * Always stores and returns false; the flag argument is not read.
	 */
	static boolean setLoading(GameManager manager, boolean flag) {
		return manager.loading = false;
	}
}
