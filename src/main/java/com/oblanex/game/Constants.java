/*
 * Gathers the game's compile-time constants into nested interfaces by area: menu timing, language
 * choices, text line indices, per-level layout data, in-game speeds and sound files, character
 * combat tables and process stages. Per-level arrays are indexed by the LEVEL_* values, and
 * per-enemy arrays by the IGMDeadNotification.TYPE_* value each enemy class passes in, so the
 * order of rows is what ties an entry to a level or an enemy type. As interface fields, every
 * value is implicitly public, static and final, so callers read them directly, as in
 * Constants.Levels.NAMES.
 */
package com.oblanex.game;

public interface Constants {
    public interface Menu {
        public final static long INODE_LOGO_DELAY = 3000;
        /**
         * Evaluates to 17.
         */
        public final static int MENU_ITEM_HEIGHT = 21 - 4;
        public final static int NUMBER_OF_MENU_ITEMS = 6;
    }

    public interface Settings {
        /**
         * These match TXT_LANG_EN and TXT_LANG_ES in Text (0 and 1), so the same number selects a
         * language and the text line that names it.
         */
        public final static int LANG_EN = 0;
        public final static int LANG_ES = 1;
    }

    public interface Text {
        /**
         * Text line indices run without gaps from 0 to 57; a new line needs the next free number,
         * and NUM_TEXT_LINES must be raised to match.
         */
        public final static int TXT_LANG_EN = 0;
        public final static int TXT_LANG_ES = 1;
        public final static int TXT_SOUND_QUESTION = 2;
        public final static int TXT_YES = 3;
        public final static int TXT_NO = 4;
        public final static int TXT_KEY_TO_CONTINUE = 5;
        public final static int TXT_TOUCH_TO_CONTINUE = 6;
        public final static int TXT_MAIN_MENU = 7;
        public final static int TXT_MENU_MAIN_PLAY = 8;
        public final static int TXT_MENU_MAIN_HIGHSCORE = 9;
        public final static int TXT_MENU_MAIN_OPTIONS = 10;
        public final static int TXT_MENU_MAIN_HELP = 11;
        public final static int TXT_MENU_MAIN_ABOUT = 12;
        public final static int TXT_MENU_MAIN_EXIT = 13;
        public final static int TXT_NEW_GAME = 14;
        public final static int TXT_CONTINUE = 15;
        public final static int TXT_BACK = 16;
        public final static int TXT_ABOUT = 17;
        public final static int TXT_PAUSED = 18;
        public final static int TXT_PSD_CONTINUE = 19;
        public final static int TXT_PSD_RESTART_LEVEL = 20;
        public final static int TXT_PSD_SOUND = 21;
        public final static int TXT_PSD_MAIN_MENU = 22;
        public final static int TXT_PSD_EXIT = 23;
        public final static int TXT_ON = 24;
        public final static int TXT_OFF = 25;
        public final static int TXT_HELP_CONTENT = 26;
        public final static int TXT_SCORE_TITLE = 27;
        public final static int TXT_SCORE_HEALTH = 28;
        public final static int TXT_SCORE_TIME = 29;
        public final static int TXT_EXIT_QUESTION = 30;
        public final static int TXT_OPTIONS_SOUNDS = 31;
        public final static int TXT_OPTIONS_RESETDATA = 32;
        public final static int TXT_RESET_PROMPT = 33;
        public final static int TXT_LEVEL_SELECT = 34;
        public final static int TXT_LEVEL_1 = 35;
        public final static int TXT_LEVEL_2 = 36;
        public final static int TXT_LEVEL_3 = 37;
        public final static int TXT_LEVEL_4 = 38;
        public final static int TXT_LEVEL_5 = 39;
        public final static int TXT_LEVEL_6 = 40;
        public final static int TXT_LEVEL_COMPLETED = 41;
        public final static int TXT_GAME_COMPLETED = 42;
        public final static int TXT_LEVEL_FAILED = 43;
        public final static int TXT_ENTERSCORE_TITLE = 44;
        public final static int TXT_YOUR_SCORE = 45;
        public final static int TXT_ACCEPT = 46;
        public final static int TXT_PAUSE = 47;
        public final static int TXT_TUTORIAL = 48;
        public final static int TXT_TUTORIAL_STEP_1 = 49;
        public final static int TXT_TUTORIAL_STEP_2 = 50;
        public final static int TXT_TUTORIAL_STEP_3 = 51;
        public final static int TXT_TUTORIAL_STEP_4 = 52;
        public final static int TXT_TUTORIAL_STEP_5 = 53;
        public final static int TXT_TUTORIAL_STEP_6 = 54;
        public final static int TXT_TUTORIAL_STEP_7 = 55;
        public final static int TXT_TUTORIAL_STEP_8 = 56;
        public final static int TXT_TUTORIAL_STEP_9 = 57;
        /**
         * One past the last index (57 + 1), so it counts the lines and can size an array with one
         * entry per index.
         */
        public final static int NUM_TEXT_LINES = 58;
    }

    public interface Levels {
        /**
         * Names are in LEVEL_* order. NUMBER_OF_LEVELS is derived from this length (6), so adding
         * a name raises the count. WORLD_OFFSETS, PARALLAX_SPEED_VALUES, ENEMY_GANGS_INFO,
         * ENVIRONMENTAL_OBJECT_OFFSETS and InGame.MUSIC_LEVEL each hold six rows in the same order
         * and need a matching row.
         */
        public final static String[] NAMES = {"ring", "guanajuato", "veracruz", "durango",
            "sonora", "lab"};
        public final static int LEVEL_RING = 0;
        public final static int LEVEL_GUANAJUATO = 1;
        public final static int LEVEL_VERACRUZ = 2;
        public final static int LEVEL_DURANGO = 3;
        public final static int LEVEL_SONORA = 4;
        public final static int LEVEL_LABORATORY = 5;
        public final static int NUMBER_OF_LEVELS = NAMES.length;
        /**
         * The ring and the laboratory get 240 - 241 = -1; the four scrolling levels get 9 * 600 =
         * 5400.
         */
        public final static int[] WORLD_OFFSETS = {240 - 241, 9 * 600, 9 * 600,
            9 * 600, 9 * 600, 240 - 241};
        public final static int RING_ROPES_OFFSET_Y = 164;
        /**
         * Derived from the ropes line: top 164 - 24 = 140 and bottom 164 + 36 = 200, a 60-unit
         * band. Horizontally the limits run from 30 * 2 + 5 = 65 to 175, a 110-unit span.
         */
        public final static int RING_TOP_LIMIT_Y = RING_ROPES_OFFSET_Y - 24;
        public final static int RING_BOTTOM_LIMIT_Y = RING_ROPES_OFFSET_Y + 36;
        public final static int RING_LEFT_LIMIT_X = 30 * 2 + 5;
        public final static int RING_RIGHT_LIMIT_X = 175;
        //Layer speed parallax value
        public final static int[][] PARALLAX_SPEED_VALUES = {
            {}, //Ring
            {5, 3, 2}, //Guanajuato
            {5 * 2, 3 * 2, 3}, //Veracruz
            {5 * 2, 3 * 2, 3}, //Durango
            {5 * 2, 3 * 2, 3}, //Sonora
            {}, //Laboratory
        };
        /**
         * Three plane indices, 0 to 2. Each non-empty parallax row has three speeds, and each
         * scrolling level has three object groups in ENVIRONMENTAL_OBJECT_OFFSETS. Veracruz,
         * Durango and Sonora use 10, 6, 3 against Guanajuato's 5, 3, 2.
         */
        public final static int PLANE_BACK = 0;
        public final static int PLANE_MIDDLE = 1;
        public final static int PLANE_FRONT = 2;
        // Normalized to 0 - 1
        public final static int DATA_X = 0;
        public final static int DATA_Y = 1;
        public final static int DATA_ID = 2;
        /**
         * Indexed by LEVEL_*. The ring and laboratory rows are empty, and each scrolling level
         * lists five gangs whose first value steps 0.1, 0.3, 0.5, 0.7, 0.9. Gang rows hold only
         * two values, at indices 0 and 1. The second value climbs from 1 in Guanajuato to 6 for
         * Sonora's last gang.
         */
        public final static double[][][] ENEMY_GANGS_INFO = {
            {
            }, // Ring
            { // Guanajuato
                { //Gang1
                    0.1, 1
                },
                { //Gang2
                    0.3, 1
                },
                { //Gang3
                    0.5, 2
                },
                { //Gang4
                    0.7, 2
                },
                { //Gang5
                    0.9, 3
                },
            },
            { // Veracruz
                { //Gang1
                    0.1, 1
                },
                { //Gang2
                    0.3, 2
                },
                { //Gang3
                    0.5, 2
                },
                { //Gang4
                    0.7, 3
                },
                { //Gang5
                    0.9, 3
                },
            },
            { // Durango
                { //Gang1
                    0.1, 2
                },
                { //Gang2
                    0.3, 2
                },
                { //Gang3
                    0.5, 3
                },
                { //Gang4
                    0.7, 3
                },
                { //Gang5
                    0.9, 4
                },
            },
            { // Sonora
                { //Gang1
                    0.1, 3
                },
                { //Gang2
                    0.3, 3
                },
                { //Gang3
                    0.5, 4
                },
                { //Gang4
                    0.7, 5
                },
                { //Gang5
                    0.9, 6
                },
            },
            { //Laboratory
            },
        };
        /**
         * Nested as level, then object group, then object, then a three-value row read with
         * DATA_X, DATA_Y and DATA_ID. Empty arrays occur at every depth: the ring and laboratory
         * have no groups, all Guanajuato groups are empty, and Durango's first group is empty.
         * Each level and group still keeps its index.
         */
        public final static double[][][][] ENVIRONMENTAL_OBJECT_OFFSETS = {
            {}, // Ring
            { // Guanajuato
                {
                },
                {
                },
                {
                },
            },
            { // Veracruz
                { // Arbol 2
                    {0.1, 0.0, 14}, {0.12, 0.0, 6}, {0.28, 0.0, 14},
                    {0.4, 0.0, 14}, {0.52, 0.0, 6}, {0.55, 0.0, 6},
                    {0.6, 0.0, 14}, {0.70, 0.0, 14}, {0.72, 0.0, 14},
                    {0.74, 0.0, 14}, {0.80, 0.0, 14}, {0.87, 0.0, 6},
                    {0.90, 0.0, 14},
                },
                { // Hojas
                    {0.10, 0.50, 13}, {0.15, 0.42, 10}, {0.21, 0.10, 10},
                    {0.27, 0.98, 14}, {0.30, 0.37, 9}, {0.33, 0.41, 7},
                    {0.37, 0.21, 10}, {0.50, 0.57, 12}, {0.55, 0.17, 9},
                    {0.61, 0.85, 7}, {0.69, 0.60, 12}, {0.72, 0.70, 12},
                    {0.74, 0.62, 12}, {0.80, 0.50, 15}, {0.84, 0.45, 7},
                    {0.87, 0.32, 9}, {0.91, 0.15, 12}, {0.93, 0.19, 9},
                },
                { // Iglesia
                    {0.18, 0.80, 17}, {0.30, 0.20, 18}, {0.46, 0.60, 17},
                    {0.76, 0.40, 18}, {0.94, 0.70, 17},
                },
            },
            { // Durango
                {
                },
                { // Vara
                    {0.10, 0.0, 7}, {0.34, 0.0, 7},
                    {0.59, 0.0, 7}, {0.70, 0.0, 7},
                    {0.92, 0.0, 7},
                },
                { // Antorcha
                    {0.24, 1.0, 7}, {0.47, 1.0, 7},
                    {0.61, 1.0, 7}, {0.85, 1.0, 7},
                    {0.95, 1.0, 7},
                },
            },
            { // Sonora
                {
                    {0.10, 0.00, 5}, {0.31, 0.00, 5},
                    {0.51, 0.00, 5}, {0.71, 0.00, 5},
                    {0.91, 0.00, 5},
                },
                { // Cholla
                    {0.10, 0.91, 5}, {0.16, 0.45, 10},
                    {0.25, 0.13, 8}, {0.29, 0.52, 15},
                    {0.39, 0.46, 7}, {0.43, 0.13, 13},
                    {0.50, 0.25, 9}, {0.55, 0.36, 14},
                    {0.59, 0.76, 6}, {0.63, 0.64, 7},
                    {0.68, 0.52, 15}, {0.72, 0.21, 8},
                    {0.80, 0.97, 14}, {0.85, 0.50, 9},
                    {0.88, 0.16, 10}, {0.90, 0.57, 13},
                    {0.92, 0.96, 5}, {0.96, 0.34, 5},
                    {0.99, 0.64, 5},
                },
                { // Piedras
                    {0.12, 0.95, 10}, {0.26, 0.99, 8},
                    {0.35, 0.60, 11}, {0.47, 0.80, 13},
                    {0.51, 0.90, 15}, {0.63, 0.99, 5},
                    {0.70, 0.99, 5}, {0.85, 0.99, 12},
                    {0.98, 0.50, 16},
                },
            },
            { //Laboratory
            },
        };
    }

    public interface InGame {
        /**
         * Base step that ENEMIES_VELOCITY scales down.
         */
        public final static int MOVEMENT_SPEED = 5;
        /**
         * Indexed by the TYPE_* value each enemy's getVelocity uses. Integer division gives 5, 1,
         * 1, 2, 3, 5; for example, 5 / 2 is 2, so MOVEMENT_SPEED / 2 + 1 is 3. Enemy walking code
         * moves at most this much per axis per update.
         */
        public final static int[] ENEMIES_VELOCITY = {
            MOVEMENT_SPEED, // 0 : Rojo
            MOVEMENT_SPEED / 5, // 1 : Momia
            MOVEMENT_SPEED / 5, // 2 : Laguna
            MOVEMENT_SPEED / 2, // 3 : Lobo
            MOVEMENT_SPEED / 2 + 1, // 4
            MOVEMENT_SPEED, // 5 : Mutante
        };
        /**
         * Indices into SFX_NAMES: 0 is the fall sound, and the SFX_NUMBER_OF_HITS = 3 hit sounds
         * occupy SFX_HIT through SFX_HIT + 2, which is indices 1 to 3.
         */
        public final static int SFX_FALL = 0;
        public final static int SFX_HIT = 1;
        /**
         * Shares index 1 with SFX_HIT, so it selects the first hit file.
         */
        public final static int SFX_SOUND_PROMPT = 1;
        public final static int SFX_NUMBER_OF_HITS = 3;
        public final static String[] SFX_NAMES =
        {
            "falling_1.wav",
            "hit_1.wav",
            "hit_2.wav",
            "hit_3.wav",
        };
        /**
         * One music file per level in LEVEL_* order, six entries like NAMES.
         */
        public final static String[] MUSIC_LEVEL =
        {
            "ring.mid",
            "guanajuato.mid",
            "veracruz.mid",
            "durango.mid",
            "sonora.mid",
            "lab_01.mid",
        };
    }

    public interface Character {
        public final static byte NUMBER_OF_EFFECTS = 4;
        public final static byte DEFAULT_LIFE = 100;
        public final static byte HEALTH_BAR_HEIGHT = 3;
        public final static byte HEALTH_BAR_ROUND = 4;
        public final static byte HEALTH_BAR_OFFSET_FROM_PLAYER = 5;
        public final static int HEALTH_BAR_COLOR = 0x0000ff00;
        public final static int HEALTH_BAR_FRAME_COLOR = 0;
        public final static int HEALTH_BAR_FRAME_WIDTH = 1;
        public final static int MIN_ATTACK_DISTANCE = 10;
        /**
         * GMCEnDrCerebro draws its sprite unflipped when the direction is at or below zero and
         * mirrored otherwise.
         */
        public final static int DIRECTION_LEFT = -1;
        public final static int DIRECTION_RIGHT = 1;
        public static final byte DEFAULT_NUMBER_OF_HITS_BEFORE_TO_FALL = 3;

        /**
         * The enemy damage table below is built from DEFAULT_DAMANGE_FROM_ENEMY, so changing it
         * rescales every enemy's damage at once.
         */
        public static final int DEFAULT_DAMANGE_FROM_PLAYER = 10;
        public static final int DEFAULT_DAMANGE_FROM_ENEMY = 2;
        /**
         * Indexed by TYPE_*; scores rise by 10 per type, from 100 to 150.
         */
        public static final int[] SCORE_ENEMY_GIVES = {
            100, // 0 : Rojo
            110, // 1 : Momia
            120, // 2 : Laguna
            130, // 3 : Lobo
            140, // 4
            150, // 5 : Mutante
        };
        /**
         * Evaluates to 2, 3, 4, 5, 6 and 34 (17 * 2); enemy classes return their own entry from
         * getDamageToInflict.
         */
        public static final int[] DAMANGE_ENEMY_INFLICTS = {
            1 * DEFAULT_DAMANGE_FROM_ENEMY, // 0 : Rojo
            1 * DEFAULT_DAMANGE_FROM_ENEMY + 1, // 1 : Momia
            2 * DEFAULT_DAMANGE_FROM_ENEMY, // 2 : Laguna
            3 * DEFAULT_DAMANGE_FROM_ENEMY - 1, // 3 : Lobo
            3 * DEFAULT_DAMANGE_FROM_ENEMY, // 4
            17 * DEFAULT_DAMANGE_FROM_ENEMY, // 5 : Mutante
        };
        /**
         * Health rises from 70 to 120 in steps of 10. The array is byte-typed, so each constant
         * must fit in 127; an entry such as 70 + 60 = 130 would not compile without a cast.
         */
        public static final byte[] ENEMY_HEALTH = {
            70, // 0 : Rojo
            70 + 10, // 1 : Momia
            70 + 20, // 2 : Laguna
            70 + 30, // 3 : Lobo
            70 + 40, // 4
            70 + 50, // 5 : Mutante
        };
    }

    /**
     * Byte-sized stage values; NULL is -1, so it stays apart from the three real stages, 0 to 2.
     */
    public interface StateProcess {
        public final static byte NULL = -1;
        public final static byte BEGIN = 0;
        public final static byte UPDATE = 1;
        public final static byte END = 2;
    }
}
