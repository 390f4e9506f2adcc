/*
 * Keeps one static table that maps integer message ids to the session handler objects that process
 * them. The table is filled once in the static initializer, on the first use of the class, so
 * every id listed there can be resolved before any caller reaches lookup. Callers test an id with
 * isKnown or fetch its handler with lookup, and register and unregister can change the table
 * afterwards. All methods share the same map, and the map holds a single handler instance per id,
 * so that object serves every message that arrives with its id.
 */
package org.obrarix.registries;

import java.util.HashMap;
import java.util.Map;

import mod_pritarex.GetAdvertisementHandler;

import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.handlers.AnswerDoorbellHandler;
import org.obrarix.sessions.handlers.ApplyEffectHandler;
import org.obrarix.sessions.handlers.ApplyRoomDecoration;
import org.obrarix.sessions.handlers.BanUserHandler;
import org.obrarix.sessions.handlers.CanCreateRoomEventHandler;
import org.obrarix.sessions.handlers.CanCreateRoomHandler;
import org.obrarix.sessions.handlers.CanGiftHandler;
import org.obrarix.sessions.handlers.CreateRoomHandler;
import org.obrarix.sessions.handlers.DanceHandler;
import org.obrarix.sessions.handlers.DeleteRoomHandler;
import org.obrarix.sessions.handlers.EditEventHandler;
import org.obrarix.sessions.handlers.EnableEffectHandler;
import org.obrarix.sessions.handlers.EnterInfobusHandler;
import org.obrarix.sessions.handlers.GetAvatarEffectInventory;
import org.obrarix.sessions.handlers.GetBalanceHandler;
import org.obrarix.sessions.handlers.GetCataData1Handler;
import org.obrarix.sessions.handlers.GetCataData2Handler;
import org.obrarix.sessions.handlers.GetCatalogIndexHandler;
import org.obrarix.sessions.handlers.GetCatalogPageHandler;
import org.obrarix.sessions.handlers.GetEventsHandler;
import org.obrarix.sessions.handlers.GetFlatCatsHandler;
import org.obrarix.sessions.handlers.GetFriendsRoomsHandler;
import org.obrarix.sessions.handlers.GetGroupBadgesHandler;
import org.obrarix.sessions.handlers.GetHeightMapHandler;
import org.obrarix.sessions.handlers.GetHighRatedRoomsHandler;
import org.obrarix.sessions.handlers.GetHomeRoomHandler;
import org.obrarix.sessions.handlers.GetInventoryHandler;
import org.obrarix.sessions.handlers.GetNavigatorFrontpage;
import org.obrarix.sessions.handlers.GetOwnRoomsHandler;
import org.obrarix.sessions.handlers.GetPopularRoomsHandler;
import org.obrarix.sessions.handlers.GetPopularTagsHandler;
import org.obrarix.sessions.handlers.GetPubHandler;
import org.obrarix.sessions.handlers.GetRecentRoomsHandler;
import org.obrarix.sessions.handlers.GetRecyclerRewardsHandler;
import org.obrarix.sessions.handlers.GetRoomData3Handler;
import org.obrarix.sessions.handlers.GetRoomEditDataHandler;
import org.obrarix.sessions.handlers.GetRoomInfoHandler;
import org.obrarix.sessions.handlers.GetRoomsWithFriendsHandler;
import org.obrarix.sessions.handlers.GetSpriteIndexHandler;
import org.obrarix.sessions.handlers.GetSubscriptionDataHandler;
import org.obrarix.sessions.handlers.GetUserInfoHandler;
import org.obrarix.sessions.handlers.GiveRespectHandler;
import org.obrarix.sessions.handlers.GiveRightsHandler;
import org.obrarix.sessions.handlers.GoToHotelViewHandler;
import org.obrarix.sessions.handlers.HeartbeatHandler;
import org.obrarix.sessions.handlers.IgnoreUserHandler;
import org.obrarix.sessions.handlers.KickBotHandler;
import org.obrarix.sessions.handlers.KickUserHandler;
import org.obrarix.sessions.handlers.LookToHandler;
import org.obrarix.sessions.handlers.MoveHandler;
import org.obrarix.sessions.handlers.MoveItemHandler;
import org.obrarix.sessions.handlers.OpenFlatHandler;
import org.obrarix.sessions.handlers.OpenPresentHandler;
import org.obrarix.sessions.handlers.OpenPubHandler;
import org.obrarix.sessions.handlers.PerformSearch2Handler;
import org.obrarix.sessions.handlers.PerformSearchHandler;
import org.obrarix.sessions.handlers.PlaceItemHandler;
import org.obrarix.sessions.handlers.PurchaseGiftHandler;
import org.obrarix.sessions.handlers.PurchaseProductHandler;
import org.obrarix.sessions.handlers.RateRoomHandler;
import org.obrarix.sessions.handlers.RecycleItemsHandler;
import org.obrarix.sessions.handlers.RegisterClientStatsHandler;
import org.obrarix.sessions.handlers.ReqLoadRoomForUserHandler;
import org.obrarix.sessions.handlers.SaveRoomDataHandler;
import org.obrarix.sessions.handlers.SaveRoomIconHandler;
import org.obrarix.sessions.handlers.SendSessionParamsHandler;
import org.obrarix.sessions.handlers.SetHomeRoomHandler;
import org.obrarix.sessions.handlers.SetLookTransferHandler;
import org.obrarix.sessions.handlers.ShoutHandler;
import org.obrarix.sessions.handlers.SsoLoginHandler;
import org.obrarix.sessions.handlers.StartEventHandler;
import org.obrarix.sessions.handlers.StartTypingHandler;
import org.obrarix.sessions.handlers.StopEventHandler;
import org.obrarix.sessions.handlers.StopTypingHandler;
import org.obrarix.sessions.handlers.SummonGuideHandler;
import org.obrarix.sessions.handlers.TakeAllRightsHandler;
import org.obrarix.sessions.handlers.TakeItemHandler;
import org.obrarix.sessions.handlers.TakeRightsHandler;
import org.obrarix.sessions.handlers.TalkHandler;
import org.obrarix.sessions.handlers.TriggerItemHandler;
import org.obrarix.sessions.handlers.UnignoreUserHandler;
import org.obrarix.sessions.handlers.UpdateLookHandler;
import org.obrarix.sessions.handlers.UpdateMottoHandler;
import org.obrarix.sessions.handlers.WaveHandler;
import org.obrarix.sessions.handlers.WhisperHandler;

/**
 * Final, with a private constructor, so it is used only through its static methods and nothing can
 * make an instance or subclass it.
 */
public final class SessionMsgRegistry {
    /**
     * Keys are the message ids, boxed to Integer; boxed keys compare by value, so a lookup with
     * any int equal to a registered id finds that entry. Each value is the one handler object that
     * every later lookup of that id returns.
     */
    private static final Map<Integer, SessionMessageHandler> entries;
    
    static {
        // The map must be created before the register calls below, because register writes into
        // this field and would throw a NullPointerException on a null map.
        entries = new HashMap<Integer, SessionMessageHandler>();
        
        // Login.
        SessionMsgRegistry.register(206, new SendSessionParamsHandler());
        SessionMsgRegistry.register(415, new SsoLoginHandler());
        SessionMsgRegistry.register(7, new GetUserInfoHandler());
        SessionMsgRegistry.register(8, new GetBalanceHandler());
        SessionMsgRegistry.register(26, new GetSubscriptionDataHandler());
        SessionMsgRegistry.register(228, new GetAvatarEffectInventory());
        SessionMsgRegistry.register(44, new UpdateLookHandler());
        SessionMsgRegistry.register(484, new UpdateMottoHandler());
        SessionMsgRegistry.register(404, new GetInventoryHandler());
        SessionMsgRegistry.register(391, new OpenFlatHandler());
        // This handler comes from a package outside org.obrarix but is stored and found exactly
        // like the others, since the table only needs a SessionMessageHandler.
        SessionMsgRegistry.register(182, new GetAdvertisementHandler());
        SessionMsgRegistry.register(388, new GetPubHandler());
        SessionMsgRegistry.register(2, new OpenPubHandler());
        SessionMsgRegistry.register(230, new GetGroupBadgesHandler());
        
        // Hotel level.
        SessionMsgRegistry.register(53, new GoToHotelViewHandler());
        SessionMsgRegistry.register(151, new GetFlatCatsHandler());
        SessionMsgRegistry.register(233, new GetHomeRoomHandler());
        SessionMsgRegistry.register(380, new GetNavigatorFrontpage());
        SessionMsgRegistry.register(385, new GetRoomInfoHandler());
        SessionMsgRegistry.register(430, new GetPopularRoomsHandler());
        SessionMsgRegistry.register(431, new GetHighRatedRoomsHandler());
        SessionMsgRegistry.register(432, new GetFriendsRoomsHandler());
        SessionMsgRegistry.register(433, new GetRoomsWithFriendsHandler());
        SessionMsgRegistry.register(434, new GetOwnRoomsHandler());
        SessionMsgRegistry.register(436, new GetRecentRoomsHandler());
        SessionMsgRegistry.register(439, new GetEventsHandler());
        SessionMsgRegistry.register(382, new GetPopularTagsHandler());
        SessionMsgRegistry.register(437, new PerformSearchHandler());
        SessionMsgRegistry.register(438, new PerformSearch2Handler());
        
        // Room & avatar.
        SessionMsgRegistry.register(215, new GetSpriteIndexHandler());
        SessionMsgRegistry.register(390, new GetHeightMapHandler());
        SessionMsgRegistry.register(126, new GetRoomData3Handler());
        SessionMsgRegistry.register(52, new TalkHandler());
        SessionMsgRegistry.register(55, new ShoutHandler());
        SessionMsgRegistry.register(56, new WhisperHandler());
        SessionMsgRegistry.register(75, new MoveHandler());
        SessionMsgRegistry.register(387, new CanCreateRoomHandler());
        SessionMsgRegistry.register(29, new CreateRoomHandler());
        SessionMsgRegistry.register(400, new GetRoomEditDataHandler());
        SessionMsgRegistry.register(386, new SaveRoomIconHandler());
        SessionMsgRegistry.register(401, new SaveRoomDataHandler());
        SessionMsgRegistry.register(96, new GiveRightsHandler());
        SessionMsgRegistry.register(97, new TakeRightsHandler());
        SessionMsgRegistry.register(155, new TakeAllRightsHandler());
        SessionMsgRegistry.register(95, new KickUserHandler());
        SessionMsgRegistry.register(320, new BanUserHandler());
        SessionMsgRegistry.register(384, new SetHomeRoomHandler());
        SessionMsgRegistry.register(23, new DeleteRoomHandler());
        SessionMsgRegistry.register(79, new LookToHandler());
        SessionMsgRegistry.register(317, new StartTypingHandler());
        SessionMsgRegistry.register(318, new StopTypingHandler());
        SessionMsgRegistry.register(319, new IgnoreUserHandler());
        SessionMsgRegistry.register(322, new UnignoreUserHandler());
        SessionMsgRegistry.register(345, new CanCreateRoomEventHandler());
        SessionMsgRegistry.register(346, new StartEventHandler());
        SessionMsgRegistry.register(347, new StopEventHandler());
        SessionMsgRegistry.register(348, new EditEventHandler());
        SessionMsgRegistry.register(94, new WaveHandler());
        SessionMsgRegistry.register(261, new RateRoomHandler());
        SessionMsgRegistry.register(93, new DanceHandler());
        SessionMsgRegistry.register(98, new AnswerDoorbellHandler());
        SessionMsgRegistry.register(59, new ReqLoadRoomForUserHandler());
        SessionMsgRegistry.register(66, new ApplyRoomDecoration());
        SessionMsgRegistry.register(90, new PlaceItemHandler());
        SessionMsgRegistry.register(67, new TakeItemHandler());
        SessionMsgRegistry.register(73, new MoveItemHandler());
        // The same handler type is registered under several ids, here 392 and 393 and below 232,
        // 314 and 247. Each call makes its own instance, so these five ids reach the same code
        // through five separate objects.
        SessionMsgRegistry.register(392, new TriggerItemHandler());
        SessionMsgRegistry.register(393, new TriggerItemHandler());
        SessionMsgRegistry.register(78, new OpenPresentHandler());
        SessionMsgRegistry.register(371, new GiveRespectHandler());
        SessionMsgRegistry.register(372, new ApplyEffectHandler());
        SessionMsgRegistry.register(373, new EnableEffectHandler());
        SessionMsgRegistry.register(232, new TriggerItemHandler());
        SessionMsgRegistry.register(314, new TriggerItemHandler());
        SessionMsgRegistry.register(247, new TriggerItemHandler());
        SessionMsgRegistry.register(414, new RecycleItemsHandler());
        SessionMsgRegistry.register(113, new EnterInfobusHandler());
        SessionMsgRegistry.register(440, new SummonGuideHandler());
        SessionMsgRegistry.register(441, new KickBotHandler());
        SessionMsgRegistry.register(480, new SetLookTransferHandler());
        SessionMsgRegistry.register(315, new HeartbeatHandler());
        SessionMsgRegistry.register(421, new RegisterClientStatsHandler());
        
        // Catalog.
        SessionMsgRegistry.register(101, new GetCatalogIndexHandler());
        SessionMsgRegistry.register(102, new GetCatalogPageHandler());
        SessionMsgRegistry.register(100, new PurchaseProductHandler());
        SessionMsgRegistry.register(472, new PurchaseGiftHandler());
        SessionMsgRegistry.register(412, new GetRecyclerRewardsHandler());
        // Ids need not fall in one range; 3030 and 3011 are keys like any other, because the
        // HashMap stores ids without ordering or bounds.
        SessionMsgRegistry.register(3030, new CanGiftHandler());
        SessionMsgRegistry.register(3011, new GetCataData1Handler());
        SessionMsgRegistry.register(473, new GetCataData2Handler());
    }

    /**
     * Private and empty, so the class cannot be instantiated.
     */
    private SessionMsgRegistry() {}

    /**
     * HashMap.put replaces any existing entry, so registering an id a second time silently swaps
     * in the new handler and drops the old one. For example, a later register(52, h) would make
     * lookup(52) return h instead of the TalkHandler set up at load time. No check rejects a null
     * handler either.
     */
    public static final void register(int msgId, SessionMessageHandler handler) {
        SessionMsgRegistry.entries.put(msgId, handler);
    }

    /**
     * Removing an id that is not present does nothing. Once an id is removed, isKnown returns
     * false for it and lookup returns null until it is registered again.
     */
    public static final void unregister(int msgId) {
        SessionMsgRegistry.entries.remove(msgId);
    }

    /**
     * Checks only whether the key exists, so it also returns true for an id registered with a null
     * handler, which lookup cannot tell apart from a missing one.
     */
    public static final boolean isKnown(int msgId) {
        return SessionMsgRegistry.entries.containsKey(msgId);
    }

    /**
     * Returns null for any id with no entry, for example an id never registered or one removed by
     * unregister, so callers must handle null before using the result. Repeated calls for the same
     * id return the same object, not a new handler.
     */
    public static final SessionMessageHandler lookup(int msgId) {
        return SessionMsgRegistry.entries.get(msgId);
    }

    /**
     * Counts distinct ids rather than register calls: registering an existing id again leaves the
     * count unchanged, and each TriggerItemHandler id counts separately.
     */
    public static final int count() {
        return SessionMsgRegistry.entries.size();
    }
}
