/*
 * Keeps the cards of one seat (seats 0 to 3) and moves that seat through dealing, bidding and
 * play. Dealt cards arrive through drawFromTable and join the ordered hand on a later tick, and
 * draw renders the hand, the score and the last play at spots fixed by layoutPositions. Seat 0 is
 * steered by handleKey through a bid menu (nextAction) and a card cursor (resolveMelds via
 * handleConfirm); the other seats bid with chooseAction and choose plays with planMelds or
 * planFollow, which try candidate plays and rate what each leaves in hand with evaluateScore. The
 * search helpers share scratchTiles, sortedTiles, melds and three count tables as working buffers,
 * so a helper's output only lasts until the next helper runs, and even draw calls canDeclare,
 * which rewrites scratchTiles, countTable and handPattern. A finished play sits in melds, is
 * checked by the seat manager and is then taken out of the hand.
 */
package Master;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * PlayerHand - 玩家手牌与回合处理
 * 1. 管理手牌（添加、删除、排序）
 * 2. 实现出牌与叫分决策算法
 * 3. 维护玩家得分和状态
 * 4. 按座位计算绘制位置
 */
public class PlayerHand {
    private String name;
    private int score = 0;
    /**
     * Seat 0 is the one driven by key input; every other index is played by the computer.
     * layoutPositions and drawScore handle indexes 0 to 3.
     */
    private int seatIndex;
    /**
     * Ticks left before incomingTile joins the hand; while it is above zero, draw shows the
     * incoming tile between the seat and the table centre.
     */
    private int waitFrames = 0;
    /**
     * handTiles[0..handSize-1] are non-null and the slots after them are null; insertTile and
     * removeTile keep it that way.
     */
    private int handSize;
    /**
     * Pattern code from the last classifyHand done for this seat; canDeclare refreshes it for the
     * current selection and drawMenu reads it to name the play.
     */
    private int handPattern;
    /**
     * Raised once for each play that tryFormMelds gets accepted; reset puts it back to zero.
     */
    private int meldCount;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    private CardGame table;
    /**
     * True for every seat except 0, so those seats are drawn face down and their plays and bids
     * come from the planning code.
     */
    private boolean isOpponent;
    /**
     * The UI for seat 0 is in one of these states: choosing cards, bid menu open, or a
     * confirmation waiting for the next resolveMelds or nextAction call to act on it.
     */
    private boolean choosing = false;
    private boolean confirmPending = false;
    private boolean menuOpen = false;
    private int centerX;
    private int centerY;
    /**
     * Whole span the hand may cover from centerX/centerY; draw splits it into one step per tile.
     * Its sign sets the direction the hand runs on screen.
     */
    private int stepX;
    private int stepY;
    /**
     * While choosing, an index into handTiles, where handSize means the play/pass button after the
     * last tile. In the bid menu it holds the bid shown, and -1 or 0 means pass.
     */
    private int cursor = 0;
    private Image marker = null;
    /**
     * Holds at most 20 tiles; insertTile drops a tile once all slots are full.
     */
    private Card[] handTiles;
    /**
     * Cards this seat has on the table, packed from index 0, or the pass button alone in slot 0.
     * The search helpers also use it to park the main part of a play while attachments are picked,
     * because takeTilesOfKind skips tiles found here.
     */
    private Card[] melds;
    private Card incomingTile;
    /**
     * During planMelds and planFollow, holds the tiles of the best candidate found so far, while
     * scratchTiles is reused for the next candidate.
     */
    private Card[] sortedTiles;
    /**
     * Output buffer of the search helpers: takeTilesOfKind appends the chosen tiles here, and
     * tryFormMelds lays a play out of it.
     */
    private Card[] scratchTiles;
    /**
     * Rows of {value, copies}. A value of 0 marks an unused row; countGroupKinds fills it either
     * in hand order or sorted by copy count.
     */
    private int[][] countTable;
    /**
     * Throwaway copy given to evaluateScore, which changes the table it scores.
     */
    private int[][] tempCounts;
    /**
     * Count table left over once the main part of a play (triple, run of triples or four) is
     * taken, used to choose its attachments.
     */
    private int[][] scratchCounts;
    private SeatManager rules;
    private PlayerHand[] players;

    /**
     * 创建玩家手牌
     */
    public PlayerHand(CardGame table, String name, int seatIndex, SeatManager rules, PlayerHand[] players) throws Exception {
        this.players = players;
        this.melds = new Card[20];
        this.scratchTiles = new Card[20];
        this.sortedTiles = new Card[20];
        this.table = table;
        this.name = name;
        this.rules = rules;
        this.seatIndex = seatIndex;
        this.isOpponent = (seatIndex != 0);
        this.handTiles = new Card[20];
        this.handSize = 0;
        // Needs this.table, set above, for the card image size.
        this.layoutPositions();
        this.incomingTile = null;
        if (!isOpponent) {
            // Only seat 0 ever enters the choosing state, so only seat 0 loads the cursor marker.
            this.marker = Image.createImage("/mk.png");
        }
        // Fifteen rows, one per distinct value; countGroupKinds does not count tiles whose value
        // finds no free row.
        this.countTable = new int[15][2];
        this.tempCounts = new int[15][2];
        this.scratchCounts = new int[15][2];
    }

    /**
     * 状态更新控制
     * @return 是否有新牌加入手牌
     */
    boolean tick() {
        // After drawFromTable sets waitFrames to 2, the first two calls count down and return
        // false, and the third inserts the tile and returns true.
        if (this.waitFrames > 0) {
            this.waitFrames--;
        } else if (this.incomingTile != null) {
            this.handSize = insertTile(this.incomingTile, this.handTiles, this.handSize);
            this.incomingTile = null;
            return true;
        }
        return false;
    }

    /**
     * 按顺序将牌插入数组
     */
    private static int insertTile(Card tile, Card[] tiles, int count) {
        // With every slot taken the tile is dropped and the count comes back unchanged.
        if (count >= tiles.length) {
            return count;
        } else {
            int pos = 0;
            // The tile goes in front of the first held tile for which tile.compareTo returns 1, or
            // at the end; a tile that compares equal goes after the equal ones already held.
            while (pos < count && tile.compareTo(tiles[pos]) != 1) {
                pos++;
            }
            // Moves the tail right by one from the end, so no entry is overwritten before it is
            // copied.
            for (int i = count; i > pos; i--) {
                tiles[i] = tiles[i - 1];
            }
            tiles[pos] = tile;
            return count + 1;
        }
    }

    /**
     * 请求抓牌
     */
    boolean drawFromTable() {
        // Clearing the wait first means a tile still pending joins the hand on the very next tick.
        this.waitFrames = 0;
        // Only one tile can be in flight; a second request does not deal another card.
        if (this.incomingTile != null) {
            return true;
        } else {
            this.incomingTile = this.table.dealCard();
            // false tells the caller the table had no card to deal.
            if (this.incomingTile == null) {
                return false;
            }
            // Holds the new tile in the air for two ticks; tick inserts it on the third.
            this.waitFrames = 2;
            return true;
        }
    }

    /**
     * 获取出牌次数
     */
    int getMeldCount() {
        return this.meldCount;
    }

    /**
     * 重置状态并新游戏
     */
    void reset(boolean clearScore) {
        // Passing false keeps the running score across deals; everything else is set back for a
        // new deal.
        if (clearScore) {
            this.score = 0;
        }
        this.meldCount = 0;
        this.clearMelds();
        this.incomingTile = null;
        this.handSize = 0;
        this.waitFrames = 0;
        this.choosing = false;
        this.menuOpen = false;
        this.confirmPending = false;
        this.cursor = 0;
    }

    /**
     * 计算玩家在桌子上的相对位置
     * 根据座位索引调整绘制位置
     */
    void layoutPositions() {
        // Half the card image size, used as a margin from the screen edge.
        int halfWidth = this.table.getBackImageWidth() >> 1;
        int halfHeight = this.table.getBackImageHeight() >> 1;
        switch (this.seatIndex) {
            // Bottom edge: the hand runs left to right and its centre sits half a card above the
            // screen bottom.
            case 0:
                this.stepX = GameCanvas.SCREEN_WIDTH - halfWidth;
                this.stepY = 0;
                this.centerX = 88;
                this.centerY = GameCanvas.SCREEN_HEIGHT - halfHeight - 4;
                break;
            // Right edge: stepY is negative, so the hand runs from bottom to top.
            case 1:
                this.stepX = 0;
                this.stepY = -(GameCanvas.SCREEN_HEIGHT - halfHeight * 6);
                this.centerX = GameCanvas.SCREEN_WIDTH - halfWidth - 2;
                this.centerY = 102;
                break;
            // Top edge: stepX is negative, so the hand runs right to left.
            case 2:
                this.stepX = -(172 - halfWidth);
                this.stepY = 0;
                this.centerX = 88;
                this.centerY = halfHeight + 4;
                break;
            // Left edge: the hand runs top to bottom.
            case 3:
                this.stepY = GameCanvas.SCREEN_HEIGHT - halfHeight * 6;
                this.stepX = 0;
                this.centerX = halfWidth + 2;
                this.centerY = 106;
                break;
            // Any other seat index keeps all positions and steps at zero.
            default:
                break;
        }
    }

    /**
     * 绘制分数
     */
    private void drawScore(Graphics g) {
        g.setColor(0xffffff);
        int halfWidth = this.table.getBackImageWidth() / 2 + 4;
        int halfHeight = this.table.getBackImageHeight() / 2 + 4;
        String scoreStr = "";
        if (this.seatIndex == this.rules.getHighestBidder()) {
            // Only the seat equal to rules.getHighestBidder() shows the bid level before its score.
            scoreStr = "<$" + this.rules.getBidLevel() + ">";
        }
        // Each case draws the text in white, then in black one pixel up and left, which leaves a
        // white edge under the dark text.
        switch (this.seatIndex) {
            case 0:
                g.drawString(scoreStr + this.score, 16, this.centerY - halfHeight, Graphics.LEFT | Graphics.BASELINE);
                g.setColor(0);
                g.drawString(scoreStr + this.score, 15, this.centerY - halfHeight - 1, Graphics.LEFT | Graphics.BASELINE);
                break;
            case 1:
                g.drawString(scoreStr + this.score, this.centerX - halfWidth, this.centerY + halfHeight, Graphics.RIGHT | Graphics.TOP);
                g.setColor(0);
                g.drawString(scoreStr + this.score, this.centerX - halfWidth - 1, this.centerY + halfHeight - 1, Graphics.RIGHT | Graphics.TOP);
                break;
            case 2:
                g.drawString(scoreStr + this.score, 16, this.centerY + halfHeight, Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
                g.drawString(scoreStr + this.score, 15, this.centerY + halfHeight - 1, Graphics.LEFT | Graphics.TOP);
                break;
            case 3:
                g.drawString(scoreStr + this.score, this.centerX + halfWidth, this.centerY - halfHeight, Graphics.LEFT | Graphics.BASELINE);
                g.setColor(0);
                g.drawString(scoreStr + this.score, this.centerX + halfWidth - 1, this.centerY - halfHeight - 1, Graphics.LEFT | Graphics.BASELINE);
            default:
                break;
        }
    }

    /**
     * 绘制已出的牌
     */
    private void drawMelds(Graphics g) {
        // Counts the cards in melds to size and centre the row.
        int count = 0;
        for (int i = 0; i < this.melds.length; i++) {
            if (this.melds[i] != null) {
                count++;
            }
        }
        if (count <= 0) {
            return;
        }
        int x = this.centerX;
        int y = this.centerY;
        int stepX = 0, stepY = 0;
        // Moves the row off the hand toward the table centre by one card plus 2 px and fans it by
        // half a card on the axis the hand runs along.
        switch (this.seatIndex) {
            case 0:
                y -= this.table.getBackImageHeight() + 2;
                stepX = this.table.getBackImageWidth() >> 1;
                break;
            case 1:
                x -= this.table.getBackImageWidth() + 2;
                stepY = this.table.getBackImageHeight() >> 1;
                break;
            case 2:
                y += this.table.getBackImageHeight() + 2;
                stepX = this.table.getBackImageWidth() >> 1;
                break;
            case 3:
                x += this.table.getBackImageWidth() + 2;
                stepY = this.table.getBackImageHeight() >> 1;
                break;
        }
        // Centres the row on the shifted point; shift binds looser than multiply, so this is
        // (stepX*count)/2. With 4 cards and a 20 px wide image, stepX is 10 and the row starts 20
        // px left of x.
        int startX = x - (stepX * count >> 1);
        int startY = y - (stepY * count >> 1);
        // Only the first count slots are drawn, which works because tryFormMelds and the pass
        // entry fill melds from index 0 without gaps.
        for (int i = 0; i < count; i++) {
            if (this.melds[i] != null) {
                this.melds[i].draw(startX, startY, g, false);
                startX += stepX;
                startY += stepY;
            }
        }
    }

    int getScore() {
        return this.score;
    }

    /**
     * 获取当前总分
     */
    int getScoreTotal() {
        return this.score;
    }

    /**
     * 绘制玩家手牌和出牌选择界面
     */
    void draw(Graphics g) {
        g.setColor(0xffffff);
        int halfWidth = this.table.getBackImageWidth() / 2 + 4;
        int halfHeight = this.table.getBackImageHeight() / 2 + 4;
        this.drawScore(g);
        // The tile being dealt is drawn a third of the way from the seat centre toward the point
        // (88, 102).
        if (this.incomingTile != null && this.waitFrames > 0) {
            this.incomingTile.draw(this.centerX + (88 - this.centerX) / 3, this.centerY + (102 - this.centerY) / 3, g, this.isOpponent);
        }
        this.drawMelds(g);
        if (this.handSize > 0) {
            // One slot more than the hand leaves room for the button, and the floor of 14 keeps a
            // short hand as tight as a 14-card hand. With stepX 168: 17 tiles give n 18 and 9 px
            // per tile; 5 tiles give n 14 and 12 px per tile, starting 72 px left of centre.
            int n = this.handSize + 1;
            if (n < 14) {
                n = 14;
            }
            int tileStepX = this.stepX / n;
            int tileStepY = this.stepY / n;
            // Backs up (n-1)/2 steps so the row, button slot included, is centred on
            // centerX/centerY.
            int startX = this.centerX - tileStepX * (n - 1 >> 1);
            int startY = this.centerY - tileStepY * (n - 1 >> 1);
            for (int i = 0; i < this.handSize; i++) {
                // Selected tiles are lifted 12 px and the unselected tile under the cursor 3 px;
                // the marker sits above whichever tile the cursor is on.
                if (this.handTiles[i].isSelected()) {
                    this.handTiles[i].draw(startX, startY - 12, g, this.isOpponent);
                    if (i == this.cursor && this.choosing) {
                        g.drawImage(this.marker, startX - 4, startY - this.handTiles[i].getBackgroundHeight() / 2 - 12, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                } else if (i == this.cursor && this.choosing) {
                    this.handTiles[i].draw(startX, startY - 3, g, this.isOpponent);
                    g.drawImage(this.marker, startX - 4, startY - this.handTiles[i].getBackgroundHeight() / 2 - 4, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    if (i == this.cursor && this.choosing) {
                        g.drawImage(this.marker, startX - 4, startY - this.handTiles[i].getBackgroundHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    this.handTiles[i].draw(startX, startY, g, this.isOpponent);
                }
                startX += tileStepX;
                startY += tileStepY;
            }
            // After the loop startX/startY point at the slot after the last tile, where the button
            // goes, and cursor == handSize means the cursor is on it. This canDeclare call also
            // refreshes handPattern for drawMenu below.
            if (!this.isOpponent && this.choosing && this.canDeclare()) {
                if (this.cursor == this.handSize) {
                    startY -= 7;
                    if (this.marker != null) {
                        g.drawImage(this.marker, startX, startY - this.handTiles[0].getBackgroundHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                // With nothing selected the button is the pass button; otherwise it is the send
                // button.
                Card button = this.countSelected() > 0 ? this.table.getSendButton() : this.table.getPassButton();
                button.draw(startX, startY, g, false);
            }
        }
        // Seat 0 shows a label above its hand whenever it is choosing cards or bidding.
        if (!this.isOpponent && (this.choosing || this.menuOpen)) {
            this.drawMenu(g);
        }
    }

    /**
     * 绘制带背景的文字标签
     */
    private void drawLabel(Graphics g, int x, int y, int w, int h, String text) {
        // Empty or null text draws nothing, not even the box.
        if (text == null || text.length() <= 0) {
            return;
        }
        // Yellow box with a darker bottom/right edge and a lighter top/left edge, giving a raised
        // look.
        g.setColor(0xffcc00);
        g.fillRect(x, y, w, h);
        g.setColor(0xb59100);
        int textWidth = g.getFont().stringWidth(text);
        g.drawLine(x + 2, y + h - 2, x + w - 2, y + h - 2);
        g.drawLine(x + w - 2, y + 2, x + w - 2, y + h - 2);
        g.setColor(0xffe684);
        g.drawLine(x + 2, y + 2, x + w - 2, y + 2);
        g.drawLine(x + 2, y + 2, x + 2, y + h - 2);
        g.setColor(0xffffff);
        // (w - textWidth) >> 1 centres the text, since subtraction binds tighter than shift; the
        // white copy one pixel down and right shadows the black text drawn last.
        g.drawString(text, x + (w - textWidth >> 1) + 1, y + 4, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawString(text, x + (w - textWidth >> 1), y + 3, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 绘制出牌选择菜单
     */
    private void drawMenu(Graphics g) {
        Font font = g.getFont();
        int fontHeight = font.getHeight();
        String text = "";
        // In the bid menu a cursor of 0 or less reads as pass and any other value as a bid of that
        // many points.
        if (this.menuOpen) {
            text = this.cursor <= 0 ? "不要" : "叫" + this.cursor + "分";
        } else if (this.choosing) {
            // On the button the label names the pattern of the selection, but only for a selection
            // that has a named pattern; otherwise it reads as pass. On a tile it shows that tile's
            // name.
            if (this.cursor >= this.handSize) {
                if (this.countSelected() != 0 && this.handPattern > SeatManager.NO_TYPE && this.handPattern <= SeatManager.ROCKET) {
                    text = "出牌:" + SeatManager.PATTERN_NAMES[this.handPattern];
                } else {
                    text = "不要";
                }
            } else {
                text = this.handTiles[this.cursor].getName();
            }
        }
        // 12 px of padding around the text; the label is centred over the seat and raised by a
        // card height, a line of text and 20 px.
        int width = (text.length() > 0 ? font.stringWidth(text) : 0) + 12;
        this.drawLabel(g, this.centerX - (width >> 1), this.centerY - this.table.getBackImageHeight() - fontHeight - 20, width, fontHeight + 6, text);
    }

    /**
     * 清除已出的牌
     */
    void clearMelds() {
        for (int i = 0; i < this.melds.length; i++) {
            this.melds[i] = null;
        }
    }

    /**
     * 清除手牌数组
     */
    private void clearTiles(Card[] tiles) {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = null;
        }
    }

    String getName() {
        return this.name;
    }

    void addScore(int points) {
        this.score += points;
    }

    int getHandSize() {
        return this.handSize;
    }

    int getCenterX() {
        return this.centerX;
    }

    int getCenterY() {
        return this.centerY;
    }

    /**
     * 从手牌移除指定卡牌
     */
    private void removeTile(Card tile) {
        // A null tile leaves the hand as it is.
        if (tile == null) {
            return;
        }
        // Matches by reference, not by value, so only that exact card is taken, and only its first
        // occurrence.
        for (int i = 0; i < this.handSize; i++) {
            if (this.handTiles[i] != tile) {
                continue;
            }
            this.handSize--;
            for (int j = i; j < this.handSize; j++) {
                this.handTiles[j] = this.handTiles[j + 1];
            }
            // Clears the freed last slot so entries past handSize stay null.
            this.handTiles[this.handSize] = null;
            break;
        }
    }

    /**
     * 处理不要/出牌确认
     */
    private int handleConfirm() {
        // Runs once selectTile or the button has set confirmPending: the selected tiles leave the
        // hand and become this seat's play, and 1 is returned.
        if (this.confirmPending) {
            this.confirmPending = false;
            this.choosing = false;
            int count = 0;
            // Walks from the end so removeTile's left shift never moves an unvisited selected tile
            // into an index already passed.
            for (int i = this.handSize - 1; i >= 0; i--) {
                if (this.handTiles[i].isSelected()) {
                    this.scratchTiles[count] = this.handTiles[i];
                    this.handTiles[i].setSelected(false);
                    this.removeTile(this.handTiles[i]);
                    count++;
                }
            }
            // Confirming with nothing selected is a pass.
            if (count == 0) {
                this.melds[0] = this.table.getPassButton();
            } else {
                this.tryFormMelds(this.scratchTiles, count);
            }
            return 1;
        } else if (!this.choosing) {
            this.choosing = true;
            this.cursor = this.handSize - 1;
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 将选中的牌整理为出牌组
     */
    private boolean tryFormMelds(Card[] tiles, int count) {
        // A count of 0 means the count is the number of leading non-null entries of tiles.
        if (count == 0) {
            for (; count < tiles.length && tiles[count] != null; count++) {
            }
        }
        int pattern = this.classifyHand(tiles, count);
        // The sorted table gives the groups most copies first, ties broken by the higher value,
        // and that is the order the play is laid out in.
        int groupCount = this.countGroupKinds(tiles, count, this.countTable, true);
        this.clearMelds();
        if (pattern == SeatManager.NO_TYPE) {
            this.melds[0] = this.table.getPassButton();
            return false;
        } else {
            int meldIndex = 0;
            // For selected tiles 9,5,5,5 the table is {5,3},{9,1}, so melds becomes 5,5,5,9. Each
            // tile laid is nulled in scratchTiles so it is not laid twice.
            for (int i = 0; i < groupCount; i++) {
                for (int j = 0; j < count; j++) {
                    // Reads this.scratchTiles, not the tiles parameter; every caller here passes
                    // scratchTiles as tiles.
                    if (this.scratchTiles[j] != null && this.scratchTiles[j].getValue() == this.countTable[i][0]) {
                        this.melds[meldIndex] = this.scratchTiles[j];
                        meldIndex++;
                        this.scratchTiles[j] = null;
                    }
                }
            }
            // The last argument is true here, while canDeclare makes the same check with false.
            if (!this.rules.checkMeld(this.melds, this.seatIndex, pattern, meldIndex, true)) {
                this.melds[0] = this.table.getPassButton();
                return false;
            } else {
                // Only accepted plays raise meldCount; rejected ones leave the pass button in
                // melds.
                this.meldCount++;
                return true;
            }
        }
    }

    /**
     * 复制牌统计
     */
    private void copyCounts(int[][] src, int[][] dst, int rows) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < src[i].length; j++) {
                dst[i][j] = src[i][j];
            }
        }
    }

    /**
     * 从手牌中获取指定数量的同一点数牌
     */
    private void takeTilesOfKind(int value, int count) {
        // scratchTiles is taken to be packed from index 0, so the first null marks where new tiles
        // are added.
        int idx = 0;
        // Appends after the first empty slot and stops once count copies are taken. A count of 0
        // still takes one tile. Tiles already laid into melds are skipped.
        while (idx < this.scratchTiles.length && this.scratchTiles[idx] != null) {
            idx++;
        }
        for (int i = 0; i < this.handSize; i++) {
            if (this.handTiles[i].getValue() == value && !this.isMelded(this.handTiles[i])) {
                this.scratchTiles[idx] = this.handTiles[i];
                idx++;
                count--;
                if (count <= 0) {
                    break;
                }
            }
        }
    }

    /**
     * 检查牌是否已放入出牌组
     */
    private boolean isMelded(Card tile) {
        // Compared by reference, so another card of the same value is not counted as melded.
        for (int i = 0; i < this.melds.length; i++) {
            if (this.melds[i] == tile) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查找指定点数牌的第一个位置
     */
    private int indexOfTileKind(int value) {
        // Returns -1 when no tile has that value.
        for (int i = 0; i < this.handSize; i++) {
            if (this.handTiles[i].getValue() == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 复制手牌到临时数组，返回复制的牌数
     */
    private int copyTilesCount(Card[] src, Card[] dst) {
        // Copies all dst.length slots, nulls included, so dst's old contents are wiped; src must
        // be at least as long as dst (both are 20 here). Returns how many were non-null.
        int count = 0;
        for (int i = 0; i < dst.length; i++) {
            if (src[i] != null) {
                count++;
            }
            dst[i] = src[i];
        }
        return count;
    }

    /**
     * 用源数组填充目标缺口
     */
    private void fillGaps(Card[] src, Card[] dst) {
        // Drops src's entries, in order, into dst's null slots. melds a,b,c,_ and src x,_ give
        // a,b,c,x with the remaining gaps still null.
        int srcIdx = 0;
        for (int i = 0; i < dst.length; i++) {
            if (dst[i] == null) {
                dst[i] = src[srcIdx];
                srcIdx++;
            }
        }
    }

    /**
     * 尝试出大小王（火箭）
     */
    private int tryRocket(int[][] counts, int count) {
        // Applies only when the first two groups are the big and the small joker. One of each is
        // taken and the rest is scored.
        if (counts[0][0] != CardGame.BIG_JOKER || counts[1][0] != CardGame.SMALL_JOKER) {
            return 0;
        }
        // Empties scratchTiles first so it ends up holding exactly the two jokers.
        this.clearTiles(this.scratchTiles);
        this.takeTilesOfKind(counts[0][0], 1);
        this.takeTilesOfKind(counts[1][0], 1);
        // The copy is scored, since evaluateScore changes the table it is given.
        this.copyCounts(counts, this.tempCounts, count);
        this.tempCounts[0][1]--;
        this.tempCounts[1][1]--;
        return this.evaluateScore(this.tempCounts, count);
    }

    /**
     * 取出指定张数的同点数牌，求剩余手牌的最佳评分
     */
    private int bestRunScore(int valueThreshold, int[][] counts, int numGroups, int runLength, int[][] maxCounts) {
        // For each group with at least runLength copies, takes runLength copies away, scores what
        // is left and keeps the best. Despite the name, every copy taken has one value. On return
        // scratchTiles holds the winning tiles, maxCounts (when given) holds the table after they
        // are taken, and 0 means nothing fit.
        int bestScore = 0;
        for (int i = 0; i < numGroups; i++) {
            if (counts[i][1] >= runLength) {
                // The scan ends at the first qualifying group not above valueThreshold, so only
                // groups in front of it are tried; a threshold of 0 lets every positive value
                // through.
                if (counts[i][0] <= valueThreshold) {
                    return bestScore;
                }
                this.copyCounts(counts, this.tempCounts, numGroups);
                this.tempCounts[i][1] -= runLength;
                int score = this.evaluateScore(this.tempCounts, numGroups);
                // <= means a later group wins a tie. Example: rows {14,1},{9,3},{5,2} with
                // runLength 2 try taking two 9s and two 5s.
                if (bestScore <= score) {
                    bestScore = score;
                    this.clearTiles(this.scratchTiles);
                    this.takeTilesOfKind(counts[i][0], runLength);
                    // The leftover table is written for the winner only, so callers can pick
                    // attachments from it.
                    if (maxCounts != null) {
                        this.copyCounts(counts, maxCounts, numGroups);
                        maxCounts[i][1] -= runLength;
                    }
                }
            }
        }
        return bestScore;
    }

    /**
     * 限制顺子长度的最佳分数
     */
    private int bestRunScoreLimited(int valueThreshold, int[][] counts, int numGroups, int runLength, int maxRun, int[][] maxCounts) {
        // Like bestRunScore, but takes runLength copies from each value of a run of consecutive
        // values starting at group i, found with countRunLength in non-strict mode.
        int bestScore = 0;
        for (int i = 0; i < numGroups; i++) {
            if (counts[i][1] >= runLength && counts[i][0] > valueThreshold) {
                int lengthOfRun = this.countRunLength(counts, numGroups, i, runLength, false);
                if (lengthOfRun > 0) {
                    // A positive maxRun demands a run at least that long and then uses exactly
                    // maxRun values from the top; a run of 7 against maxRun 5 takes rows i..i+4.
                    // maxRun 0 takes the whole run.
                    if (maxRun > 0) {
                        if (lengthOfRun < maxRun) {
                            continue;
                        }
                        lengthOfRun = maxRun;
                    }
                    this.copyCounts(counts, this.tempCounts, numGroups);
                    // Rows i to i+lengthOfRun-1 are the run's values, one per step down, as
                    // countRunLength checked.
                    for (int j = 0; j < lengthOfRun; j++) {
                        this.tempCounts[i + j][1] -= runLength;
                    }
                    int score = this.evaluateScore(this.tempCounts, numGroups);
                    if (bestScore <= score) {
                        bestScore = score;
                        this.clearTiles(this.scratchTiles);
                        for (int j = 0; j < lengthOfRun; j++) {
                            this.takeTilesOfKind(counts[i + j][0], runLength);
                        }
                        if (maxCounts != null) {
                            this.copyCounts(counts, maxCounts, numGroups);
                            for (int j = 0; j < lengthOfRun; j++) {
                                maxCounts[i + j][1] -= runLength;
                            }
                        }
                    }
                }
            }
        }
        return bestScore;
    }

    /**
     * 尝试连续三张带牌
     */
    private int tryPlane(int valueThreshold, int[][] counts, int numGroups, int maxRun, int splitCount) {
        // Finds the best run of triples first; scratchCounts gets the table left once the triples
        // are taken.
        int score = this.bestRunScoreLimited(valueThreshold, counts, numGroups, 3, maxRun, this.scratchCounts);
        if (score <= 0) {
            return score;
        }
        // Parks the triples in melds so the attachment search cannot reuse them, and counts how
        // many triples there are.
        int actualMaxRun = this.copyTilesCount(this.scratchTiles, this.melds) / 3;
        // When following, the run must have exactly the number of triples required; when leading,
        // the run found sets it.
        if (maxRun == 0) {
            maxRun = actualMaxRun;
        } else if (maxRun != actualMaxRun) {
            return 0;
        }
        for (int i = 0; i < maxRun; i++) {
            // Picks one attachment of splitCount copies for each triple. bestRunScore writes the
            // new leftover into countTable, which moves to scratchCounts for the next pick.
            score = this.bestRunScore(0, this.scratchCounts, numGroups, splitCount, this.countTable);
            this.copyCounts(this.countTable, this.scratchCounts, numGroups);
            // Rebuilds countTable from the hand in hand order, since the caller keeps reading it
            // after this returns.
            this.countGroupKinds(this.handTiles, this.handSize, this.countTable, false);
            if (score == 0) {
                break;
            }
            // Adds the attachment just found after the tiles already parked in melds.
            this.fillGaps(this.scratchTiles, this.melds);
        }
        // On success the whole play (triples plus attachments) goes back into scratchTiles, where
        // callers look for it.
        if (score > 0) {
            this.copyTilesCount(this.melds, this.scratchTiles);
        }
        // melds was only a parking area, so it is emptied before returning; the score is that of
        // the last attachment pick, or 0.
        this.clearMelds();
        return score;
    }

    /**
     * 尝试三张带牌
     */
    private int tryTripleWith(int valueThreshold, int[][] counts, int numGroups, int attachCopies) {
        // Triple first, then one attachment of attachCopies copies (1 single or 2 pair), taken
        // from what the triple leaves.
        int score = this.bestRunScore(valueThreshold, counts, numGroups, 3, this.scratchCounts);
        if (score == 0) {
            return score;
        }
        // Parks the triple in melds so the attachment search skips those tiles.
        this.copyTilesCount(this.scratchTiles, this.melds);
        // Attachments have no value floor, and maxCounts is null since no further pick follows.
        score = this.bestRunScore(0, this.scratchCounts, numGroups, attachCopies, null);
        if (score > 0) {
            this.fillGaps(this.scratchTiles, this.melds);
            this.copyTilesCount(this.melds, this.scratchTiles);
        }
        this.clearMelds();
        return score;
    }

    /**
     * 尝试四+散牌组合
     */
    private int tryQuadSet(int valueThreshold, int[][] counts, int numGroups, int splitCount) {
        // Same shape as tryPlane with one four and always two attachments of splitCount copies
        // each.
        int score = this.bestRunScore(valueThreshold, counts, numGroups, 4, this.scratchCounts);
        if (score <= 0) {
            return score;
        }
        this.copyTilesCount(this.scratchTiles, this.melds);
        // Each pass rotates the leftover table through countTable into scratchCounts and then
        // rebuilds countTable from the hand, as in tryPlane.
        for (int i = 0; i < 2; i++) {
            score = this.bestRunScore(0, this.scratchCounts, numGroups, splitCount, this.countTable);
            this.copyCounts(this.countTable, this.scratchCounts, numGroups);
            this.countGroupKinds(this.handTiles, this.handSize, this.countTable, false);
            if (score == 0) {
                break;
            }
            this.fillGaps(this.scratchTiles, this.melds);
        }
        if (score > 0) {
            this.copyTilesCount(this.melds, this.scratchTiles);
        }
        this.clearMelds();
        return score;
    }

    /**
     * 检查是否是三连
     */
    private int isTripletRun(int[][] counts, int numGroups) {
        // Expects a table sorted by copies, so any triples are the first rows, highest value
        // first.
        if (counts[0][1] != 3) {
            return 0;
        }
        int runLength = 0;
        int currentValue = counts[0][0];
        if (currentValue >= 15) {
            return 0;
        }
        runLength++;
        currentValue--;
        // Every further row with exactly three copies must be one value lower than the one before;
        // a triple out of sequence rejects the whole set.
        for (int i = 1; i < numGroups && counts[i][1] != 0 && counts[i][1] == 3; i++) {
            if (currentValue != counts[i][0]) {
                return 0;
            }
            runLength++;
            currentValue--;
        }
        if (runLength < CardGame.minRunLengths[3]) {
            return 0;
        } else if (counts[runLength * 2][1] != 0) {
            return 0;
        } else {
            int extra = 0;
            // When the wings add up to one card per triple they are accepted however they are
            // split.
            for (int i = runLength; i < numGroups; i++) {
                extra += counts[i][1];
            }
            if (extra == runLength) {
                return runLength;
            } else if (extra == 0) {
                // Triples alone are a triple straight, not a plane.
                return 0;
            }
            // Otherwise each of the runLength wing rows must have the same number of copies.
            // 8,8,8,7,7,7,4,4,3,3 gives run 2 and wing rows {4,2},{3,2}, so 2 is returned.
            extra = counts[runLength][1];
            for (int i = 0; i < runLength; i++) {
                if (counts[runLength + i][1] != extra) {
                    return 0;
                }
            }
            return runLength;
        }
    }

    /**
     * 检查是否为四张带两份牌的牌型
     */
    private boolean isFourWithTwo(int[][] counts) {
        // Accepts 4+2, 4+1+1 and 4+2+2, with no fourth group. classifyHand maps 4+2 and 4+1+1 to
        // FOUR_WITH_TWO and 4+2+2 to FOUR_WITH_TWO_PAIRS.
        if (counts[0][1] != 4) {
            return false;
        } else if (counts[1][1] == 2 && counts[2][1] == 0) {
            return true;
        } else if (counts[1][1] != counts[2][1]) {
            return false;
        } else if (counts[1][1] >= 1 && counts[1][1] <= 2) {
            return counts[3][1] == 0;
        } else {
            return false;
        }
    }

    /**
     * 计算顺子长度
     */
    private int countRunLength(int[][] counts, int numGroups, int startIdx, int minCount, boolean strictMode) {
        // Counts consecutive descending values from row startIdx. Strict mode needs every row to
        // have exactly minCount copies and no gap until the rows run out; non-strict mode stops at
        // the first gap or at a row with fewer copies, and rows with more copies still count.
        int runLength = 0;
        int currentValue = counts[startIdx][0];
        // minCount 0 takes the copy count of the start row.
        if (minCount == 0) {
            minCount = counts[startIdx][1];
        } else if (counts[startIdx][1] != minCount) {
            if (strictMode) {
                return 0;
            }
            if (counts[startIdx][1] < minCount) {
                return 0;
            }
        }
        // Only runs of 1 to 3 copies are recognised, and a start value of 15 or more makes no run.
        if (minCount >= 1 && minCount <= 3) {
            if (currentValue >= 15) {
                return 0;
            } else {
                runLength++;
                currentValue--;
                // Rows {9,2},{8,3},{7,1} with minCount 2 in non-strict mode count 9 and 8, then
                // stop at 7, giving 2 before the minimum length check.
                for (int i = startIdx + 1; i < numGroups && counts[i][1] != 0; i++) {
                    if (currentValue == counts[i][0]) {
                        if (counts[i][1] != minCount) {
                            if (strictMode) {
                                return 0;
                            }
                            if (counts[i][1] < minCount) {
                                break;
                            }
                        }
                        runLength++;
                        currentValue--;
                    } else if (strictMode) {
                        return 0;
                    } else {
                        break;
                    }
                }
                // Runs shorter than CardGame.minRunLengths[minCount] do not count.
                return runLength < CardGame.minRunLengths[minCount] ? 0 : runLength;
            }
        } else {
            return 0;
        }
    }

    /**
     * 统计手牌点数分布
     */
    private int countGroupKinds(Card[] tiles, int count, int[][] counts, boolean sortByFrequency) {
        // Rows are filled in the order values first appear, and the return value is how many rows
        // were used.
        int maxGroup = 0;
        for (int i = 0; i < counts.length; i++) {
            for (int j = 0; j < counts[i].length; j++) {
                counts[i][j] = 0;
            }
        }
        for (int i = 0; i < count; i++) {
            int value = tiles[i].getValue();
            for (int j = 0; j < counts.length; j++) {
                // An empty row has value 0, so a tile of value 0 would merge into the first free
                // row.
                if (counts[j][0] == 0 || counts[j][0] == value) {
                    counts[j][0] = value;
                    counts[j][1]++;
                    if (maxGroup < j + 1) {
                        maxGroup = j + 1;
                    }
                    break;
                }
            }
        }
        // Swap sort: more copies first, ties broken by the higher value. Tiles 3,9,9,5,5,5 give
        // {3,1},{9,2},{5,3} unsorted and {5,3},{9,2},{3,1} sorted.
        if (sortByFrequency) {
            for (int i = 0; i < counts.length - 1 && counts[i][0] != 0; i++) {
                for (int j = i + 1; j < counts.length; j++) {
                    if (counts[i][1] < counts[j][1]) {
                        int temp;
                        for (int k = 0; k < counts[i].length; k++) {
                            temp = counts[i][k];
                            counts[i][k] = counts[j][k];
                            counts[j][k] = temp;
                        }
                    } else if (counts[i][1] == counts[j][1] && counts[i][0] < counts[j][0]) {
                        int temp;
                        for (int k = 0; k < counts[i].length; k++) {
                            temp = counts[i][k];
                            counts[i][k] = counts[j][k];
                            counts[j][k] = temp;
                        }
                    }
                }
            }
        }
        return maxGroup;
    }

    /**
     * 分类手牌模式
     */
    private int classifyHand(Card[] tiles, int count) {
        // The result indexes SeatManager.PATTERN_NAMES and is NO_TYPE for no valid pattern. Counts
        // of 3 and 4 return here outright; a count of 5 that is not 3+2 falls through to the general
        // shapes.
        switch (count) {
            case 0:
                return SeatManager.NO_TYPE;
            case 1:
                return SeatManager.SINGLE;
            case 2:
                // Two jokers form a rocket, which is checked before the plain pair.
                if (tiles[0].getSuit() == CardGame.SUIT_NO_TRUMP && tiles[1].getSuit() == CardGame.SUIT_NO_TRUMP) {
                    return SeatManager.ROCKET;
                } else if (tiles[0].getValue() == tiles[1].getValue()) {
                    return SeatManager.PAIR;
                }
                return SeatManager.NO_TYPE;
            default:
                // Leaves countTable sorted by copies, which tryFormMelds and canDeclare read
                // afterwards.
                int groupCount = this.countGroupKinds(tiles, count, this.countTable, true);
                switch (count) {
                    case 3:
                        if (this.countTable[0][1] == 3) {
                            return SeatManager.TRIPLE;
                        }
                        return SeatManager.NO_TYPE;
                    case 4:
                        // Four cards of one value are a bomb, 3+1 a triple with one, and any other
                        // four-card mix is no pattern.
                        if (this.countTable[0][1] == 4) {
                            return SeatManager.BOMB;
                        } else if (this.countTable[0][1] == 3) {
                            return SeatManager.TRIPLE_WITH_ONE;
                        }
                        return SeatManager.NO_TYPE;
                    case 5:
                        if (this.countTable[0][1] == 3 && this.countTable[1][1] == 2) {
                            return SeatManager.TRIPLE_WITH_PAIR;
                        }
                        break;
                }
                if (this.isFourWithTwo(this.countTable)) {
                    if (this.countTable[2][1] < 2) {
                        return SeatManager.FOUR_WITH_TWO;
                    }
                    return SeatManager.FOUR_WITH_TWO_PAIRS;
                } else if (this.isTripletRun(this.countTable, groupCount) > 0) {
                    // The last group decides the result: pair wings for attached pairs, solo wings
                    // otherwise.
                    if (this.countTable[groupCount - 1][1] == 2) {
                        return SeatManager.PLANE_WITH_PAIR_WINGS;
                    }
                    return SeatManager.PLANE_WITH_SOLO_WINGS;
                } else if (this.countRunLength(this.countTable, groupCount, 0, 0, true) == 0) {
                    return SeatManager.NO_TYPE;
                } else {
                    switch (this.countTable[0][1]) {
                        case 1:
                            return SeatManager.STRAIGHT;
                        case 2:
                            return SeatManager.DOUBLE_STRAIGHT;
                        case 3:
                            return SeatManager.TRIPLE_STRAIGHT;
                        default:
                            return SeatManager.NO_TYPE;
                    }
                }
        }
    }

    /**
     * 获取其他玩家手牌大小
     */
    private int getOtherHandSize(boolean checkTeam) {
        // Returns the hand size of the first other seat whose side matches this seat (checkTeam
        // true) or differs from it (false), or 0 if there is none; the highest bidder, for
        // example, gets 0 with true.
        for (int i = 0; i < this.players.length; i++) {
            if (i != this.seatIndex && this.players[i].isSeatMatch(this.seatIndex) == checkTeam) {
                return this.players[i].getHandSize();
            }
        }
        return 0;
    }

    /**
     * 电脑主动出牌策略
     */
    private void planMelds() {
        // A hand that is one complete pattern is played out whole.
        if (this.classifyHand(this.handTiles, this.handSize) != SeatManager.NO_TYPE) {
            this.copyTilesCount(this.handTiles, this.scratchTiles);
            this.tryFormMelds(this.scratchTiles, this.handSize);
            return;
        }
        // classifyHand left countTable sorted by copies; the search helpers need it rebuilt in
        // hand order.
        int groupCount = this.countGroupKinds(this.handTiles, this.handSize, this.countTable, false);
        this.clearTiles(this.sortedTiles);
        int rivalHandSize = this.getOtherHandSize(false);
        int teamHandSize = this.getOtherHandSize(true);
        // First candidate: the best single card.
        int bestScore = this.bestRunScore(0, this.countTable, groupCount, 1, null);
        int count = this.copyTilesCount(this.scratchTiles, this.sortedTiles);
        // A candidate whose card count equals the teammate's hand size has its score doubled, and
        // one that equals the rival's hand size drops to 1. Candidates later in the search compare
        // against the adjusted score.
        if (count == teamHandSize) {
            bestScore *= 2;
        } else if (count == rivalHandSize) {
            bestScore = 1;
        }
        // Triple with one (n=1) or with a pair (n=2). Strict < keeps the earlier candidate on a
        // tie.
        for (int n = 1; n < 3; n++) {
            int score = this.tryTripleWith(0, this.countTable, groupCount, n);
            if (bestScore < score) {
                bestScore = score;
                count = this.copyTilesCount(this.scratchTiles, this.sortedTiles);
                if (count == teamHandSize) {
                    bestScore *= 2;
                } else if (count == rivalHandSize) {
                    bestScore = 1;
                }
            }
        }
        // Straights of singles, pairs and triples of any length; <= lets these win ties.
        for (int n = 1; n < 4; n++) {
            int score = this.bestRunScoreLimited(0, this.countTable, groupCount, n, 0, null);
            if (bestScore <= score) {
                bestScore = score;
                count = this.copyTilesCount(this.scratchTiles, this.sortedTiles);
                if (count == teamHandSize) {
                    bestScore *= 2;
                } else if (count == rivalHandSize) {
                    bestScore = 1;
                }
            }
        }
        // Planes with solo (n=1) or pair (n=2) wings, with the number of triples taken from the
        // run found.
        for (int n = 1; n <= 2; n++) {
            int score = this.tryPlane(0, this.countTable, groupCount, 0, n);
            if (bestScore < score) {
                bestScore = score;
                count = this.copyTilesCount(this.scratchTiles, this.sortedTiles);
                if (count == teamHandSize) {
                    bestScore *= 2;
                } else if (count == rivalHandSize) {
                    bestScore = 1;
                }
            }
        }
        // Bare pairs, triples and fours.
        for (int n = 2; n <= 4; n++) {
            int score = this.bestRunScore(0, this.countTable, groupCount, n, null);
            if (bestScore <= score) {
                bestScore = score;
                count = this.copyTilesCount(this.scratchTiles, this.sortedTiles);
                if (count == teamHandSize) {
                    bestScore *= 2;
                } else if (count == rivalHandSize) {
                    bestScore = 1;
                }
            }
        }
        // The rocket only replaces the best so far when it scores strictly higher.
        int rocketScore = this.tryRocket(this.countTable, groupCount);
        if (bestScore < rocketScore) {
            bestScore = rocketScore;
            this.copyTilesCount(this.scratchTiles, this.sortedTiles);
        }
        // Brings the chosen candidate back into scratchTiles for tryFormMelds.
        this.copyTilesCount(this.sortedTiles, this.scratchTiles);
        if (this.scratchTiles[0] == null) {
            this.scratchTiles[0] = this.table.getPassButton();
        } else {
            // count 0 makes tryFormMelds count the non-null tiles itself.
            this.tryFormMelds(this.scratchTiles, 0);
        }
    }

    /**
     * 电脑跟牌策略
     */
    private void planFollow() {
        int bestScore = 0;
        // getPlayType is the pattern on the table; the reply must use that pattern, apart from the
        // bomb and rocket tries below.
        int playType = this.rules.getPlayType();
        this.handPattern = this.classifyHand(this.handTiles, this.handSize);
        // A whole hand that is a bomb or a rocket is played at once when the table holds a lower
        // play type.
        if (this.handPattern >= SeatManager.BOMB && playType < SeatManager.BOMB) {
            this.copyTilesCount(this.handTiles, this.scratchTiles);
            this.tryFormMelds(this.scratchTiles, this.handSize);
            return;
        }
        // True when the seat holding the current top play is on this seat's side.
        boolean isCurrentLeader = this.players[this.rules.getMaxSeat()].isSeatMatch(this.seatIndex);
        int groupCount = this.countGroupKinds(this.handTiles, this.handSize, this.countTable, false);
        this.copyCounts(this.countTable, this.tempCounts, groupCount);
        // Score of keeping the whole hand, used as the bar a play must reach when this side
        // already holds the table.
        int handScore = this.evaluateScore(this.tempCounts, groupCount);
        // The candidate's value must be above getMinRank, and getMeldLimit sets its size.
        int leaderConstraint = this.rules.getMinRank();
        int meldLimit = this.rules.getMeldLimit();
        switch (playType) {
            // For these patterns meldLimit is used as the number of copies of one value, e.g. 2
            // when it is 2.
            case SeatManager.SINGLE:
            case SeatManager.PAIR:
            case SeatManager.TRIPLE:
            case SeatManager.BOMB:
                bestScore = this.bestRunScore(leaderConstraint, this.countTable, groupCount, meldLimit, null);
                break;
            // leaderConstraint applies to the triple; the attachment has no value floor.
            case SeatManager.TRIPLE_WITH_ONE:
                bestScore = this.tryTripleWith(leaderConstraint, this.countTable, groupCount, 1);
                break;
            case SeatManager.TRIPLE_WITH_PAIR:
                bestScore = this.tryTripleWith(leaderConstraint, this.countTable, groupCount, 2);
                break;
            case SeatManager.STRAIGHT:
                // The run length is meldLimit divided by the copies per value: a double straight
                // with meldLimit 6 needs 3 pairs.
                bestScore = this.bestRunScoreLimited(leaderConstraint, this.countTable, groupCount, 1, meldLimit, null);
                break;
            case SeatManager.DOUBLE_STRAIGHT:
                bestScore = this.bestRunScoreLimited(leaderConstraint, this.countTable, groupCount, 2, meldLimit / 2, null);
                break;
            case SeatManager.TRIPLE_STRAIGHT:
                bestScore = this.bestRunScoreLimited(leaderConstraint, this.countTable, groupCount, 3, meldLimit / 3, null);
                break;
            // A triple with a solo wing is 4 cards and with a pair wing 5, so meldLimit 8 with
            // solo wings means 2 triples.
            case SeatManager.PLANE_WITH_SOLO_WINGS:
                bestScore = this.tryPlane(leaderConstraint, this.countTable, groupCount, meldLimit / 4, 1);
                break;
            case SeatManager.PLANE_WITH_PAIR_WINGS:
                bestScore = this.tryPlane(leaderConstraint, this.countTable, groupCount, meldLimit / 5, 2);
                break;
            // Four with two attachments of 1 or 2 copies each.
            case SeatManager.FOUR_WITH_TWO:
                bestScore = this.tryQuadSet(leaderConstraint, this.countTable, groupCount, 1);
                break;
            case SeatManager.FOUR_WITH_TWO_PAIRS:
                bestScore = this.tryQuadSet(leaderConstraint, this.countTable, groupCount, 2);
                break;
        }
        // When this side holds the table, it plays only if the rival's hand size equals meldLimit,
        // the teammate has 3 or more cards, or its own hand size equals meldLimit, and only with a
        // play scoring at least handScore; otherwise it passes.
        if (isCurrentLeader) {
            int teamHandSize = this.getOtherHandSize(true);
            if (this.getOtherHandSize(false) == meldLimit || teamHandSize >= 3 || this.handSize == meldLimit) {
                if (handScore > bestScore) {
                    this.melds[0] = this.table.getPassButton();
                    return;
                } else {
                    this.tryFormMelds(this.scratchTiles, 0);
                    return;
                }
            } else {
                this.melds[0] = this.table.getPassButton();
                return;
            }
        } else {
            int rivalHandSize = this.getOtherHandSize(false);
            // Against the other side, four of a kind and the rocket are also weighed. Four of a
            // kind is skipped when the table already holds a bomb.
            if (playType != SeatManager.ROCKET && (playType > SeatManager.PAIR || meldLimit == rivalHandSize || rivalHandSize < 3 || this.handSize == 4 || this.handSize == 2)) {
                // Saves the best same-pattern reply before scratchTiles is reused for the four and
                // rocket tries.
                this.copyTilesCount(this.scratchTiles, this.sortedTiles);
                if (playType != SeatManager.BOMB) {
                    int fourScore = this.bestRunScore(0, this.countTable, groupCount, 4, null);
                    if (bestScore < fourScore) {
                        bestScore = fourScore;
                        this.copyTilesCount(this.scratchTiles, this.sortedTiles);
                    }
                }
                int rocketScore = this.tryRocket(this.countTable, groupCount);
                if (bestScore < rocketScore) {
                    bestScore = rocketScore;
                } else {
                    // When the rocket does not win, the best earlier candidate is restored
                    // from sortedTiles.
                    this.copyTilesCount(this.sortedTiles, this.scratchTiles);
                }
            }
            // Passes when no reply scored above zero.
            if (bestScore == 0) {
                this.melds[0] = this.table.getPassButton();
            } else {
                this.tryFormMelds(this.scratchTiles, 0);
            }
        }
    }

    /**
     * 执行出牌
     */
    int resolveMelds() {
        this.clearMelds();
        // An empty hand plays nothing and returns 0.
        if (this.handSize == 0) {
            return 0;
        } else {
            if (!this.isOpponent) {
                // Seat 0 returns handleConfirm's code: -1 when choosing starts, 0 while waiting, 1
                // once played.
                return this.handleConfirm();
            }
            // A meld limit of 0 means there is no play to follow, so this seat leads.
            if (this.rules.getMeldLimit() == 0) {
                this.planMelds();
            } else {
                this.planFollow();
            }
            // Takes every played card out of the hand; the pass button is not in the hand, so
            // removeTile finds no match for it.
            for (int i = 0; i < this.melds.length; i++) {
                if (this.melds[i] != null) {
                    this.removeTile(this.melds[i]);
                }
            }
            return 1;
        }
    }

    /**
     * 评估手牌得分
     */
    private int evaluateScore(int[][] counts, int numGroups) {
        // With null counts, scores this seat's own hand, which lets chooseAction rate every seat.
        if (counts == null) {
            counts = this.tempCounts;
            numGroups = this.countGroupKinds(this.handTiles, this.handSize, counts, false);
        }
        // placing accumulates a count for each part the hand is split into, and the result is
        // score*200/placing/totalHand, so fewer, stronger parts rate higher.
        int placing = 0;
        int score = 0;
        int totalHand = 0;
        // The rocket only counts when each joker has exactly one copy. It is worth 400 and
        // uses a single placing.
        if (counts[0][0] == CardGame.BIG_JOKER && counts[1][0] == CardGame.SMALL_JOKER) {
            if (counts[0][1] == 1 && counts[1][1] == 1) {
                placing++;
                score += 400;
                totalHand += 2;
                counts[0][1]--;
                counts[1][1]--;
            }
        }
        // Each four adds one placing and (value+15)*4 and is removed from the table; its cards
        // still count in totalHand.
        for (int i = 0; i < numGroups; i++) {
            totalHand += counts[i][1];
            if (counts[i][1] == 4) {
                placing++;
                score += (counts[i][0] + 15) * 4;
                counts[i][0] = 0;
                counts[i][1] = 0;
            }
        }
        // Nothing left in hand scores 6000, so a play that empties the hand wins any comparison.
        if (totalHand <= 0) {
            return 6000;
        }
        // Takes runs of triples, then pairs, then singles; each run found adds run*2 placings and
        // value*run per row, and its copies are removed.
        int run = 3;
        while (run > 0) {
            for (int i = 0; i < numGroups - CardGame.minRunLengths[run] + 1; i++) {
                int stepsOfRun = this.countRunLength(counts, numGroups, i, run, false);
                if (stepsOfRun > 0) {
                    placing += run * 2;
                    for (int j = i; j < i + stepsOfRun; j++) {
                        score += counts[j][0] * run;
                        counts[j][1] -= run;
                    }
                }
            }
            run--;
        }
        // Each leftover row adds one placing; a triple cancels one loose single already met. Rows
        // {4,1},{9,3} give placing 1, score 31, 31*200/1/4 = 1550, while {9,3},{4,1} give placing
        // 2 and 775, so row order changes the result.
        int looseSingles = 0;
        for (int i = 0; i < numGroups; i++) {
            if (counts[i][1] > 0) {
                placing++;
                int count = counts[i][1];
                int value = counts[i][0];
                // Value 15 counts double among the leftovers.
                if (value == 15) {
                    value *= 2;
                }
                switch (count) {
                    case 1:
                        looseSingles++;
                        break;
                    case 3:
                        if (looseSingles > 0) {
                            placing--;
                            looseSingles--;
                        }
                        break;
                }
                score += value * count;
            }
        }
        if (placing <= 0) {
            return 6000;
        }
        // Integer arithmetic, with each division truncating.
        return score * 200 / placing / totalHand;
    }

    /**
     * 检查本座位是否为当前座位
     */
    boolean isCurrentSeat() {
        // True when this seat is the highest bidder.
        return this.rules.getHighestBidder() == this.seatIndex;
    }

    boolean isSeatMatch(int seatIdx) {
        // Two seats match unless one of them is rules.getHighestBidder(). A seat always matches
        // itself.
        if (seatIdx == this.seatIndex) {
            return true;
        }
        int currentSeat = this.rules.getHighestBidder();
        if (seatIdx == currentSeat) {
            return false;
        }
        if (this.seatIndex == currentSeat) {
            return false;
        }
        return true;
    }

    /**
     * 计算机叫分策略
     */
    private int chooseAction() {
        int action = -1;
        // On the opening turn the computer always bids 1.
        if (this.rules.isOpeningTurn()) {
            action = 1;
        } else {
            // Otherwise it bids one level above the current bid only if its own hand outscores
            // every other seat's hand, and passes with -1 if not.
            int selfScore = this.evaluateScore(null, 0);
            int maxScore = 0;
            for (int i = 0; i < this.players.length; i++) {
                if (i != this.seatIndex) {
                    int score = this.players[i].evaluateScore(null, 0);
                    if (maxScore < score) {
                        maxScore = score;
                    }
                }
            }
            if (selfScore > maxScore) {
                action = this.rules.getBidLevel() + 1;
            }
        }
        // The choice is recorded with the rules before it is returned.
        this.rules.setSeatChoice(this.seatIndex, action);
        return action;
    }

    /**
     * 处理叫分
     */
    int nextAction() {
        if (!this.isOpponent) {
            // A confirmed menu choice is recorded and returned; -1 or 0 means pass.
            if (this.confirmPending) {
                this.menuOpen = false;
                this.confirmPending = false;
                this.rules.setSeatChoice(this.seatIndex, this.cursor);
                return this.cursor;
            }
            // First call opens the menu with the cursor one above the current bid (1 when none)
            // and returns -2; later calls return 0 until the choice is confirmed.
            if (!this.menuOpen) {
                this.menuOpen = true;
                if (this.rules.getBidLevel() == 0) {
                    this.cursor = 1;
                } else {
                    this.cursor = this.rules.getBidLevel() + 1;
                }
                return -2;
            }
            return 0;
        }
        return this.chooseAction();
    }

    /**
     * 选择当前牌
     */
    private void selectTile() {
        // Pressing on the button confirms the play or pass.
        if (this.cursor == this.handSize) {
            this.confirmPending = true;
            this.choosing = false;
            return;
        }
        // Pressing on a tile already selected confirms the selection, but only when it makes a
        // valid play.
        if (this.handTiles[this.cursor].isSelected() && this.canDeclare()) {
            this.choosing = false;
            this.confirmPending = true;
            return;
        }
        // With a selection already made, only the tile under the cursor is added.
        if (this.countSelected() > 0) {
            this.handTiles[this.cursor].setSelected(true);
        } else {
            // The first pick selects every tile from the first to the last of that value, unless
            // that is more than the meld limit when following; three 7s against a limit of 2
            // select just one.
            int cardValue = this.handTiles[this.cursor].getValue();
            int firstIndex = this.indexOfTileKind(cardValue);
            int lastIndex = this.lastIndexOfKind(cardValue);
            if (lastIndex - firstIndex + 1 > this.rules.getMeldLimit() && this.rules.getMeldLimit() > 0) {
                this.handTiles[this.cursor].setSelected(true);
            } else {
                for (int i = firstIndex; i <= lastIndex; i++) {
                    this.handTiles[i].setSelected(true);
                }
            }
        }
    }

    /**
     * 取消选择当前牌
     */
    private void deselectTile() {
        // The button slot has no tile to unselect.
        if (this.cursor == this.handSize) {
            return;
        }
        if (!this.handTiles[this.cursor].isSelected()) {
            return;
        }
        this.handTiles[this.cursor].setSelected(false);
    }

    /**
     * 查找指定点数牌的最后位置
     */
    private int lastIndexOfKind(int value) {
        // Returns -1 when no tile has that value.
        for (int i = this.handSize - 1; i >= 0; i--) {
            if (this.handTiles[i].getValue() == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取选择数量
     */
    private int countSelected() {
        int count = 0;
        for (int i = 0; i < this.handSize; i++) {
            if (this.handTiles[i].isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 清除所有选择
     */
    private void deselectAll() {
        for (int i = 0; i < this.handSize; i++) {
            if (this.handTiles[i].isSelected()) {
                this.handTiles[i].setSelected(false);
            }
        }
    }

    /**
     * 处理玩家按键输入
     */
    void handleKey(int key) {
        // Key codes: 0 previous, 1 next, 2 confirm or select, 3 unselect (choosing only).
        int max;
        if (this.menuOpen) {
            // The lowest bid offered is one above the current bid.
            max = this.rules.getBidLevel() + 1;
            switch (key) {
                // Cursor steps down through bids and wraps via -1 (pass) to 3. With bid level 1
                // (max 2): 2 goes to -1, then -1 to 3. With no bid yet (max 1) pass is skipped and
                // 1 goes straight to 3.
                case 0:
                    if (this.cursor == -1) {
                        this.cursor = 3;
                    } else {
                        this.cursor--;
                    }
                    if (this.cursor < max) {
                        this.cursor = -1;
                    }
                    if (this.cursor == -1 && max == 1) {
                        this.cursor = 3;
                    }
                    break;
                // Steps up through bids to -1 (pass) and back to max. With max 2: 3 goes to -1,
                // then to 2; with max 1, 3 goes straight back to 1.
                case 1:
                    if (this.cursor == -1) {
                        this.cursor = max;
                    } else {
                        this.cursor++;
                    }
                    if (this.cursor > 3) {
                        this.cursor = -1;
                    }
                    if (this.cursor == -1 && max == 1) {
                        this.cursor = max;
                    }
                    break;
                // Leaves the menu; the next nextAction call records the cursor.
                case 2:
                    this.confirmPending = true;
                    this.menuOpen = false;
                    break;
            }
        } else if (this.choosing) {
            switch (key) {
                case 0:
                    this.moveCursorUp();
                    break;
                case 1:
                    this.moveCursorDown();
                    break;
                case 2:
                    this.selectTile();
                    break;
                case 3:
                    this.deselectTile();
                    break;
            }
        }

    }

    /**
     * 移动光标上移
     */
    private void moveCursorUp() {
        // From the first tile it wraps to the button when the selection can be played or passed,
        // else to the last tile.
        if (this.cursor > 0) {
            this.cursor--;
        } else {
            if (this.canDeclare()) {
                this.cursor = this.handSize;
            } else {
                this.cursor = this.handSize - 1;
            }
        }
    }

    /**
     * 移动光标下移
     */
    private void moveCursorDown() {
        // Moves on to the button slot and wraps to 0, skipping the button when canDeclare is
        // false.
        if (this.cursor < this.handSize) {
            this.cursor++;
        } else {
            this.cursor = 0;
        }
        if (!this.canDeclare() && this.cursor == this.handSize) {
            this.cursor = 0;
        }
    }

    /**
     * 检查是否可以出牌
     */
    private boolean canDeclare() {
        // Copies the selected tiles into scratchTiles in hand order.
        int count = 0;
        for (int i = 0; i < this.handSize; i++) {
            if (this.handTiles[i].isSelected()) {
                this.scratchTiles[count] = this.handTiles[i];
                count++;
            }
        }
        // An empty selection is a pass, which is allowed only when following (meld limit not 0).
        if (count == 0) {
            if (this.rules.getMeldLimit() == 0) {
                return false;
            }
            return true;
        }
        // Also leaves countTable sorted by copies, which the swap below reads.
        this.handPattern = this.classifyHand(this.scratchTiles, count);
        if (this.handPattern == SeatManager.NO_TYPE) {
            return false;
        }
        // tryFormMelds lays the group with the most copies first, and the table compares that
        // first card, so the check must see the same card first.
        for (int i = 0; count > 2 && i < count; i++) {
            if (this.scratchTiles[i].getValue() == this.countTable[0][0]) {
                Card first = this.scratchTiles[0];
                this.scratchTiles[0] = this.scratchTiles[i];
                this.scratchTiles[i] = first;
                break;
            }
        }
        // Passes false here, where tryFormMelds passes true for the same check.
        return this.rules.checkMeld(this.scratchTiles, this.seatIndex, this.handPattern, count, false);
    }
}
