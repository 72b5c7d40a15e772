/*
 * Plays a cutscene-style script as an extra view on the manager's state stack. loadScript reads
 * one block of a resource pack into an Interpreter and registers this object as the handler for
 * command codes 200–253. On each update, onUpdate runs statements in order until a command sets
 * the waiting flag. It then holds until a frame counter expires, a key is consumed, a camera move
 * ends, or a callback clears the wait. handle applies each command to sprites, camera, team,
 * missions and global state, while onPaint draws the resulting effects, fades, overlay, scrolling
 * text and the shared sprite layer. When the statement list runs out, reset undoes everything
 * loadScript set up.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import com.GameCanvas;
import com.GameManager;
import com.GameView;
import javax.microedition.lcdui.Image;

/**
 * Acts as both the view that draws script effects and the Handler the Interpreter calls back
 * through handle whenever matches accepts a command code.
 */
public final class ScriptPlayer extends GameView implements Handler {

    /**
     * Created fresh by each loadScript; runStatement returns the index of the next statement to
     * run, so it drives commandIndex.
     */
    private Interpreter scriptReader;
    /**
     * The interpreter's handlers vector taken after load and used as the statement list; it is
     * null whenever no script is running, which makes onUpdate return early.
     */
    private Vector commands;
    /**
     * Static, so every instance shares it; it is passed to every runStatement call and emptied by
     * reset.
     */
    private static final EffectList sharedBuffer = new EffectList();
    /**
     * The view that setScreen deactivated; reset reactivates it only while restoreScreen is still
     * true.
     */
    private GameView previousScreen;
    private int commandIndex = 0;
    /**
     * Together with waitLimit this forms the counted wait: a limit of N spends N+1 updates
     * returning early. For example, with limit 3 the counter goes 1, 2, 3, 4, and at 4 the wait
     * clears.
     */
    private int waitCounter = 0;
    /**
     * Integer.MAX_VALUE disables counting, so such a wait only ends when clearWait, the paged-text
     * check or the key injection in onUpdate clears it.
     */
    private int waitLimit = 0;
    private boolean waiting;
    private boolean transitioning;
    /**
     * Set by command 236; while it is true, onUpdate does nothing except watch for the key that
     * ends it, and onPaint draws the skip label.
     */
    private boolean skipping;
    /**
     * Command 220 turns this off so reset leaves previousScreen inactive; reset turns it back on
     * for the next script.
     */
    private boolean restoreScreen = true;
    /**
     * The scrolling text started by command 216, drawn at animX, animY.
     */
    private PageScroller animation;
    private int animX, animY;
    /**
     * Page counters for held text: frameCount is the number of pages and frameCounter counts the
     * pages turned by key presses.
     */
    private int frameCounter, frameCount;
    /**
     * animHold marks text that pages by key and holds the script; without it, the text plays on
     * its own and onPaint drops it once it finishes.
     */
    private boolean animating, animHold;
    private Image overlayImage;
    private int overlayX, overlayY;
    /**
     * transitionActive goes with fadeIn and secondTransition with fadeOut; transitionAfter chooses
     * whether fadeIn is painted before or after the overlay image.
     */
    private boolean transitionActive, overlayShown, secondTransition, transitionAfter;
    /**
     * The shared camera from GameManager.utilBuffer; commands 202 and 212 move it, and reset
     * centers it on the main hero.
     */
    private static final Camera renderer = GameManager.utilBuffer;
    /**
     * Static layer holding the MoveControllers added by commands 205 and 211; onPaint shifts its
     * origin to the camera position every frame.
     */
    private static final LayerManager spriteLayer = new LayerManager();
    /**
     * Heroes hidden by command 222 stay listed here until a later 222 shows them again.
     */
    private static final Vector pendingSprites = new Vector(5, 2);
    private Progress fadeIn, fadeOut;
    /**
     * Scratch slot for the argument being read; handle clears it on entry.
     */
    private Object lastArg;
    /**
     * An extra screen chosen by commands 248–252 and drawn under all other effects; it receives
     * one update when a key injection runs.
     */
    private GameView effectScreen;
    /**
     * Set by command 247 together with an unlimited wait; the next onUpdate injects sleepMs
     * through GameCanvas.injectKeys and then releases the wait.
     */
    private boolean pendingSleep = false;
    /**
     * Holds the keyCodeOf result for the key name given to command 247, not a duration.
     */
    private int sleepMs = 0;
    public boolean running;

    /**
     * Deactivates the calling screen, so only this view updates, and clears any leftover wait so
     * the first statement can run.
     */
    public final void setScreen(GameView screen) {
        // A null screen is allowed; nothing is deactivated and reset then has nothing to
        // reactivate.
        if (screen != null) {
            screen.setActive(false);
        }
        this.previousScreen = screen;
        setActive(true);
        setVisible(true);
        setWait(false, 0);
    }

    /**
     * The counter is always restarted, so a new wait never inherits progress from an earlier one.
     */
    private final void setWait(boolean enabled, int limit) {
        this.waiting = enabled;
        this.waitLimit = limit;
        this.waitCounter = 0;
    }

    /**
     * The order matters: the stream is opened before setScreen, commandIndex is zeroed before
     * load, and commands is read from the interpreter only after load has filled it.
     */
    public final void loadScript(GameView screen, int blockIndex, String scriptPath) {
        ResourcePack pack = new ResourcePack();
        pack.loadResource(Utils.buildPath((byte) 5, scriptPath, (byte) 2));
        DataInputStream stream = pack.openStream(blockIndex);
        setScreen(screen);
        // Stays on for the whole script; reset turns it off again.
        Sprite.skipAllDraw = true;
        scriptReader = new Interpreter();
        scriptReader.addHandler(this);
        this.commandIndex = 0;
        scriptReader.load(stream);
        commands = scriptReader.handlers;
        running = true;
        // Puts this view on the state stack; reset removes it with removeState.
        manager.pushState(this);
        // The pack is cleared only after load has already been given the stream.
        pack.clear();
    }

    /**
     * Safe to call more than once: after the first call running is false, and any later call
     * returns at once. It returns every flag, counter and shared static buffer to its start state,
     * so the next loadScript begins clean.
     */
    public final void reset() {
        if (!running) {
            return;
        }
        // Undoes the flag that loadScript set.
        Sprite.skipAllDraw = false;
        sharedBuffer.clear();
        manager.clearReserve();
        // Returns the camera to the main hero, because commands 202, 204 and 212 may have moved
        // it.
        renderer.centerOn(GameManager.mainHero);
        commands = null;
        scriptReader = null;
        animation = null;
        lastArg = null;
        pendingSprites.removeAllElements();

        secondTransition = false;
        transitioning = false;
        animHold = false;
        animating = false;
        skipping = false;
        overlayShown = false;
        transitionActive = false;
        waiting = false;
        transitionAfter = false;

        frameCount = 0;
        frameCounter = 0;
        animY = 0;
        animX = 0;
        commandIndex = 0;
        animation = null;
        overlayImage = null;
        running = false;

        Sprite.skipAllDraw = false;
        setActive(false);
        // After command 220 opened a job-selection screen on previousScreen, that screen is left
        // inactive here.
        if (restoreScreen && previousScreen != null) {
            previousScreen.setActive(true);
        }
        previousScreen = null;
        effectScreen = null;
        pendingSleep = false;
        sleepMs = 0;
        restoreScreen = true;
        // Pairs with the pushState in loadScript.
        manager.removeState(this);
        System.gc();
    }

    @Override
    protected final void onUpdate() {
        // A running battle freezes the script without touching any of its wait counters.
        if (GameState2.inBattle) {
            return;
        }
        // These guards cover the time after reset and before the first loadScript.
        if (!running) {
            return;
        }
        if (commands == null) {
            return;
        }
        // While skipping, no paging, camera step or statement runs. When the key clears skipping,
        // waiting stays as command 236 left it, and the wait check below decides when statements
        // resume.
        if (skipping) {
            if (GameCanvas.consumeKey(0x2000)) {
                skipping = false;
            }
            return;
        }
        // Only held text pages here. Each consumed key for which advance reports a page turn
        // counts once. Once the count reaches frameCount, the text and its unlimited wait are
        // dropped. Control then falls through, so statements can resume in this same update.
        if (animating && animHold) {
            if (GameCanvas.consumeKey(20480) && animation.advance()) {
                frameCounter++;
            }
            if (frameCounter >= frameCount) {
                animation = null;
                setWait(false, 0);
                frameCount = 0;
                frameCounter = 0;
                animHold = false;
                animating = false;
            }
        }
        // The camera takes one step per update; when it arrives, the wait from command 202 is
        // released. Returning here keeps statements from running while the camera moves.
        if (transitioning) {
            if (renderer.stepTowardTarget()) {
                transitioning = false;
                setWait(false, 0);
            }
            return;
        }
        // Handles command 247 exactly once: keys are injected, the effect screen gets a single
        // update, and the unlimited wait ends, so execution continues below in this same update.
        if (pendingSleep) {
            GameCanvas.injectKeys(sleepMs);
            if (effectScreen != null) {
                effectScreen.update();
            }
            pendingSleep = false;
            sleepMs = 0;
            setWait(false, 0);
        }
        // An unlimited wait never counts down here; the update returns until something outside
        // this check clears waiting.
        if (waiting) {
            if (waitLimit != Integer.MAX_VALUE) {
                waitCounter++;
                if (waitCounter > waitLimit) {
                    waitCounter = 0;
                    waiting = false;
                    waitLimit = 0;
                }
            }
            return;
        }
        int size = commands.size();
        // Running past the last statement ends the script, and reset also pops this view off the
        // state stack.
        if (commandIndex >= size) {
            reset();
            return;
        }
        ScriptNode node = null;
        try {
            // Statements keep running in one update until a handler sets waiting. If the index
            // passes the end first, the update returns, and the next update's size check calls
            // reset.
            do {
                if (commandIndex >= size) {
                    return;
                }
                node = (ScriptNode) commands.elementAt(commandIndex);
                // The interpreter decides the next index, so a statement may jump rather than just
                // advance by one.
                commandIndex = scriptReader.runStatement(sharedBuffer, node, commandIndex);
            } while (!waiting);
        } catch (Exception e) {
            // Logs the failing statement's param value and the exception message before skipping
            // that statement.
            System.out.println(
                    new StringBuffer().append("\u884c\u53f7:").append(node.param)
                            .append(",").append(e.getMessage()).toString());
            e.printStackTrace();
            // The failed statement is passed over, so the script goes on.
            commandIndex++;
        }
    }

    /**
     * Draws from back to front: effect screen, fades and overlay, scrolling text, sprite layer,
     * then the skip label on top.
     */
    @Override
    protected final void onPaint(Painter painter) {
        if (!running) {
            return;
        }
        if (effectScreen != null) {
            effectScreen.drawIfVisible(painter);
        }
        // In before mode, fadeIn is drawn under the overlay image; each fade drops itself and its
        // flag once isDone reports true.
        if (transitionActive && !transitionAfter) {
            fadeIn.render(painter);
            if (fadeIn.isDone()) {
                fadeIn = null;
                transitionActive = false;
            }
        }
        if (secondTransition) {
            fadeOut.render(painter);
            if (fadeOut.isDone()) {
                fadeOut = null;
                secondTransition = false;
            }
        }
        if (overlayShown) {
            painter.drawImageAt(overlayImage, overlayX, overlayY, 0);
        }
        // In after mode, fadeIn is drawn over the overlay; finishing also clears transitionAfter,
        // so the next fade from command 208 is drawn before the overlay.
        if (transitionActive && transitionAfter) {
            fadeIn.render(painter);
            if (fadeIn.isDone()) {
                fadeIn = null;
                transitionAfter = false;
                transitionActive = false;
            }
        }
        if (animating) {
            // Only free-running text is removed here; held text is removed by the page count in
            // onUpdate.
            if (!animHold && animation.isFinished()) {
                animation = null;
                animating = false;
            }
            if (animation != null) {
                animation.draw(painter, animX, animY);
            }
        }
        // The layer origin follows the camera every frame, so controllers placed in world
        // coordinates stay fixed on the map while the view scrolls.
        spriteLayer.setOrigin(GameManager.utilBuffer.getX(), GameManager.utilBuffer.getY());
        spriteLayer.paint(painter);
        if (skipping) {
            painter.drawOutlinedString("\u8df3\u8fc7", GameState2.screenWidth,
                    GameState2.screenHeight, 40, 0xffffff, true, 0);
        }
    }

    /**
     * Accepts the 54 codes from 200 to 253 inclusive. Codes 225, 227, 233, 235 and 238 reach
     * handle's default branch and do nothing.
     */
    public final boolean matches(int code) {
        return code >= 200 && code <= 253;
    }

    // Executes one script command; query commands return their result, all others null.
    @Override
    public final Object handle(Vector args, int command) {
        // Arguments are taken one at a time through Interpreter.popLast; a null result marks an
        // optional argument the script left out.
        lastArg = null;
        switch (command) {
            // Message, then optional size and optional color; position is read only when a color
            // of zero or less is given. For example, "hi", 30, 0, 2 gives size 30, color 0 and
            // position 2, while "hi", 30, 5 keeps position 1.
            case 200:
                lastArg = Interpreter.popLast(args);
                String msg = lastArg.toString();
                lastArg = Interpreter.popLast(args);
                int fontColor = 1, fontSize = 50, position = 1;
                if (lastArg != null) fontSize = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                if (lastArg != null && (fontColor = ((StatEffect) lastArg).asInt()) <= 0) {
                    lastArg = Interpreter.popLast(args);
                    position = ((StatEffect) lastArg).asInt();
                }

                GameManager.showSimplePopup(this, msg, fontSize, position, fontColor);
                // A zero limit releases the wait on the second update after this command, as
                // traced at waitLimit.
                setWait(true, 0);
                break;
            case 201:
                // A missing count gives a zero limit. With count 10, the script pauses for 11
                // updates.
                lastArg = Interpreter.popLast(args);
                if (lastArg != null) waitLimit = ((StatEffect) lastArg).asInt();
                else waitLimit = 0;
                setWait(true, waitLimit);
                break;
            case 202:
                lastArg = Interpreter.popLast(args);
                int x = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                int y = ((StatEffect) lastArg).asInt();

                // Without a third value the viewport jumps to x, y at once; with one, the camera
                // steps toward the target and the script waits until onUpdate sees the step
                // finish.
                lastArg = Interpreter.popLast(args);
                if (lastArg == null) {
                    renderer.getViewport().setPosition(x, y);
                } else {
                    renderer.setTarget(x, y, ((StatEffect) lastArg).asInt());
                    transitioning = true;
                    setWait(true, 0);
                }
                break;
            case 203:
                Sprite sprite;

                // Template id, animation id, x and y are required; the id is cut to short before
                // setTypeId.
                int[] t = {
                        (short) ((StatEffect) Interpreter.popLast(args)).asInt(), // templateId
                        ((StatEffect) Interpreter.popLast(args)).asInt(), // animId
                        ((StatEffect) Interpreter.popLast(args)).asInt(), // x
                        ((StatEffect) Interpreter.popLast(args)).asInt() //y
                };

                lastArg = Interpreter.popLast(args);
                int value = (lastArg == null) ? 0 : ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                // A missing or false flag builds a default Sprite; true builds one with the byte 2
                // constructor.
                if (lastArg == null || ((StatEffect) lastArg).asBoolean() == false) {
                    sprite = new Sprite();
                } else {
                    sprite = new Sprite((byte) 2);
                }
                sprite.setTypeId((short) t[0]);
                sprite.createDisplay(t[1]);
                sprite.setPosition(t[2], t[3]);
                // A zero value leaves the sprite as created. When display.state is 1 or 2, only
                // value 1 has an effect and stops the display; otherwise the sprite takes action
                // value - 1.
                if (value != 0) {
                    if (sprite.display.state > 0 && sprite.display.state < 3) {
                        if (value == 1) {
                            sprite.display.stop();
                        }
                    } else {
                        sprite.setAction((byte) (value - 1));
                    }
                }
                manager.addReserveHero(sprite);
                break;
            case 204:
                int animId = ((StatEffect) Interpreter.popLast(args)).asInt();
                // Script axes 1–4 become 0–3 here, and the switch below depends on that.
                byte axis = (byte) (((StatEffect) Interpreter.popLast(args)).asInt() - 1);
                int distance = ((StatEffect) Interpreter.popLast(args)).asInt();

                lastArg = Interpreter.popLast(args);
                sprite = manager.findHero(animId);
                boolean blocking = (lastArg == null) ? false : ((StatEffect) lastArg).asBoolean();
                lastArg = Interpreter.popLast(args);
                boolean focus = (lastArg == null) ? false : ((StatEffect) lastArg).asBoolean();
                lastArg = Interpreter.popLast(args);

                boolean referenced = (lastArg == null) ? false : ((StatEffect) lastArg).asBoolean();
                // With the reference flag, distance becomes a value relative to the sprite's
                // getHeight or getWidth. For example, axis 0 with getHeight 100 and distance 20
                // gives 120, while axis 1 gives 80.
                if (referenced) {
                    switch (axis) {
                        case 0:
                            distance = sprite.getHeight() + distance;
                            break;
                        case 1:
                            distance = sprite.getHeight() - distance;
                            break;
                        case 2:
                            distance = sprite.getWidth() - distance;
                            break;
                        case 3:
                            distance = sprite.getWidth() + distance;
                        default:
                    }
                }
                this.waiting = blocking;
                ExitCallback callback = null;
                // A blocking move waits with no counted limit, so the script resumes only through
                // the ExitCallback handed to startMove.
                if (blocking) {
                    setWait((blocking), Integer.MAX_VALUE);
                    callback = new ExitCallback(this);
                }
                // The camera is centered on the sprite before the move starts, and startMove also
                // receives the focus flag.
                if (focus) {
                    renderer.centerOn(sprite);
                }
                sprite.startMove(axis, distance, focus, callback);
                break;
            case 205:
                // A MoveController is fetched by id and placed at tx, ty. The follow offsets and
                // start flag are read only when followX is present, and the halt flag is read only
                // in that case too.
                int trackingId = ((StatEffect) Interpreter.popLast(args)).asInt();
                int tx = ((StatEffect) Interpreter.popLast(args)).asInt();
                int ty = ((StatEffect) Interpreter.popLast(args)).asInt();

                int followX = 0, followY = 0, followStateVal = 0;
                boolean followStartMove, reset;
                followStartMove = reset = false;

                lastArg = Interpreter.popLast(args);
                if (lastArg != null) {
                    followX = ((StatEffect) lastArg).asInt();
                    lastArg = Interpreter.popLast(args);
                    followY = ((StatEffect) lastArg).asInt();

                    lastArg = Interpreter.popLast(args);
                    if (lastArg != null) {
                        followStartMove = ((StatEffect) lastArg).asBoolean();
                        lastArg = Interpreter.popLast(args);
                        if (lastArg != null) {
                            // Script state values are 1-based; omitting the value leaves state 0.
                            followStateVal = ((StatEffect) lastArg).asInt() - 1;
                        }
                    }
                    lastArg = Interpreter.popLast(args);
                    if (lastArg != null) {
                        reset = ((StatEffect) lastArg).asBoolean();
                    }
                }

                // 동적 스프라이트 생성 및 레이어 추가
                MoveController moveController = GameManager.modeLib.getAnimation(trackingId);
                moveController.moveTo(tx, ty);
                moveController.setAnimState(followStateVal);
                if (reset) {
                    moveController.halt();
                }
                // Follow targeting is set up only when the controller is already following or when
                // this command asks for it. Only the second case blocks the script, until
                // its ExitCallback fires.
                if (moveController.following || followStartMove) {
                    if (followStartMove) {
                        setWait(true, Integer.MAX_VALUE);
                    }
                    ExitCallback cb = followStartMove ? new ExitCallback(this) : null;
                    moveController.updateFollow(followX, followY);
                    moveController.setTarget(new MoveAction(this, tx, ty, cb));
                }
                // The controller is always added to the shared layer, whether or not follow
                // targeting was set up.
                spriteLayer.addLayer(moveController);
                break;
            case 206:
                int spriteId = ((StatEffect) Interpreter.popLast(args)).asInt();
                // Direction, then an optional animation state, where both 99 and an omitted value
                // mean -1. The blocking flag is read only when a state was given.
                byte direction = (byte) ((StatEffect) Interpreter.popLast(args)).asInt();

                lastArg = Interpreter.popLast(args);
                byte animationState = (lastArg == null) ? -1 : (byte) ((StatEffect) lastArg).asInt();

                blocking = false;
                if (lastArg != null) {
                    lastArg = Interpreter.popLast(args);
                    if (lastArg != null) {
                        blocking = ((StatEffect) lastArg).asBoolean();
                    }
                }
                if (animationState == 99) {
                    animationState = -1;
                }
                sprite = manager.findHero(spriteId);
                if (blocking) {
                    // The callback is removed before playAnim and attached only after it, so
                    // starting the animation cannot fire the new ShowCallback early. The wait is
                    // unlimited and depends on that callback.
                    setWait(blocking, Integer.MAX_VALUE);
                    sprite.display.setCallback((DisplayListener) null);
                    sprite.display.playAnim(direction, animationState);
                    sprite.display.setCallback(new ShowCallback(this, sprite));
                } else {
                    sprite.display.playAnim(direction, animationState);
                }
                break;
            case 207:
                lastArg = Interpreter.popLast(args);
                String prompt = lastArg.toString();

                // A second text makes a two-part DialogBox; otherwise a simple popup shows the
                // prompt alone.
                lastArg = Interpreter.popLast(args);
                if (lastArg != null) {
                    (new DialogBox(prompt, lastArg.toString())).show(this);
                } else {
                    GameManager.showPopup(this, prompt);
                }
                setWait(true, 0);
                break;
            case 208:
                // Commands 208 and 239 share setTransition; the boolean chooses how the optional
                // arguments are read.
                setTransition(args, true);
                break;
            case 209:
                GameCanvas.startShake(true, ((StatEffect) Interpreter.popLast(args)).asInt());
                break;
            case 210:
                // stateInput 1 shows the sprite, any other nonzero value hides it, and 0 leaves
                // visibility alone. The optional action, display id and mode are read in that
                // order, each only when the one before was given.
                lastArg = Interpreter.popLast(args);
                spriteId = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                int stateInput = ((StatEffect) lastArg).asInt();

                sprite = manager.findHero(spriteId);
                int action = 0;

                lastArg = Interpreter.popLast(args);
                if (lastArg != null) {
                    action = ((StatEffect) lastArg).asInt();

                    lastArg = Interpreter.popLast(args);
                    if (lastArg != null) {
                        int d = ((StatEffect) lastArg).asInt();
                        // A display id of zero or less keeps the current display.
                        if (d > 0) sprite.createDisplay(d);
                    }
                    lastArg = Interpreter.popLast(args);
                    if (lastArg != null) {
                        sprite.setMode(((StatEffect) lastArg).asInt());
                    }
                }
                if (stateInput != 0) {
                    sprite.setVisible(stateInput == 1);
                }
                if (action != 0) {
                    // A display in state 2 reacts only to action 1, which stops it; otherwise the
                    // action, shifted down by one, is forced.
                    if (sprite.display.state == 2) {
                        if (action == 1) sprite.display.stop();
                    } else {
                        sprite.setActionForced((byte) (action - 1), true);
                    }
                }
                break;
            case 211:
                spriteId = ((StatEffect) Interpreter.popLast(args)).asInt();
                sprite = manager.findHero(spriteId);
                x = ((StatEffect) Interpreter.popLast(args)).asInt();
                y = ((StatEffect) Interpreter.popLast(args)).asInt();
                lastArg = Interpreter.popLast(args);
                // Without a tracking id, the sprite simply jumps to x, y. With one, two
                // controllers from the same id are chained: mc2 starts at the sprite's getWidth
                // and getHeight values and carries a TaskAction holding mc1. mc1 is placed at x, y
                // and carries the FinishAction with the optional callback.
                if (lastArg != null) {
                    trackingId = ((StatEffect) lastArg).asInt();
                    lastArg = Interpreter.popLast(args);
                    blocking = false;
                    // The blocking flag is assigned inside the condition, so a missing argument
                    // leaves blocking false and no ExitCallback is created.
                    if (lastArg != null && (blocking = ((StatEffect) lastArg).asBoolean())) {
                        setWait(true, Integer.MAX_VALUE);
                    }
                    ExitCallback mc = blocking ? new ExitCallback(this) : null;
                    MoveController mc1 = GameManager.modeLib.getAnimation(trackingId);
                    MoveController mc2 = GameManager.modeLib.getAnimation(trackingId);
                    mc1.moveTo(x, y);
                    mc1.setAnimState(0);
                    mc2.moveTo(sprite.getWidth(), sprite.getHeight());
                    mc2.setAnimState(0);
                    mc2.setTarget(new TaskAction(this, sprite, x, y, mc1));
                    mc1.setTarget(new FinishAction(this, sprite, mc));
                    // Only mc2 goes on the layer at this point; mc1 is reached only through the
                    // TaskAction.
                    spriteLayer.addLayer(mc2);
                } else {
                    sprite.setPosition(x, y);
                }
                break;
            case 212:
                lastArg = Interpreter.popLast(args);
                GameState2.mapId = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                if (lastArg != null) {
                    x = ((StatEffect) lastArg).asInt();

                    lastArg = Interpreter.popLast(args);
                    y = ((StatEffect) lastArg).asInt();

                    renderer.setPosition(x, y);
                }
                // Clearing previousScreen means reset will not reactivate the screen that was
                // under the script once the new map screen has taken over.
                previousScreen = null;
                manager.clearReserve();
                manager.pushStateMode(new GameScreen(), true);
                setActive(false);
                // This view is inactive after the push, so the zero-limit wait is released only
                // when onUpdate runs for it again.
                setWait(true, 0);
                System.gc();
                break;
            case 213:
                BattleScreen.setBossLevel(((StatEffect) Interpreter.popLast(args)).asInt());
                BattleScreen.setFightStyle(((StatEffect) Interpreter.popLast(args)).asInt());
                manager.clearReserve();
                // The same pattern as 212, except that setVisible(false) is called and waiting is
                // set without a limit, so this script stays suspended until something else
                // releases or resets it.
                previousScreen = null;
                manager.pushStateMode(new BattleScreen(), true);
                setActive(false);
                setVisible(false);
                waiting = true;
                System.gc();
                break;
            case 214:
                // Fields are read in the order spawnId, kind, spawnY, then the x, y, w, h bounds.
                ActorRecord rec = new ActorRecord();

                lastArg = Interpreter.popLast(args);
                rec.spawnId = (short) ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                rec.kind = (byte) ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                rec.spawnY = (short) ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                x = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                y = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                int w = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                int h = ((StatEffect) lastArg).asInt();
                rec.getRect().setBounds(x, y, w, h);
                break;
            case 215:
                lastArg = Interpreter.popLast(args);
                // With no argument the whole team is cleared and nothing else is read.
                if (lastArg == null) {
                    GameManager.teamManager.clearTeam();
                    return null;
                }
                int team = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                sprite = manager.findHero(((StatEffect) lastArg).asInt());

                lastArg = Interpreter.popLast(args);
                boolean join = (lastArg != null) && ((StatEffect) lastArg).asBoolean();

                // Team 1 is the active member list and team 2 the stash; a missing join flag
                // counts as false, so the sprite is removed. Other team numbers do nothing.
                switch (team) {
                    case 1:
                        if (join) {
                            GameManager.teamManager.addMember(sprite);
                        } else {
                            GameManager.teamManager.removeMember(sprite);
                        }
                        break;
                    case 2:
                        if (join) {
                            GameManager.teamManager.addStash(sprite);
                        } else {
                            GameManager.teamManager.removeStash(sprite);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 216:
                lastArg = Interpreter.popLast(args);
                animX = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                animY = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                int width = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                ColoredText content = new ColoredText(lastArg.toString());

                lastArg = Interpreter.popLast(args);
                int speed = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                // speed2 defaults to 200, and a missing paginate flag gives free-running text that
                // does not hold the script.
                int speed2 = (lastArg == null) ? 200 : ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                boolean paginate = (lastArg == null) ? false : ((StatEffect) lastArg).asBoolean();

                waiting = paginate;
                if (waiting) {
                    animHold = true;
                    setWait(paginate, Integer.MAX_VALUE);
                }
                animation = new PageScroller(content, width, 1, speed, speed2, true, animHold);
                if (animHold) {
                    int lines = Utils.lineCount(content, width);
                    // The page count is lines divided by speed, rounded up. For example, 7 lines
                    // at speed 3 gives 7 / 3 = 2 with remainder 1, so 3 pages.
                    frameCount = lines % speed == 0 ? lines / speed : lines / speed + 1;
                    frameCounter = 0;
                }
                animating = true;
                break;
            case 217:
                overlayX = ((StatEffect) Interpreter.popLast(args)).asInt();
                overlayY = ((StatEffect) Interpreter.popLast(args)).asInt();
                // The image is loaded from the third argument's text and stays visible until
                // command 218.
                overlayImage = Utils.loadImage(Interpreter.popLast(args).toString());
                overlayShown = true;
                break;
            case 218:
                overlayShown = false;
                overlayImage = null;
                break;
            case 219:
                lastArg = Interpreter.popLast(args);
                secondTransition = true;
                // The first flag defaults to true, and the optional second flag picks mode 3 over
                // 4. fadeOut is replaced even if an earlier one is still drawing.
                boolean flag = true, mode3 = false;
                if (lastArg != null) {
                    flag = ((StatEffect) lastArg).asBoolean();

                    lastArg = Interpreter.popLast(args);
                    if (lastArg != null) {
                        mode3 = ((StatEffect) lastArg).asBoolean();
                    }
                }
                fadeOut = new Progress(flag, mode3 ? 3 : 4, 0x50d88519);
                break;
            case 220:
                lastArg = Interpreter.popLast(args);
                JobSelectScreen screen = new JobSelectScreen(((StatEffect) lastArg).asInt());
                // The job screen opens on top of previousScreen, and restoreScreen is turned off
                // so reset leaves that screen alone.
                screen.open(previousScreen);
                restoreScreen = false;
                break;
            case 221:
                int documentId = ((StatEffect) Interpreter.popLast(args)).asInt();
                ChestItem doc = GameManager.findDocument(documentId);
                if (doc != null) {
                    doc.canOpen = true;
                    // notice 1: the map shows "documents updated"
                    GameState2.addSelectedId(1);
                }
                break;
            case 222:
                lastArg = Interpreter.popLast(args);
                // The first call collects every hero into pendingSprites; later calls reuse that
                // same list until a show empties it. Hiding twice and then showing once therefore
                // restores the set gathered by the first hide.
                boolean visible = (lastArg != null) ? ((StatEffect) lastArg).asBoolean() : true;
                if (pendingSprites.size() == 0) {
                    GameCanvas.sceneManager.collectHeroes(pendingSprites, true);
                }
                for (int i = 0; i < pendingSprites.size(); i++) {
                    ((Sprite) pendingSprites.elementAt(i)).setVisible(visible);
                }
                if (visible) {
                    pendingSprites.removeAllElements();
                }
                break;
            case 223:
                lastArg = Interpreter.popLast(args);
                int entityId = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                int renderingLevel = ((StatEffect) lastArg).asInt();
                // The optional x and y values move the sprite after its layer is set.
                sprite = manager.findHero(entityId);
                sprite.setLayer(renderingLevel);
                lastArg = Interpreter.popLast(args);
                if (lastArg != null) {
                    x = ((StatEffect) lastArg).asInt();
                    lastArg = Interpreter.popLast(args);
                    sprite.setPosition(x, ((StatEffect) lastArg).asInt());
                }
                break;
            case 224:
                // A query command: the looked-up value goes back to the interpreter instead of
                // null.
                return GameManager.lookupField(Interpreter.popLast(args).toString());
            case 226:
                (new DialogBox(this, Utils.split(Interpreter.popLast(args).toString(), '|'))).show(this, false);
                waiting = true;
                break;
            case 228:
                // Uses the hero whose id command 237 saved in GameState2.leadId.
                manager.findHero(GameState2.leadId).setTemplateAnim(((StatEffect) Interpreter.popLast(args)).asInt());
                break;
            case 229:
                rec = new ActorRecord();

                // Bounds come first here, unlike command 214. The optional flag makes kind 2 when
                // true and 1 when false, and the record is added to the scene.
                lastArg = Interpreter.popLast(args);
                x = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                y = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                w = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                h = ((StatEffect) lastArg).asInt();

                rec.getRect().setBounds(x, y, w, h);

                lastArg = Interpreter.popLast(args);
                rec.spawnY = (short) ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                rec.spawnId = (short) ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                if (lastArg != null) {
                    rec.kind = ((StatEffect) lastArg).asBoolean() ? (byte) 2 : (byte) 1;
                }
                lastArg = Interpreter.popLast(args);
                if (lastArg != null) {
                    rec.spawnX = (short) ((StatEffect) lastArg).asInt();
                }
                GameCanvas.sceneManager.addItem(rec);
                break;
            case 230:
                GameState2.hintId = (short) ((StatEffect) Interpreter.popLast(args)).asInt();
                break;
            case 231:
                lastArg = Interpreter.popLast(args);
                int achievementId = ((StatEffect) lastArg).asInt();
                // A missing operation counts as 0: 0 accepts, 1 starts, 2 completes and 3 abandons
                // the quest loaded by id.
                int op = (lastArg = Interpreter.popLast(args)) != null ? ((StatEffect) lastArg).asInt() : 0;
                Quest achievement = GameManager.missionManager.loadObject(achievementId);
                switch (op) {
                    case 0:
                        achievement.accept();
                        break;
                    case 1:
                        achievement.start();
                        break;
                    case 2:
                        achievement.complete();
                        break;
                    case 3:
                        achievement.abandon();
                    default:
                        break;
                }
                break;
            case 232:
                int mapId = ((StatEffect) Interpreter.popLast(args)).asInt();
                GameCanvas.sceneManager.removeItemById(mapId);
                break;
            case 234:
                lastArg = Interpreter.popLast(args);
                int type = ((StatEffect) lastArg).asInt();
                lastArg = Interpreter.popLast(args);
                value = ((StatEffect) lastArg).asInt();
                // Type 0 reads a further progress value for the mission, type 1 adds to gold, type
                // 2 turns the switch off, and type 3 adds a further value to a 1-based cooldown
                // slot.
                switch (type) {
                    case 0:
                        lastArg = Interpreter.popLast(args);
                        int progress = ((StatEffect) lastArg).asInt();
                        GameManager.missionManager.applyAt(value, progress);
                        break;
                    case 1:
                        GameState2.gold += value;
                        break;
                    case 2:
                        GameManager.teamManager.setSwitch(value, false);
                        break;
                    case 3:
                        lastArg = Interpreter.popLast(args);
                        int flag_ = ((StatEffect) lastArg).asInt();
                        // The sum is capped at 3000. For example, 2900 plus 250 gives 3150, which
                        // is then set to 3000.
                        GameManager.cooldowns[value - 1] = (short) (GameManager.cooldowns[value - 1] + flag_);
                        if (GameManager.cooldowns[value - 1] >= 3000) {
                            GameManager.cooldowns[value - 1] = 3000;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 236:
                // Both flags go on together; see the skip handling in onUpdate for how the script
                // resumes.
                waiting = true;
                skipping = true;
                break;
            case 237:
                lastArg = Interpreter.popLast(args);
                int typeId = ((StatEffect) lastArg).asInt();
                // Switching heroes happens only for a different id. The new sprite takes over the
                // old hero's position and current action before it becomes mainHero, and the id is
                // saved into GameState2.leadId, which command 228 reads back to find the
                // hero.
                if (typeId != GameState2.leadId) {
                    GameState2.leadId = (byte) typeId;
                    manager.uiListener.removeSprite(GameManager.mainHero);
                    sprite = manager.findHero(typeId);
                    sprite.reloadTemplate();
                    sprite.setVisible(true);
                    sprite.setPosition(GameManager.mainHero.getWidth(), GameManager.mainHero.getHeight());
                    sprite.setTemplateAnim(GameManager.mainHero.getCurrentAction());
                    manager.uiListener.addSprite(sprite);
                    GameManager.mainHero = sprite;
                }
                // Difficulty is read only after the optional hero switch, and the sound flag only
                // when a difficulty was given.
                lastArg = Interpreter.popLast(args);
                if (lastArg != null) {
                    GameState2.difficulty = (byte) ((StatEffect) lastArg).asInt();
                    lastArg = Interpreter.popLast(args);
                    if (lastArg != null) {
                        GameState2.soundEnabled = ((StatEffect) lastArg).asBoolean();
                    }
                }
                break;
            case 239:
                setTransition(args, false);
                break;
            case 240:
                GameManager.saveState = (byte) ((StatEffect) Interpreter.popLast(args)).asInt();
                break;
            case 241:
                value = ((StatEffect) Interpreter.popLast(args)).asInt();
                // The first value is an index into featureFlags, and the change is saved right
                // away.
                GameManager.featureFlags[value] = ((StatEffect) Interpreter.popLast(args)).asBoolean();
                GameManager.saveOriginsConfig();
                break;
            case 242:
                // A query command that returns the flag at the given index wrapped in a
                // StatEffect.
                return new StatEffect(GameManager.featureFlags[((StatEffect) Interpreter.popLast(args)).asInt()]);
            case 243:
                lastArg = Interpreter.popLast(args);
                int scoreBoardId = ((StatEffect) lastArg).asInt();
                SubmitScreen scoreScreen = new SubmitScreen(scoreBoardId);
                // The script stays suspended while the score screen is open.
                scoreScreen.open((GameView) this);
                waiting = true;
                break;
            case 244:
                manager.startGame();
                waiting = true;
                break;
            case 245:
                lastArg = Interpreter.popLast(args);
                spriteId = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                sprite = manager.findHero(spriteId);
                sprite.getTemplate().setLevel(((StatEffect) lastArg).asInt());
                break;
            case 246:
                lastArg = Interpreter.popLast(args);
                spriteId = ((StatEffect) lastArg).asInt();
                sprite = manager.findHero(spriteId);
                // A query command that returns the template's level.
                return new StatEffect(sprite.getTemplate().getLevel());
            case 247:
                // The key name goes through keyCodeOf now, but the key is injected on the next
                // update, which also releases this unlimited wait.
                String keyName = ((StatEffect) Interpreter.popLast(args)).toString();
                setWait(true, Integer.MAX_VALUE);
                pendingSleep = true;
                sleepMs = keyCodeOf(keyName);
                break;
            case 248:
                // Commands 248, 250, 251 and 252 each replace effectScreen with a new screen, and
                // 249 removes it.
                effectScreen = new TabScreen();
                break;
            case 249:
                effectScreen = null;
                break;
            case 250:
                Quest mission = GameManager.missionManager.loadObject(((StatEffect) Interpreter.popLast(args)).asInt());
                effectScreen = new BattlePanel(mission, true);
                break;
            case 251:
                effectScreen = new MapScreen();
                break;
            case 252:
                effectScreen = new TitleScreen(null, (byte) 4);
                break;
            case 253:
                lastArg = Interpreter.popLast(args);
                int v1 = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                int v2 = ((StatEffect) lastArg).asInt();

                lastArg = Interpreter.popLast(args);
                int v3 = ((StatEffect) lastArg).asInt();
                // Replaces the manager's array with a new three-element one on each call.
                manager.extraValues = new int[]{v1, v2, v3};
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Reads the optional fade arguments into a new fadeIn. looping defaults to true. For command
     * 208 (state true), the second value is a flag that selects fade type 1 or 0. For command 239
     * (state false), the later values are the fade type, a hex color and the after-overlay flag.
     */
    private final void setTransition(Vector args, boolean state) {
        int fadeType = 0, stringId = 0;
        boolean looping = true;
        lastArg = Interpreter.popLast(args);
        transitionActive = true;
        if (lastArg != null) {
            looping = ((StatEffect) lastArg).asBoolean();
            lastArg = Interpreter.popLast(args);
            if (!state) {
                if (lastArg != null) {
                    fadeType = ((StatEffect) lastArg).asInt();
                }
                lastArg = Interpreter.popLast(args);
                if (lastArg != null) {
                    // The text is read as hex digits without a prefix. For example, "ff0000" is
                    // passed as "0xff0000".
                    stringId = Utils.parseHex("0x" + lastArg.toString());
                }
                lastArg = Interpreter.popLast(args);
                if (lastArg != null) {
                    // Command 208 never sets this, so an earlier true value is kept until a fade
                    // drawn after the overlay finishes.
                    transitionAfter = ((StatEffect) lastArg).asBoolean();
                }
            } else {
                if (lastArg != null) {
                    state = ((StatEffect) lastArg).asBoolean();
                    fadeType = state ? 1 : 0;
                }
            }
        }
        this.fadeIn = new Progress(looping, fadeType, stringId);
    }

    /**
     * Gives code outside this class a way to end the current wait, including the unlimited waits
     * set for blocking moves, animations and key injection.
     */
    static void clearWait(ScriptPlayer scriptPlayer, boolean state, int param) {
        scriptPlayer.setWait(false, 0);
    }

    /**
     * Exposes the static layer that commands 205 and 211 fill and that onPaint draws at the camera
     * origin.
     */
    static LayerManager getSpriteLayer() {
        return spriteLayer;
    }
}
