import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class FightCanvas extends GameCanvas implements Runnable, PlayerListener {
    private static String[] characterNames = {"ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim", "balrog",
            "vega", "sagat", "bison"};
    private static int firstCharacter = 0;
    private static int frameDelay = 20;
    private static int lastCharacter = 11;
    private static int characterCount = 12;
    private static byte[] tierValues = {3, 9, 6};
    private static byte[] tierLimits = {5, 8, 7};
    private static byte[] tierDefaults = {5, 8, 7};
    private static byte[] stageOrder;
    private static short[][] spriteOffsets;
    private static short[][] spriteSizes;
    private static char[][] textLines;
    private static char[][] menuText;
    private static byte[] keyMap;
    private static byte[] stageFlags;
    private static byte[][] characterInfo;
    private static int[] palette;
    private static int[][] projectileStats;
    private static short[][][] projectileFrames;
    private Image backgroundImage;
    private Runtime runtime = Runtime.getRuntime();
    private byte menuIndex;
    private byte menuCount;
    private byte selectedStage;
    private byte playerCharacter;
    private byte opponentCharacter;
    private int score;
    private long currentTime;
    private long lastHitTime;
    private int state;
    private byte[] candidateMoves = new byte[30];

    /**
     * Returns at the first rule that rules out a hit: the state flag 512, an inactive projectile,
     * state 1154, a horizontal gap over 32768, postures 6 to 8, actions 29, 30, 31 and 44, posture
     * 5 while velX is positive, or zero damage.
     */
    private void checkHit(LevelData n, LevelData n2) {
        if ((this.state & 512) != 0) {
            return;
        }
        // 127 marks an inactive projectile
        if (n.projectile.height == 127) {
            return;
        }
        if (this.state == 1154) {
            return;
        }
        if (abs(n.projectile.frame - n2.length) > 32768) {
            return;
        }
        if (n2.posture == 6 || n2.posture == 7 || n2.posture == 8) {
            return;
        }
        if (n2.action == 29 || n2.action == 30 || n2.action == 31 || n2.action == 44) {
            return;
        }
        if (n2.posture == 5 && n2.velX > 0) {
            return;
        }
        int damage = projectileStats[n.projectile.width][2];
        if (damage == 0) {
            return;
        }
        if (n2.p2Input == 2) {
            if (n2.posture != 0 && (n2.posture != 5 || n2.action != 27)) {
                if (n2.posture == 1 || n2.posture == 5 && n2.action == 28) {
                    setAction(n2, (byte) 6);
                    n2.ticks = 0;
                }
            } else {
                setAction(n2, (byte) 7);
                n2.ticks = 0;
            }
        }
        int hitResult = 0;
        int top = n.projectile.posY + projectileFrames[n.projectile.width][n.projectile.height][5];
        short height = projectileFrames[n.projectile.width][n.projectile.height][3];
        int width;
        int left;
        // Type 7 covers its own frame from the left edge, while other types cover the span between
        // the stored centerX and the frame's current center.
        if (n.projectile.width != 7) {
            int centerX = n.projectile.posX + (n.projectile.facingLeft == 0
                    ? projectileFrames[n.projectile.width][n.projectile.height][4]
                    : projectileFrames[n.projectile.width][n.projectile.height][6])
                    + projectileFrames[n.projectile.width][n.projectile.height][2] / 2;
            width = abs(n.projectile.centerX - centerX);
            left = min(n.projectile.centerX, centerX);
        } else {
            left = n.projectile.posX + (n.projectile.facingLeft == 0
                    ? projectileFrames[n.projectile.width][n.projectile.height][4]
                    : projectileFrames[n.projectile.width][n.projectile.height][6]);
            width = projectileFrames[n.projectile.width][n.projectile.height][2];
        }
        // Only hurt boxes of the target's current action frame are tested, and box types 3, 4 and
        // 5 are skipped.
        short frameIndex = n2.actionFrames[n2.action][n2.sourceY];
        for (int j = 0; j < n2.frameBoxes[frameIndex][4]; j++) {
            byte boxIndex = n2.frameBoxes[frameIndex][j];
            if (n2.hitBoxes[boxIndex][6] != 3 && n2.hitBoxes[boxIndex][6] != 4 && n2.hitBoxes[boxIndex][6] != 5) {
                short boxWidth = n2.hitBoxes[boxIndex][2];
                short boxHeight = n2.hitBoxes[boxIndex][3];
                int boxX;
                int boxY;
                if (n2.round == 0) {
                    boxX = n2.posX + n2.hitBoxes[boxIndex][4];
                    boxY = n2.posY - n2.hitBoxes[boxIndex][3] + n2.hitBoxes[boxIndex][5];
                } else {
                    // mirrored box when the fighter faces the other way
                    boxX = n2.posX - n2.hitBoxes[boxIndex][4] + characterInfo[n2.character][2] - n2.hitBoxes[boxIndex][2];
                    boxY = n2.posY - n2.hitBoxes[boxIndex][3] + n2.hitBoxes[boxIndex][5];
                }
                if (overlaps(left, top, width, height, boxX, boxY, boxWidth, boxHeight)) {
                    // box types 2 and 10 block the projectile
                    if (n2.hitBoxes[boxIndex][6] != 2 && n2.hitBoxes[boxIndex][6] != 10) {
                        // Once a blocking box has set -2, a later overlap with an ordinary box
                        // cannot turn it back into a hit.
                        if (hitResult != -2) {
                            hitResult = 1;
                        }
                    } else {
                        hitResult = -2;
                    }
                    if (n.projectile.width == 4 || n.projectile.width == 7) {
                        n2.hitByProjectile = true;
                    }
                }
            }
        }
        if (hitResult == 0) {
            return;
        }
        if (n2.action == 7 || n2.action == 6) {
            hitResult = -2;
        }
        // Large damage values carry the hit result in their low part, so 350 gives 50 and 150
        // gives 50, while 100 or less leaves the result at 1.
        if (hitResult == 1) {
            if (damage > 300) {
                hitResult = damage - 300;
            } else if (damage > 100) {
                hitResult = damage - 100;
            }
        }
        startAttack(n2, hitResult, damage, -1, -1);
        // A blocked hit (-2) does not update lastHitTime.
        if (hitResult > 0) {
            lastHitTime = currentTime;
        }
        n2.wasHit = true;
        n.projectileHit = true;
        // Type 7 is not used up by a hit, and a block only moves its timer to one tick before
        // specialTimerMax.
        if (n.projectile.width == 7) {
            if (hitResult == -2) {
                n.specialTimer = n.specialTimerMax - 1;
            }
            return;
        }
        // Other projectiles restart at frame 0 and move on to the next type index.
        n.projectile.height = 0;
        n.projectile.hp = 0;
        n.projectile.state = 0;
        n.projectile.width++;
    }

    private void chooseMove(LevelData n) {
        n.lastDecisionTime = currentTime;
        // While flag 512 is set, the decision time is cleared and fixed outcomes are chosen first.
        if ((this.state & 512) != 0) {
            n.lastDecisionTime = 0L;
            if (this.state == 34715) {
                n.wins = 127;
                return;
            }
            if (this.state == 50604) {
                n.wins = 127;
                return;
            }
            if (n.length > 15000 && n.velX == 0) {
                n.wins = 30;
                return;
            }
            if (n.length < 10000 && n.velX == 0) {
                n.wins = 31;
                return;
            }
        }
        // react to an incoming projectile of the opponent
        if (n.backup.projectile.height != 127) {
            // Picks 32 or 33 only when the opponent's projectile is 15000 to 40000 units away on
            // the side it travels toward.
            if (n.backup.projectile.facingLeft == 0) {
                int gap = n.length - n.backup.projectile.frame;
                if (gap > 15000 && gap < 40000) {
                    n.wins = 32;
                    return;
                }
            } else {
                int gap;
                if (n.backup.projectile.facingLeft == 1 && (gap = n.backup.projectile.frame - n.length) > 15000 && gap < 40000) {
                    n.wins = 33;
                    return;
                }
            }
        }
        int totalWeight = 0;
        int candidateCount = 0;
        int distance = abs(n.length - n.backup.length);
        for (int move = 0; move < 30; move++) {
            // A move qualifies when its range times 1000 reaches the distance, and in posture 2
            // only moves whose column 1 is 2 qualify. At most 30 moves, which matches the size of
            // candidateMoves.
            if (n.moveTable[move][0] * 1000 >= distance && (n.posture != 2 || n.moveTable[move][1] == 2)) {
                // The weight is tripled when the opponent's posture matches the move's column 3,
                // so a weight of 4 counts as 12.
                if (n.backup.posture == n.moveTable[move][3]) {
                    totalWeight += n.moveTable[move][2] * 3;
                } else {
                    totalWeight += n.moveTable[move][2];
                }
                candidateMoves[candidateCount] = (byte) move;
                candidateCount++;
            }
        }
        int roll = randomByte();
        int attackChance;
        // Closer fighters attack more often, with thresholds of 10, 64 and 192 on the random byte.
        if (distance > 40000) {
            attackChance = 10;
        } else if (distance > 15000) {
            attackChance = 64;
        } else {
            attackChance = 192;
        }
        if (totalWeight > 0 && roll < attackChance) {
            // weighted pick among the moves in range
            int pick = abs(randomByte() << 24 | randomByte() << 16 | randomByte() << 8 | randomByte()) % totalWeight;
            int weight = 0;
            // This repeats the weighting of the first pass, so the running sum ends at totalWeight
            // and lines up with the range of pick.
            for (int j = 0; j < candidateCount; j++) {
                if (n.backup.posture == n.moveTable[candidateMoves[j]][3]) {
                    weight += n.moveTable[candidateMoves[j]][2] * 3;
                } else {
                    weight += n.moveTable[candidateMoves[j]][2];
                }
                if (pick < weight) {
                    n.wins = candidateMoves[j];
                    break;
                }
            }
        } else {
            int approachWeight;
            if (n.backup.posture == n.moveTable[30][3]) {
                approachWeight = n.moveTable[30][2] * 3;
            } else {
                approachWeight = n.moveTable[30][2];
            }
            int moveWeight;
            if (n.backup.posture == n.moveTable[30][3]) {
                moveWeight = approachWeight + n.moveTable[32][2] * 3;
            } else {
                moveWeight = approachWeight + n.moveTable[32][2];
            }
            int moveRoll = randomByte() % moveWeight;
            int threshold;
            if (n.backup.posture == n.moveTable[30][3]) {
                threshold = n.moveTable[30][2] * 3;
            } else {
                threshold = n.moveTable[30][2];
            }
            // Rows 30 and 32 weigh the two movement choices. 30 and 31 are chosen by which side
            // n.length lies on, and 32 and 33 likewise.
            if (moveRoll < threshold) {
                if (n.length > n.backup.length) {
                    n.wins = 30;
                } else {
                    n.wins = 31;
                }
            } else if (n.length > n.backup.length) {
                n.wins = 32;
            } else {
                n.wins = 33;
            }
            int reverseChance;
            if (distance > 40000) {
                reverseChance = 0;
            } else if (distance > 15000) {
                reverseChance = 64;
            } else {
                reverseChance = 192;
            }
            // sometimes move in the opposite direction
            if (randomByte() < reverseChance) {
                if (n.wins == 30) {
                    n.wins = 31;
                } else if (n.wins == 31) {
                    n.wins = 30;
                } else if (n.wins == 32) {
                    n.wins = 33;
                } else if (n.wins == 33) {
                    n.wins = 32;
                }
            }
        }
        // With flag 512 set, a result of 30 or 31 becomes 127.
        if ((this.state & 512) != 0 && (n.wins == 30 || n.wins == 31)) {
            n.wins = 127;
        }
    }
}
