import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * A final game canvas that also serves as a thread body and receives media player events. Every
 * table below is static, so all instances read the same arrays. Most tables hold twelve rows,
 * matching the twelve entries of fighterNames.
 */
public final class FightCanvas extends GameCanvas implements Runnable, PlayerListener
{
  /**
   * Because this field is static, it keeps its value across canvas instances. It starts at 0.
   */
  private static int roundState = 0;
  private static byte[] defaultFlags;
  private static short[] defaultValues;
  // one row per fighter
  private static short[][] animData;
  private static short[][] frameHeights;
  private static byte[] paletteData;
  private static char[][] countryNames;
  private static char[][] fighterNames;
  private static byte[] aboutText;
  private static byte[] helpText;
  private static byte[] demoText;
  private static byte[][] demoTaunts;
  private static byte[] fighterOrder;
  private static byte[] stageOrder;
  private static byte[][] fighterBoxes;
  private static short[][] attackData;
  // x / y offsets of a jump, frame by frame
  private static byte[][] jumpArc;
  private static int[][] bodyParams;
  private static int[] bodyWidths;
  private static int[][] jumpParams;
  private static int[][] throwParams;
  private static int[] reachValues;
  private static short[][] moveSpeeds;
  private static int[][] effectParams;
  private static short[][][] effectFrames;
  private static short[] playerPosX;
  private static short[] blockRates;
  private static short[] delays;
  // resource base names, indexed by screen and fighter
  private static String[] resourceNames;
  private int[] intHolder = new int[1];

  /**
   * Every table is built once when the class loads. Arrays made with new start as all zeros, so
   * only the nonzero entries are assigned. An index that is never assigned reads as 0, not as
   * missing.
   */
  static
  {
    // defaultFlags becomes {0, 1, 1} and defaultValues becomes {0, 0, 13}.
    byte[] flags = new byte[3];
    flags[1] = 1;
    flags[2] = 1;
    defaultFlags = flags;
    short[] values = new short[3];
    values[2] = 13;
    defaultValues = values;
    // Each row holds nine shorts. Column 0 is always 52 and column 5 is always 34. Rows 8 to 11
    // end in 1, where rows 0 to 7 end in larger values.
    animData = new short[][]{{52, 51, 89, 22, 33, 34, 51, 61, 494}, {52, 51, 89, 13, 26, 34, 41, 48, 359},
            {52, 37, 62, 25, 79, 34, 66, 31, 401}, {52, 55, 96, 28, 50, 34, 38, 63, 369},
            {52, 38, 60, 12, 31, 34, 32, 38, 542}, {52, 41, 73, 15, 53, 34, 45, 40, 496},
            {52, 44, 83, 15, 45, 34, 29, 37, 783}, {52, 45, 68, 14, 57, 34, 49, 39, 411},
            {52, 32, 60, 12, 48, 34, 50, 17, 1}, {52, 39, 69, 11, 36, 34, 31, 39, 1},
            {52, 42, 75, 12, 33, 34, 67, 42, 1}, {52, 47, 86, 14, 59, 34, 44, 42, 1}};
    // Row 9 is the only row of all zeros, and rows 10 and 11 are equal.
    frameHeights = new short[][]{{79, 44}, {136, 2}, {87, 18}, {61, 8}, {127, 60}, {25, 10}, {139, 34}, {29, 38}, {113, 13},
            new short[2], {53, 53}, {53, 53}};
    // Index 5 is never set, so it stays 0. The values run from 0 to 7.
    byte[] palettes = new byte[12];
    palettes[0] = 3;
    palettes[1] = 4;
    palettes[2] = 3;
    palettes[3] = 2;
    palettes[4] = 5;
    palettes[6] = 4;
    palettes[7] = 1;
    palettes[8] = 4;
    palettes[9] = 7;
    palettes[10] = 6;
    palettes[11] = 6;
    paletteData = palettes;
    // There are eight countries but twelve fighters, so this table cannot be indexed by fighter
    // number. Names are char arrays with no terminator, so the array length is the name length.
    countryNames = new char[][]{{'U', 'S', 'S', 'R'}, {'I', 'N', 'D', 'I', 'A'}, {'C', 'H', 'I', 'N', 'A'},
            {'J', 'A', 'P', 'A', 'N'}, {'U', 'S', 'A'}, {'B', 'R', 'A', 'Z', 'I', 'L'},
            {'T', 'H', 'A', 'I', 'L', 'A', 'N', 'D'}, {'S', 'P', 'A', 'I', 'N'}};
    // Twelve names, in the same order as the fighter entries of resourceNames.
    fighterNames = new char[][]{{'R', 'Y', 'U'}, {'K', 'E', 'N'}, {'E', '.', 'H', 'O', 'N', 'D', 'A'},
            {'C', 'H', 'U', 'N', ' ', 'L', 'I'}, {'B', 'L', 'A', 'N', 'K', 'A'},
            {'Z', 'A', 'N', 'G', 'I', 'E', 'F'}, {'G', 'U', 'I', 'L', 'E'}, {'D', 'H', 'A', 'L', 'S', 'I', 'M'},
            {'B', 'A', 'L', 'R', 'O', 'G'}, {'V', 'E', 'G', 'A'}, {'S', 'A', 'G', 'A', 'T'},
            {'M', '.', 'B', 'I', 'S', 'O', 'N'}};
    // These texts are split by '~' characters, doubled to leave an empty entry between blocks.
    // getBytes() uses the platform default encoding. Every character here is ASCII, so under
    // ISO-8859-1 or UTF-8 each one becomes a single byte.
    aboutText = "Street Fighter(R) II Demo~~Street Fighter(R) II:~The World Warrior~~v1.2.4 DEMO~~(C) 2007 Example Games, Inc.~~(C) 2007 Example Studio, Inc.~~games.example~555-555-0100 for support~~Credits~~Code/Design~Person A~Person B~~Art~Person C~Person D~Person E~~Music~Person B~~Deployment~Person F~Person G~Person H~Person I~~Technical Designer~Person J~~QA~Person K~Person L~Person M~Person N~Person O~Person P~Person Q~Person R~Person S~Person T~Person U~Person V~"
            .getBytes();
    helpText = "Basic Controls~~1 - Jump Left~2 - Jump Up~3 - Jump Right~4 - Move Left~5 - Toggle Crouch~6 - Move Right~7 - Light Punch~8 - Strong Punch~9 - Fierce Punch~* - Light Kick~0 - Strong Kick~# - Fierce Kick~~Use the clear/back key to pause the game at anytime. The d-pad can also control the movement of your fighter. To block an incoming attack you must press and hold the opposite direction to which your character is facing. All characters have a standing block to counter high attacks and a crouching block to counter low attacks.~~Menu/World Controls~~2 - Cursor Up~5 - Cursor Down~4 - Cursor Left~6 - Cursor Right~1 - Select~3 - Select~~The OK key to select and the clear/back key will take you back a screen. The d-pad can also be used to control your cursor. To toggle options use either left, right or the OK key.~~If your phone has a delete key then it will function as clear. If your phone does not have a clear/back key then your menu key will act as clear."
            .getBytes();
    demoText = "Thank you for playing the demo of Street Fighter(R) II: The World Warrior. Buy the full version to unlock all eight playable characters and the challenge of fighting against the four reigning super champions, including the legendary M. Bison.~~Choose your warrior, gather your courage and prepare to battle your opponents in a bare knuckle brawl. Face Ken and his devastating Dragon Punch! Watch the temperature rise as Dhalsim incinerates you with his mystical Yoga Flame! Hear your spine crack as Zangief smashes you to the pavement with his spinning pile driver! Cover your ears as Guile breaks the sound barrier with the awesome power of the Sonic Boom!~~Annihilate your competition and claim the right to test your skills against the bone-crushing power of the Grand Masters!~~Can you survive? Can anyone?~"
            .getBytes();
    // Four separate messages, each in its own byte array, so they need no separator.
    demoTaunts = new byte[][]{"I need more competition! I should buy the game!".getBytes(),
            "That was too easy for me. I need the challenge of the full version!".getBytes(),
            "Go home and buy the game!".getBytes(), "Are you man enough to buy the game?".getBytes()};
    // This table holds each of 1 to 12 exactly once and contains no zero. stageOrder holds each of
    // 0 to 11 once, so the two tables count from different bases.
    fighterOrder = new byte[]{5, 7, 3, 6, 2, 4, 8, 9, 10, 11, 1, 12};
    // Index 4 is never assigned and stays 0, which is the value that completes the set 0 to 11.
    byte[] stages = new byte[12];
    stages[0] = 10;
    stages[1] = 4;
    stages[2] = 2;
    stages[3] = 5;
    stages[5] = 3;
    stages[6] = 1;
    stages[7] = 6;
    stages[8] = 7;
    stages[9] = 8;
    stages[10] = 9;
    stages[11] = 11;
    stageOrder = stages;
    // Twelve rows of eight bytes. Bytes 4 to 7 repeat bytes 0 to 3, except that byte 5 is ten more
    // than byte 1 wherever byte 1 is nonzero, as in row 4 (9 and 19) and row 5 (29 and 39). Values
    // are signed bytes, so nothing above 127 fits.
    byte[][] boxes = new byte[12][];
    byte[] box0 = new byte[8];
    box0[2] = 41;
    box0[3] = 9;
    box0[6] = 41;
    box0[7] = 9;
    boxes[0] = box0;
    byte[] box1 = new byte[8];
    box1[2] = 41;
    box1[3] = 9;
    box1[6] = 41;
    box1[7] = 9;
    boxes[1] = box1;
    byte[] box2 = new byte[8];
    box2[1] = 9;
    box2[2] = 62;
    box2[3] = 10;
    box2[5] = 19;
    box2[6] = 62;
    box2[7] = 10;
    boxes[2] = box2;
    byte[] box3 = new byte[8];
    box3[0] = 41;
    box3[2] = 49;
    box3[3] = 9;
    box3[4] = 41;
    box3[6] = 49;
    box3[7] = 9;
    boxes[3] = box3;
    boxes[4] = new byte[]{62, 9, 54, 10, 62, 19, 54, 10};
    boxes[5] = new byte[]{58, 29, 56, 10, 58, 39, 56, 10};
    byte[] box6 = new byte[8];
    box6[0] = 90;
    box6[2] = 43;
    box6[3] = 9;
    box6[4] = 90;
    box6[6] = 43;
    box6[7] = 9;
    boxes[6] = box6;
    byte[] box7 = new byte[8];
    box7[0] = 41;
    box7[2] = 49;
    box7[3] = 9;
    box7[4] = 41;
    box7[6] = 49;
    box7[7] = 9;
    boxes[7] = box7;
    byte[] box8 = new byte[8];
    box8[0] = 90;
    box8[2] = 43;
    box8[3] = 9;
    box8[4] = 90;
    box8[6] = 43;
    box8[7] = 9;
    boxes[8] = box8;
    byte[] box9 = new byte[8];
    box9[1] = 29;
    box9[2] = 58;
    box9[3] = 10;
    box9[5] = 39;
    box9[6] = 58;
    box9[7] = 10;
    boxes[9] = box9;
    byte[] box10 = new byte[8];
    box10[0] = 41;
    box10[2] = 49;
    box10[3] = 9;
    box10[4] = 41;
    box10[6] = 49;
    box10[7] = 9;
    boxes[10] = box10;
    byte[] box11 = new byte[8];
    box11[1] = 9;
    box11[2] = 62;
    box11[3] = 10;
    box11[5] = 19;
    box11[6] = 62;
    box11[7] = 10;
    boxes[11] = box11;
    fighterBoxes = boxes;
    short[] attackIds = {374, 241, 115, 564, 113, 232, 91, 129, 108, 194, 228, 570};
    short[][] attacks = new short[12][];
    short[] attack0 = new short[3];
    attack0[0] = 63;
    attacks[0] = attack0;
    short[] attack1 = new short[3];
    attack1[0] = 63;
    attacks[1] = attack1;
    short[] attack2 = new short[3];
    attack2[1] = 2;
    attacks[2] = attack2;
    short[] attack3 = new short[3];
    attack3[1] = 3;
    attacks[3] = attack3;
    short[] attack4 = new short[3];
    attack4[0] = 88;
    attack4[1] = 4;
    attacks[4] = attack4;
    short[] attack5 = new short[3];
    attack5[1] = 5;
    attacks[5] = attack5;
    short[] attack6 = new short[3];
    attack6[0] = 91;
    attack6[1] = 6;
    attacks[6] = attack6;
    short[] attack7 = new short[3];
    attack7[0] = 95;
    attack7[1] = 7;
    attacks[7] = attack7;
    short[] attack8 = new short[3];
    attack8[1] = 8;
    attacks[8] = attack8;
    short[] attack9 = new short[3];
    attack9[1] = 9;
    attacks[9] = attack9;
    short[] attack10 = new short[3];
    attack10[0] = 98;
    attack10[1] = 10;
    attacks[10] = attack10;
    attacks[11] = new short[]{140, 11, 192};
    attackData = attacks;
    // Twenty frames, mirrored about the middle: frame i and frame 19 - i share the first value and
    // have opposite second values. The second values total +20 over frames 1 to 8 and -20 over
    // frames 11 to 18, so the arc ends at its starting offset. Frames 9 and 10 are the peak, at 35
    // with a second value of 0.
    byte[][] arc = new byte[20][];
    arc[0] = new byte[2];
    arc[1] = new byte[]{2, 1};
    arc[2] = new byte[]{5, 2};
    arc[3] = new byte[]{9, 3};
    arc[4] = new byte[]{14, 4};
    arc[5] = new byte[]{20, 4};
    arc[6] = new byte[]{26, 3};
    arc[7] = new byte[]{30, 2};
    arc[8] = new byte[]{33, 1};
    byte[] arc9 = new byte[2];
    arc9[0] = 35;
    arc[9] = arc9;
    byte[] arc10 = new byte[2];
    arc10[0] = 35;
    arc[10] = arc10;
    arc[11] = new byte[]{33, -1};
    arc[12] = new byte[]{30, -2};
    arc[13] = new byte[]{26, -3};
    arc[14] = new byte[]{20, -4};
    arc[15] = new byte[]{14, -4};
    arc[16] = new byte[]{9, -3};
    arc[17] = new byte[]{5, -2};
    arc[18] = new byte[]{2, -1};
    arc[19] = new byte[2];
    jumpArc = arc;
    byte[] frameCounts = {4, 4, 4, 8, 8, 8, 4, 4, 4, 4, 4, 8, 1, 4, 4, 4, 4};
    // Column 0 always equals fighterBoxes[i][2] times 256, for example 62 * 256 = 15872 for rows 2
    // and 11, so a box edit needs the matching edit here. Column 1 exceeds 32767, so these values
    // need int.
    bodyParams = new int[][]{{10496, 55340}, {10496, 55340}, {15872, 53156}, {12544, 53156}, {13824, 55340}, {14336, 64000},
            {11008, 55340}, {12544, 55340}, {11008, 61152}, {14848, 62608}, {12544, 66976}, {15872, 56784}};
    // Every width is a multiple of 256, for example 8448 = 33 * 256.
    bodyWidths = new int[]{8448, 8448, 12032, 9728, 11520, 12288, 9984, 9984, 9984, 11776, 10752, 9728};
    // Rows 0 and 1 are equal here, as they are in bodyParams, throwParams, reachValues,
    // moveSpeeds, attackData and fighterBoxes. Each row is its own array, so editing one row does
    // not change the other. Column 2 exceeds 32767, so this table is int.
    int[][] jumps = new int[12][];
    int[] jump0 = new int[3];
    jump0[1] = 10496;
    jump0[2] = 44408;
    jumps[0] = jump0;
    int[] jump1 = new int[3];
    jump1[1] = 10496;
    jump1[2] = 44408;
    jumps[1] = jump1;
    jumps[2] = new int[]{3584, 12288, 48048};
    int[] jump3 = new int[3];
    jump3[1] = 12544;
    jump3[2] = 49504;
    jumps[3] = jump3;
    int[] jump4 = new int[3];
    jump4[1] = 13824;
    jump4[2] = 49504;
    jumps[4] = jump4;
    jumps[5] = new int[]{1024, 13312, 65520};
    int[] jump6 = new int[3];
    jump6[1] = 11008;
    jump6[2] = 50960;
    jumps[6] = jump6;
    jumps[7] = new int[]{2560, 9984, 53144};
    jumps[8] = new int[]{2048, 8960, 55328};
    jumps[9] = new int[]{3584, 11264, 52416};
    jumps[10] = new int[]{1536, 11008, 66976};
    jumps[11] = new int[]{3072, 12800, 58240};
    jumpParams = jumps;
    int[][] throwRows = new int[12][];
    throwRows[0] = new int[]{4608, 5888, 26208};
    throwRows[1] = new int[]{4608, 5888, 26208};
    throwRows[2] = new int[]{5632, 10240, 33488};
    throwRows[3] = new int[]{6144, 6400, 24752};
    throwRows[4] = new int[]{4608, 9216, 18928};
    throwRows[5] = new int[]{5632, 8704, 29120};
    throwRows[6] = new int[]{5120, 5888, 30576};
    int[] throw7 = new int[3];
    throw7[1] = 12544;
    throw7[2] = 27664;
    throwRows[7] = throw7;
    throwRows[8] = new int[]{5120, 5888, 17472};
    throwRows[9] = new int[]{6144, 8704, 32760};
    throwRows[10] = new int[]{5120, 7424, 23296};
    throwRows[11] = new int[]{4608, 11264, 27664};
    throwParams = throwRows;
    // Every value is a multiple of 256, for example 5376 = 21 * 256 and 1280 = 5 * 256.
    reachValues = new int[]{5376, 5376, 7168, 6912, 2048, 7680, 6912, 1280, 3840, 5888, 5888, 7168};
    // Six shorts per row. Columns 1 and 3 are negative and the others are positive. The largest
    // value, 24000, is under the short limit of 32767; anything larger would wrap.
    moveSpeeds = new short[][]{{1562, -1016, 1406, -1562, 16000, 2000}, {1562, -1016, 1406, -1562, 16000, 2000},
            {1100, -1016, 1300, -1350, 23000, 4000}, {1800, -1200, 1406, -1562, 20000, 3000},
            {1100, -1016, 1300, -1350, 24000, 4500}, {1400, -900, 1300, -1350, 15000, 2500},
            {1600, -1200, 1406, -1562, 18000, 3000}, {1100, -1016, 1300, -1350, 14000, 1600},
            {1562, -1562, 1200, -1300, 16000, 2500}, {1800, -1600, 1600, -1700, 21000, 3500},
            {1200, -1000, 1300, -1400, 15000, 2000}, {1800, -1600, 1800, -2000, 20000, 3000}};
    // There are eighteen rows, one per group of effectFrames. Column 1 reaches 64000, which is
    // past the short range, so this table is int. Column 3 is 1 exactly where column 2 is nonzero
    // (316 or 322), and 0 everywhere else.
    int[][] effects = new int[18][];
    effects[0] = new int[]{4, 64000, 316, 1};
    int[] effect1 = new int[4];
    effect1[0] = 4;
    effect1[1] = 16000;
    effects[1] = effect1;
    effects[2] = new int[]{4, 64000, 316, 1};
    int[] effect3 = new int[4];
    effect3[0] = 4;
    effect3[1] = 16000;
    effects[3] = effect3;
    effects[4] = new int[]{6, 64000, 316, 1};
    int[] effect5 = new int[4];
    effect5[0] = 4;
    effect5[1] = 16000;
    effects[5] = effect5;
    int[] effect6 = new int[4];
    effect6[0] = 4;
    effect6[1] = 32000;
    effects[6] = effect6;
    effects[7] = new int[]{2, 64000, 322, 1};
    int[] effect8 = new int[4];
    effect8[0] = 4;
    effect8[1] = 16000;
    effects[8] = effect8;
    int[] effect9 = new int[4];
    effect9[0] = 4;
    effect9[1] = 16000;
    effects[9] = effect9;
    int[] effect10 = new int[4];
    effect10[0] = 4;
    effect10[1] = 16000;
    effects[10] = effect10;
    int[] effect11 = new int[4];
    effect11[0] = 3;
    effect11[1] = 16000;
    effects[11] = effect11;
    int[] effect12 = new int[4];
    effect12[0] = 2;
    effect12[1] = 16000;
    effects[12] = effect12;
    int[] effect13 = new int[4];
    effect13[0] = 2;
    effect13[1] = 32000;
    effects[13] = effect13;
    int[] effect14 = new int[4];
    effect14[0] = 2;
    effect14[1] = 64000;
    effects[14] = effect14;
    effects[15] = new int[]{2, 32000, 316, 1};
    int[] effect16 = new int[4];
    effect16[0] = 4;
    effect16[1] = 16000;
    effects[16] = effect16;
    int[] effect17 = new int[4];
    effect17[0] = 2;
    effect17[1] = 64000;
    effects[17] = effect17;
    effectParams = effects;
    // Group i pairs with row i of effectParams, and effectParams[i][0] always equals the number of
    // rows in this group, for example 6 for group 4 and 3 for group 11. Add or remove a row only
    // together with that count. Every row holds seven shorts. In groups 0, 4, 6, 7 and 8, every
    // odd row is all zeros.
    short[][][] frames = new short[18][][];
    short[][] group0 = new short[4][];
    short[] row0_0 = new short[7];
    row0_0[0] = 22;
    row0_0[2] = 25;
    row0_0[3] = 27;
    row0_0[4] = 7;
    row0_0[5] = -2;
    group0[0] = row0_0;
    group0[1] = new short[7];
    short[] row0_2 = new short[7];
    row0_2[0] = 22;
    row0_2[1] = 27;
    row0_2[2] = 32;
    row0_2[3] = 23;
    group0[2] = row0_2;
    group0[3] = new short[7];
    frames[0] = group0;
    short[][] group1 = new short[4][];
    short[] row1_0 = new short[7];
    row1_0[1] = 28;
    row1_0[2] = 16;
    row1_0[3] = 16;
    row1_0[4] = 16;
    row1_0[5] = 4;
    group1[0] = row1_0;
    short[] row1_1 = new short[7];
    row1_1[0] = 54;
    row1_1[1] = 26;
    row1_1[2] = 8;
    row1_1[3] = 22;
    row1_1[4] = 24;
    row1_1[5] = 1;
    group1[1] = row1_1;
    short[] row1_2 = new short[7];
    row1_2[0] = 47;
    row1_2[2] = 16;
    row1_2[3] = 26;
    row1_2[4] = 16;
    row1_2[5] = -1;
    group1[2] = row1_2;
    short[] row1_3 = new short[7];
    row1_3[2] = 22;
    row1_3[3] = 28;
    row1_3[4] = 10;
    row1_3[5] = -2;
    group1[3] = row1_3;
    frames[1] = group1;
    short[][] group2 = new short[4][];
    short[] row2_0 = new short[7];
    row2_0[0] = 22;
    row2_0[2] = 37;
    row2_0[3] = 16;
    row2_0[6] = 8;
    group2[0] = row2_0;
    short[] row2_1 = new short[7];
    row2_1[1] = 31;
    row2_1[2] = 34;
    row2_1[3] = 8;
    row2_1[4] = 10;
    row2_1[5] = 8;
    row2_1[6] = 1;
    group2[1] = row2_1;
    short[] row2_2 = new short[7];
    row2_2[0] = 22;
    row2_2[1] = 16;
    row2_2[2] = 37;
    row2_2[3] = 15;
    row2_2[4] = 8;
    group2[2] = row2_2;
    group2[3] = new short[]{34, 31, 33, 7, 4, 1, 8};
    frames[2] = group2;
    short[][] group3 = new short[4][];
    short[] row3_0 = new short[7];
    row3_0[0] = 75;
    row3_0[2] = 16;
    row3_0[3] = 16;
    row3_0[4] = 36;
    group3[0] = row3_0;
    short[] row3_1 = new short[7];
    row3_1[0] = 75;
    row3_1[1] = 16;
    row3_1[2] = 8;
    row3_1[3] = 22;
    row3_1[4] = 44;
    row3_1[5] = -3;
    group3[1] = row3_1;
    short[] row3_2 = new short[7];
    row3_2[0] = 59;
    row3_2[2] = 16;
    row3_2[3] = 26;
    row3_2[4] = 36;
    row3_2[5] = -5;
    group3[2] = row3_2;
    short[] row3_3 = new short[7];
    row3_3[2] = 22;
    row3_3[3] = 28;
    row3_3[4] = 30;
    row3_3[5] = -6;
    group3[3] = row3_3;
    frames[3] = group3;
    short[][] group4 = new short[6][];
    short[] row4_0 = new short[7];
    row4_0[1] = 162;
    row4_0[2] = 27;
    row4_0[3] = 15;
    group4[0] = row4_0;
    group4[1] = new short[7];
    short[] row4_2 = new short[7];
    row4_2[0] = 66;
    row4_2[1] = 74;
    row4_2[2] = 28;
    row4_2[3] = 19;
    group4[2] = row4_2;
    group4[3] = new short[7];
    short[] row4_4 = new short[7];
    row4_4[0] = 66;
    row4_4[1] = 93;
    row4_4[2] = 28;
    row4_4[3] = 18;
    group4[4] = row4_4;
    group4[5] = new short[7];
    frames[4] = group4;
    short[][] group5 = new short[4][];
    short[] row5_0 = new short[7];
    row5_0[0] = 79;
    row5_0[1] = 111;
    row5_0[2] = 16;
    row5_0[3] = 16;
    row5_0[4] = 16;
    group5[0] = row5_0;
    short[] row5_1 = new short[7];
    row5_1[0] = 86;
    row5_1[1] = 28;
    row5_1[2] = 8;
    row5_1[3] = 22;
    row5_1[4] = 24;
    row5_1[5] = -3;
    group5[1] = row5_1;
    short[] row5_2 = new short[7];
    row5_2[0] = 70;
    row5_2[1] = 28;
    row5_2[2] = 16;
    row5_2[3] = 26;
    row5_2[4] = 16;
    row5_2[5] = -5;
    group5[2] = row5_2;
    short[] row5_3 = new short[7];
    row5_3[0] = 70;
    row5_3[2] = 22;
    row5_3[3] = 28;
    row5_3[4] = 10;
    row5_3[5] = -6;
    group5[3] = row5_3;
    frames[5] = group5;
    short[][] group6 = new short[4][];
    short[] row6_0 = new short[7];
    row6_0[0] = 27;
    row6_0[1] = 162;
    row6_0[2] = 20;
    row6_0[3] = 15;
    row6_0[5] = 4;
    row6_0[6] = 8;
    group6[0] = row6_0;
    group6[1] = new short[7];
    short[] row6_2 = new short[7];
    row6_2[0] = 47;
    row6_2[1] = 151;
    row6_2[2] = 38;
    row6_2[3] = 26;
    row6_2[5] = -4;
    row6_2[6] = -10;
    group6[2] = row6_2;
    group6[3] = new short[7];
    frames[6] = group6;
    short[][] group7 = new short[2][];
    short[] row7_0 = new short[7];
    row7_0[1] = 113;
    row7_0[2] = 47;
    row7_0[3] = 49;
    row7_0[5] = -25;
    row7_0[6] = -19;
    group7[0] = row7_0;
    group7[1] = new short[7];
    frames[7] = group7;
    frames[8] = new short[][]{{47, 113, 32, 38, 8, -17, -12}, new short[7], {70, 54, 18, 20, 16, -5, -6},
            new short[7]};
    short[][] group9 = new short[4][];
    short[] row9_0 = new short[7];
    row9_0[0] = 48;
    row9_0[1] = 22;
    row9_0[2] = 7;
    row9_0[3] = 8;
    row9_0[4] = -4;
    row9_0[5] = -4;
    group9[0] = row9_0;
    short[] row9_1 = new short[7];
    row9_1[1] = 40;
    row9_1[2] = 12;
    row9_1[3] = 12;
    row9_1[4] = -6;
    row9_1[5] = -6;
    group9[1] = row9_1;
    short[] row9_2 = new short[7];
    row9_2[1] = 24;
    row9_2[2] = 16;
    row9_2[3] = 16;
    row9_2[4] = -8;
    row9_2[5] = -8;
    group9[2] = row9_2;
    short[] row9_3 = new short[7];
    row9_3[2] = 23;
    row9_3[3] = 24;
    row9_3[4] = -12;
    row9_3[5] = -12;
    group9[3] = row9_3;
    frames[9] = group9;
    short[][] group10 = new short[4][];
    short[] row10_0 = new short[7];
    row10_0[0] = 48;
    row10_0[1] = 30;
    row10_0[2] = 7;
    row10_0[3] = 8;
    row10_0[4] = -4;
    row10_0[5] = -4;
    group10[0] = row10_0;
    short[] row10_1 = new short[7];
    row10_1[0] = 42;
    row10_1[1] = 40;
    row10_1[2] = 12;
    row10_1[3] = 12;
    row10_1[4] = -6;
    row10_1[5] = -6;
    group10[1] = row10_1;
    short[] row10_2 = new short[7];
    row10_2[0] = 32;
    row10_2[1] = 24;
    row10_2[2] = 16;
    row10_2[3] = 16;
    row10_2[4] = -8;
    row10_2[5] = -8;
    group10[2] = row10_2;
    short[] row10_3 = new short[7];
    row10_3[0] = 23;
    row10_3[2] = 23;
    row10_3[3] = 24;
    row10_3[4] = -12;
    row10_3[5] = -12;
    group10[3] = row10_3;
    frames[10] = group10;
    short[][] group11 = new short[3][];
    short[] row11_0 = new short[7];
    row11_0[0] = 30;
    row11_0[1] = 40;
    row11_0[2] = 12;
    row11_0[3] = 11;
    group11[0] = row11_0;
    short[] row11_1 = new short[7];
    row11_1[0] = 16;
    row11_1[1] = 39;
    row11_1[2] = 14;
    row11_1[3] = 13;
    row11_1[4] = -1;
    row11_1[5] = -1;
    group11[1] = row11_1;
    short[] row11_2 = new short[7];
    row11_2[0] = 16;
    row11_2[1] = 24;
    row11_2[2] = 16;
    row11_2[3] = 15;
    row11_2[4] = -2;
    row11_2[5] = -2;
    group11[2] = row11_2;
    frames[11] = group11;
    short[][] group12 = new short[2][];
    short[] row12_0 = new short[7];
    row12_0[0] = 46;
    row12_0[2] = 9;
    row12_0[3] = 12;
    group12[0] = row12_0;
    short[] row12_1 = new short[7];
    row12_1[0] = 46;
    row12_1[1] = 12;
    row12_1[2] = 8;
    row12_1[3] = 10;
    group12[1] = row12_1;
    frames[12] = group12;
    short[][] group13 = new short[2][];
    short[] row13_0 = new short[7];
    row13_0[2] = 48;
    row13_0[3] = 87;
    group13[0] = row13_0;
    short[] row13_1 = new short[7];
    row13_1[0] = 48;
    row13_1[2] = 40;
    row13_1[3] = 81;
    row13_1[4] = 3;
    row13_1[5] = -1;
    row13_1[6] = 5;
    group13[1] = row13_1;
    frames[13] = group13;
    short[][] group14 = new short[2][];
    short[] row14_0 = new short[7];
    row14_0[2] = 70;
    row14_0[3] = 62;
    row14_0[4] = -8;
    row14_0[5] = -5;
    row14_0[6] = -8;
    group14[0] = row14_0;
    short[] row14_1 = new short[7];
    row14_1[1] = 62;
    row14_1[2] = 66;
    row14_1[3] = 51;
    row14_1[4] = -4;
    row14_1[5] = -5;
    row14_1[6] = -4;
    group14[1] = row14_1;
    frames[14] = group14;
    short[][] group15 = new short[2][];
    short[] row15_0 = new short[7];
    row15_0[0] = 22;
    row15_0[2] = 15;
    row15_0[3] = 26;
    row15_0[4] = 7;
    row15_0[5] = -13;
    group15[0] = row15_0;
    short[] row15_1 = new short[7];
    row15_1[2] = 22;
    row15_1[3] = 28;
    row15_1[5] = -14;
    group15[1] = row15_1;
    frames[15] = group15;
    short[][] group16 = new short[4][];
    short[] row16_0 = new short[7];
    row16_0[0] = 37;
    row16_0[2] = 16;
    row16_0[3] = 16;
    row16_0[4] = 6;
    row16_0[5] = -8;
    group16[0] = row16_0;
    short[] row16_1 = new short[7];
    row16_1[0] = 53;
    row16_1[2] = 8;
    row16_1[3] = 22;
    row16_1[4] = 14;
    row16_1[5] = -11;
    group16[1] = row16_1;
    short[] row16_2 = new short[7];
    row16_2[0] = 61;
    row16_2[2] = 16;
    row16_2[3] = 26;
    row16_2[4] = 6;
    row16_2[5] = -13;
    group16[2] = row16_2;
    short[] row16_3 = new short[7];
    row16_3[0] = 77;
    row16_3[2] = 21;
    row16_3[3] = 28;
    row16_3[4] = 1;
    row16_3[5] = -14;
    group16[3] = row16_3;
    frames[16] = group16;
    short[][] group17 = new short[2][];
    short[] row17_0 = new short[7];
    row17_0[2] = 72;
    row17_0[3] = 62;
    row17_0[4] = -10;
    row17_0[5] = -5;
    row17_0[6] = -10;
    group17[0] = row17_0;
    short[] row17_1 = new short[7];
    row17_1[0] = 72;
    row17_1[2] = 68;
    row17_1[3] = 62;
    row17_1[4] = -10;
    row17_1[5] = -5;
    row17_1[6] = -6;
    group17[1] = row17_1;
    frames[17] = group17;
    effectFrames = frames;
    // Seven values, stepping by 64 from 128 to 512.
    playerPosX = new short[]{128, 192, 256, 320, 384, 448, 512};
    // Index 0 stays 0. The values never fall as the index rises, ending at 1500.
    short[] rates = new short[12];
    rates[1] = 300;
    rates[2] = 300;
    rates[3] = 500;
    rates[4] = 500;
    rates[5] = 700;
    rates[6] = 800;
    rates[7] = 900;
    rates[8] = 1000;
    rates[9] = 1100;
    rates[10] = 1200;
    rates[11] = 1500;
    blockRates = rates;
    // Twelve values that never rise: 100 first, then pairs falling by 5, down to a single 50.
    delays = new short[]{100, 75, 75, 70, 70, 65, 65, 60, 60, 55, 55, 50};
    // The first five names are screens. Names 5 to 16 follow the order of fighterNames, so fighter
    // i is at index 5 + i, for example RYU at 5 and M.BISON at 16.
    resourceNames = new String[]{"logo", "title", "select", "versus", "taunt", "ryu/ryu", "ken/ken", "ehonda/ehonda",
            "chunli/chunli", "blanka/blanka", "zangief/zangief", "guile/guile", "dhalsim/dhalsim", "balrog/balrog",
            "vega/vega", "sagat/sagat", "bison/bison"};
  }
}
