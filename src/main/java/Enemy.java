/**
 * One sprite in play, driven by its type. init binds the SpriteData for that type, updateBehavior
 * draws and advances the animation, and runBehavior runs the per-type step method. localBox is the
 * frame box relative to the sprite, hitBox a second box used only by type 11, and hitBoxes extra
 * per-frame boxes written for types 12, 14 and 15. All boxes are [left, top, right, bottom].
 */
public final class Enemy
{
    /**
     * Indexes GameResources.animations in init and picks the step method in runBehavior. The value
     * -1 it holds until init runs matches no case there, so runBehavior does nothing for it.
     */
    public int type = -1; // ID of the sprite type
    /**
     * Null until init runs. setSequence, updateFrameBox, loadHitBox, advanceFrame and
     * updateBehavior all dereference it, so init must come before any of them.
     */
    public SpriteData animation = null;
    
    // Current animation state
    public int frameId;
    /**
     * Index into animation.actions. Every step method also treats it as the sprite's state,
     * because each one copies it into state and nextState at the start of its tick.
     */
    public int sequence;
    /**
     * Position inside the current sequence, from 0 to sequenceLength - 1. advanceFrame holds it on
     * the last index instead of wrapping, and it is -1 when no sequence is set.
     */
    public int frameIndex;
    public int sequenceLength;
    /**
     * Set by advanceFrame when the last frame is reached, or at once when no sequence plays. Only
     * setSequence clears it. Step methods restart or switch sequences when they see it set.
     */
    public boolean finished;
    // Current state of the sprite and the state to go into
    public int state;
    /**
     * Written by the step methods during a tick. If it differs from state at the end of the tick,
     * setSequence(nextState) starts that sequence. Otherwise a finished sequence restarts.
     */
    public int nextState;
    public int kind;
    /**
     * World-space frame box. Left and top include posX and posY as they were at the last
     * updateFrameBox, while width and height come straight from frameBounds. These four are not
     * moved with the sprite until the next frame update.
     */
    public int boxLeft;
    public int boxTop;
    public int boxWidth;
    public int boxHeight;
    // tl and br coordinates of the current frame box
    public int[] localBox = new int[4];
    /**
     * Only loadHitBox fills it, and this class calls loadHitBox only for type 11, from setSequence
     * and advanceFrame. Other types keep the zeros it starts with.
     */
    public int[] hitBox = new int[4]; // Secondary box of the current frame, relative to the sprite
    /**
     * Two rows by default; stepLblis swaps in a three-row array.
     */
    public int[][] hitBoxes = new int[2][4]; // Extra hit boxes - x0, y0, x2, y2
    
    /**
     * Anchor point of the sprite. Every box in this class is stored relative to it, except boxLeft
     * and boxTop, which are world coordinates.
     */
    public int posX;
    public int posY;
    /**
     * Horizontal step per tick. Most moves subtract it, so a positive value lowers x. setFlipped
     * negates it to reverse the direction.
     */
    public int speedX;
    /**
     * Vertical step. steerToward and steerToOrigin overwrite it on every call, so a value set
     * elsewhere lasts only until the next steering move.
     */
    public int speedY;
    /**
     * Shared cooldown and phase counter. tickCounterActive and tickCounter advance it,
     * engageIfAligned and several step methods read it, and the player's own counter field is the
     * hit cooldown that damagePlayer checks.
     */
    public int counter;
    /**
     * Bosses choose attack tables, variant timing and end states from bands of this value. reset
     * sets it to 120.
     */
    public int energy; // Energy value of the current enemy
    /**
     * Amount passed to damagePlayer by the step methods that read this field. stepFiend's
     * sequences 4 and 7 pass a fixed 20 instead.
     */
    public int damage;
    /**
     * Raised by addCooldown up to a cap of 600 and cycled by tickSpawnTimer. reset sets it to 600.
     */
    public int spawnTimer;
    public boolean flipped = false; // When true, sprite moves to opposite horizontal direction
    
    /**
     * tickAnimTimer counts it up from 1 to 5 and then back to 0. Starting from 0 it stays 0.
     */
    public int animTimer;
    public int subState; // some enemies use this as substates (not all)
    /**
     * For type 11, updateAttackCooldown sets this from energy, and advanceFrame compares
     * stateTimer with it before adding variant offsets. A value of 0 turns those offsets off.
     */
    public byte shootInterval;
    /**
     * runAction moves the sprite straight until isBeyondEdge(pendingAction) holds and then clears
     * it. stepFiend uses the same field as a cooldown length instead.
     */
    public byte pendingAction; // Edge marker to reach before the sprite's own movement starts
    /**
     * stepFlydog and stepLblis read it as a phase. Type 11 also reads it to pick frame offsets in
     * advanceFrame and to map chooseAttack's choice to a sequence in stepFiend.
     */
    public int mode; // Current movement mode of the sprite
    public int scoreValue;
    /**
     * Anchor saved by the movement patterns. Zig-zag and spiral reset originX at every turn, while
     * the chase and approach patterns keep it as the point to return to.
     */
    public int originX;
    public int originY;
    public int spiralStep; // used in spiral movement
    public int turnStep; // vertical step used while flying straight
    /**
     * Each moveByPattern case reads its own numbering of this field. reset sets it to 0, which
     * most cases treat as the step that records the origin and starts.
     */
    public byte pattern; // Current step of the movement pattern
    /**
     * General timer whose meaning differs per type. Type 11 counts it against shootInterval,
     * stepEyeball counts patrol legs down with it, and stepFlydog cycles it between 1 and 6.
     */
    public int stateTimer;
    /**
     * runAction passes it to moveByPattern as the move id once pendingAction is clear. stepEyeball
     * and stepFlydog also use it as their own sub-phase, and stepLblis counts mode-3 shots with
     * it.
     */
    public int subMode;
    /**
     * patrolVertically reads it as a direction: 0 adds speedY to posY and 1 subtracts it. The boss
     * step methods reuse the same field for the move they have chosen.
     */
    public int action;
    /**
     * stepFiend sets it once x 128 is reached. stepDragon recomputes it every tick from animIndex,
     * after first reading the previous tick's value.
     */
    public boolean inRange;
    public int animIndex; // Frame id last returned by advanceFrame
    
    /**
     * Leaves animation null, so init must run before any animation or box method.
     */
    public Enemy() {
    }
    
    /**
     * Same as the no-argument constructor followed by init.
     */
    public Enemy(int kind, int type) {
        this();
        init(kind, type);
    }
    
    /**
     * Binds the animation for the type but does not start a sequence. The frame fields keep their
     * old values until setSequence is called.
     */
    public final void init(int kind, int type) {
        this.kind = kind;
        this.type = type;
        animation = GameResources.animations[type];
    }
    
    /**
     * Starts a sequence at its first frame and refreshes the boxes from that frame. A negative seq
     * stops animating instead, and the next advanceFrame call then reports finished with frameId
     * -1.
     */
    public final void setSequence(int seq) {
        finished = false;
        // With a negative seq nothing plays and the boxes are zeroed. finished stays false until
        // the next advanceFrame call sets it.
        if (seq < 0) {
            sequence = -1;
            sequenceLength = 0;
            frameIndex = -1;
            frameId = -1;
            clearBox();
            clearHitBox();
            return;
        }
        sequence = seq;
        // An index past the end of animation.actions fails here, so callers must pass a valid
        // action index or a negative value.
        sequenceLength = animation.actions[sequence].length;
        frameIndex = 0;
        frameId = animation.getAction(sequence, frameIndex);
        // Refreshing the box at once means collision checks later in the same tick use the new
        // first frame rather than the last frame of the old sequence.
        updateFrameBox(frameId);
        // Only type 11 has per-frame hit bounds loaded here. Other types leave hitBox as it is.
        if (type == 11) {
            loadHitBox(frameId);
        }
    }
    
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
    
    /**
     * setFlipped negates speedX, so calling this after a flip overwrites the sign the flip chose.
     */
    public final void setSpeed(int speedX, int speedY) {
        this.speedX = speedX;
        this.speedY = speedY;
    }

    // Reset local box
    public final void clearBox() {
        // localBox keeps its previous corners, so collision checks that read localBox still use
        // the last frame's box after this call.
        boxHeight = 0;
        boxWidth = 0;
        boxTop = 0;
        boxLeft = 0;
    }

    // Reset hit box
    public final void clearHitBox() {
        // Only type 11 uses hitBox, so other types leave it as it is.
        if (type == 11) {
            for (int i = 0; i < hitBox.length; i++) {
                hitBox[i] = 0;
            }
            return;
        }
    }

    // Update local box position
    public final void updateFrameBox(int frame) {
        // A negative frame, from setSequence with a negative seq or from an empty advanceFrame,
        // zeroes the world box and type 11's hitBox.
        if (frame < 0) {
            clearBox();
            clearHitBox();
            return;
        }
        // frameBounds holds four ints per frame, so frame << 2 is frame * 4. For example, frame 3
        // reads indices 12 to 15 as left, top, width and height, where left and top are offsets
        // from the sprite anchor.
        boxLeft = animation.frameBounds[(frame << 2)] + posX;
        boxTop = animation.frameBounds[(frame << 2) + 1] + posY;
        boxWidth = animation.frameBounds[(frame << 2) + 2];
        boxHeight = animation.frameBounds[(frame << 2) + 3];
        // Box relative to the sprite position
        localBox[0] = boxLeft - posX;
        localBox[1] = boxTop - posY;
        // Right and bottom are built from width and height, so localBox is [left, top, left +
        // width, top + height] relative to the anchor. For example, left -10, top -8, width 20 and
        // height 16 give [-10, -8, 10, 8].
        localBox[2] = boxWidth + localBox[0];
        localBox[3] = boxHeight + localBox[1];
    }

    // Check for collision between sprites.
    public final boolean collidesWith(Enemy other) {
        // Tests the other sprite's frame box against this one's. Each box is taken relative to its
        // own position, using the data from that sprite's last frame update.
        return hitsBox(other.posX, other.posY, other.localBox);
    }

    // Sprite collision check
    public final boolean hitsBox(int x, int y, int[] rect) {
        // Moves the other anchor into this sprite's coordinates and then uses the separating-axis
        // test. There is no overlap if the other box starts right of or below this box, or ends
        // left of or above it, and equal edges count as a hit. For example, this at (100,50) with
        // [-10,-8,10,8] and the other at (115,50) with [-5,-5,5,5]: newX is 15, and the left edge
        // 10 equals the right edge 10, so it hits.
        int newX = x - posX;
        int newY = y - posY;
        if (newX + rect[0] > localBox[2] || newY + rect[1] > localBox[3]) {
            return false;
        }
        if (newX + rect[2] < localBox[0] || newY + rect[3] < localBox[1]) {
            return false;
        }
        return true;
    }

    // Loads the box associated with hit frames
    public final void loadHitBox(int frame) {
        if (frame < 0) {
            return;
        }
        // hitBounds has the same four-per-frame layout as frameBounds, but here it is turned
        // into corners: right = left + width, bottom = top + height. A negative frame keeps the
        // previous box.
        hitBox[0] = animation.hitBounds[(frame << 2)]; // box left
        hitBox[1] = animation.hitBounds[(frame << 2) + 1]; // box top
        hitBox[2] = animation.hitBounds[(frame << 2) + 2] + hitBox[0]; // box right
        hitBox[3] = animation.hitBounds[(frame << 2) + 3] + hitBox[1]; // box bottom
    }

    // Sprite hit box collision check
    public final boolean overlapsActorHitBox(Enemy other) {
        // Uses the same edge test as hitsBox but against hitBox, which this class loads only for
        // type 11. Only stepFiend calls it.
        return overlapsHitBoxAt(other.posX, other.posY, other.localBox);
    }

    // Hit check against the hit box
    public final boolean overlapsHitBoxAt(int x, int y, int[] rect) {
        // Touching edges count as a hit here too. For example, with hitBox [0,0,20,10], a rect
        // whose right edge lands exactly on x 0 still overlaps.
        int newX = x - posX;
        int newY = y - posY;
        if (newX + rect[0] > hitBox[2] || newY + rect[1] > hitBox[3]) {
            return false;
        }
        if (newX + rect[2] < hitBox[0] || newY + rect[3] < hitBox[1]) {
            return false;
        }
        return true;
    }

    // Check against a fixed 36x38 box to the left of the frame's bottom edge
    public final boolean overlapsFixedBox(int x, int y, int[] rect) {
        // Builds a world-space box whose right edge is boxLeft and whose top is the frame's bottom
        // edge, then turns it into sprite-relative corners for the usual edge test. For example,
        // boxLeft 90, boxTop 40 and boxHeight 30 at (128,88) give world x 54..90 and y 70..108,
        // which is [-74, -18, -38, 20] relative.
        int posX0 = boxLeft - 36;
        int posY0 = boxTop + boxHeight;
        int newX = x - posX;
        int newY = y - posY;
        int[] box = new int[4];
        box[0] = posX0 - posX;
        box[1] = posY0 - posY;
        box[2] = box[0] + 36;
        box[3] = box[1] + 38;
        if (newX + rect[0] > box[2] || newY + rect[1] > box[3]) {
            return false;
        }
        if (newX + rect[2] < box[0] || newY + rect[3] < box[1]) {
            return false;
        }
        return true;
    }

    /**
     * box is relative to this sprite as [left, top, right, bottom], and rect is relative to
     * (x, y). Touching edges count, as in hitsBox.
     */
    public final boolean overlapsBoxAt(int[] box, int x, int y, int[] rect) {
        int newX = x - posX;
        int newY = y - posY;
        if (newX + rect[0] > box[2] || newY + rect[1] > box[3]) {
            return false;
        }
        if (newX + rect[2] < box[0] || newY + rect[3] < box[1]) {
            return false;
        }
        return true;
    }

    // Check for collision across all current hit boxes
    public final boolean overlapsAnyHitBox(int x, int y, int[] rect) {
        // Returns true at the first row that overlaps, and false for an empty array. Every row is
        // tested, including rows that the current frame did not rewrite.
        for (int i = 0; i < hitBoxes.length; i++) {
            if (overlapsBoxAt(hitBoxes[i], x, y, rect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws before advancing, so the frame drawn is the one chosen on the previous call. The frame
     * advanced below shows on the next draw.
     */
    public final void updateBehavior() {
        animation.draw(posX, posY, frameId, flipped);
        // && binds tighter than ||. The first clause holds for any type except the player's type
        // and 16 while specialEffects is set. The second also includes the player's type when
        // heroId is 71 and specialState is 3.
        if (GameCanvas.specialEffects != null && type != GameCanvas.player.type && type != 16
           || GameCanvas.heroId == 71 && GameCanvas.specialEffects != null && GameCanvas.specialState == 3 && type != 16)
        {
            // While an effect is active only some sequences keep animating
            if (type == 10 && sequence == 3 || type == 11 && sequence == 8 || type == 12 && sequence == 5
               || type == 7 && sequence == 2 || type == 8 && sequence == 2)
            {
                // The return value is dropped here, so animIndex keeps its old value while the
                // effect runs, except in the type 11 cases below.
                advanceFrame();
            }
            // In states 4 and 7, type 11 switches to a frame variant once it is past a given
            // frame, even during the effect. Setting mode first makes advanceFrame add 25 or 11 at
            // once, and the mode check stops this from repeating while mode stays 5 or 6.
            if (type == 11) {
                switch (state) {
                    case 4 -> {
                        if (frameIndex >= 6 && mode != 5) {
                            mode = 5;
                            animIndex = advanceFrame();
                        }
                    }
                    case 7 -> {
                        if (frameIndex >= 7 && mode != 6) {
                            mode = 6;
                            animIndex = advanceFrame();
                        }
                    }
                    default -> {}
                }
            }
        } else {
            // This is where animIndex is refreshed outside the effect branch. The step methods
            // read animIndex to place hit boxes and to trigger frame-specific events.
            animIndex = advanceFrame(); // Advance the current frame if sequence is playing
        }
    }

    // Advance the current frame
    public final int advanceFrame() {
        // With no sequence playing, it reports a finished, empty animation with frameId -1 and
        // sequenceLength 0. The frame box is not updated on this path.
        if (frameIndex < 0 || frameId < 0) {
            sequenceLength = 0;
            frameIndex = -1;
            frameId = -1;
            finished = true;
            return frameId;
        }
        // Increment frame index and check for sequence completion
        frameIndex++;
        // Past the end the index steps back to the last frame, so the sequence holds there and
        // reports finished until setSequence restarts it. For example, a length of 4 plays 0, 1,
        // 2, 3, 3, 3.
        if (frameIndex >= sequenceLength) {
            frameIndex--;
            finished = true;
        }
        // The id is read again even while the last frame is held, so the type 11 offsets below are
        // applied to the held frame on every tick.
        frameId = animation.getAction(sequence, frameIndex); // get the next frame ID
        // Type 11 picks variant frames by adding an offset to the id from the action table: mode 5
        // adds 25 and mode 6 adds 11. The result must still be a valid frame for frameBounds and
        // hitBounds, which are read in groups of four.
        if (type == 11) {
            if (mode == 5) {
                frameId = frameId + 25;
            } else if (mode == 6) {
                frameId = frameId + 11;
            }
            // When stateTimer passes a positive shootInterval, one more offset is added (only at
            // energy 1200 or less) and stateTimer restarts at 0. Offsets stack, so mode 5 gets +25
            // above and +10 here, 35 in all. For example, energy 1000 gives shootInterval 3, so
            // the offset fires once stateTimer reaches 4.
            if (stateTimer > shootInterval && shootInterval > 0) {
                if (energy <= 1200) {
                    switch (mode) {
                        case 0, 1 -> {
                            frameId = frameId + 16;
                        }
                        case 2 -> {
                            frameId = frameId + 6;
                        }
                        case 3 -> {
                            frameId = frameId + 11;
                        }
                        case 4 -> {
                            frameId = frameId + 14;
                        }
                        case 5 -> {
                            frameId = frameId + 10;
                        }
                        default -> {}
                    }
                }
                stateTimer = 0;
            }
            // hitBox is read with the offset id, so the hit box follows the frame actually
            // shown.
            loadHitBox(frameId);
        }
        // Runs for every type after the type 11 extras, so localBox matches the final frameId.
        updateFrameBox(frameId);
        return frameId;
    }

    // Run the behaviour for this sprite type
    public final void runBehavior() {
        // Each step method is meant to run once per tick. It copies sequence into state and
        // nextState, runs its logic, and ends with setSequence when nextState changed or the
        // sequence finished.
        switch (type) {
            case 0:
                stepEagle();
                break;
            case 1:
                stepBird();
                break;
            case 2:
                stepGhost();
                break;
            case 3:
                stepBlueBat();
                break;
            case 4:
                stepGreenBat();
                break;
            case 5:
                stepThunderbird();
                break;
            case 6:
                stepDeadhead();
                break;
            case 7:
                stepEyeball();
                break;
            case 8:
                stepFlydog();
                break;
            case 9:
                stepCloudBlock();
                break;
            case 10:
                stepDragon();
                break;
            case 11:
                stepFiend();
                break;
            case 12:
                stepLblis();
                break;
            case 13:
                stepJzy();
                break;
            case 14:
                stepLzz();
                break;
            case 15:
                stepNezha();
                break;
            case 16:
                stepBlast();
                break;
            // Types outside 0 to 16, including the -1 held before init, do nothing.
            default:
                break;
        }
    }

    /**
     * Only advances the counter and adds 5 to spawnTimer, capped at 600. Nothing here changes
     * nextState, so the current sequence simply restarts each time it finishes.
     */
    public final void stepJzy() {
        // state and nextState start out equal to the playing sequence. Any assignment to nextState
        // during this tick triggers setSequence at the end.
        state = nextState = sequence;
        // tickCounterActive only advances a counter that is already above 0. Once started, the
        // counter climbs 2 to 6 and then drops to 0.
        tickCounterActive(6);
        addCooldown(5);
        if (state != nextState) {
            setSequence(nextState);
        } else if (finished) {
            setSequence(state);
        }
    }

    /**
     * Uses the same loop as stepJzy with a cooldown step of 3. In sequence 1, frames 5 to 9 place
     * two hit boxes on opposite sides of the anchor, but this method does not test them against
     * the player itself.
     */
    public final void stepLzz() {
        state = nextState = sequence;
        tickCounterActive(6);
        addCooldown(3);
        switch (state) {
            case 1 -> {
                // Frames outside 5 to 9 leave both rows as the last matching frame set them.
                switch (animIndex) {
                    case 5 -> {
                        hitBoxes[0][0] = -32;
                        hitBoxes[0][1] = -20;
                        hitBoxes[0][2] = -14;
                        hitBoxes[0][3] = -9;

                        hitBoxes[1][0] = 13;
                        hitBoxes[1][1] = 4;
                        hitBoxes[1][2] = 34;
                        hitBoxes[1][3] = 16;
                    }
                    case 6 -> {
                        hitBoxes[0][0] = -18;
                        hitBoxes[0][1] = -34;
                        hitBoxes[0][2] = -7;
                        hitBoxes[0][3] = -17;

                        hitBoxes[1][0] = 6;
                        hitBoxes[1][1] = 12;
                        hitBoxes[1][2] = 18;
                        hitBoxes[1][3] = 31;
                    }
                    case 7 -> {
                        hitBoxes[0][0] = -2;
                        hitBoxes[0][1] = -37;
                        hitBoxes[0][2] = 2;
                        hitBoxes[0][3] = -17;

                        hitBoxes[1][0] = -2;
                        hitBoxes[1][1] = 16;
                        hitBoxes[1][2] = 2;
                        hitBoxes[1][3] = 36;
                    }
                    case 8 -> {
                        hitBoxes[0][0] = 9;
                        hitBoxes[0][1] = -35;
                        hitBoxes[0][2] = 17;
                        hitBoxes[0][3] = -18;

                        hitBoxes[1][0] = -18;
                        hitBoxes[1][1] = 11;
                        hitBoxes[1][2] = -6;
                        hitBoxes[1][3] = 30;
                    }
                    case 9 -> {
                        hitBoxes[0][0] = 18;
                        hitBoxes[0][1] = -19;
                        hitBoxes[0][2] = 36;
                        hitBoxes[0][3] = -10;

                        hitBoxes[1][0] = -33;
                        hitBoxes[1][1] = 5;
                        hitBoxes[1][2] = -13;
                        hitBoxes[1][3] = 15;
                    }
                    default -> {}
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
        } else if (finished) {
            setSequence(state);
        }
    }

    /**
     * Works like stepLzz with a cooldown step of 4, but frames 3 to 7 of sequence 1 move only
     * hitBoxes[0]. Row 1 is not written here.
     */
    public final void stepNezha() {
        state = nextState = sequence;
        tickCounterActive(6);
        addCooldown(4);
        switch (state) {
            case 1 -> {
                switch (animIndex) {
                    case 3 -> {
                        hitBoxes[0][0] = -4;
                        hitBoxes[0][1] = -41;
                        hitBoxes[0][2] = 12;
                        hitBoxes[0][3] = -7;
                    }
                    case 4 -> {
                        hitBoxes[0][0] = 9;
                        hitBoxes[0][1] = -39;
                        hitBoxes[0][2] = 25;
                        hitBoxes[0][3] = -7;
                    }
                    case 5 -> {
                        hitBoxes[0][0] = 12;
                        hitBoxes[0][1] = -24;
                        hitBoxes[0][2] = 44;
                        hitBoxes[0][3] = -3;
                    }
                    case 6 -> {
                        hitBoxes[0][0] = 9;
                        hitBoxes[0][1] = -8;
                        hitBoxes[0][2] = 35;
                        hitBoxes[0][3] = 10;
                    }
                    case 7 -> {
                        hitBoxes[0][0] = 9;
                        hitBoxes[0][1] = -3;
                        hitBoxes[0][2] = 28;
                        hitBoxes[0][3] = 28;
                    }
                    default -> {}
                    
                }
            }
            default -> {}
        }
        // Returning after setSequence gives the same result as the else-if form in stepJzy: a
        // state change takes priority over a restart.
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Sequence 0 flies by runAction until engageIfAligned finds the player in line. Sequence 1
     * then deals damage, falling back to 0 when the hit lands or when the alignment is lost.
     */
    public final void stepEagle() {
        state = nextState = sequence;
        tickAnimTimer();
        switch (state) {
            case 0 -> {
                // engageIfAligned may set nextState to 1 here, but runAction still moves the
                // sprite this tick before the switch at the end.
                engageIfAligned(1);
                // After a hit the counter is 1, and this call counts it 2 to 5 and back to 0. Both
                // engaging and hitting need a counter of at most 1, so once it reaches 2 they wait
                // for it to wrap.
                tickCounterActive(5);
                runAction();
            }
            case 1 -> {
                // collidesWith compares the two frame boxes. damagePlayer only takes effect while
                // the player's own counter is 0.
                if (collidesWith(GameCanvas.player) && counter <= 1) {
                    damagePlayer(damage);
                    nextState = 0;
                    // Only a counter of 0 is raised to 1, which starts the tickCounterActive cycle
                    // in state 0. A counter already at 1 is left as it is.
                    if (counter == 0) {
                        counter++;
                    }
                } else if (!engageIfAligned(1)) {
                    nextState = 0;
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Moves along its runAction path with a counter cycle of 10. No collision test is made in this
     * method.
     */
    public final void stepBird() {
        state = nextState = sequence;
        switch (state) {
            case 0 -> {
                tickCounterActive(10);
                runAction();
                tickAnimTimer();
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Uses tickCounter, which counts up from 0, so this sprite's counter cycles every 34 ticks
     * whether or not a move started it.
     */
    public final void stepGhost() {
        state = nextState = sequence;
        switch (state) {
            case 0 -> {
                tickCounter(33);
                runAction();
                tickAnimTimer();
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Uses a counter cycle of 20. For this type, moveByPattern id 4 starts the cycle when the
     * counter is 0.
     */
    public final void stepBlueBat() {
        state = nextState = sequence;
        switch (state) {
            case 0 -> {
                tickCounterActive(20);
                runAction();
                tickAnimTimer();
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Like stepEagle, except that on alignment it snaps posX to 8 right of the player before
     * runAction moves it. Its type, 4, also shrinks the chase range in moveByPattern to 8.
     */
    public final void stepGreenBat() {
        state = nextState = sequence;
        tickAnimTimer();
        switch (state) {
            case 0 -> {
                if (engageIfAligned(1)) {
                    // The snap comes before runAction, so this tick's move starts from player.posX
                    // + 8.
                    posX = GameCanvas.player.posX + 8;
                }
                tickCounterActive(5);
                runAction();
            }
            case 1 -> {
                if (collidesWith(GameCanvas.player) && counter <= 1) {
                    damagePlayer(damage);
                    nextState = 0;
                    if (counter == 0) {
                        counter++;
                    }
                } else if (!engageIfAligned(1)) {
                    nextState = 0;
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Follows its runAction path and damages on contact with a margin of 4, so it hits a little
     * before the two boxes touch.
     */
    public final void stepThunderbird() {
        state = nextState = sequence;
        tickAnimTimer();
        switch (state) {
            case 0 -> {
                runAction();
                // A margin of 4 grows this sprite's box by 4 on every side. damagePlayer's own
                // cooldown limits how often the hit lands.
                if (overlapsWithMargin(GameCanvas.player.posX, GameCanvas.player.posY, GameCanvas.player.localBox, 4)) {
                    damagePlayer(damage);
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Sequence 0 follows its path until the player is close, then sequence 1 hits with a wide
     * margin and removes the sprite from GameCanvas.sprites when it finishes.
     */
    public final void stepDeadhead() {
        state = nextState = sequence;
        tickAnimTimer();
        switch (state) {
            case 0 -> {
                // This is a Manhattan distance. For example, 10 apart in x and 14 apart in y sum
                // to 24, which triggers sequence 1.
                if (Math.abs(posX - GameCanvas.player.posX) + Math.abs(posY - GameCanvas.player.posY) <= 24) {
                    nextState = 1;
                }
                runAction();
            }
            case 1 -> {
                if (overlapsWithMargin(GameCanvas.player.posX, GameCanvas.player.posY, GameCanvas.player.localBox, 24)) {
                    damagePlayer(damage);
                }
                // The rest of the method still runs on this object after it is removed from the
                // list.
                if (finished) {
                    GameCanvas.sprites.removeElement(this);
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Sequence 0 enters along its path and then alternates random vertical legs. Sequence 1 is an
     * attack started when level with the player. Sequence 2, when finished, sets waveState to 2
     * and empties sprites and laser.
     */
    public final void stepEyeball() {
        state = nextState = sequence;
        tickAnimTimer();
        switch (state) {
            case 0 -> {
                // stateTimer 0 means the sprite is still entering, so runAction moves it. 1 means
                // a new leg is rolled, and values above 1 count down. For example, after a roll
                // stateTimer is 21, so the leg lasts 20 ticks before the next roll at 1.
                if (stateTimer == 0) {
                    runAction();
                } else if (stateTimer == 1) {
                    speedY = 3;
                    // action sets the starting direction for patrolVertically, and subMode chooses
                    // between patrolling and tracking.
                    action = GameResources.randomBelow(2);
                    if (GameResources.randomBelow(2) < 1) {
                        subMode = 1;
                    } else {
                        subMode = 2;
                    }
                    stateTimer = 21;
                } else {
                    stateTimer--;
                }
                // subMode 1 bounces between y 0 and 176. subMode 2 follows the player's y at
                // speedY and stops before the frame box would pass those same limits.
                switch (subMode) {
                    case 1 -> {
                        patrolVertically(0, 176);
                    }
                    case 2 -> {
                        if (posY > GameCanvas.player.posY && posY + localBox[1] - speedY > 0) {
                            posY -= speedY;
                        } else if (posY < GameCanvas.player.posY && posY + localBox[3] + speedY < 176) {
                            posY += speedY;
                        }
                    }
                    default -> {}
                }
                // Once runAction has cleared pendingAction, the first tick sets subMode 1 and
                // stateTimer 1, so the roll at the top happens on the next tick.
                if (pendingAction == 0) {
                    if (stateTimer == 0) {
                        subMode = 1;
                        stateTimer = 1;
                    }
                    // After an attack the counter is 1 or 2, and tickCounterActive(16) below runs
                    // it up to 16 before it returns to 0. This spaces attacks apart, and the y
                    // test only fires within 16 of the player's height.
                    if (counter == 0 && Math.abs(posY - GameCanvas.player.posY) <= 16) {
                        nextState = 1;
                    }
                }
                tickCounterActive(16);
            }
            case 1 -> {
                // Frame 6 of the attack marks the shot. The counter goes from 0 to 1, or to 2 if
                // it was already set.
                if (animIndex == 6) {
                    if (counter == 0) {
                        counter = 1;
                    } else {
                        counter = 2;
                    }
                }
                // When finished, the laser is cleared and a fresh patrol leg starts, with
                // stateTimer at 15 counting down.
                if (finished) {
                    GameCanvas.laser = null;
                    subMode = 1;
                    stateTimer = 15;
                    action = GameResources.randomBelow(2);
                    nextState = 0;
                }
            }
            // Same finish as stepFlydog's sequence 2.
            case 2 -> {
                counter = 0;
                if (finished) {
                    GameCanvas.waveState = 2;
                    GameCanvas.sprites.removeAllElements();
                    GameCanvas.laser = null;
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Mode 0 enters along the runAction path until x 128. Mode 1 then patrols between y 24 and 152
     * and uses subMode to jump between screen quarters with respawnAt, sometimes landing beside
     * the player and switching to sequence 1.
     */
    public final void stepFlydog() {
        state = nextState = sequence;
        tickAnimTimer();
        // stateTimer runs 1 to 6 and then 0, like tickAnimTimer. The subMode steps below wait for
        // it to read 0 (or 4), so each jump is spaced a few ticks after the last.
        if (stateTimer > 0 && stateTimer < 6) {
            stateTimer++;
        } else {
            stateTimer = 0;
        }
        switch (state) {
            case 0 -> {
                switch (mode) {
                    case 0 -> {
                        runAction();
                        if (posX <= 128) {
                            mode = 1;
                        }
                    }
                    case 1 -> {
                        int roll = GameResources.randomBelow(100);
                        tickCounterActive(15);
                        patrolVertically(24, 152);
                        // posX == 128 needs an exact value: the entry path must stop on 128, or
                        // subMode 3 must place the sprite there. The threshold grows with the
                        // player's distance from x 50. For example, a player at x 90 gives 40 / 2
                        // + 5 = 25, so a roll above 25 starts a jump.
                        if (posX == 128 && Math.abs(GameCanvas.player.posX - 50) / 2 + 5 < roll && counter == 0 && subMode == 0) {
                            subMode = 1;
                            stateTimer = 1;
                            counter = 1;
                            respawnAt(0);
                        }
                        // A roll under 50 also starts the counter cycle while it is idle.
                        // tickCounterActive(15) runs the counter up to 15 and back to 0.
                        if (counter == 0 && roll < 50) {
                            counter = 1;
                        }
                        // subMode 1 jumps to a quarter that is neither its own nor the player's.
                        // subMode 2 either lands 16 beside the player (subMode 4) or jumps to the
                        // opposite quarter and starts sequence 1. subMode 3, set by sequence 1,
                        // returns to x 128 at y 152 or 24. subMode 4 waits for stateTimer 4 and
                        // then starts sequence 1.
                        switch (subMode) {
                            case 1 -> {
                                if (stateTimer == 0) {
                                    stateTimer = 1;
                                    subMode = 2;
                                    respawnAt(1);
                                }
                            }
                            case 2 -> {
                                if (stateTimer == 0) {
                                    stateTimer = 1;
                                    if (GameResources.randomBelow(100) < 25) {
                                        // When the player's x is above 88, the sprite goes 16 to
                                        // the player's left and is flipped. Otherwise it goes 16
                                        // to the right, unflipped.
                                        if (GameCanvas.player.posX > 88) {
                                            posX = GameCanvas.player.posX - 16;
                                            posY = GameCanvas.player.posY;
                                            setFlipped(true);
                                        } else {
                                            posX = GameCanvas.player.posX + 16;
                                            posY = GameCanvas.player.posY;
                                            setFlipped(false);
                                        }
                                        subMode = 4;
                                    } else {
                                        respawnAt(0);
                                        counter = 0;
                                        nextState = 1;
                                    }
                                }
                            }
                            case 3 -> {
                                if (stateTimer == 0) {
                                    stateTimer = 1;
                                    subMode = 0;
                                    posX = 128;
                                    if (GameCanvas.player.posY > 88) {
                                        posY = 152;
                                    } else {
                                        posY = 24;
                                    }
                                }
                            }
                            case 4 -> {
                                if (stateTimer == 4) {
                                    stateTimer = 1;
                                    counter = 0;
                                    nextState = 1;
                                }
                            }
                            default -> {}
                        }
                    }
                    default -> {}
                }
            }
            // Sequence 1 lasts until stateTimer cycles back to 0. It then returns to sequence 0
            // with subMode 3, so the next mode-1 pass moves back to x 128. Meanwhile, contact with
            // an 8 margin damages the player.
            case 1 -> {
                if (stateTimer == 0) {
                    stateTimer = 1;
                    subMode = 3;
                    setFlipped(false);
                    nextState = 0;
                }
                if (overlapsWithMargin(GameCanvas.player.posX, GameCanvas.player.posY, GameCanvas.player.localBox, 8)) {
                    damagePlayer(damage);
                }
            }
            case 2 -> {
                counter = 0;
                if (finished) {
                    GameCanvas.waveState = 2;
                    GameCanvas.sprites.removeAllElements();
                    GameCanvas.laser = null;
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Rises from y 196 at x 128 to y 88 and then zig-zags with pattern 12. It loses 100 energy at
     * every tickCounter(20) wrap, and dashes sideways for 20 ticks when action reaches exactly 10
     * while energy is between 1 and 2999.
     */
    public final void stepCloudBlock() {
        state = nextState = sequence;
        tickAnimTimer();
        switch (state) {
            case 0 -> {
                if (stateTimer == 0) {
                    posY = 196;
                    posX = 128;
                    stateTimer = 1;
                } else if (stateTimer == 1) {
                    posY -= speedY;
                    if (posY <= 88) {
                        stateTimer = 2;
                    }
                } else {
                    moveByPattern(12);
                    // The counter reads 0 once every 21 ticks, so this drain alone takes 30
                    // cycles, 630 ticks, to remove 3000 energy. action counts the wraps.
                    if (counter == 0) {
                        energy -= 100;
                        action++;
                    }
                    tickCounter(20);
                    // stateTimer 3 to 22 is a dash. posX moves by speedX each tick unless
                    // isOutOfBounds reports that the next step would leave the area, and
                    // stateTimer 23 falls back to 2.
                    if (stateTimer > 2 && stateTimer <= 22) {
                        if (!isOutOfBounds()) {
                            posX += speedX;
                        }
                        stateTimer++;
                    } else {
                        stateTimer = 2;
                    }
                    // Moving stateTimer off 2 starts a dash on the next tick, and action restarts
                    // its wrap count.
                    if (energy < 3000 && energy > 0 && action == 10) {
                        stateTimer++;
                        action = 0;
                    }
                    if (collidesWith(GameCanvas.player)) {
                        damagePlayer(damage);
                    }
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Deals body damage every tick. Sequences 0, 2, 5 and 7 choose the next move from action and
     * counter. Sequences 1 and 6 move the dragon away and back. Sequences 8 to 18 form an attack
     * chain steered by chooseAction. Sequence 3 removes the sprite and sets playerDead when it
     * finishes.
     */
    public final void stepDragon() {
        state = nextState = sequence;
        tickAnimTimer();
        // The state 4 finish sets the counter to 1, and this call then runs a 30-tick cycle.
        // chooseActionAlt only picks actions 2 and 3 at counter 0, so those wait for the wrap.
        tickCounterActive(30);
        if (collidesWith(GameCanvas.player)) {
            damagePlayer(damage);
        }
        switch (state) {
            case 0, 7 -> {
                // When the sequence finishes, the action chosen on earlier ticks decides the next
                // sequence: 1 goes to 6, 2 to 8 and 3 to 4. With action 0, a randomBelow(10) roll
                // under 8 goes to 5. From 7, state 0 is set first, so a failed roll still returns
                // to 0.
                if (finished) {
                    switch (action) {
                        case 0 -> {
                            if (state == 7) {
                                nextState = 0;
                            }
                            if (GameResources.randomBelow(10) < 8) {
                                nextState = 5;
                            }
                        }
                        case 1 -> nextState = 6;
                        case 2 -> nextState = 8;
                        case 3 -> nextState = 4;
                        default -> {
                        }
                    }
                }
                // Runs after the finish check, so the action used when the sequence finishes is
                // the one chosen on the previous tick.
                chooseActionAlt();
                // tryRetreat can replace the choice above with sequence 6 in the same tick.
                tryRetreat();
            }
            // Sequence 1 lowers y by 8 each tick, and once y is under 166 it drifts 2 toward the
            // player's x. After y passes -590 it is placed at (128,176) with action 0 for sequence
            // 2.
            case 1 -> {
                posY -= 8;
                if (posY < -590) {
                    posX = 128;
                    posY = 176;
                    action = 0;
                    nextState = 2;
                }
                if (posY < 166) {
                    if (GameCanvas.player.posX > posX) {
                        posX += 2;
                    } else {
                        posX -= 2;
                    }
                }
            }
            // Sequence 2 lowers y by speedY. When finished, it maps action to the next sequence as
            // the other choosers do, and tryRetreat may still override that.
            case 2 -> {
                posY -= speedY;
                if (finished) {
                    switch (action) {
                        case 0 -> nextState = 0;
                        case 1 -> nextState = 6;
                        case 2 -> nextState = 8;
                        case 3 -> nextState = 4;
                        default -> {
                        }
                    }
                    tryRetreat();
                }
                chooseActionAlt();
            }
            case 3 -> {
                if (finished) {
                    GameCanvas.sprites.removeElement(this);
                    GameCanvas.playerDead = true;
                }
            }
            // Sequence 4 sets the counter to 1 when it finishes, which starts the 30-tick cycle,
            // and goes to sequence 7 with action reset.
            case 4 -> {
                if (finished) {
                    counter = 1;
                    action = 0;
                    nextState = 7;
                }
            }
            case 5 -> {
                if (finished) {
                    switch (action) {
                        case 0 -> {
                            if (GameResources.randomBelow(10) < 8) {
                                nextState = 0;
                            }
                        }
                        case 1 -> nextState = 6;
                        case 2 -> nextState = 8;
                        case 3 -> nextState = 4;
                        default -> {
                        }
                    }
                }
                chooseActionAlt();
                tryRetreat();
            }
            // Sequence 6 adds 10 to y and subtracts 2 from x each tick until y passes 256. It then
            // lines up on the player's x and starts sequence 1.
            case 6 -> {
                if (posY > 256) {
                    posX = GameCanvas.player.posX;
                    nextState = 1;
                } else {
                    posY += 10;
                    posX -= 2;
                }
            }
            // Sequences 8 and 9 ask chooseAction for the next step. A player right of x 112 gives
            // 9, a player with y over 128 gives 13, and anything else gives 12.
            case 8 -> {
                if (finished) {
                    chooseAction();
                    switch (action) {
                        case 4 -> nextState = 9;
                        case 5 -> nextState = 13;
                        case 6 -> nextState = 12;
                    }
                }
            }
            // Only this chooser maps action 7, reached from the seventh chooseAction call, to the
            // chain's end in sequence 18.
            case 9 -> {
                if (finished) {
                    chooseAction();
                    switch (action) {
                        case 4 -> nextState = 9;
                        case 5 -> nextState = 13;
                        case 6 -> nextState = 12;
                        case 7 -> nextState = 18;
                    }
                }
            }
            // Sequences 10 and 11 use the same chooser with different targets. Sequence 10 leads
            // to 15, 10 or 14, and sequence 11 to 17, 16 or 11.
            case 10 -> {
                if (finished) {
                    chooseAction();
                    switch (action) {
                        case 4 -> nextState = 15;
                        case 5 -> nextState = 10;
                        case 6 -> nextState = 14;
                        case 7 -> nextState = 15;
                    }
                }
            }
            case 11 -> {
                if (finished) {
                    chooseAction();
                    switch (action) {
                        case 4 -> nextState = 17;
                        case 5 -> nextState = 16;
                        case 6 -> nextState = 11;
                        case 7 -> nextState = 17;
                    }
                }
            }
            // Sequences 12 to 17 are single follow-ups that return to chooser 9, 10 or 11 when
            // they finish.
            case 12 -> {
                if (finished) {
                    nextState = 11;
                }
            }
            case 13 -> {
                if (finished) {
                    nextState = 10;
                }
            }
            case 14 -> {
                if (finished) {
                    nextState = 11;
                }
            }
            case 15 -> {
                if (finished) {
                    nextState = 9;
                }
            }
            case 16 -> {
                if (finished) {
                    nextState = 10;
                }
            }
            case 17 -> {
                if (finished) {
                    nextState = 9;
                }
            }
            // Sequence 18 resets subState to 0, which restarts chooseAction's count, and the
            // dragon returns to sequence 0.
            case 18 -> {
                if (finished) {
                    subState = 0;
                    action = 0;
                    nextState = 0;
                }
            }
            default -> {
            }
        }
        // Uses inRange from the previous tick, since it is recomputed just below. This hit does
        // not go through damagePlayer: it takes 25 energy even when heroId is 70 with skillTwo
        // set, but still only while the player's counter is 0.
        if (inRange && overlapsFixedBox(GameCanvas.player.posX, GameCanvas.player.posY, GameCanvas.player.localBox)
           && GameCanvas.player.counter == 0)
        {
            GameCanvas.player.energy -= 25;
            GameCanvas.player.counter = 1;
        }
        // These frame ranges enable the fixed box under the frame. Because inRange is computed
        // here, it takes effect at the check above on the next tick.
        if (animIndex >= 124 && animIndex <= 142 || animIndex >= 148 && animIndex <= 154) {
            inRange = true;
        } else {
            inRange = false;
        }
        if (state != nextState) {
            setSequence(nextState);
        } else if (finished) {
            setSequence(state);
        }
    }

    /**
     * Walks in to x 128, then fights from stance sequences 0 and 2. Sequences 1 and 3 are attacks
     * that return to their stance, 4 and 7 are charges, 9 is a combo, and 5 and 6 form a
     * low-energy phase. Sequence 8 removes the fiend and sets playerDead.
     */
    public final void stepFiend() {
        state = nextState = sequence;
        tickAnimTimer();
        // For this type pendingAction holds the cooldown length chosen by chooseAttack and state
        // 6, not an edge marker, and stepFiend never calls runAction. With pendingAction 18 and
        // counter 1, the counter runs 2..18 and drops to 0 on the 18th call; only then can
        // chooseAttack pick again. A value of 0 or 1 clears counter at once.
        tickCounterActive(pendingAction);
        // Refreshes shootInterval from energy before advanceFrame uses it to choose frame
        // variants.
        updateAttackCooldown();
        // stateTimer only grows while energy is between 201 and 1200, so the variant offsets in
        // advanceFrame only fire in that band.
        if (energy <= 1200 && energy > 200) {
            stateTimer++;
        }
        switch (state) {
            case 0, 2 -> {
                // No attack is chosen until reaching x 128 below sets inRange.
                if (inRange) {
                    // At 800 energy or less, a finished sequence 0 moves to stance sequence 2. The
                    // choices below can still override this.
                    if (finished && state == 0 && energy <= 800) {
                        nextState = 2;
                    }
                    // A player in the center box forces mode 3, which plays the next sequence: 1
                    // from 0, or 3 from 2. Otherwise chooseAttack may set mode, but only while the
                    // counter is 0.
                    if (isPlayerInCenter()) {
                        mode = 3;
                    } else {
                        chooseAttack();
                    }
                    // Mode 2 in stance 0 starts combo sequence 9, and mode 4 starts the charge in
                    // sequence 4. Modes 0 and 1 keep the stance.
                    switch (mode) {
                        case 2 -> {
                            if (state == 0) {
                                nextState = 9;
                            }
                        }
                        case 3 -> nextState = state + 1;
                        case 4 -> nextState = 4;
                        default -> {}
                    }
                    // Checked last, so at 200 energy or less sequence 5 wins over any choice
                    // above.
                    if (energy <= 200) {
                        nextState = 5;
                    }
                }
                // Walk in until reaching x = 128, then start fighting
                if (posX > 128) {
                    posX -= speedX;
                } else {
                    inRange = true;
                }
            }
            // When finished, the attack returns to its stance (1 to 0, 3 to 2) and clears mode so
            // the next choice starts fresh. At 100 energy or less it goes to sequence 5 instead.
            case 1, 3 -> {
                if (finished) {
                    nextState = state - 1;
                    mode = 0;
                    if (energy <= 100) {
                        nextState = 5;
                    }
                }
                // Tests the player's frame box against hitBox, which advanceFrame reloads from
                // hitBounds on every frame of this type.
                if (overlapsActorHitBox(GameCanvas.player)) {
                    damagePlayer(damage);
                }
            }
            // The charge adds speedX to x while the player is right of posX - 30. Otherwise it
            // subtracts speedX, but only while x is above 128.
            case 4 -> {
                if (GameCanvas.player.posX > posX - 30) {
                    posX += speedX;
                } else if (posX > 128) {
                    posX -= speedX;
                }
                if (finished) {
                    mode = 0;
                    nextState = 2;
                }
                // This hit takes a fixed 20 rather than the damage field.
                if (overlapsActorHitBox(GameCanvas.player) && (GameCanvas.heroId != 70 || GameCanvas.skillTwo == null)) {
                    damagePlayer(20);
                }
            }
            case 5 -> {
                if (finished) {
                    nextState = 6;
                }
            }
            // Sequence 6 waits for a counter of 0. Then a randomBelow(100) roll under 25 starts
            // charge 7. Any other roll sets an 18-tick cooldown with mode 1 and tries again when
            // it clears.
            case 6 -> {
                if (counter == 0) {
                    if (GameResources.randomBelow(100) < 25) {
                        nextState = 7;
                    } else {
                        counter = 1;
                        action = 1;
                        pendingAction = 18;
                        mode = 1;
                    }
                }
            }
            case 7 -> {
                if (finished) {
                    mode = 0;
                    nextState = 6;
                }
                if (overlapsActorHitBox(GameCanvas.player) && (GameCanvas.heroId != 70 || GameCanvas.skillTwo == null)) {
                    damagePlayer(20);
                }
            }
            // Clears counter and subState every tick, and when it finishes, removes the fiend and
            // sets playerDead.
            case 8 -> {
                counter = 0;
                subState = 0;
                if (finished) {
                    GameCanvas.sprites.removeElement(this);
                    GameCanvas.playerDead = true;
                }
            }
            // subState marks the active hit and is raised at frames 4 and 9. Action 1 marks frame
            // 4 only, and action 2 also marks frame 9. Action 3 turns into action 1 at frame 9, so
            // the replay marks frame 4 once more. When finished with action 0, the counter is set
            // to 1 and sequence 9 returns to 0 (10 returns to 2).
            case 9, 10 -> {
                switch (action) {
                    case 1 -> {
                        if (frameIndex == 4) {
                            subState = 1;
                            action = 0;
                        }
                    }
                    case 2 -> {
                        if (frameIndex == 9) {
                            subState = 2;
                            action = 0;
                        } else if (frameIndex == 4) {
                            subState = 1;
                        }
                    }
                    case 3 -> {
                        if (frameIndex == 9) {
                            subState = 2;
                            action = 1;
                        } else if (frameIndex == 4) {
                            subState = 1;
                        }
                    }
                    default -> {}
                }
                if (finished && action == 0) {
                    counter = 1;
                    if (state == 9) {
                        nextState = 0;
                    } else {
                        nextState = 2;
                    }
                    mode = 0;
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
        } else if (finished) {
            setSequence(state);
        }
    }

    /**
     * Between frames 4 and 27 the body damages and shoves the player, and from frame 8 the three
     * hit boxes also damage. In sequence 0, mode picks a move from energy and a roll. Sequence 1
     * is a short attack, sequences 2 to 4 a center attack, and sequence 5 the end.
     */
    public final void stepLblis() {
        state = nextState = sequence;
        tickAnimTimer();
        // animIndex comes from the last advanceFrame call, so these ranges follow the frame ids of
        // the action table.
        if (animIndex >= 4 && animIndex <= 27) {
            if (animIndex >= 8) {
                loadHitBoxesForFrame();
                // loadHitBoxesForFrame writes row 2, so hitBoxes must already be the three-row
                // array set in mode 2 when frame 8 plays.
                if (overlapsAnyHitBox(GameCanvas.player.posX, GameCanvas.player.posY, GameCanvas.player.localBox)) {
                    damagePlayer(damage);
                }
            }
            if (collidesWith(GameCanvas.player)) {
                damagePlayer(damage);
                // Push the player away, keeping it on screen
                if (GameCanvas.player.posX > posX) {
                    // The player is pushed 20 away on each axis, then clamped so half its box
                    // stays within x 0 to 176 and y 0 to 156. For example, posX 170 with boxWidth
                    // 16 becomes 190, and 190 + 8 > 176, so posX becomes 168.
                    GameCanvas.player.posX += 20;
                    if (GameCanvas.player.posX + GameCanvas.player.boxWidth / 2 > 176) {
                        GameCanvas.player.posX = 176 - GameCanvas.player.boxWidth / 2;
                    }
                } else {
                    GameCanvas.player.posX -= 20;
                    if (GameCanvas.player.posX - GameCanvas.player.boxWidth / 2 < 0) {
                        GameCanvas.player.posX = GameCanvas.player.boxWidth / 2;
                    }
                }
                if (GameCanvas.player.posY > posY) {
                    GameCanvas.player.posY += 20;
                    if (GameCanvas.player.posY + GameCanvas.player.boxHeight / 2 > 156) {
                        GameCanvas.player.posY = 156 - GameCanvas.player.boxHeight / 2;
                    }
                } else {
                    GameCanvas.player.posY -= 20;
                    if (GameCanvas.player.posY - GameCanvas.player.boxHeight / 2 < 0) {
                        GameCanvas.player.posY = GameCanvas.player.boxHeight / 2;
                    }
                }
            }
        }
        switch (state) {
            case 0 -> {
                switch (mode) {
                    case 0 -> {
                        // stateTimer counts idle ticks. The wait before choosing shrinks with
                        // energy: more than 15 ticks above 1000, more than 10 at 501 to 1000, and
                        // more than 5 at 500 or less.
                        stateTimer++;
                        // roll is randomBelow(100) plus 1. Above 1000, a roll of at most 60 gives
                        // mode 1, at most 75 gives mode 2, and anything else mode 3. The mode-1
                        // cutoff drops to 40 and then 20 as energy falls.
                        int roll = GameResources.randomBelow(100) + 1;
                        if (energy > 1000 && stateTimer > 15) {
                            if (roll <= 60) {
                                mode = 1;
                            } else if (roll <= 75) {
                                mode = 2;
                            } else {
                                mode = 3;
                            }
                        } else if (energy > 500 && energy <= 1000 && stateTimer > 10) {
                            if (roll <= 40) {
                                mode = 1;
                            } else if (roll <= 65) {
                                mode = 2;
                            } else {
                                mode = 3;
                            }
                        } else if (energy <= 500 && stateTimer > 5) {
                            if (roll <= 20) {
                                mode = 1;
                            } else if (roll <= 60) {
                                mode = 2;
                            } else {
                                mode = 3;
                            }
                        }
                        // Every idle tick pins the sprite at y 180 and resets action, so the
                        // chosen mode begins at its own action 0.
                        posY = 180;
                        action = 0;
                    }
                    // Mode 1 starts at x 128, lowers y by speedY to 35 and then raises it back to
                    // 180, adding 1 to x whenever y is under 156. The counter builds to 16 on the
                    // first leg and falls toward 1 on the second while y is at least 60.
                    case 1 -> {
                        switch (action) {
                            case 0 -> {
                                posX = 128;
                                action = 1;
                                stateTimer = 0;
                                counter = 1;
                                subState = 0;
                            }
                            case 1 -> {
                                if (posY > 35) {
                                    posY -= speedY;
                                    if (posY < 156) {
                                        posX++;
                                        if (counter <= 15) {
                                            counter++;
                                        }
                                    }
                                } else {
                                    action = 2;
                                }
                            }
                            case 2 -> {
                                if (posY < 180) {
                                    posY += speedY;
                                    if (posY < 156) {
                                        posX++;
                                        if (posY >= 60 && counter > 1) {
                                            counter--;
                                        }
                                    }
                                } else {
                                    mode = 0;
                                    stateTimer = 0;
                                }
                            }
                            default -> {}
                        }
                        // Attack when the player is outside this area and the counter has built up
                        if (!(GameCanvas.player.posY >= 32 && GameCanvas.player.posY <= 126 && GameCanvas.player.posX <= 128)
                           && subState == 0 && counter > 15)
                        {
                            // subState goes to 1 here and to 2 in sequence 1, which blocks a
                            // second attack in the same run. Action 0 of the next mode-1 run
                            // clears it.
                            subState = 1;
                            nextState = 1;
                        }
                    }
                    // Mode 2 moves to x 88 and lowers y to 88, then installs the three-row
                    // hitBoxes and starts sequence 2.
                    case 2 -> {
                        switch (action) {
                            case 0 -> {
                                action = 1;
                                stateTimer = 0;
                                posX = 88;
                            }
                            case 1 -> {
                                if (posY > 88) {
                                    posY -= speedY;
                                } else {
                                    hitBoxes = new int[3][4];
                                    nextState = 2;
                                }
                            }
                            default -> {}
                        }
                    }
                    // Mode 3 lowers y to 88 at x 152, then starts sequence 1 whenever stateTimer
                    // is a multiple of 6. That gives ten shots, at 0 through 54, before it moves
                    // back to y 180. stateTimer only counts ticks spent in sequence 0, and subMode
                    // counts the shots.
                    case 3 -> {
                        switch (action) {
                            case 0 -> {
                                posX = 152;
                                action = 1;
                                stateTimer = 0;
                                subMode = 0;
                            }
                            case 1 -> {
                                if (posY > 88) {
                                    posY -= speedY;
                                } else {
                                    action = 3;
                                    stateTimer = 0;
                                }
                            }
                            case 2 -> {
                                if (posY < 180) {
                                    posY += speedY;
                                } else {
                                    mode = 0;
                                    stateTimer = 0;
                                }
                            }
                            case 3 -> {
                                if (stateTimer % 6 == 0) {
                                    nextState = 1;
                                    subState = 1;
                                    subMode++;
                                }
                                if (stateTimer > 54) {
                                    action = 2;
                                } else {
                                    stateTimer++;
                                }
                            }
                            default -> {}
                        }
                    }
                    default -> {}
                }
            }
            // subState 2 marks the attack as played. When finished it returns to sequence 0 with
            // mode unchanged, so the move in progress carries on.
            case 1 -> {
                subState = 2;
                if (finished) {
                    nextState = 0;
                }
            }
            // Sequence 2 leads into 3. Sequence 3 moves 2 per tick toward the player's corner
            // while within 12 of 88 on that axis, so x stops below 76 or above 100. After more
            // than 96 ticks and a finished loop, it snaps to (88,88) for sequence 4.
            case 2 -> {
                if (finished) {
                    nextState = 3;
                }
            }
            case 3 -> {
                if (GameCanvas.player.posX < 48 && GameCanvas.player.posY < 48) {
                    if (88 - posX <= 12) {
                        posX -= 2;
                    }
                    if (88 - posY <= 12) {
                        posY -= 2;
                    }
                } else if (GameCanvas.player.posX < 48 && GameCanvas.player.posY > 108) {
                    if (88 - posX <= 12) {
                        posX -= 2;
                    }
                    if (posY - 88 <= 12) {
                        posY += 2;
                    }
                } else if (GameCanvas.player.posX > 128 && GameCanvas.player.posY < 48) {
                    if (posX - 88 <= 12) {
                        posX += 2;
                    }
                    if (88 - posY <= 12) {
                        posY -= 2;
                    }
                } else if (GameCanvas.player.posX > 128 && GameCanvas.player.posY > 108) {
                    if (posX - 88 <= 12) {
                        posX += 2;
                    }
                    if (posY - 88 <= 12) {
                        posY += 2;
                    }
                }
                stateTimer++;
                if (finished && stateTimer > 96) {
                    posX = 88;
                    posY = 88;
                    nextState = 4;
                }
            }
            // Sequence 4 adds speedY to y until finished, then resets to idle mode 0.
            case 4 -> {
                posY += speedY;
                if (finished) {
                    nextState = 0;
                    mode = 0;
                    stateTimer = 0;
                }
            }
            case 5 -> {
                counter = 0;
                subState = 0;
                if (finished) {
                    GameCanvas.sprites.removeElement(this);
                    GameCanvas.playerDead = true;
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    // One-shot sprite: removed once its animation has finished
    public final void stepBlast() {
        state = nextState = sequence;
        switch (state) {
            case 0 -> {
                if (finished) {
                    // Removed from GameCanvas.effects, not sprites, on the first tick the sequence
                    // reports finished.
                    GameCanvas.effects.removeElement(this);
                }
            }
            default -> {}
        }
        if (state != nextState) {
            setSequence(nextState);
            return;
        }
        if (finished) {
            setSequence(state);
        }
    }

    /**
     * Returns false only when one more step of speedX in both x directions and speedY in both y
     * directions keeps the frame box strictly inside 0 to 176. For example, posX 160, right edge
     * 10 and speedX 6 give 176, which is not below 176, so the result is true.
     */
    public final boolean isOutOfBounds() {
        return posX + localBox[0] - speedX > 0 && posX + localBox[2] + speedX < 176 && posY + localBox[3] + speedY < 176 && posY + localBox[1] - speedY > 0 ? false : true;
    }

    /**
     * Unlike tickCounterActive, this one also counts up from 0, so it cycles 0..max and wraps, a
     * period of max + 1 calls. With max 20 the counter reads 0 once every 21 calls, and
     * stepCloudBlock uses that as a regular beat.
     */
    public final void tickCounter(int max) {
        if (counter < max) {
            counter++;
        } else {
            counter = 0;
        }
    }

    /**
     * Runs the same 1 to 6 then 0 cycle as stepFlydog's stateTimer. Starting from 0, it stays 0.
     */
    public final void tickSpawnTimer() {
        if (spawnTimer > 0 && spawnTimer < 6) {
            spawnTimer++;
        } else {
            spawnTimer = 0;
        }
    }

    /**
     * Aligned means this frame's left edge is within 8 of the player's anchor x, and one box's top
     * lies strictly inside the other box's vertical span. Identical tops do not count. Only then,
     * and with a counter of 0 or 1, does it request nextSeq.
     */
    public final boolean engageIfAligned(int nextSeq) {
        if (Math.abs(boxLeft - GameCanvas.player.posX) <= 8) {
            if (boxTop > GameCanvas.player.boxTop && boxTop < GameCanvas.player.boxTop + GameCanvas.player.boxHeight
               || GameCanvas.player.boxTop > boxTop && GameCanvas.player.boxTop < boxTop + boxHeight)
            {
                if (counter <= 1) {
                    nextState = nextSeq;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only counts a counter that has already started. A counter of 1 runs up to max and then
     * resets to 0, so a cycle lasts max calls. A value of 0, a negative value, or anything at or
     * above max becomes 0.
     */
    public final void tickCounterActive(int max) {
        if (counter > 0 && counter < max) {
            counter++;
        } else {
            counter = 0;
        }
    }

    /**
     * Values 1 to 4 count up, and 5 or anything else resets to 0, so a timer started at 1 lasts
     * five calls.
     */
    public final void tickAnimTimer() {
        if (animTimer > 0 && animTimer < 5) {
            animTimer++;
        } else {
            animTimer = 0;
        }
    }

    /**
     * Same test as hitsBox, with this sprite's localBox widened by margin on every side. For
     * example, a margin of 8 turns [-10,-8,10,8] into [-18,-16,18,16].
     */
    public final boolean overlapsWithMargin(int x, int y, int[] rect, int margin) {
        int newX = x - posX;
        int newY = y - posY;
        if (newX + rect[0] > localBox[2] + margin || newY + rect[1] > localBox[3] + margin) {
            return false;
        }
        if (newX + rect[2] < localBox[0] - margin || newY + rect[3] < localBox[1] - margin) {
            return false;
        }
        return true;
    }

    /**
     * Bounces between minY and maxY using the frame box. It turns when a step would bring the box
     * bottom to or past maxY, or its top to or past minY, and spends that tick turning without
     * moving. An action other than 0 or 1 stops the patrol.
     */
    public final void patrolVertically(int minY, int maxY) {
        switch (action) {
            case 0 -> {
                if (posY + localBox[3] + speedY >= maxY) {
                    action = 1;
                    return;
                }
                posY += speedY;
            }
            case 1 -> {
                if (posY + localBox[1] - speedY <= minY) {
                    action = 0;
                    return;
                }
                posY -= speedY;
            }
            default -> {}
        }
    }

    // Screen quarter (1-4) containing the point, 0 if outside
    public final int zoneOf(int x, int y) {
        // Quarters are split at 88 on both axes, with lower bounds inclusive. For example, (88,40)
        // is zone 2, while (176,0) and any negative coordinate give 0.
        int zone = 0;
        int[] bounds = new int[]{
           0, 0, 88, 88, 176, 176
        };
        if (x >= bounds[0] && y >= bounds[1] && x < bounds[2] && y < bounds[3]) {
            zone = 1;
        } else if (x >= bounds[2] && y >= bounds[1] && x < bounds[4] && y < bounds[3]) {
            zone = 2;
        } else if (x >= bounds[0] && y >= bounds[3] && x < bounds[2] && y < bounds[5]) {
            zone = 3;
        } else if (x >= bounds[2] && y >= bounds[3] && x < bounds[4] && y < bounds[5]) {
            zone = 4;
        }
        return zone;
    }

    /**
     * Picks a target quarter and places the sprite at a random offset inside it. Kind 0 takes the
     * quarter diagonal to the player's, kind 1 re-rolls until the quarter is neither its own nor
     * the player's, and other kinds keep the first roll.
     */
    public final void respawnAt(int kind) {
        int offsetX = GameResources.randomBelow(76);
        int offsetY = GameResources.randomBelow(68);
        int ownZone = zoneOf(posX, posY);
        int playerZone = zoneOf(GameCanvas.player.posX, GameCanvas.player.posY);
        int targetZone = GameResources.randomBelow(4) + 1;
        switch (kind) {
            // A player outside every quarter (zone 0) matches no case, so the random target stays.
            case 0 -> {
                // Opposite quarter to the player
                switch (playerZone) {
                    case 1 -> {
                        targetZone = 4;
                    }
                    case 2 -> {
                        targetZone = 3;
                    }
                    case 3 -> {
                        targetZone = 2;
                    }
                    case 4 -> {
                        targetZone = 1;
                    }
                }
            }
            case 1 -> {
                // At most two quarters are excluded, so at least two remain for the re-roll to
                // find.
                while (targetZone == ownZone || targetZone == playerZone) {
                    targetZone = GameResources.randomBelow(4) + 1;
                }
            }
            default -> {}
        }
        switch (targetZone) {
            case 1 -> {
                posX = offsetX + 12;
                posY = offsetY + 20;
            }
            case 2 -> {
                posX = 88 + offsetX;
                posY = offsetY + 20;
            }
            case 3 -> {
                posX = offsetX + 12;
                posY = 88 + offsetY;
            }
            case 4 -> {
                posX = 88 + offsetX;
                posY = 88 + offsetY;
            }
            default -> {}
        }
    }

    /**
     * && binds tighter than ||. A player right of x 128 always triggers sequence 6, while a player
     * left of x 48 does so only on a randomBelow(10) roll under 1.
     */
    public final void tryRetreat() {
        if (GameCanvas.player.posX > 128 || GameCanvas.player.posX < 48 && GameResources.randomBelow(10) < 1) {
            nextState = 6;
        }
    }

    /**
     * With a counter of 0, a player whose y is above 80 gets action 2 on a randomBelow(10) roll
     * under 1, and otherwise action 3 is chosen. Any nonzero counter gives action 0.
     */
    public final void chooseActionAlt() {
        if (GameCanvas.player.posY > 80 && GameResources.randomBelow(10) < 1 && counter == 0) {
            action = 2;
            return;
        }
        if (counter == 0) {
            action = 3;
        } else {
            action = 0;
        }
    }

    /**
     * Counts calls in subState. On the seventh call after subState was last 0, action 7 replaces
     * the choice based on position.
     */
    public final void chooseAction() {
        if (GameCanvas.player.posX > 112) {
            action = 4;
        } else if (GameCanvas.player.posY > 128) {
            action = 5;
        } else {
            action = 6;
        }
        subState++;
        if (subState > 6) {
            action = 7;
        }
    }

    /**
     * Uses strict bounds, so for integer positions the box is x 65 to 127 and y 49 to 95.
     */
    public final boolean isPlayerInCenter() {
        if (GameCanvas.player.posX > 64 && GameCanvas.player.posX < 128 && GameCanvas.player.posY > 48 && GameCanvas.player.posY < 96) {
            return true;
        }
        return false;
    }

    /**
     * Runs only at a counter of 0. Every path that reaches an energy table sets the counter to 1,
     * and stepFiend's tickCounterActive(pendingAction) later clears it.
     */
    public final void chooseAttack() {
        if (counter != 0) {
            return;
        }
        switch (state) {
            // Each band calls startAttack with mode 2, so a roll under t1 starts combo 9, and
            // pendingAction sets the cooldown that follows. For example, energy 950 uses (50, 20,
            // 0): a roll under 20 gives action 2, and a roll from 20 to 49 gives action 1. At 800
            // or less no band matches, but the counter still becomes 1.
            case 0 -> {
                // A player right of x 128 gets mode 2, which stepFiend turns into state 9 with a
                // two-hit combo.
                if (GameCanvas.player.posX > 128) {
                    mode = 2;
                    action = 2;
                } else if (energy > 1200) {
                    startAttack(25, 0, 0, 2);
                    pendingAction = 18;
                } else if (energy > 1100) {
                    startAttack(50, 0, 0, 2);
                    pendingAction = 18;
                } else if (energy > 1000) {
                    startAttack(65, 30, 0, 2);
                    pendingAction = 15;
                } else if (energy > 900) {
                    startAttack(50, 20, 0, 2);
                    pendingAction = 13;
                } else if (energy > 800) {
                    startAttack(60, 30, 10, 2);
                    pendingAction = 12;
                }
                counter = 1;
            }
            // Charges (mode 4) when the player is right of x 128 and within 24 in y, or when the
            // player's y is 80 or more. Otherwise every band passes mode 1, which leads to no
            // sequence change in stepFiend.
            case 2 -> {
                if (GameCanvas.player.posX > 128 && Math.abs(GameCanvas.player.posY - posY) < 24 || GameCanvas.player.posY >= 80) {
                    mode = 4;
                    return;
                }
                if (energy > 700) {
                    startAttack(0, 0, 0, 1);
                    pendingAction = 18;
                } else if (energy > 600) {
                    startAttack(0, 10, 0, 1);
                    pendingAction = 15;
                } else if (energy > 400) {
                    startAttack(0, 30, 0, 1);
                    pendingAction = 15;
                } else if (energy > 200) {
                    startAttack(0, 50, 0, 1);
                    pendingAction = 13;
                }
                counter = 1;
            }
            default -> {}
        }
    }

    /**
     * One roll is checked against the thresholds from smallest to largest. Below t3 gives action
     * 3, below t2 action 2, and below t1 action 1, each with newMode. Otherwise mode 1 and action
     * 1 are set. For example, (60, 30, 10, 2) with a roll of 25 gives mode 2, action 2.
     */
    private void startAttack(int t1, int t2, int t3, int newMode) {
        int roll;
        if ((roll = GameResources.randomBelow(100)) < t3) {
            mode = newMode;
            action = 3;
        } else if (roll < t2) {
            mode = newMode;
            action = 2;
        } else if (roll < t1) {
            mode = newMode;
            action = 1;
        } else {
            mode = 1;
            counter = 1;
            action = 1;
        }
    }

    /**
     * As energy falls, the values 15, 7, 3 and 1 run from 1101-1200 down to 801-900, and again
     * from 701-800 down to 301-500. Above 1200 it is 0, and at 300 or less the <= 600 test gives
     * 3.
     */
    public final void updateAttackCooldown() {
        if (energy <= 500 && energy > 300) {
            shootInterval = 1;
            return;
        }
        if (energy <= 600) {
            shootInterval = 3;
            return;
        }
        if (energy <= 700) {
            shootInterval = 7;
            return;
        }
        if (energy <= 800) {
            shootInterval = 15;
            return;
        }
        if (energy <= 900) {
            shootInterval = 1;
            return;
        }
        if (energy <= 1000) {
            shootInterval = 3;
            return;
        }
        if (energy <= 1100) {
            shootInterval = 7;
            return;
        }
        if (energy <= 1200) {
            shootInterval = 15;
            return;
        }
        shootInterval = 0;
    }

    /**
     * Frames 8 to 27 each set all three rows, and any other frame leaves them as they were. Rows
     * are sprite-relative [left, top, right, bottom] for overlapsAnyHitBox.
     */
    public final void loadHitBoxesForFrame() {
        switch (animIndex) {
            case 8 -> {
                hitBoxes[0][0] = -45;
                hitBoxes[0][1] = -36;
                hitBoxes[0][2] = -32;
                hitBoxes[0][3] = -26;

                hitBoxes[1][0] = -26;
                hitBoxes[1][1] = 25;
                hitBoxes[1][2] = -13;
                hitBoxes[1][3] = 40;

                hitBoxes[2][0] = 19;
                hitBoxes[2][1] = -31;
                hitBoxes[2][2] = 29;
                hitBoxes[2][3] = -21;
            }
            case 9 -> {
                hitBoxes[0][0] = -44;
                hitBoxes[0][1] = -36;
                hitBoxes[0][2] = -33;
                hitBoxes[0][3] = -27;

                hitBoxes[1][0] = -24;
                hitBoxes[1][1] = 22;
                hitBoxes[1][2] = -16;
                hitBoxes[1][3] = 38;

                hitBoxes[2][0] = 21;
                hitBoxes[2][1] = -32;
                hitBoxes[2][2] = 28;
                hitBoxes[2][3] = -22;
            }
            case 10 -> {
                hitBoxes[0][0] = -59;
                hitBoxes[0][1] = -39;
                hitBoxes[0][2] = -33;
                hitBoxes[0][3] = -26;

                hitBoxes[1][0] = -23;
                hitBoxes[1][1] = 22;
                hitBoxes[1][2] = -13;
                hitBoxes[1][3] = 50;

                hitBoxes[2][0] = 22;
                hitBoxes[2][1] = -45;
                hitBoxes[2][2] = 33;
                hitBoxes[2][3] = -22;
            }
            case 11 -> {
                hitBoxes[0][0] = -60;
                hitBoxes[0][1] = -40;
                hitBoxes[0][2] = -34;
                hitBoxes[0][3] = -26;

                hitBoxes[1][0] = -23;
                hitBoxes[1][1] = 24;
                hitBoxes[1][2] = -12;
                hitBoxes[1][3] = 49;

                hitBoxes[2][0] = 23;
                hitBoxes[2][1] = -44;
                hitBoxes[2][2] = 32;
                hitBoxes[2][3] = -21;
            }
            case 12 -> {
                hitBoxes[0][0] = -75;
                hitBoxes[0][1] = -38;
                hitBoxes[0][2] = -36;
                hitBoxes[0][3] = -27;

                hitBoxes[1][0] = -23;
                hitBoxes[1][1] = 25;
                hitBoxes[1][2] = -10;
                hitBoxes[1][3] = 63;

                hitBoxes[2][0] = 22;
                hitBoxes[2][1] = -57;
                hitBoxes[2][2] = 32;
                hitBoxes[2][3] = -24;
            }
            case 13 -> {
                hitBoxes[0][0] = -76;
                hitBoxes[0][1] = -41;
                hitBoxes[0][2] = -38;
                hitBoxes[0][3] = -28;

                hitBoxes[1][0] = -25;
                hitBoxes[1][1] = 25;
                hitBoxes[1][2] = -10;
                hitBoxes[1][3] = 62;

                hitBoxes[2][0] = 24;
                hitBoxes[2][1] = -56;
                hitBoxes[2][2] = 35;
                hitBoxes[2][3] = -21;
            }
            case 14 -> {
                hitBoxes[0][0] = -87;
                hitBoxes[0][1] = -39;
                hitBoxes[0][2] = -37;
                hitBoxes[0][3] = -25;

                hitBoxes[1][0] = -23;
                hitBoxes[1][1] = 23;
                hitBoxes[1][2] = -7;
                hitBoxes[1][3] = 72;

                hitBoxes[2][0] = 22;
                hitBoxes[2][1] = -73;
                hitBoxes[2][2] = 33;
                hitBoxes[2][3] = -18;
            }
            case 15 -> {
                hitBoxes[0][0] = -88;
                hitBoxes[0][1] = -28;
                hitBoxes[0][2] = -37;
                hitBoxes[0][3] = -16;

                hitBoxes[1][0] = -12;
                hitBoxes[1][1] = 21;
                hitBoxes[1][2] = 3;
                hitBoxes[1][3] = 75;

                hitBoxes[2][0] = 13;
                hitBoxes[2][1] = -73;
                hitBoxes[2][2] = 22;
                hitBoxes[2][3] = -25;
            }
            case 16 -> {
                hitBoxes[0][0] = -87;
                hitBoxes[0][1] = -28;
                hitBoxes[0][2] = -33;
                hitBoxes[0][3] = -16;

                hitBoxes[1][0] = -7;
                hitBoxes[1][1] = 24;
                hitBoxes[1][2] = 8;
                hitBoxes[1][3] = 73;

                hitBoxes[2][0] = 6;
                hitBoxes[2][1] = -78;
                hitBoxes[2][2] = 18;
                hitBoxes[2][3] = -31;
            }
            case 17 -> {
                hitBoxes[0][0] = -86;
                hitBoxes[0][1] = -2;
                hitBoxes[0][2] = -32;
                hitBoxes[0][3] = -10;

                hitBoxes[1][0] = 0;
                hitBoxes[1][1] = 24;
                hitBoxes[1][2] = 19;
                hitBoxes[1][3] = 71;

                hitBoxes[2][0] = 1;
                hitBoxes[2][1] = -81;
                hitBoxes[2][2] = 12;
                hitBoxes[2][3] = -30;
            }
            case 18 -> {
                hitBoxes[0][0] = -84;
                hitBoxes[0][1] = 4;
                hitBoxes[0][2] = -35;
                hitBoxes[0][3] = 24;

                hitBoxes[1][0] = 9;
                hitBoxes[1][1] = 23;
                hitBoxes[1][2] = 34;
                hitBoxes[1][3] = 68;

                hitBoxes[2][0] = -11;
                hitBoxes[2][1] = -84;
                hitBoxes[2][2] = 4;
                hitBoxes[2][3] = -29;
            }
            case 19 -> {
                hitBoxes[0][0] = -77;
                hitBoxes[0][1] = 7;
                hitBoxes[0][2] = -34;
                hitBoxes[0][3] = 31;

                hitBoxes[1][0] = 5;
                hitBoxes[1][1] = 20;
                hitBoxes[1][2] = 45;
                hitBoxes[1][3] = 46;

                hitBoxes[2][0] = -27;
                hitBoxes[2][1] = -79;
                hitBoxes[2][2] = -11;
                hitBoxes[2][3] = -27;
            }
            case 20 -> {
                hitBoxes[0][0] = -48;
                hitBoxes[0][1] = -70;
                hitBoxes[0][2] = -17;
                hitBoxes[0][3] = -36;

                hitBoxes[1][0] = -49;
                hitBoxes[1][1] = 5;
                hitBoxes[1][2] = -39;
                hitBoxes[1][3] = 61;

                hitBoxes[2][0] = 17;
                hitBoxes[2][1] = 22;
                hitBoxes[2][2] = 60;
                hitBoxes[2][3] = 39;
            }
            case 21 -> {
                hitBoxes[0][0] = -60;
                hitBoxes[0][1] = -68;
                hitBoxes[0][2] = -28;
                hitBoxes[0][3] = -35;

                hitBoxes[1][0] = -46;
                hitBoxes[1][1] = 13;
                hitBoxes[1][2] = -35;
                hitBoxes[1][3] = 55;

                hitBoxes[2][0] = 20;
                hitBoxes[2][1] = 11;
                hitBoxes[2][2] = 63;
                hitBoxes[2][3] = 24;
            }
            case 22 -> {
                hitBoxes[0][0] = -67;
                hitBoxes[0][1] = -57;
                hitBoxes[0][2] = -30;
                hitBoxes[0][3] = -32;

                hitBoxes[1][0] = -39;
                hitBoxes[1][1] = 22;
                hitBoxes[1][2] = -31;
                hitBoxes[1][3] = 67;

                hitBoxes[2][0] = 20;
                hitBoxes[2][1] = 8;
                hitBoxes[2][2] = 71;
                hitBoxes[2][3] = 20;
            }
            case 23 -> {
                hitBoxes[0][0] = -72;
                hitBoxes[0][1] = -46;
                hitBoxes[0][2] = -33;
                hitBoxes[0][3] = -29;

                hitBoxes[1][0] = -34;
                hitBoxes[1][1] = 25;
                hitBoxes[1][2] = -27;
                hitBoxes[1][3] = 67;

                hitBoxes[2][0] = 21;
                hitBoxes[2][1] = 4;
                hitBoxes[2][2] = 66;
                hitBoxes[2][3] = 11;
            }
            case 24 -> {
                hitBoxes[0][0] = -85;
                hitBoxes[0][1] = -29;
                hitBoxes[0][2] = -34;
                hitBoxes[0][3] = -17;

                hitBoxes[1][0] = -26;
                hitBoxes[1][1] = 26;
                hitBoxes[1][2] = -16;
                hitBoxes[1][3] = 81;

                hitBoxes[2][0] = 19;
                hitBoxes[2][1] = -12;
                hitBoxes[2][2] = 77;
                hitBoxes[2][3] = -3;
            }
            case 25 -> {
                hitBoxes[0][0] = -86;
                hitBoxes[0][1] = -16;
                hitBoxes[0][2] = -36;
                hitBoxes[0][3] = -3;

                hitBoxes[1][0] = -19;
                hitBoxes[1][1] = 22;
                hitBoxes[1][2] = -7;
                hitBoxes[1][3] = 76;

                hitBoxes[2][0] = 20;
                hitBoxes[2][1] = -22;
                hitBoxes[2][2] = 64;
                hitBoxes[2][3] = -7;
            }
            case 26 -> {
                hitBoxes[0][0] = -91;
                hitBoxes[0][1] = -13;
                hitBoxes[0][2] = -36;
                hitBoxes[0][3] = -1;

                hitBoxes[1][0] = -10;
                hitBoxes[1][1] = 26;
                hitBoxes[1][2] = 5;
                hitBoxes[1][3] = 76;

                hitBoxes[2][0] = 27;
                hitBoxes[2][1] = -68;
                hitBoxes[2][2] = 37;
                hitBoxes[2][3] = -13;
            }
            case 27 -> {
                hitBoxes[0][0] = -85;
                hitBoxes[0][1] = -1;
                hitBoxes[0][2] = -33;
                hitBoxes[0][3] = 14;

                hitBoxes[1][0] = 1;
                hitBoxes[1][1] = 25;
                hitBoxes[1][2] = 21;
                hitBoxes[1][3] = 72;

                hitBoxes[2][0] = 15;
                hitBoxes[2][1] = -71;
                hitBoxes[2][2] = 28;
                hitBoxes[2][3] = -29;
            }
            default -> {
            }
        }
    }

    /**
     * Runs one movement step for the given id. Ids 0, 3 and unknown ids do not move the sprite.
     * pattern holds each id's phase, and no case checks which id last set it.
     */
    public final void moveByPattern(int moveId) {
        // Chase range
        int chaseRange = type == 4 ? 8 : 64;
        // chaseRange bounds the Manhattan-style reach test used in ids 7 and 14.
        switch (moveId) {
            case 0 -> {
                // Only starts the counter; the sprite stays where it is.
                if (counter == 0) {
                    counter = 1;
                }
                return;
            }
            // Move straight left
            case 1 -> {
                posX -= speedX;
                return;
            }
            // Move left, then back up and right, then left again
            case 2 -> {
                switch (pattern) {
                    case 0 -> {
                        posX -= speedX;
                        // Once x is at least 80 below 176 (posX 96 or less), it records the
                        // origin. It then raises x and lowers y at half speed until y has dropped
                        // 24 and x has gained 48, after which it only moves left.
                        if (176 - posX >= 80) {
                            originX = posX;
                            originY = posY;
                            pattern = 1;
                        }
                    }
                    case 1 -> {
                        posY -= speedY / 2;
                        posX += speedX;
                        if (originY - posY >= 24 && posX - originX >= 48) {
                            pattern = 2;
                        }
                    }
                    case 2 -> posX -= speedX;
                }
                return;
            }
            case 3 -> {
                return;
            }
            // Move left while steering toward the player
            case 4 -> {
                posX -= speedX;
                steerToward(GameCanvas.player.posX);
                // Type 3 starts its counter cycle here, the cycle that stepBlueBat runs.
                if (type == 3 && counter == 0) {
                    counter = 1;
                }
                return;
            }
            // Id 5 lowers x and raises y by speedY until x is 60 below 176, then steers toward the
            // player like id 4.
            case 5 -> {
                switch (pattern) {
                    case 0 -> {
                        posX -= speedX;
                        posY += speedY;
                        if (176 - posX >= 60) {
                            pattern = 1;
                        }
                    }
                    case 1 -> {
                        posX -= speedX;
                        steerToward(GameCanvas.player.posX);
                    }
                }
                return;
            }
            // Move left drifting one step toward the player's side each frame
            case 6 -> {
                // turnStep is chosen once, on the first call. If y already equals the player's y,
                // it keeps its previous value.
                if (pattern == 0) {
                    if (posY > GameCanvas.player.posY) {
                        turnStep = -1;
                    } else if (posY < GameCanvas.player.posY) {
                        turnStep = 1;
                    }
                    pattern = 1;
                }
                posX -= speedX;
                posY += turnStep;
                return;
            }
            // Move left steering toward the player until within range
            case 7 -> {
                posX -= speedX;
                if (pattern == 0) {
                    steerToward(GameCanvas.player.posX);
                    // The reach test is the horizontal lead plus the vertical gap. For example, 40
                    // ahead and 20 off gives 60, which is within 64 but not within type 4's 8.
                    // counter 1 is set only when the lead exceeds the gap, and type 0 keeps
                    // steering while still at or right of the player.
                    if (posX - GameCanvas.player.posX + Math.abs(posY - GameCanvas.player.posY) <= chaseRange) {
                        if (posX - GameCanvas.player.posX > Math.abs(posY - GameCanvas.player.posY)) {
                            counter = 1;
                        }
                        if (type == 0 && posX >= GameCanvas.player.posX) {
                            return;
                        }
                        pattern = 1;
                    }
                }
                return;
            }
            // Chase the player inside the range, then move on
            case 8 -> {
                // stepChase runs the early phases. Once it reaches pattern 3, this case subtracts
                // speedX every tick with the sprite unflipped.
                stepChase();
                if (pattern == 3) {
                    posX -= speedX;
                    setFlipped(false);
                }
                return;
            }
            // Move right
            case 9 -> {
                posX += speedX;
                setFlipped(true);
                return;
            }
            // Return to the initial position after a chase
            case 10 -> {
                stepReturn();
                return;
            }
            // Move up and down infinitely
            case 11 -> {
                // Bounces over the full 0 to 176 range and starts the counter cycle whenever the
                // counter is 0.
                patrolVertically(0, 176);
                if (counter == 0) {
                    counter = 1;
                    return;
                }
                return;
            }
            // Zig-zag movement
            case 12 -> {
                // Four legs of 20 in x: lower x and y, lower x and raise y, raise both, then raise
                // x and lower y. originX resets at each turn. For example, with speedX 5 and
                // speedY 5, each leg takes 4 ticks and a loop returns to its start.
                switch (pattern) {
                    case 0 -> {
                        originX = posX;
                        pattern = 1;
                    }
                    case 1 -> {
                        posX -= speedX;
                        posY -= speedY;
                        if (originX - posX >= 20) {
                            pattern = 2;
                            originX = posX;
                        }
                    }
                    case 2 -> {
                        posX -= speedX;
                        posY += speedY;
                        if (originX - posX >= 20) {
                            pattern = 3;
                            originX = posX;
                        }
                    }
                    case 3 -> {
                        posX += speedX;
                        posY += speedY;
                        if (posX - originX >= 20) {
                            pattern = 4;
                            originX = posX;
                        }
                    }
                    case 4 -> {
                        posX += speedX;
                        posY -= speedY;
                        if (posX - originX >= 20) {
                            pattern = 1;
                            originX = posX;
                        }
                    }
                }
                return;
            }
            // spiral movement
            case 13 -> {
                // spiralStep swings between speedX and 0, so x steps shrink and grow. The x signs
                // for legs 1 to 8 are +,-,-,+,+,-,-,+, and y decreases in legs 1, 2, 7 and 8. Each
                // leg end spends a tick switching. For example, with speedX 3, leg 1 moves x by 2,
                // 1 and 0 before pattern 2.
                switch (pattern) {
                    case 0 -> {
                        originX = posX;
                        originY = posY;
                        spiralStep = speedX;
                        turnStep = speedY;
                        pattern = 1;
                    }
                    case 1 -> {
                        if (spiralStep == 0) {
                            pattern = 2;
                            originX = posX;
                            return;
                        }
                        spiralStep--;
                        posX += spiralStep;
                        posY -= speedY;
                    }
                    case 2 -> {
                        if (spiralStep == speedX) {
                            pattern = 3;
                            originX = posX;
                            return;
                        }
                        spiralStep++;
                        posX -= spiralStep;
                        posY -= speedY;
                    }
                    case 3 -> {
                        if (spiralStep == 0) {
                            pattern = 4;
                            originX = posX;
                            return;
                        }
                        spiralStep--;
                        posX -= spiralStep;
                        posY += speedY;
                    }
                    case 4 -> {
                        if (spiralStep == speedX) {
                            pattern = 5;
                            originX = posX;
                            return;
                        }
                        spiralStep++;
                        posX += spiralStep;
                        posY += speedY;
                    }
                    case 5 -> {
                        if (spiralStep == 0) {
                            pattern = 6;
                            originX = posX;
                            return;
                        }
                        spiralStep--;
                        posX += spiralStep;
                        posY += speedY;
                    }
                    case 6 -> {
                        if (spiralStep == speedX) {
                            pattern = 7;
                            originX = posX;
                            return;
                        }
                        spiralStep++;
                        posX -= spiralStep;
                        posY += speedY;
                    }
                    case 7 -> {
                        if (spiralStep == 0) {
                            pattern = 8;
                            originX = posX;
                            return;
                        }
                        spiralStep--;
                        posX -= spiralStep;
                        posY -= speedY;
                    }
                    case 8 -> {
                        if (spiralStep == speedX) {
                            pattern = 1;
                            originX = posX;
                            return;
                        }
                        spiralStep++;
                        posX += spiralStep;
                        posY -= speedY;
                    }
                }
                return;
            }
            case 14 -> {
                /* Approach the player, fall back to
                   the origin and pause before
                   approaching again */
                switch (pattern) {
                    case 0 -> {
                        originX = posX;
                        originY = posY;
                        pattern = 1;
                        if (type == 4) {
                            subState = 0;
                        }
                    }
                    case 1 -> {
                        posX -= speedX;
                        steerToward(GameCanvas.player.posX);
                        // Uses the same reach test as id 7. For type 4, a subState of 3 also ends
                        // the approach.
                        if (posX - GameCanvas.player.posX + Math.abs(posY - GameCanvas.player.posY) <= chaseRange) {
                            if (posX - GameCanvas.player.posX > Math.abs(posY - GameCanvas.player.posY)) {
                                counter = 1;
                            }
                            if (type == 0 && posX >= GameCanvas.player.posX) {
                                return;
                            }
                            pattern = 2;
                        } else if (type == 4 && subState == 3) {
                            pattern = 2;
                        }
                    }
                    case 2 -> {
                        // setFlipped(true) negates speedX, so posX -= speedX moves right, back
                        // toward originX, while steerToOrigin pulls y toward originY.
                        setFlipped(true);
                        posX -= speedX;
                        steerToOrigin();
                        if (posX >= originX) {
                            pattern = 3;
                            stateTimer = 1;
                            setFlipped(false);
                        }
                    }
                    // The pause runs stateTimer from 1 up to 12, after which the approach
                    // restarts. Type 4 holds subState at 0 during the pause.
                    case 3 -> {
                        if (stateTimer > 0 && stateTimer < 12) {
                            stateTimer++;
                        } else {
                            stateTimer = 0;
                            pattern = 1;
                        }
                        if (type == 4) {
                            subState = 0;
                        }
                    }
                }
                return;
            }
            case 15 -> {
                /* Chase the player within range and
                go back to the initial position */
                stepChase();
                // stepChase runs phases 0 to 2 and stepReturn runs 3 onward. Both run on each
                // call, so pattern 3 becomes 4 within the same call.
                stepReturn();
                return;
            }
            default -> {
                return;
            }
        }
    }

    /**
     * Sets speedY to |speedX| * dy / dx with integer division, so the vertical step follows the
     * slope toward the player. It is capped below speedX, then posY steps toward the player's y.
     * For example, speedX 4, dy 30 and dx 60 give 2. Only x uses targetX; y always aims at the
     * player.
     */
    private void steerToward(int targetX) {
        if (posX - targetX != 0) {
            speedY = Math.abs(speedX) * Math.abs(posY - GameCanvas.player.posY) / Math.abs(posX - targetX);
        } else {
            speedY = 0;
        }
        // The cap keeps the vertical step smaller than the horizontal one. For example, dy 100, dx
        // 10 and speedX 4 give 40, which is capped to 3.
        if (speedY >= speedX) {
            speedY = speedX - 1;
        }
        if (posY > GameCanvas.player.posY) {
            posY -= speedY;
        } else {
            posY += speedY;
        }
    }

    /**
     * Same slope rule toward (originX, originY) but without the cap, so a steep return can step
     * farther vertically than horizontally.
     */
    private void steerToOrigin() {
        if (posX - originX != 0) {
            speedY = Math.abs(speedX) * Math.abs(posY - originY) / Math.abs(posX - originX);
        } else {
            speedY = 0;
        }
        // When dx is 0, speedY is 0 and posY does not change, even if it is away from originY.
        if (posY > originY) {
            posY -= speedY;
        } else {
            posY += speedY;
        }
    }

    // Set whether sprite is flipped
    public final void setFlipped(boolean flip) {
        // A real change of flipped negates speedX, while a call with the current value does
        // nothing, so repeated calls never negate twice.
        if (flipped != flip) {
            flipped = flip;
            speedX = -speedX;
        }
    }

    // Pursue the player and return to the origin
    public final void stepChase() {
        // Phase 0 records the origin. Phase 1 subtracts speedX, steering at a point 48 left of the
        // player, until the player is more than 32 right of it, and then flips. Phase 2 moves back
        // and either reaches the player within chaseRange (pattern 3) or reaches originX and
        // restarts at 0.
        int chaseRange = type == 4 ? 8 : 64;
        switch (pattern) {
            case 0 -> {
                originX = posX;
                originY = posY;
                pattern = 1;
                if (type == 4) {
                    subState = 0;
                }
                setFlipped(false);
            }
            case 1 -> {
                posX -= speedX;
                steerToward(GameCanvas.player.posX - 48);
                if (GameCanvas.player.posX <= posX + 32 && (type != 4 || subState != 3)) {
                    return;
                }
                pattern = 2;
                setFlipped(true);
            }
            case 2 -> {
                posX -= speedX;
                if (GameCanvas.player.posX > posX && GameCanvas.player.posX - posX + Math.abs(posY - GameCanvas.player.posY) <= chaseRange) {
                    if (GameCanvas.player.posX - posX > Math.abs(posY - GameCanvas.player.posY)) {
                        counter = 1;
                    }
                    pattern = 3;
                    return;
                }
                if (posX >= originX) {
                    pattern = 0;
                    return;
                }
            }
            default -> {
            }
        }
    }

    /**
     * Continues from stepChase's pattern 3. Pattern 4 keeps moving until posX passes 88. Pattern 6
     * then steers back to originY until posX reaches originX, and pattern 0 restarts the chase.
     */
    public final void stepReturn() {
        switch (pattern) {
            default -> {
            }
            case 3 -> pattern = 4;
            case 4 -> {
                if (posX > 88) {
                    pattern = 6;
                    return;
                }
                if (posY > originY) {
                    posY += 2;
                } else {
                    posY -= 2;
                }
                posX -= speedX;
            }
            case 5 -> {
            }
            case 6 -> {
                if (posX >= originX) {
                    pattern = 0;
                    return;
                }
                steerToOrigin();
                posX -= speedX;
            }
        }
    }

    /**
     * The parameter type shadows the field, so the switch reads the formation code. index spaces
     * members 24 or 16 apart in x and subIndex picks a row. For example, code 101 with index 2
     * gives x 96, then 272 after the final +176, at y 48.
     */
    public final void setSpawnPosition(byte type, int index, int subIndex) {
        switch (type) {
            case 100 -> {
                posY = 88;
                posX = 48 + 24 * index;
            }
            case 101 -> {
                posY = 48;
                posX = 48 + 24 * index;
            }
            case 102 -> {
                posY = 128;
                posX = 48 + 24 * index;
            }
            case 103 -> {
                // A subIndex without a case leaves posY unchanged.
                switch (subIndex) {
                    case 0 -> {
                        posY = -16;
                    }
                    case 1 -> {
                        posY = 16;
                    }
                    case 2 -> {
                        posY = 168;
                    }
                    case 3 -> {
                        posY = 200;
                    }
                }
                posX = 48 + 16 * index;
            }
            case 105 -> {
                switch (subIndex) {
                    case 0 -> {
                        posY = -16;
                    }
                    case 1 -> {
                        posY = 16;
                    }
                    case 2 -> {
                        posY = 48;
                    }
                    case 3 -> {
                        posY = 88;
                    }
                    case 4 -> {
                        posY = 128;
                    }
                    case 5 -> {
                        posY = 168;
                    }
                    case 6 -> {
                        posY = 200;
                    }
                }
                posX = 48 + 16 * index;
            }
            case 106 -> {
                switch (subIndex) {
                    case 0 -> {
                        posY = 24;
                    }
                    case 1 -> {
                        posY = 56;
                    }
                    case 2 -> {
                        posY = 88;
                    }
                    case 3 -> {
                        posY = 120;
                    }
                    case 4 -> {
                        posY = 152;
                    }
                }
                posX = 48 + 16 * index;
            }
            case 107 -> {
                switch (subIndex) {
                    case 0 -> {
                        posY = 24;
                    }
                    case 1 -> {
                        posY = 56;
                    }
                    case 2 -> {
                        posY = 88;
                    }
                    case 3 -> {
                        posY = 120;
                    }
                    case 4 -> {
                        posY = 152;
                    }
                }
                posX = 72 + 16 * index;
            }
            case 108 -> {
                switch (subIndex) {
                    case 0 -> {
                        posY = 68;
                    }
                    case 1 -> {
                        posY = 108;
                    }
                    case 2 -> {
                        posY = 140;
                    }
                }
                posX = 48 + 16 * index;
            }
            case 109 -> {
                switch (subIndex) {
                    case 0 -> {
                        posY = 68;
                    }
                    case 1 -> {
                        posY = 108;
                    }
                    case 2 -> {
                        posY = 140;
                    }
                }
                posX = 72 + 16 * index;
            }
            case 110 -> {
                switch (subIndex) {
                    case 0 -> {
                        posY = 24;
                        posX = 48;
                    }
                    case 1 -> {
                        posY = 88;
                        posX = 80;
                    }
                    case 2 -> {
                        posY = 120;
                        posX = 96;
                    }
                }
                // Code 110 adds the index spacing to the row's own starting x.
                posX += 16 * index;
            }
            case 111 -> {
                switch (subIndex) {
                    case 0 -> {
                        posY = 152;
                    }
                    case 1 -> {
                        posY = 120;
                    }
                    case 2 -> {
                        posY = 88;
                    }
                    case 3 -> {
                        posY = 56;
                    }
                    case 4 -> {
                        posY = 24;
                    }
                }
                // Code 111 staggers the rows: each subIndex lowers y by 32 and adds 16 to x. For
                // example, subIndex 2 with index 1 gives y 88 and x 96 before the +176.
                posX = 48 + subIndex * 16 + 16 * index;
            }
            default -> {}
        }
        // Spawn off the right edge of the screen
        posX += 176;
    }

    /**
     * Codes 112 and 114 need x 152 or less, 113 and 115 need 128 or less, and any other code needs
     * 176 or less. Sprites from setSpawnPosition start beyond 176, so runAction moves them in
     * until they reach this line.
     */
    public final boolean isBeyondEdge(byte type) {
        int offset = 0;
        switch (type) {
            case 112 -> {
                offset = -24;
            }
            case 113 -> {
                offset = -48;
            }
            case 114 -> {
                offset = -24;
            }
            case 115 -> {
                offset = -48;
            }
        }
        if (posX <= offset + 176) {
            return true;
        }
        return false;
    }

    /**
     * While pendingAction is nonzero, the sprite only moves by id 1 and checks the edge after
     * moving. Once it is clear, subMode picks the move each tick. A pendingAction of 0 from the
     * start skips this entry phase.
     */
    public final void runAction() {
        if (pendingAction == 0) {
            moveByPattern(subMode);
        } else {
            moveByPattern(1);
            if (isBeyondEdge(pendingAction)) {
                pendingAction = 0;
            }
        }
    }

    /**
     * Damage lands only while the player's counter is 0, and this sets it to 1, so later calls do
     * nothing until the counter is cleared again. With heroId 70 and skillTwo set, the player
     * takes nothing and counter is left untouched.
     */
    public final void damagePlayer(int amount) {
        if (GameCanvas.player.counter == 0) {
            if (GameCanvas.heroId == 70 && GameCanvas.skillTwo != null) {
                return;
            }
            GameCanvas.player.counter = 1;
            GameCanvas.player.energy -= amount;
        }
    }

    /**
     * A saturating add. For example, 598 + 5 = 603 is clamped to 600, and a value already at 600
     * or more is only clamped.
     */
    public final void addCooldown(int amount) {
        if (spawnTimer < 600) {
            spawnTimer += amount;
        }
        if (spawnTimer > 600) {
            spawnTimer = 600;
        }
    }

    /**
     * Sets energy to 120, spawnTimer to 600 and the position to (30,88), and clears the movement
     * and timer fields. flipped is cleared directly, so speedX keeps its current sign, and the
     * animation and sequence are left untouched.
     */
    public final void reset() {
        energy = 120;
        spawnTimer = 600;
        posX = 30;
        posY = 88;
        action = 0;
        subMode = 0;
        stateTimer = 0;
        mode = 0;
        subState = 0;
        counter = 0;
        flipped = false;
        pattern = 0;
    }
}
