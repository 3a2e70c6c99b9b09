import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class FightCanvas extends GameCanvas implements Runnable, PlayerListener {
    private static final int MESSAGE_WAIT = 1000;
    private static final int ACTION_LEFT = 2;
    private static final int ACTION_RIGHT = 4;
    private static final int ACTION_UP = 19;
    private static final int ACTION_DOWN = 18;
    private static final int ACTION_CONFIRM = 20;
    private static final int MENU_DOWN = 3;
    private static final int MENU_UP = 6;
    private static final int MENU_SELECT = 13;
    private static final int OPTION_PREV = 5;
    private static final int OPTION_NEXT = 7;
    private static final int STATE_MENU = 25;
    private static final int STATE_CONFIRM_CLEAR = 26;
    private static final int STATE_CONFIRM_RETURN = 36;
    private static final int STATE_CONFIRM_EXIT = 37;
    private static final int STATE_CONFIRM_PAUSE = 43;
    private static final int MENU_MAIN = 0;
    private static final int MENU_SETTINGS = 1;
    private static final int NO_TARGET_MENU = 17;
    private static final int ANCHOR_LEFT_TOP = 16;
    private static final int ANCHOR_RIGHT_TOP = 64;
    private static String[] fighterNames = {"ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim", "balrog",
            "vega", "sagat", "bison"};
    private static int roundState = 0;
    private static int markerSourceY = 20;
    private static int markerWidth = 11;
    private static int markerHeight = 12;
    private static byte[] cardValues = {5, 8, 7};
    private static byte[] byteTable;
    private static short[] fontOffsets;
    private static char[][] codeTexts;
    private static byte[] aboutText;
    private static byte[] helpText;
    private static byte[] recordData;
    private StreetFighterMIDlet midlet;
    private byte comboCount;
    private byte aiAction;
    private byte lineHeight;
    private int centerX;
    private int centerY;
    private long gameTime;
    private EntityPool[] menus;
    private byte currentMenu;
    private boolean needsRepaint;
    private boolean blinking;
    private long roundStartTime;
    private boolean[] available;
    private int menuCursor;
    private byte menuState;
    private Fighter player2 = new Fighter(this);
    private int fadeTimer;
    private int state;
    private int effectFrame;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int scoreTicks;
    private int scoreTicksMark;
    private int[] resultHolder = new int[1];
    private byte[] iconData;

    private void updateMenu() {
        int active_index = 0;
        needsRepaint = false;
        int plainList = 1;
        // Any of these five actions counts as selecting. ACTION_UP/ACTION_DOWN are separate codes
        // from the MENU_UP/MENU_DOWN used for cursor movement.
        int redraw_mark = !isActionHeld(MENU_SELECT) && !isActionHeld(ACTION_DOWN) && !isActionHeld(ACTION_UP) && !isActionHeld(ACTION_LEFT) && !isActionHeld(ACTION_RIGHT) ? 0 : 1;
        switch (state) {
            case STATE_MENU: {
                if (isActionHeld(MENU_UP)) {
                    if (menus[currentMenu].size == 1) {
                        // A single-entry menu is a scrolling text page, so up/down move scoreTicks
                        // by 4 pixels. The cap is scoreTicksMark minus flags: with 200 and 80,
                        // scrolling stops at 120.
                        scoreTicks = minOf(scoreTicks + 4, scoreTicksMark - menus[currentMenu].flags);
                    } else {
                        menus[currentMenu].freeCount++;
                        if (menus[currentMenu].freeCount >= menus[currentMenu].size) {
                            menus[currentMenu].freeCount = 0;
                            menus[currentMenu].index = 0;
                        } else if (menus[currentMenu].freeCount >= menus[currentMenu].index + menus[currentMenu].flags) {
                            menus[currentMenu].index++;
                        }
                    }
                } else if (isActionHeld(MENU_DOWN)) {
                    if (menus[currentMenu].size == 1) {
                        scoreTicks = maxOf(scoreTicks - 4, 0);
                    } else {
                        menus[currentMenu].freeCount--;
                        if (menus[currentMenu].freeCount < 0) {
                            menus[currentMenu].freeCount = menus[currentMenu].size - 1;
                            // Wrapping to the last entry shows the final full page. With size 10
                            // and flags 4, index becomes 6. The value is clamped at 0 for lists
                            // shorter than a page.
                            menus[currentMenu].index = maxOf(menus[currentMenu].size - menus[currentMenu].flags, 0);
                        } else if (menus[currentMenu].freeCount < menus[currentMenu].index) {
                            menus[currentMenu].index--;
                        }
                    }
                }
                active_index = menus[currentMenu].freeCount;
                if (menus[currentMenu].size > 0 && menus[currentMenu].entries[active_index].style != 0) {
                    // Option entries (style != 0) cycle their value index through 0..style-1 with
                    // wraparound. OPTION_NEXT or any select action steps forward. OPTION_PREV
                    // steps back only when neither is held.
                    if (!isActionHeld(OPTION_NEXT) && redraw_mark == 0) {
                        if (isActionHeld(OPTION_PREV)) {
                            menus[currentMenu].entries[active_index].color--;
                            if (menus[currentMenu].entries[active_index].color < 0) {
                                menus[currentMenu].entries[active_index].color = (byte) (menus[currentMenu].entries[active_index].style - 1);
                            }
                        }
                    } else {
                        menus[currentMenu].entries[active_index].color++;
                        if (menus[currentMenu].entries[active_index].color >= menus[currentMenu].entries[active_index].style) {
                            menus[currentMenu].entries[active_index].color = 0;
                        }
                    }
                }

                // 处理确认键
                if (isActionHeld(ACTION_CONFIRM) && menus[currentMenu].entries[menus[currentMenu].size - 1].align != NO_TARGET_MENU) {
                    // 如果当前是设置菜单，在跳转前自动保存
                    if (currentMenu == MENU_SETTINGS) {
                        saveState();
                    }
                    // scoreTicks is reset so the target menu's text starts unscrolled.
                    currentMenu = menus[currentMenu].entries[menus[currentMenu].size - 1].align;
                    scoreTicks = 0;
                    return;
                } else if (redraw_mark != 0) {
                    if (menus[currentMenu].size == 1) {
                        // 选择唯一选项并跳转
                        currentMenu = menus[currentMenu].entries[0].align;
                        return;
                    } else if (menus[currentMenu].entries[active_index].align != NO_TARGET_MENU) {
                        // 如果当前是设置菜单，在跳转前自动保存
                        if (currentMenu == MENU_SETTINGS) {
                            saveState();
                        }
                        currentMenu = menus[currentMenu].entries[active_index].align;
                        scoreTicks = 0;
                        return;
                    }
                }

                switch (currentMenu) {
                    case MENU_MAIN:
                        if (isTimedOut()) {
                            switch (active_index) {
                                case 0: {
                                    clearUnlocks();
                                    saveState();
                                    setState((byte) 3, 277);
                                    return;
                                }
                                case 1:
                                    midlet.openPurchaseLink();
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (redraw_mark != 0) {
                            switch (active_index) {
                                case 0:
                                case 1: {
                                    // roundStartTime fixes the blink phase so the hidden half
                                    // always comes first.
                                    blinking = true;
                                    roundStartTime = gameTime;
                                    fadeTimer = MESSAGE_WAIT;
                                    break;
                                }
                                case 3: {
                                    // 随机挑选一个可用的角色
                                    do {
                                        // Only the first eight fighters can be drawn. The loop
                                        // ends only once it hits a slot marked available.
                                        player2.state = (byte) (randomByte() % 8);
                                    } while (!available[player2.state]);
                                    setState((byte) 2, 26913);
                                    return;
                                }
                                case 6: {
                                    menuCursor = 0;
                                    menuState = 6;
                                    state = STATE_CONFIRM_PAUSE;
                                    return;
                                }
                                default:
                                    break;
                            }
                        }

                        if (isActionHeld(ACTION_CONFIRM)) {
                            menuCursor = 0;
                            menuState = (byte) active_index;
                            state = STATE_CONFIRM_PAUSE;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case STATE_CONFIRM_CLEAR: {
                // In every dialog state active_index is -1, which removes the list highlight and
                // the scroll marker for this frame.
                active_index = -1;
                needsRepaint = true;
                if (redraw_mark != 0) {
                    clearUnlocks();
                    saveState();
                    setState((byte) 3, 277);
                    return;
                }
                if (isActionHeld(ACTION_CONFIRM)) {
                    state = STATE_MENU;
                    active_index = 0;
                }
                break;
            }
            case STATE_CONFIRM_RETURN: {
                active_index = -1;
                needsRepaint = true;
                if (redraw_mark != 0) {
                    if (menuCursor == 0) {
                        clearUnlocks();
                        saveState();
                        setState((byte) 3, 277);
                        return;
                    } else if (menuCursor == 1) {
                        state = STATE_MENU;
                        active_index = 0;
                    }
                } else if (isActionHeld(MENU_UP)) {
                    // menuCursor toggles between 0 and 1, the two dialog buttons.
                    menuCursor = menuCursor + 1 > 1 ? 0 : menuCursor + 1;
                } else if (isActionHeld(MENU_DOWN)) {
                    menuCursor = menuCursor - 1 < 0 ? 1 : menuCursor - 1;
                }
                if (isActionHeld(ACTION_CONFIRM)) {
                    state = STATE_MENU;
                    active_index = 0;
                }
                break;
            }
            case STATE_CONFIRM_EXIT: {
                active_index = -1;
                needsRepaint = true;
                if (redraw_mark != 0 || isActionHeld(ACTION_CONFIRM)) {
                    state = STATE_MENU;
                    active_index = 1;
                }
                break;
            }
            case STATE_CONFIRM_PAUSE: {
                active_index = -1;
                needsRepaint = true;
                if (redraw_mark != 0) {
                    if (menuCursor == 0) { // 确认退出游戏
                        shutdown(true);
                    } else { // 返回菜单
                        state = STATE_MENU;
                        // menuState holds the row that opened the dialog, so this frame's
                        // highlight returns to it.
                        active_index = menuState;
                    }
                }
                if (isActionHeld(ACTION_CONFIRM)) {
                    shutdown(true);
                }
                // 处理菜单导航
                if (isActionHeld(MENU_DOWN) || isActionHeld(MENU_UP)) {
                    menuCursor = (menuCursor + 1) % 2; // 切换0和1
                }
                break;
            }
            default:
                break;
        }
        // An empty menu draws nothing, not even the background box.
        if (menus[currentMenu].size == 0) {
            return;
        }
        setDrawColor(0, 0, 0, true);
        drawBox(effectFrame, viewY, viewWidth, viewHeight);
        // 闪烁时隐藏选中项
        if (blinking && (gameTime - roundStartTime) % 200L < 100L) {
            active_index = -1;
        }
        // The list starts no higher than y 123, leaving room for the 160 x 108 banner drawn 118
        // pixels above it and centred on centerX.
        int listTop = maxOf(centerY + 15, 123);
        drawSprite(5, centerX - 80, listTop - 108 - 10, 160, 108, 0, 0, 0);
        int y = listTop;
        int draw_image = -1;
        switch (currentMenu) {
            case 3: {
                // The returned value is kept in scoreTicksMark, which bounds text scrolling and
                // scales the scroll marker.
                scoreTicksMark = wrapText(aboutText, 0, effectFrame + 3, y - scoreTicks, effectFrame + 3, y, effectFrame + viewWidth - 15, viewY + viewHeight - (lineHeight + 5 << 1), comboCount, ANCHOR_LEFT_TOP);
                // The shift binds looser than the addition, so this is (lineHeight + 5) * 2. With
                // lineHeight 10, rows start 25 pixels above the view bottom, leaving room for one
                // row under the text block.
                y = viewY + viewHeight - (lineHeight + 5 << 1) + 5;
                break;
            }
            case 4: {
                draw_image = 0;
                break;
            }
            case 5: {
                scoreTicksMark = wrapText(helpText, 0, effectFrame + 3, y - scoreTicks, effectFrame + 3, y, effectFrame + viewWidth - 15, viewY + viewHeight - (lineHeight + 5 << 1), comboCount, ANCHOR_LEFT_TOP);
                y = viewY + viewHeight - (lineHeight + 5 << 1) + 5;
                break;
            }
            case 6: {
                draw_image = 674;
                break;
            }
            case 7: {
                draw_image = 1234;
                break;
            }
            case 8: {
                draw_image = 1999;
                break;
            }
            case 9: {
                draw_image = 2091;
                break;
            }
            case 10: {
                draw_image = 2183;
                break;
            }
            case 11: {
                draw_image = 2312;
                break;
            }
            case 12: {
                draw_image = 2506;
                break;
            }
            case 13: {
                draw_image = 2627;
                break;
            }
            case 14: {
                draw_image = 2902;
                break;
            }
            case 15: {
                draw_image = 2997;
                break;
            }
            default:
                break;
        }
        // draw_image is an offset into iconData. A value of -1 means this menu has no text block
        // above its rows.
        if (draw_image >= 0) {
            scoreTicksMark = wrapText(iconData, draw_image, effectFrame + 3, y - scoreTicks, effectFrame + 3, y, effectFrame + viewWidth - 15, viewY + viewHeight - (lineHeight + 5 << 1), comboCount, ANCHOR_LEFT_TOP);
            y = viewY + viewHeight - (lineHeight + 5 << 1) + 5;
        }
        // A negative flags means this menu has not been measured yet. Index is forced to 0 so the
        // first draw lays rows out from the top, and the block after the loop then stores the real
        // value.
        if (menus[currentMenu].flags < 0) {
            menus[currentMenu].index = 0;
        }
        int i;
        for (i = menus[currentMenu].index; i < menus[currentMenu].size; ++i) {
            if (menus[currentMenu].entries[i].style > 0) {
                if (i == active_index) {
                    setDrawColor(64, 96, 96, true);
                    drawBox(effectFrame, y - 2, viewWidth - 13, lineHeight + 4);
                }
                drawCharsAligned(menus[currentMenu].entries[i].chars, effectFrame + 3, y, comboCount, ANCHOR_LEFT_TOP);
                drawCharsAligned(menus[currentMenu].entries[i].lines[menus[currentMenu].entries[i].color], effectFrame + viewWidth - 15, y, comboCount, ANCHOR_RIGHT_TOP);
                plainList = 0;
            } else {
                if (i == active_index || menus[currentMenu].size == 1) {
                    drawChar('{', centerX - (aiAction + 1 << 2) - 2, y, comboCount);
                }
                drawCharsAligned(menus[currentMenu].entries[i].chars, centerX - (aiAction + 1) * 3, y, comboCount, ANCHOR_LEFT_TOP);
            }
            // Each row is lineHeight + 5 pixels tall. Drawing stops once the next row would cross
            // the bottom margin, so i ends on the last row drawn.
            if ((y += lineHeight + 5) > viewY + viewHeight - lineHeight - 5) {
                break;
            }
        }
        // For a list, flags becomes the number of rows that fit (i + 1), which the cursor code
        // uses as the page size. For a single-entry menu it becomes the height of the text window,
        // so MENU_UP can scroll no further than scoreTicksMark minus that height.
        if (menus[currentMenu].flags < 0) {
            if (menus[currentMenu].size == 1) {
                menus[currentMenu].flags = viewY + viewHeight - (lineHeight + 5 << 1) - listTop;
            } else {
                menus[currentMenu].flags = i + 1;
            }
        }
        // A single-entry menu backs y up one row so the scroll bar does not reach into that entry.
        if (menus[currentMenu].size == 1) {
            y = y - lineHeight - 5;
            plainList = 0;
        }
        y -= 5;
        int barHeight = y - listTop;
        int barY = listTop;
        int barX;
        // plainList stays 1 only when no option entry was drawn. The bar then sits 4 pixels right
        // of the banner, but no closer than 6 pixels to the view's right edge.
        if (plainList != 0) {
            barX = minOf(centerX + 80 + 4, effectFrame + viewWidth - 6);
        } else {
            barX = effectFrame + viewWidth - 6;
        }
        drawFramedBox(barX, barY, 1, barHeight, true);
        barY++;
        barHeight -= 2;
        if (menus[currentMenu].size == 1) {
            // The marker is 12 pixels tall, so it travels barHeight - 12. Multiplying before
            // dividing keeps integer precision. With barHeight 100 and scoreTicks halfway through
            // its range, the marker sits 44 pixels down.
            drawSprite(4, barX - 5, barY + scoreTicks * (barHeight - 12) / (scoreTicksMark - menus[currentMenu].flags), 11, 12, 0, 20, 0);
        } else if (active_index >= 0) {
            // A cursor on row 2 of 5 with barHeight 100 puts the marker at 2 * 88 / 4 = 44. A
            // negative active_index (dialog open or blink phase) hides the marker.
            drawSprite(4, barX - 5, barY + active_index * (barHeight - 12) / (menus[currentMenu].size - 1), 11, 12, 0, 20, 0);
        }
        // Dialogs are drawn last so they overlay the list.
        if (state == STATE_CONFIRM_CLEAR) {
            drawDialog(1);
        } else if (state == STATE_CONFIRM_RETURN) {
            drawDialog(2);
        } else if (state == STATE_CONFIRM_EXIT) {
            drawDialog(3);
        } else if (state == STATE_CONFIRM_PAUSE) {
            drawDialog(6);
        }
    }

    /**
     * chars must be at least text.length() long, or the copy throws. Every slot past the text is
     * zeroed so older content never shows through.
     */
    private static void copyPadded(char[] chars, final String text) {
        final char[] ascii = text.toCharArray();
        System.arraycopy(ascii, 0, chars, 0, text.length());
        int i = text.length();
        while (i < chars.length) {
            chars[i] = 0;
            ++i;
        }
    }

    /**
     * dest must be at least src.length long. The rest of dest is zeroed.
     */
    private static void copyPaddedBytes(final byte[] dest, final byte[] src) {
        System.arraycopy(src, 0, dest, 0, src.length);
        int i = src.length;
        while (i < dest.length) {
            dest[i] = 0;
            ++i;
        }
    }
}
