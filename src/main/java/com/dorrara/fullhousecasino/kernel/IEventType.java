/*
 * Holds the integer codes shared by the alarm receiver, push handling and NotificationGenerator.
 * Codes 4 to 11 are alarm types with special rules in AlarmReceiver. Codes 51 to 54 and 101 to 118
 * all exceed 50, so AlarmReceiver sends them as customType. In NotificationGenerator, a code also
 * names its bundled image as drawable "n" plus the value.
 */
package com.dorrara.fullhousecasino.kernel;

public interface IEventType {

        public static final int EVENT_INAPP_RES 		= 0x00000001;
        public static final int EVENT_INAPP_REQ 		= 0x00000002;
        public static final int EVENT_APK_UPDATE 		= 0x00000003;

        /**
         * Of 101 to 113, only 101, 106, 108 and 112 have a case in get_drawable. The others
         * resolve to -1 there and fall back to a text notification.
         */
        public static final int ALARM_TYPE_TREASUREBOX                  = 101;
        public static final int ALARM_TYPE_RandomBox = 102;
        public static final int ALARM_TYPE_LimitedOffer = 103;
        public static final int ALARM_TYPE_CoinBoard = 104;
        public static final int ALARM_TYPE_HappyHour = 105;
        public static final int ALARM_TYPE_MysteriousJourney = 106;
        public static final int ALARM_TYPE_TournamentEvent = 107;
        public static final int ALARM_TYPE_LuckyDice = 108;
        public static final int ALARM_TYPE_SurpriseGift = 109;
        public static final int ALARM_TYPE_RankingFesta = 110;

        public static final int ALARM_TYPE_MightyCash = 111;
        public static final int ALARM_TYPE_CashMonster = 112;
        public static final int ALARM_TYPE_GemShop = 113;

        /**
         * Exempt from AlarmReceiver's same-day login check are 4 and 6 to 10. Types 5 and 11 are
         * checked.
         */
        public static final int ALARM_TYPE_TIME                         = 4;
        public static final int ALARM_TYPE_DAILY 						= 5;
        public static final int ALARM_TYPE_WELCOMEBACK                 = 6;
        public static final int ALARM_TYPE_PREMIUMMEMBERSHIP            = 7;
        public static final int ALARM_TYPE_SUPERIORMEMBERSHIP           = 8;
        public static final int ALARM_TYPE_TOURNAMENT_RESERVATION       = 9;
        public static final int ALARM_TYPE_PAYBACK 						= 10;
        public static final int ALARM_TYPE_FHC_REWARD 					= 11;

        /**
         * All four of these codes have drawable cases in get_drawable.
         */
        public static final int ALARM_TYPE_GEMFESTIVAL 			        = 51; //Gem Festival
        public static final int ALARM_TYPE_LEVELUPDAY 			        = 52; //Level Up Day
        public static final int ALARM_TYPE_TOURNEYDAY 					= 53; //Tournament Day
        public static final int ALARM_TYPE_FREECHIPS 					= 54; //Lucky Search

        /**
         * Codes 114 to 116 map to drawables, while 117 and 118 reach get_drawable's default
         * branch.
         */
        public static final int ALARM_TYPE_TreasureRoad                 = 114;
        public static final int ALARM_TYPE_Challenge                 = 115;
        public static final int ALARM_TYPE_SnakesAndLadders                 = 116;
        public static final int ALARM_TYPE_MissionPass                 = 117;
        public static final int ALARM_TYPE_JewelryCollector = 118;
}
