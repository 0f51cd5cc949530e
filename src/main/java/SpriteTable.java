/**
 * Sprite definitions used by the game.
 */
public interface SpriteTable {

	/**
	 * Kind codes cover 0..24 with 16 named MODE_16, and KIND_MAX is one past the highest. The
	 * MODE_ values below reuse the same numbers, so they cannot be told apart from kinds by value.
	 */
	static final byte KIND_EMPTY	= 0;
	static final byte KIND_BUNKER		= 1;
	static final byte KIND_STICK		= 2;
	static final byte KIND_CRAB		= 3;
	static final byte KIND_SNAIL	= 4;
	static final byte KIND_WORM		= 5;
	static final byte KIND_BOAT		= 21;
	static final byte KIND_ROCK		= 23;
	static final byte KIND_WAVE		= 24;

	static final byte KIND_SQUID		= 6;
	static final byte KIND_TURTLE		= 22;
	static final byte KIND_EEL			= 7;
	static final byte KIND_JELLY		= 8;
	
	static final byte KIND_URCHIN		= 9;
	static final byte KIND_STAR		= 10;
	static final byte KIND_SHARK		= 11;
	static final byte KIND_RAY		= 12;
	static final byte KIND_BUBBLE		= 13;
	static final byte KIND_COIN		= 14;
	static final byte KIND_HOOK		= 15;
	static final byte MODE_16			= 16;
	static final byte KIND_FLAG		= 17;
	static final byte KIND_ANCHOR		= 18;
	static final byte KIND_KELP		= 19;
	static final byte KIND_REED		= 20;

	static final byte KIND_MAX		= 25;

	/**
	 * These are y coordinates. Enemy type 11 respawns once y passes BOTTOM_Y.
	 */
	static final short HORIZON_Y = 100;
	static final short GROUND_Y = 176;
	static final short BOTTOM_Y = 220;

	/**
	 * Enemy type 10 shifts x by STEP_FIVE when it changes sub-state.
	 */
	static final int STEP_ONE		= 1;
	static final int STEP_SIX		= 6;
	static final int STEP_TWO		= 2;
	static final int STEP_FIVE		= 5;
	static final int STEP_EIGHT		= 8;

	static final int OFFSET_NEG_SIX		= -6;
	static final int OFFSET_NEG_SEVEN		= -7;

	/**
	 * These are the character codes of the keypad keys ('0' is 48, '*' is 42, '#' is 35), the same
	 * values as the MIDP Canvas KEY_NUM and KEY_STAR/KEY_POUND codes.
	 */
	static final int KEY_STAR = 42;
	static final int KEY_POUND = 35;
	static final byte KEY_0 = 48;
	static final byte KEY_1 = 49;
	static final byte KEY_3 = 51;
	static final byte KEY_5 = 53;
	static final byte KEY_8 = 56;
	static final byte KEY_9 = 57;
	static final byte KEY_2 = 50;
	static final byte KEY_4 = 52;
	static final byte KEY_6 = 54;
	static final byte KEY_7 = 55;

	static final byte ACTION_LEFT			= -2;
	static final byte ACTION_UP				= -1;
	static final byte ACTION_NONE			= 0;
	static final byte ACTION_FIRE			= 1;
	static final byte ACTION_DOWN			= 4;

	static final byte MODE_19 = 19;
	static final byte MODE_5= 5;
	static final byte MODE_6	 = 6;
	static final byte MODE_7				 = 7;
	static final byte MODE_8				 = 8;
	static final byte MODE_9		 = 9;
	static final byte MODE_10			 = 10;
	static final byte MODE_11			 = 11;
	static final byte MODE_12			 = 12;
	static final byte MODE_13		 = 13;
	static final byte MODE_14			 = 14;
	static final byte MODE_15			 = 15;

	static final byte MODE_17			= 17;
	static final byte MODE_18			= 18;
	static final byte MODE_20			= 20;
	static final byte MODE_21			= 21;

	/**
	 * Each frames row is x, y, width, height of a source region. A matching sequence array holds
	 * row numbers and is stepped once per paint; doubled entries hold a frame for two steps.
	 */
	static final short[][] BANNER_RECTS = {
		// x, y, width, height
		{0, 0, 49,  13},
		{0, 13, 49, 13},
		{0, 26, 49, 13},
		{0, 39, 89, 24},
	};

	static final short[][] buttonFrames = {
		// x, y, width, height
		{0,  0, 98, 28},
		{0, 29, 98, 23},
	};

	/**
	 * This table is int[][], so it cannot be passed to the drawFrame methods, which take
	 * short[][].
	 */
	static final int[][] SOFT_KEY_RECTS = {
		// x, y, width, height
		{0,  0, 26, 13},
		{0, 13, 26, 13},
		{0, 26, 26, 13},
		{0, 39, 26, 13},
		{0, 52,  9,  8},
		{9, 52,  9,  7},
	};

	static final short[][] titleFrames = {
		// x, y, width, height
		{0,  0, 126, 20},
		{0, 20, 102,  6},
	};

	static final short[][] sparkFrames = {
		// x, y, width, height
		{ 0,  7, 14, 17},
		{18,  0, 11,  9},
		{14,  9, 15, 15},
	};

	static final byte sparkSeq[] = {0, 1, 2};

	static final short[][] blastFrames = {
		// x, y, width, height
		{ 0,  0, 14, 20},
		{14,  0, 24, 20},
		{38,  0, 28, 20},
		{66,  0, 16, 20},
	};

	/**
	 * Enemy type 3 steps through this over blastFrames; values 0..3 fit its four rows, and the
	 * cycle lasts 8 paints.
	 */
	static final byte blastSeq[] = {0, 0, 1, 1, 2, 2, 3, 3};

	static final short[][] beetleFrames = {
		// x, y, width, height
		{0, 26, 24, 29},
		{24,  0, 46, 54},
	};

	static final short[][] bubbleFrames = {
		// x, y, width, height
		{  0, 0, 50, 83},
		{ 50, 0, 50, 83},
		{100, 0, 50, 83},
		{150, 0, 50, 83},
	};

	static final byte squidFrameSeq[] = {0, 0, 1, 1, 2, 2, 3, 3};

	static final short[][] crabFrames = {
		// x, y, width, height
		{ 0, 0, 27, 28},
		{27, 0, 27, 28},
		{54, 0, 27, 28},
	};

	static final byte crabFrameSeq[] = {0, 0, 1, 1, 2, 2};

	static final short[][] eelFrames = {
		// x, y, width, height
		{ 0, 0, 29, 24},
		{29, 0, 29, 24},
		{58, 0, 29, 24},
	};

	static final byte eelFrameSeq[] = {0, 0, 1, 1, 2, 2};

	static final short[][] coinFrames = {
		// x, y, width, height
		{ 0, 0, 85, 32},
		{85, 0, 85, 32},
		{170, 0, 85, 32},
		{255, 0, 85, 32},
	};

	static final byte coinFrameSeq[] = {0, 0, 1, 1, 2, 2, 3, 3};

	static final short[][] boatFrames = {
		// x, y, width, height
		{ 0, 0, 71, 27},
		{71, 0, 71, 27},
	};

	static final byte boatFrameSeq[] = {0, 0, 1, 1, 0, 0, 1, 1};

	static final short[][] spikeFrames = {
		// x, y, width, height
		{ 0,  0, 27, 23},
		{27,  0, 27, 23},
		{54,  0, 27, 23},
		{81,  0, 27, 23},
	};

	static final byte spikeSeq[] = {0, 1, 2, 3};

	static final short[][] flagFrames = {
		// x, y, width, height
		{0, 0, 7, 10},
		{7, 0, 7, 10},
		{14, 0, 7, 10},
	};

	static final byte	PHASE_ONE = 1;
	static final byte	PHASE_TWO = 2;
	static final byte	PHASE_THREE = 3;
	static final byte	PHASE_FOUR = 4;

	static final short[][] FRAME_RECTS = {
		{   0,   0, 47, 37},
		{  47,   0, 47, 37},
		{  94,   0, 47, 37},
		{ 141,   0, 47, 35},
		{   0,  37, 47, 37},
		{  47,  37, 47, 37},
		{  94,  37, 47, 37},
		{ 141,  37, 47, 37},
		{   0,  74, 47, 37},
		{  47,  74, 47, 37},
		{  94,  74, 47, 37},
		{ 141,  74, 47, 37},
		{   0, 113, 47, 36},
		{  47, 113, 47, 36},
		{  94, 113, 47, 36},
		{   0, 151, 47, 34},
		{  47, 151, 47, 34},
		{  94, 151, 47, 34},
	};

	/**
	 * All these values are 0..16, valid rows of the 18-row FRAME_RECTS.
	 */
	static final byte WALK_ANIM[] =	{1, 1, 2, 2, 1, 1, 0, 0};
	static final byte JUMP_ANIM[] = 	{ 15,  15,  16,  16,  16};
	static final byte MELEE_ANIM[] = 	{  4,   5,   6,   7};
	static final byte SHOOT_ANIM[] = 	{  8,   9,  10,  11};
	static final byte THROW_ANIM[] = 	{ 12,  12,  13,  13};

	static final short[][] enemy2Frames = {
		// x, y, width, height
		{0, 0, 17, 19},
		{17, 0, 17, 19},
		{34, 0, 17, 19},
	};

	static final byte enemy2Seq[] = {0, 1, 2};

	static final short[][] enemy3Frames = {
		// x, y, width, height
		{0, 0, 50, 40},
		{50, 0, 50, 40},
		{100, 0, 50, 40},
	};

	/**
	 * There are 31 entries: six each of 0, 1, 0, 1, then seven of 2. Values 0..2 fit the three
	 * rows of enemy3Frames, the table Creature kind 3 draws it with.
	 */
	static final byte enemy3Seq[] = {
		0,0,0, 0,0,0, 1,1,1, 1,1,1, 0,0,0, 0,0,0, 1,1,1, 1,1,1, 2,2,2, 2,2,2, 2
	};

	static final short[][] enemy4Frames = {
		// x, y, width, height
		{0, 0, 36, 46},
		{36, 0, 36, 46},
		{72, 0, 36, 46},
	};

	static final byte enemy4MoveSeq[] = {0, 1};
	static final byte enemy4AttackSeq[] = {0, 1, 0, 1, 2, 2};

	static final short[][] enemy5Frames = {
		// x, y, width, height
		{0, 0, 25, 22},
		{25, 0, 25, 22},
		{50, 0, 25, 22},
		{75, 0, 25, 22},
		{100, 0, 25, 22},
	};

	static final byte kelpFrameSeqTwo[] = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};

	static final short[][] enemy6Frames = {
		// x, y, width, height
		{0, 0, 38, 29},
		{38, 0, 38, 29},
		{76, 0, 38, 29},
	};

	static final byte turtleFrameSeq[] = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2};

	static final short[][] enemy7Frames = {
		// x, y, width, height
		{0, 0, 54, 37},
		{54, 0, 54, 37},
		{108, 0, 54, 37},
		{162, 0, 54, 37},
		{216, 0, 54, 37},
	};

	static final byte enemy7WalkSeq[] = {2, 2, 3, 4, 4};
	static final byte enemy7AttackSeq[] = {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1};

	static final short[][] enemy7BulletFrames = {
		// x, y, width, height
		{0, 0, 12, 12},
		{12, 0, 12, 12},
		{24, 0, 12, 12},
		{36, 0, 12, 12},
	};

	static final byte enemy7BulletSeq[] = {0, 1, 2, 3};

	/**
	 * Every row ends at y 45 (30+15, 15+30, 0+45), so bottom-anchored drawing keeps the base fixed
	 * as the frame grows.
	 */
	static final short[][] hookSeqFrames = {
		// x, y, width, height
		{0, 30, 14, 15},
		{14, 15, 13, 30},
		{27,  0, 13, 45},
	};

	static final byte hookFrameSeq[] = {0, 1, 2, 2};

	static final short[][] boss1Frames = {
		// x, y, width, height
		{0, 0, 60, 55},
		{0, 55, 60, 55},
		{0, 110, 60, 55},
		{0, 165, 60, 55},
		{0, 220, 60, 55},
		{0, 275, 60, 55},
	};
	/**
	 * The six boss1Frames rows split into two animations: rows 0..2 and rows 3..5.
	 */
	static final byte boss1WalkSeq[] = {0, 1, 2};
	static final byte boss1AttackSeq[] = {3, 3, 4, 4, 5, 5};

	static final short[][] boss2Frames = {
		// x, y, width, height
		{0, 0, 77, 67},
		{77, 0, 77, 67},
		{154, 0, 77, 67},
		{231, 0, 77, 67},
		{308, 0, 77, 67},
	};

	static final byte boss2AttackSeq[] = {0, 0, 1, 1, 0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4};

	static final short[][] boss2BulletFrames = {
		// x, y, width, height
		{0, 0, 20, 58},
		{20, 0, 20, 58},
		{40, 0, 20, 58},
	};
	/**
	 * Enemy type 7 uses this with boss2BulletFrames in sub-state 7, and boss2BulletRiseSeq with
	 * boss2BulletRiseFrames in sub-state 0. Both hold six entries of 0..2.
	 */
	static final byte boss2BulletSeq[] = {0, 1, 2, 1, 2, 0};
	
	/**
	 * Every row ends at y 58 (55+3, 51+7, 47+11), so bottom-anchored drawing keeps the base fixed
	 * while the height grows.
	 */
	static final short[][] boss2BulletRiseFrames = {
		// x, y, width, height
		{0, 55, 20,  3},
		{20, 51, 20, 7},
		{40, 47, 20, 11},
	};
	
	static final byte boss2BulletRiseSeq[] = {0, 1, 2, 1, 2, 0};

	static final short[][] boss3Frames = {
		// x, y, width, height
		{0, 0, 77, 105},
		{77, 0, 77, 105},
		{154, 0, 77, 105},
		{231, 0, 77, 105},
	};

	static final byte boss3RightSeq[] = {0,0,0,0,0,0,0,1,1,1,1,1,1,1};
	static final byte boss3LeftSeq[] = {2,2,2,2,2,2,2,2,3,3,3,3,3,3,3};

	/**
	 * This table has no rows, so any index into it throws ArrayIndexOutOfBoundsException.
	 */
	static final short[][] emptyFrames = {};

	static final byte stepSeqOne[] = {1, 2};
	static final byte stepSeqTwo[] = {6, 8, 10};
	static final byte stepSeqThree[] = {7, 9, 11};

	static final short[][] coinPanels = {
		// x, y, width, height
		{0, 64, 25, 12},
		{25, 65, 15, 10},
		{0, 27, 32, 23},
		{0, 0, 71, 23},
		{0, 76, 52, 89},
		{71, 0, 24, 100},
	};

	/**
	 * Only rows 3..5 of coinPanels appear here.
	 */
	static final byte coinSeq[] = {3, 3, 4, 4, 5, 5};

	static final short[][] waveSeqFrames = {
		// x, y, width, height
		{0, 0, 88, 23},
		{88, 0, 88, 23},
	};

	static final byte waveFrameSeq[] = {0, 0, 0, 1, 1, 1};
	/**
	 * Sprite's stick kind draws row 0 in state 0 and row 1 in state 17.
	 */
	static final short[][] stickFrames = {
		// x, y, width, height
		{0, 0, 13, 47},
		{13, 0, 13, 47},
	};

	static final short[][] boss3Bullet1Frames = {
		// x, y, width, height
		{0, 0, 15, 15},
		{15, 0, 15, 15},
	};

	static final byte boss3Bullet1Seq[] = {0, 1};
	static final short[][] boss3Bullet2Frames = {
		// x, y, width, height
		{0, 0, 29, 28},
		{29, 0, 29, 28},
		{58, 0, 29, 28},
		{87, 0, 29, 28},
	};

	static final byte boss3Bullet2Seq[] = {0, 1, 2, 3};

	static final short[][] boss3Bullet3Frames = {
		// x, y, width, height
		{0, 0, 19, 111},
		{19, 0, 19, 111},
	};

	static final byte boss3Bullet3Seq[] = {0, 1};
	/**
	 * Entries must fit a byte (-128..127); 94 does. Being byte[][], this table cannot be passed
	 * where short[][] is expected.
	 */
	static final byte tileRowFrames[][] = {
		{0, 0, 94, 28},
		{94, 0, 94, 28},
	};
	static final byte tileRowSeq[] = {0, 0, 1, 1};
}

// vim: sw=4 ts=4 noet
